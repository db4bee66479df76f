-- The RDS database (Oracle) as the stand-in MariaDB runs it, in Oracle mode: the tables that
-- SyncFromRdsToOcto reads, in database "rds", and its packages pkg_sync_rds_to_has and
-- pkg_sync_rds_to_neohas, each a database holding p_dml_main.
DROP DATABASE IF EXISTS rds;
CREATE DATABASE rds;
USE rds;

CREATE TABLE t_account (
	account_id NUMBER(10) PRIMARY KEY, account_code VARCHAR2(20), account_name VARCHAR2(100),
	account_type VARCHAR2(10), account_nature VARCHAR2(10), sale_id NUMBER(10), active VARCHAR2(1),
	no_buy_flag VARCHAR2(1), no_sale_flag VARCHAR2(1), no_short_sale_flg VARCHAR2(1), open_date DATE,
	close_date DATE, status NUMBER(2), last_update_time DATE
);
CREATE TABLE t_ca_credit_limit (
	account_id NUMBER(10), market VARCHAR2(10), margin_limit NUMBER(20,2), margin_percent NUMBER(10,4),
	credit_limit NUMBER(20,2), transaction_limit NUMBER(20,2), daily_limit NUMBER(20,2),
	margin_expire_date DATE, credit_expire_date DATE, transaction_expire_date DATE, daily_expire_date DATE,
	currency_code VARCHAR2(10), active VARCHAR2(1), status NUMBER(2), last_update_time DATE
);
CREATE TABLE t_ca_contact (
	account_id NUMBER(10), contact_type VARCHAR2(20), contact_info VARCHAR2(200), active VARCHAR2(1),
	status NUMBER(2), last_update_time DATE
);
CREATE TABLE t_ca_cash_settlement (
	account_id NUMBER(10), market VARCHAR2(10), default_bank_account VARCHAR2(40), active VARCHAR2(1),
	status NUMBER(2), last_update_time DATE
);
CREATE TABLE t_ca_instrument_settlement (
	account_id NUMBER(10), market VARCHAR2(10), default_depot NUMBER(10), depot_location_id NUMBER(10),
	active VARCHAR2(1), is_eclear VARCHAR2(1), status NUMBER(2), last_update_time DATE
);
CREATE TABLE t_depot (depot_id NUMBER(10) PRIMARY KEY, dept_code VARCHAR2(20));
CREATE TABLE t_depot_location (
	depot_location_id NUMBER(10) PRIMARY KEY, market VARCHAR2(10), location_name VARCHAR2(60)
);
CREATE TABLE t_ca_rebate (
	account_id NUMBER(10), market VARCHAR2(10), currency_code VARCHAR2(10), rebate_type VARCHAR2(20),
	rebate_calculation_method VARCHAR2(20), rebate_rate NUMBER(10,6), rebate_account_id NUMBER(10),
	description VARCHAR2(200), rebate_to_ccy VARCHAR2(10), status NUMBER(2), last_update_time DATE
);
CREATE TABLE t_instrument (
	instrument_id NUMBER(10) PRIMARY KEY, market VARCHAR2(10), symbol VARCHAR2(20), status NUMBER(2),
	last_update_time DATE
);
CREATE TABLE t_ca_pricecap (
	account_id NUMBER(10), instrument_id NUMBER(10), margin_percent NUMBER(10,4), pricecap NUMBER(20,4),
	description VARCHAR2(200), status NUMBER(2), last_update_time DATE
);
CREATE TABLE t_user (user_id NUMBER(10) PRIMARY KEY, user_code VARCHAR2(20));
CREATE TABLE t_ca_market (
	account_id NUMBER(10), market VARCHAR2(10), si_net_off VARCHAR2(10), settlement_method VARCHAR2(20),
	clear_parti_id VARCHAR2(20), clear_client_account VARCHAR2(40), cl_bank_code VARCHAR2(20),
	cl_bank_account_number VARCHAR2(40), online_hold_fund VARCHAR2(10), cl_bank_account_name VARCHAR2(100),
	cl_bank_type VARCHAR2(20), dividend_settle_method VARCHAR2(20), share_holder VARCHAR2(100),
	bic_code VARCHAR2(20), status NUMBER(2), last_update_time DATE
);
CREATE TABLE t_bank (bank_id NUMBER(10) PRIMARY KEY, bank_code VARCHAR2(20));
CREATE TABLE t_ca_interest (
	account_id NUMBER(10), bank_account_id NUMBER(10), market VARCHAR2(10), currency_code VARCHAR2(10),
	interest_type VARCHAR2(20), effective_date DATE, reach_amount NUMBER(20,2), adjustment_rate NUMBER(10,4),
	waive_interest NUMBER(1), remarks VARCHAR2(200), status NUMBER(2), last_update_time DATE
);

DROP DATABASE IF EXISTS pkg_sync_rds_to_has;
CREATE DATABASE pkg_sync_rds_to_has;
DROP DATABASE IF EXISTS pkg_sync_rds_to_neohas;
CREATE DATABASE pkg_sync_rds_to_neohas;
DELIMITER /
-- the accounts changed since p_date, handed on to HAS: replaced there by client code and type
CREATE PROCEDURE pkg_sync_rds_to_has.p_dml_main(p_date IN DATE)
AS
BEGIN
	DELETE FROM has.t_client_account WHERE (clntcode, accttype) IN
		(SELECT account_code, account_type FROM rds.t_account WHERE last_update_time >= p_date);
	INSERT INTO has.t_client_account (clntcode, name, accountnature, accttype, opendate, closedate, active, update_time)
	SELECT account_code, account_name, account_nature, account_type, open_date, close_date, active, sysdate
	FROM rds.t_account WHERE last_update_time >= p_date;
END;
/
CREATE PROCEDURE pkg_sync_rds_to_neohas.p_dml_main(p_date IN DATE)
AS
BEGIN
	DELETE FROM neohas.t_client_account WHERE (clntcode, accttype) IN
		(SELECT account_code, account_type FROM rds.t_account WHERE last_update_time >= p_date);
	INSERT INTO neohas.t_client_account (clntcode, name, accountnature, accttype, opendate, closedate, active, update_time)
	SELECT account_code, account_name, account_nature, account_type, open_date, close_date, active, sysdate
	FROM rds.t_account WHERE last_update_time >= p_date;
END;
/
DELIMITER ;
