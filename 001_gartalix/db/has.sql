-- The HAS and neoHAS databases as the stand-in MariaDB runs them, in Oracle mode: the account
-- table of each (databases "has" and "neohas"), and the packages pkg_sync_octo_has and
-- pkg_sync_octo_neohas that SyncFromOctoToHas and SyncFromOctoToNeohas call, each a database
-- holding its procedure. A row without client code or name is refused.

DROP DATABASE IF EXISTS has;
CREATE DATABASE has;
CREATE TABLE has.t_client_account (
	clntcode VARCHAR2(20),
	name VARCHAR2(100),
	accountnature VARCHAR2(10),
	account_category VARCHAR2(20),
	accttype VARCHAR2(10),
	aecode VARCHAR2(20),
	opendate DATE,
	closedate DATE,
	active VARCHAR2(3),
	market VARCHAR2(10),
	ccy VARCHAR2(10),
	broker_rate NUMBER(10,6),
	oracle_ac VARCHAR2(40),
	faxno VARCHAR2(200),
	email VARCHAR2(200),
	addr VARCHAR2(200),
	marginlimit NUMBER(20,2),
	marginlimitexpiry DATE,
	creditlimit NUMBER(20,2),
	creditlimitexpiry DATE,
	update_time DATE
);

DROP DATABASE IF EXISTS neohas;
CREATE DATABASE neohas;
CREATE TABLE neohas.t_client_account (
	clntcode VARCHAR2(20),
	name VARCHAR2(100),
	accountnature VARCHAR2(10),
	account_category VARCHAR2(20),
	accttype VARCHAR2(10),
	aecode VARCHAR2(20),
	opendate DATE,
	closedate DATE,
	active VARCHAR2(3),
	market VARCHAR2(10),
	ccy VARCHAR2(10),
	broker_rate NUMBER(10,6),
	oracle_ac VARCHAR2(40),
	faxno VARCHAR2(200),
	email VARCHAR2(200),
	addr VARCHAR2(200),
	marginlimit NUMBER(20,2),
	marginlimitexpiry DATE,
	creditlimit NUMBER(20,2),
	creditlimitexpiry DATE,
	update_time DATE
);

DROP DATABASE IF EXISTS pkg_sync_octo_has;
CREATE DATABASE pkg_sync_octo_has;

DROP DATABASE IF EXISTS pkg_sync_octo_neohas;
CREATE DATABASE pkg_sync_octo_neohas;

DELIMITER /

CREATE PROCEDURE pkg_sync_octo_has.p_dml_main_octo_has(p_clntcode IN VARCHAR2,
	p_name IN VARCHAR2,
	p_accountnature IN VARCHAR2,
	p_account_category IN VARCHAR2,
	p_accttype IN VARCHAR2,
	p_aecode IN VARCHAR2,
	p_opendate IN DATE,
	p_closedate IN DATE,
	p_active IN VARCHAR2,
	p_market IN VARCHAR2,
	p_ccy IN VARCHAR2,
	p_broker_rate IN NUMBER,
	p_oracle_ac IN VARCHAR2,
	p_faxno IN VARCHAR2,
	p_email IN VARCHAR2,
	p_addr IN VARCHAR2,
	p_marginlimit IN NUMBER,
	p_marginlimitexpiry IN DATE,
	p_creditlimit IN NUMBER,
	p_creditlimitexpiry IN DATE,
	p_return_code OUT NUMBER, p_return_message OUT VARCHAR2)
AS
BEGIN
	IF p_clntcode IS NULL OR p_name IS NULL THEN
		p_return_code := 0;
		p_return_message := 'no client code or name: ' || p_clntcode;
		RETURN;
	END IF;
	DELETE FROM has.t_client_account WHERE clntcode = p_clntcode AND accttype = p_accttype;
	INSERT INTO has.t_client_account (clntcode, name, accountnature, account_category, accttype, aecode, opendate, closedate, active, market, ccy, broker_rate, oracle_ac, faxno, email, addr, marginlimit, marginlimitexpiry, creditlimit, creditlimitexpiry, update_time)
	VALUES (p_clntcode, p_name, p_accountnature, p_account_category, p_accttype, p_aecode, p_opendate, p_closedate, p_active, p_market, p_ccy, p_broker_rate, p_oracle_ac, p_faxno, p_email, p_addr, p_marginlimit, p_marginlimitexpiry, p_creditlimit, p_creditlimitexpiry, sysdate);
	p_return_code := 1;
	p_return_message := NULL;
END;
/

CREATE PROCEDURE pkg_sync_octo_neohas.p_dml_main_octo_neohas(p_clntcode IN VARCHAR2,
	p_name IN VARCHAR2,
	p_accountnature IN VARCHAR2,
	p_account_category IN VARCHAR2,
	p_accttype IN VARCHAR2,
	p_aecode IN VARCHAR2,
	p_opendate IN DATE,
	p_closedate IN DATE,
	p_active IN VARCHAR2,
	p_market IN VARCHAR2,
	p_ccy IN VARCHAR2,
	p_broker_rate IN NUMBER,
	p_oracle_ac IN VARCHAR2,
	p_faxno IN VARCHAR2,
	p_email IN VARCHAR2,
	p_addr IN VARCHAR2,
	p_marginlimit IN NUMBER,
	p_marginlimitexpiry IN DATE,
	p_creditlimit IN NUMBER,
	p_creditlimitexpiry IN DATE,
	p_return_code OUT NUMBER, p_return_message OUT VARCHAR2)
AS
BEGIN
	IF p_clntcode IS NULL OR p_name IS NULL THEN
		p_return_code := 0;
		p_return_message := 'no client code or name: ' || p_clntcode;
		RETURN;
	END IF;
	DELETE FROM neohas.t_client_account WHERE clntcode = p_clntcode AND accttype = p_accttype;
	INSERT INTO neohas.t_client_account (clntcode, name, accountnature, account_category, accttype, aecode, opendate, closedate, active, market, ccy, broker_rate, oracle_ac, faxno, email, addr, marginlimit, marginlimitexpiry, creditlimit, creditlimitexpiry, update_time)
	VALUES (p_clntcode, p_name, p_accountnature, p_account_category, p_accttype, p_aecode, p_opendate, p_closedate, p_active, p_market, p_ccy, p_broker_rate, p_oracle_ac, p_faxno, p_email, p_addr, p_marginlimit, p_marginlimitexpiry, p_creditlimit, p_creditlimitexpiry, sysdate);
	p_return_code := 1;
	p_return_message := NULL;
END;
/

DELIMITER ;
