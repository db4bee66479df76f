-- The data database's Oracle packages, each a database of the package's name holding plain
-- procedures (loaded in Oracle mode, after data.sql).
DROP DATABASE IF EXISTS pkg_utility;
CREATE DATABASE pkg_utility;
DROP DATABASE IF EXISTS pkg_data;
CREATE DATABASE pkg_data;
DROP DATABASE IF EXISTS pkg_clean_b_data;
CREATE DATABASE pkg_clean_b_data;
DROP DATABASE IF EXISTS pkg_clean_mdf_data;
CREATE DATABASE pkg_clean_mdf_data;
DROP DATABASE IF EXISTS pkg_hk_report;
CREATE DATABASE pkg_hk_report;
DELIMITER /

CREATE PROCEDURE pkg_utility.p_insert_sync_activity(p_program IN VARCHAR2, p_program_type IN NUMBER,
	p_input_para IN VARCHAR2, p_SYNC_ACTIVITY_ID OUT NUMBER, p_comments IN VARCHAR2, p_log IN VARCHAR2,
	p_parent_id IN NUMBER)
AS
BEGIN
	p_SYNC_ACTIVITY_ID := NEXT VALUE FOR data.seq_sync_activity;
	INSERT INTO data.t_sync_activity (sync_activity_id, program, program_type, input_para, comments, log,
		parent_id, start_time)
	VALUES (p_SYNC_ACTIVITY_ID, p_program, p_program_type, p_input_para, p_comments, p_log, p_parent_id, sysdate);
END;
/
CREATE PROCEDURE pkg_utility.p_update_sync_activity(p_sync_activity_id IN NUMBER, p_status IN NUMBER,
	p_comments IN VARCHAR2, p_log IN CLOB)
AS
BEGIN
	UPDATE data.t_sync_activity SET status = p_status, comments = p_comments, log = p_log, end_time = sysdate
	WHERE sync_activity_id = p_sync_activity_id;
	COMMIT;
END;
/

CREATE PROCEDURE pkg_data.P_INPUT_RATE(p_from_cicc_code IN VARCHAR2, p_from_currency IN VARCHAR2,
	p_to_cicc_code IN VARCHAR2, p_to_currency IN VARCHAR2, p_px_last IN NUMBER, p_px_bid IN NUMBER,
	p_px_ask IN NUMBER, p_value_date IN DATE, p_data_source IN NUMBER, p_return_code OUT NUMBER,
	p_return_message OUT VARCHAR2)
AS
BEGIN
	IF p_to_cicc_code IS NULL OR p_value_date IS NULL OR COALESCE(p_px_last, p_px_bid, p_px_ask) IS NULL THEN
		p_return_code := 0;
		p_return_message := 'no currency code, value date or price';
		RETURN;
	END IF;
	DELETE FROM data.t_currency_rate WHERE from_cicc_code = p_from_cicc_code AND to_cicc_code = p_to_cicc_code
		AND value_date = p_value_date;
	INSERT INTO data.t_currency_rate VALUES (p_from_cicc_code, p_from_currency, p_to_cicc_code, p_to_currency,
		p_px_last, p_px_bid, p_px_ask, p_value_date, p_data_source, sysdate);
	p_return_code := 1;
	p_return_message := NULL;
END;
/
CREATE PROCEDURE pkg_data.P_INPUT_INTEREST_RATE(p_cicc_code IN VARCHAR2, p_currency IN VARCHAR2,
	p_bloomberg_code IN VARCHAR2, p_value_date IN DATE, p_tenor IN VARCHAR2, p_rate_value IN NUMBER,
	p_data_source IN NUMBER, p_return_code OUT NUMBER, p_return_message OUT VARCHAR2)
AS
BEGIN
	IF p_cicc_code IS NULL OR p_value_date IS NULL THEN
		p_return_code := 0;
		p_return_message := 'no interest rate code or value date';
		RETURN;
	END IF;
	DELETE FROM data.t_interest_rate WHERE cicc_code = p_cicc_code AND value_date = p_value_date;
	INSERT INTO data.t_interest_rate VALUES (p_cicc_code, p_currency, p_bloomberg_code, p_value_date, p_tenor,
		p_rate_value, p_data_source, sysdate);
	p_return_code := 1;
	p_return_message := NULL;
END;
/
CREATE PROCEDURE pkg_data.P_CORP_ACTION_ATTR_CHANGE2(p_cicc_code IN VARCHAR2, p_date IN VARCHAR2,
	p_attr_value IN VARCHAR2, p_attr_type IN NUMBER, p_stamp_duty_flag IN VARCHAR2, p_comments IN VARCHAR2,
	p_batch_id IN NUMBER, p_operator IN VARCHAR2, p_return_code OUT NUMBER, p_return_message OUT VARCHAR2)
AS
BEGIN
	UPDATE data.t_security_master SET stamp_duty_flag = p_stamp_duty_flag, update_time = sysdate
	WHERE cicc_code = p_cicc_code;
	IF ROW_COUNT() = 0 THEN
		p_return_code := 0;
		p_return_message := 'no security ' || p_cicc_code;
	ELSE
		p_return_code := 1;
		p_return_message := NULL;
	END IF;
END;
/

CREATE PROCEDURE pkg_clean_b_data.p_clean_B_shares
AS
BEGIN
	DELETE FROM data.T_ACTIVE_LIST_BH;
	INSERT INTO data.T_ACTIVE_LIST_BH SELECT * FROM data.T_ACTIVE_LIST_BH_TMP;
	DELETE FROM data.T_ACTIVE_LIST_BH_TMP;
END;
/
CREATE PROCEDURE pkg_clean_mdf_data.p_clean_mdf_data
AS
BEGIN
	DELETE FROM data.T_MDF_XS_INSTRUMENT WHERE SYMBOL IN (SELECT SYMBOL FROM data.T_MDF_XS_INSTRUMENT_TMP);
	INSERT INTO data.T_MDF_XS_INSTRUMENT SELECT * FROM data.T_MDF_XS_INSTRUMENT_TMP;
	DELETE FROM data.T_MDF_XS_INSTRUMENT_TMP;
	COMMIT;
END;
/

CREATE PROCEDURE pkg_hk_report.p_get_stock_list(p_date IN DATE, p_cursor OUT NUMBER, p_status OUT NUMBER,
	p_message OUT VARCHAR2)
AS
	v_count NUMBER;
BEGIN
	SELECT count(*) INTO v_count FROM data.t_hk_stock_list;
	IF v_count = 0 THEN
		p_status := 0;
		p_message := 'no stock list';
		RETURN;
	END IF;
	SELECT ticker, bloomberg_stock_code, ticker_and_exch_code, name, short_name, id_isin, id_sedol1
	FROM data.t_hk_stock_list ORDER BY ticker;
	p_status := 1;
	p_message := NULL;
END;
/
CREATE PROCEDURE pkg_hk_report.p_get_stamp_duty_list(p_date IN DATE, p_cursor OUT NUMBER,
	p_status OUT NUMBER, p_message OUT VARCHAR2)
AS
	v_count NUMBER;
BEGIN
	SELECT count(*) INTO v_count FROM data.t_hk_stock_list WHERE stamp_duty_flag = 'N';
	IF v_count = 0 THEN
		p_status := 0;
		p_message := 'no stamp duty free stock';
		RETURN;
	END IF;
	SELECT ticker FROM data.t_hk_stock_list WHERE stamp_duty_flag = 'N' ORDER BY ticker;
	p_status := 1;
	p_message := NULL;
END;
/
CREATE PROCEDURE pkg_hk_report.p_stock_list_send_mail(p_return_code OUT NUMBER, p_return_message OUT VARCHAR2)
AS
BEGIN
	INSERT INTO data.t_hk_report_mail VALUES ('stock list', sysdate);
	p_return_code := 1;
	p_return_message := NULL;
END;
/
CREATE PROCEDURE pkg_hk_report.p_stamp_duty_list_send_mail(p_return_code OUT NUMBER,
	p_return_message OUT VARCHAR2)
AS
BEGIN
	INSERT INTO data.t_hk_report_mail VALUES ('stamp duty free list', sysdate);
	p_return_code := 1;
	p_return_message := NULL;
END;
/
DELIMITER ;
