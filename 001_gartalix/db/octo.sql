-- The Octo database (SQL Server) as the stand-in MariaDB runs it: the tables that
-- SyncFromRdsToOcto writes, in database "octostp", and the view v_account that the Octo readers
-- (SyncFromOctoToMiniSystem, SyncFromOctoToHas, SyncFromOctoToNeohas) take, one row an account
-- type of a client. No keys: the sync itself counts the rows of a key.
DROP DATABASE IF EXISTS octostp;
CREATE DATABASE octostp;
USE octostp;

CREATE TABLE clnt (
	clntcode VARCHAR(20), name VARCHAR(100), ename VARCHAR(100), cname VARCHAR(100), aecode VARCHAR(20),
	active VARCHAR(3), chequename VARCHAR(100), residencecnty VARCHAR(10), accountnature VARCHAR(10),
	restriction VARCHAR(20), statusflag VARCHAR(20), brokeragecategory VARCHAR(20)
);
CREATE TABLE clntaccttype (
	clntcode VARCHAR(20), accttype VARCHAR(10), opendate DATE, closedate DATE, active VARCHAR(3),
	creditexpiry DATE
);
CREATE TABLE ClntLimit (
	ClntCode VARCHAR(20), MarginLimit DECIMAL(20,2), MarginPercent DECIMAL(10,4), CreditLimit DECIMAL(20,2),
	TransactionLimit DECIMAL(20,2), DailyLimit DECIMAL(20,2), MarginLimitExpiry DATE, CreditLimitExpiry DATE,
	TransactionLimitExpiry DATE, DailyLimitExpiry DATE, LimitCCY VARCHAR(10), Active VARCHAR(3)
);
CREATE TABLE clntcontact (
	clntcode VARCHAR(20), seqno INT, contacttype VARCHAR(20), details VARCHAR(200),
	batchconfirmation VARCHAR(3), realtimeconfirmation VARCHAR(3), confcode VARCHAR(10),
	attention VARCHAR(100), active VARCHAR(3), company VARCHAR(100)
);
CREATE TABLE clntcashsettle (
	clntcode VARCHAR(20), accttype VARCHAR(10), bankaccount VARCHAR(40), market VARCHAR(10), seqno INT,
	method VARCHAR(20), isdefault VARCHAR(3), active VARCHAR(3)
);
CREATE TABLE clntinstsettle (
	clntcode VARCHAR(20), accttype VARCHAR(10), market VARCHAR(10), depotcode VARCHAR(20),
	location VARCHAR(60), seqno INT, method VARCHAR(20), isdefault VARCHAR(3), active VARCHAR(3),
	depottype VARCHAR(10)
);
CREATE TABLE clntrebatesum (
	clntcode VARCHAR(20), market VARCHAR(10), seqno INT, ccy VARCHAR(10), rebatetype VARCHAR(20),
	rebatecalcmethod VARCHAR(20), rebaterate DECIMAL(10,6), rebateaccount VARCHAR(20),
	description VARCHAR(200), rebateccy VARCHAR(10)
);
CREATE TABLE ClntPriceCap (
	clntcode VARCHAR(20), market VARCHAR(10), instrument VARCHAR(20), marginpercent DECIMAL(10,4),
	pricecap DECIMAL(20,4), description VARCHAR(200)
);
CREATE TABLE ClntMarketSum (
	ClntCode VARCHAR(20), Market VARCHAR(10), AECode VARCHAR(20), MarginLimit DECIMAL(20,2),
	MarginPercent DECIMAL(10,4), CreditLimit DECIMAL(20,2), TransactionLimit DECIMAL(20,2),
	DailyLimit DECIMAL(20,2), MarginLimitExpiry DATE, CreditLimitExpiry DATE, TransactionLimitExpiry DATE,
	DailyLimitExpiry DATE, ChequeNetOff VARCHAR(10), ClntBankCode VARCHAR(20), ClntBankAccount VARCHAR(40),
	ClntBankForHoldFund VARCHAR(10), ClntBankName VARCHAR(100), ClntBankType VARCHAR(20)
);
CREATE TABLE ClntMarketAcctTypeSum (
	ClntCode VARCHAR(20), Market VARCHAR(10), AcctType VARCHAR(10), SettleMethod VARCHAR(20),
	DivSettleMethod VARCHAR(20), ClearingCPartyPID VARCHAR(20), ClearingClntACC VARCHAR(40),
	ShareHolder VARCHAR(100), BICCode VARCHAR(20)
);
CREATE TABLE ClntInterestSum (
	ClntCode VARCHAR(20), BankAccount VARCHAR(20), Market VARCHAR(10), CCY VARCHAR(10),
	BalanceStatus VARCHAR(20), Effectivedate DATE, Reach DECIMAL(20,2), AdjustmentRate DECIMAL(10,4),
	Comment VARCHAR(200)
);

CREATE VIEW v_account AS
SELECT c.clntcode, c.name, c.accountnature, c.brokeragecategory account_category, t.accttype, c.aecode,
	t.opendate, t.closedate, c.active,
	(SELECT min(s.market) FROM clntcashsettle s WHERE s.clntcode = c.clntcode AND s.accttype = t.accttype) market,
	l.LimitCCY ccy,
	(SELECT min(r.rebaterate) FROM clntrebatesum r WHERE r.clntcode = c.clntcode) broker_rate,
	(SELECT min(s.bankaccount) FROM clntcashsettle s WHERE s.clntcode = c.clntcode AND s.accttype = t.accttype) oracle_ac,
	(SELECT min(f.details) FROM clntcontact f WHERE f.clntcode = c.clntcode AND f.contacttype = 'FAX') faxno,
	(SELECT min(e.details) FROM clntcontact e WHERE e.clntcode = c.clntcode AND e.contacttype = 'EMAIL') email,
	(SELECT min(d.details) FROM clntcontact d WHERE d.clntcode = c.clntcode AND d.contacttype = 'ADDRESS') addr,
	l.MarginLimit marginlimit, l.MarginLimitExpiry marginlimitexpiry, l.CreditLimit creditlimit,
	l.CreditLimitExpiry creditlimitexpiry
FROM clnt c
JOIN clntaccttype t ON t.clntcode = c.clntcode
LEFT JOIN ClntLimit l ON l.ClntCode = c.clntcode;
