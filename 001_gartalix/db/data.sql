-- The data database (Oracle) as the stand-in MariaDB runs it, in Oracle mode: the tables of the
-- data schema in database "data", and each Oracle package that the code calls as a database of
-- the package's name holding its procedures.
DROP DATABASE IF EXISTS data;
CREATE DATABASE data;
USE data;

-- trading days, read by Database.getPreTransDate
CREATE TABLE t_trans_date (trans_date DATE PRIMARY KEY);

-- the activity rows behind pkg_utility
CREATE SEQUENCE seq_sync_activity;
CREATE TABLE t_sync_activity (
	sync_activity_id NUMBER(10) PRIMARY KEY,
	program VARCHAR2(200),
	program_type NUMBER(4),
	input_para VARCHAR2(4000),
	comments VARCHAR2(4000),
	log CLOB,
	parent_id NUMBER(10),
	status NUMBER(2),
	start_time DATE,
	end_time DATE
);

-- feed latency rows of TickServerMonitor.logToDabase
CREATE SEQUENCE seq_latency_id;
CREATE TABLE t_mdf_latency_monitor (
	latency_id NUMBER(10) PRIMARY KEY,
	hkex_time TIMESTAMP(3) NULL,
	hkex_millis NUMBER(15),
	local_time TIMESTAMP(3) NULL,
	local_millis NUMBER(15),
	insert_time DATE
);

-- currency and interest rates of pkg_data
CREATE TABLE t_currency_rate (
	from_cicc_code VARCHAR2(40),
	from_currency VARCHAR2(10),
	to_cicc_code VARCHAR2(40),
	to_currency VARCHAR2(10),
	px_last NUMBER(20,8),
	px_bid NUMBER(20,8),
	px_ask NUMBER(20,8),
	value_date DATE,
	data_source NUMBER(4),
	insert_time DATE
);
CREATE TABLE t_interest_rate (
	cicc_code VARCHAR2(40),
	currency VARCHAR2(10),
	bloomberg_code VARCHAR2(40),
	value_date DATE,
	tenor VARCHAR2(20),
	rate_value NUMBER(20,8),
	data_source NUMBER(4),
	insert_time DATE
);

-- the B+H stock list: the rows of GetStockListByHttp, then the list that pkg_clean_b_data keeps
CREATE TABLE T_ACTIVE_LIST_BH_TMP (
	CICC_CODE VARCHAR2(40), MARKET_CODE VARCHAR2(20), TRADE_CODE VARCHAR2(20), ENAME VARCHAR2(200),
	ISIN VARCHAR2(20), SEDOL VARCHAR2(20), CRNCY VARCHAR2(10), STAMP_DUTY_FLAG VARCHAR2(10),
	CUSIP VARCHAR2(20), LOT_SIZE VARCHAR2(20), EXCHG_ID VARCHAR2(20), CLOSE_PRICE VARCHAR2(40),
	EQY_FLOAT VARCHAR2(40), VOLUME_AVG_6M VARCHAR2(40), VOLUME_AVG_30D VARCHAR2(40),
	CAPITALIZATION VARCHAR2(40), VALUE_DATE VARCHAR2(20), INSERT_TIME DATE, BATCH_ID NUMBER(10)
);
CREATE TABLE T_ACTIVE_LIST_BH AS SELECT * FROM T_ACTIVE_LIST_BH_TMP;

-- MDF XS instruments: the rows of ParseMdfData, then the table that pkg_clean_mdf_data keeps
CREATE TABLE T_MDF_XS_INSTRUMENT_TMP (
	SYMBOL VARCHAR2(10), ROUNDLOT NUMBER(10), SHORTNAME VARCHAR2(40), CURRENCY VARCHAR2(10),
	TESTFLAG VARCHAR2(1), LISTSTATUS VARCHAR2(1), LISTDATE DATE, DELISTDATE DATE, ISIN VARCHAR2(20),
	STOCKTYPE VARCHAR2(4), SUSPENDFLAG VARCHAR2(1), DUMMYFLAG VARCHAR2(1), SHORTSELLFLAG VARCHAR2(1),
	STAMPDUTYFLAG VARCHAR2(1), CCASSFLAG VARCHAR2(1), INTRADAYSHORTSELLFLAG VARCHAR2(1), INSERT_TIME DATE,
	BATCH_ID NUMBER(10), EX_DATE DATE
);
CREATE TABLE T_MDF_XS_INSTRUMENT AS SELECT * FROM T_MDF_XS_INSTRUMENT_TMP;

-- stamp-duty exchange rates: status 1 for the row in force, 0 for the ones it replaced
CREATE TABLE t_stamp_duty_rate (
	TRANS_DATE DATE,
	FROM_CURRENCY VARCHAR2(10),
	TO_CURRENCY VARCHAR2(10),
	UNIT_OF_NO_HKD NUMBER(20,8),
	HKD_EQUIVALENT NUMBER(20,8),
	STATUS NUMBER(2),
	INSERT_TIME DATE DEFAULT sysdate,
	UPDATE_TIME DATE
);

-- securities: ParseMdfData.updateSecurityStampDuty finds a symbol's cicc_code here
CREATE TABLE t_security_master (
	cicc_code VARCHAR2(40) PRIMARY KEY,
	symbol VARCHAR2(20),
	exchange_id NUMBER(4),
	status NUMBER(2),
	stamp_duty_flag VARCHAR2(1),
	update_time DATE
);

-- the report database's lists of pkg_hk_report, and the mails its procedures send
CREATE TABLE t_hk_stock_list (
	ticker VARCHAR2(20), bloomberg_stock_code VARCHAR2(40), ticker_and_exch_code VARCHAR2(40),
	name VARCHAR2(200), short_name VARCHAR2(60), id_isin VARCHAR2(20), id_sedol1 VARCHAR2(20),
	stamp_duty_flag VARCHAR2(1)
);
CREATE TABLE t_hk_report_mail (mail VARCHAR2(60), send_time DATE);
