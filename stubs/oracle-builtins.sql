-- Part of the Oracle stand-in (MariaDB in Oracle mode): the Oracle built-ins the code calls and
-- MariaDB lacks. Load it into the application database.

-- TRUNC(date): the date at midnight
DELIMITER //
CREATE OR REPLACE FUNCTION trunc(d DATETIME) RETURN DATETIME AS
BEGIN
  RETURN CAST(d AS DATE);
END;
//
DELIMITER ;

-- DBMS_APPLICATION_INFO.SET_MODULE(module, action): records the caller for the session, here in
-- session variables, where Oracle shows them in V$SESSION
CREATE DATABASE IF NOT EXISTS dbms_application_info;
DELIMITER //
CREATE OR REPLACE PROCEDURE dbms_application_info.set_module(
  module_name IN VARCHAR2,
  action_name IN VARCHAR2)
AS
BEGIN
  SET @module_name = module_name, @action_name = action_name;
END;
//
DELIMITER ;
