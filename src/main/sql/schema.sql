-- The project's schema: the tables and sequences the code reads and writes, with the columns
-- its SQL names, and the project's own stored packages. Written for an Oracle-mode database
-- (sql_mode ORACLE); each package is a database of that name holding its procedures.
-- Safe to run again: nothing that exists is dropped.

CREATE TABLE IF NOT EXISTS ccm_document (
  id               NUMBER(15) PRIMARY KEY,
  doc_name         VARCHAR2(240),
  mimetype         VARCHAR2(240),
  doc_size         NUMBER(15),
  doc_content      BLOB,
  created_by       VARCHAR2(100),
  creation_date    DATE,
  last_updated_by  VARCHAR2(100),
  last_update_date DATE
);
CREATE SEQUENCE IF NOT EXISTS ccm_document_s;

CREATE TABLE IF NOT EXISTS ccm_cookie (
  cookie_id     NUMBER(15) PRIMARY KEY,
  email_address VARCHAR2(240),
  cookie_name   VARCHAR2(240),
  cookie_value  VARCHAR2(2000),
  cookie_type   VARCHAR2(30),
  expiry_date   DATE
);
CREATE SEQUENCE IF NOT EXISTS ccm_cookie_s;

CREATE TABLE IF NOT EXISTS ccm_lookup (
  lookup_type     VARCHAR2(100),
  lookup_code     VARCHAR2(100),
  meaning         VARCHAR2(240),
  enabled_flag    VARCHAR2(1),
  description     VARCHAR2(240),
  attribute_1     VARCHAR2(240),
  attribute_2     VARCHAR2(240),
  attribute_3     VARCHAR2(240),
  attribute_4     VARCHAR2(240),
  attribute_5     VARCHAR2(240),
  attribute_6     VARCHAR2(240),
  attribute_7     VARCHAR2(240),
  attribute_8     VARCHAR2(240),
  attribute_9     VARCHAR2(240),
  attribute_10    VARCHAR2(240),
  attribute_11    VARCHAR2(240),
  attribute_12    VARCHAR2(240),
  attribute_13    VARCHAR2(240),
  attribute_14    VARCHAR2(240),
  attribute_15    VARCHAR2(240),
  attribute_16    VARCHAR2(240),
  attribute_17    VARCHAR2(240),
  attribute_18    VARCHAR2(240),
  attribute_19    VARCHAR2(240),
  attribute_20    VARCHAR2(240),
  end_date_active DATE
);

CREATE TABLE IF NOT EXISTS cmf_lookups (
  lookup_type     VARCHAR2(100),
  lookup_code     VARCHAR2(100),
  meaning         VARCHAR2(240),
  enabled_flag    VARCHAR2(1),
  description     VARCHAR2(240),
  end_date_active DATE
);

CREATE TABLE IF NOT EXISTS mfg_lookups LIKE cmf_lookups;

CREATE TABLE IF NOT EXISTS mtl_category_sets (
  category_set_name VARCHAR2(100),
  structure_id      NUMBER(15)
);

CREATE TABLE IF NOT EXISTS mtl_categories (
  structure_id    NUMBER(15),
  segment1        VARCHAR2(40),
  segment2        VARCHAR2(40),
  segment3        VARCHAR2(40),
  segment4        VARCHAR2(40),
  segment5        VARCHAR2(40),
  segment6        VARCHAR2(40),
  end_date_active DATE
);

CREATE TABLE IF NOT EXISTS org_organization_definitions (
  organization_id   NUMBER(15) PRIMARY KEY,
  organization_code VARCHAR2(3)
);

-- org hierarchy and vendor hierarchy that CMF_ORG_ACCESS_PK walks
CREATE TABLE IF NOT EXISTS per_org_structure_elements (
  organization_id_parent NUMBER(15),
  organization_id_child  NUMBER(15)
);

CREATE TABLE IF NOT EXISTS po_vendors (
  vendor_id        NUMBER(15) PRIMARY KEY,
  parent_vendor_id NUMBER(15)
);

CREATE TABLE IF NOT EXISTS erp_gl_periods (
  period_name  VARCHAR2(15),
  period_year  NUMBER(4),
  quarter_num  NUMBER(2),
  start_date   DATE,
  end_date     DATE
);

CREATE TABLE IF NOT EXISTS erp_calendar_dates (
  calendar_code VARCHAR2(10),
  calendar_date DATE,
  seq_num       NUMBER(10)
);

CREATE TABLE IF NOT EXISTS mco_applog_headers (
  log_id           NUMBER(15) PRIMARY KEY,
  log_code         VARCHAR2(100),
  biz_function     VARCHAR2(100),
  sub_biz_function VARCHAR2(100)
);

CREATE TABLE IF NOT EXISTS mco_applog_details (
  log_id   NUMBER(15),
  user_id  VARCHAR2(100),
  log_date DATE,
  log_time DATE
);

CREATE TABLE IF NOT EXISTS mco_alr_messages (
  alert_msg_id      NUMBER(15) PRIMARY KEY,
  alert_status_code VARCHAR2(30)
);

CREATE TABLE IF NOT EXISTS mco_alr_user_messages (
  alert_msg_id      NUMBER(15),
  user_id           VARCHAR2(100),
  message_type_code VARCHAR2(100)
);

CREATE TABLE IF NOT EXISTS dss_system_items (
  planner_code VARCHAR2(100)
);

-- report generator: forms, report groups, reports and their columns and computations
CREATE TABLE IF NOT EXISTS erp_pln_form_headers (
  form_id              NUMBER(15) PRIMARY KEY,
  form_title           VARCHAR2(240),
  banner_gif_file_name VARCHAR2(240),
  banner_gif_url       VARCHAR2(240),
  strip_gif_file_name  VARCHAR2(240),
  strip_gif_url        VARCHAR2(240),
  report_id            NUMBER(15),
  resource_name        VARCHAR2(240),
  script_path          VARCHAR2(240),
  submit_options       VARCHAR2(2000),
  support_url          VARCHAR2(240),
  report_name          VARCHAR2(240)
);

CREATE TABLE IF NOT EXISTS erp_pln_form_details (
  form_id           NUMBER(15),
  group_id          NUMBER(15),
  subgroup_id       NUMBER(15),
  field_id          NUMBER(15),
  sequence_number   NUMBER(15),
  param_type        VARCHAR2(30),
  param_label       VARCHAR2(240),
  param_name        VARCHAR2(100),
  param_url         VARCHAR2(240),
  param_passed_name VARCHAR2(100),
  display_size      NUMBER(5),
  default_value     VARCHAR2(240),
  db_name           VARCHAR2(100),
  new_line          VARCHAR2(1),
  data_field        VARCHAR2(100),
  checked           VARCHAR2(1),
  multiple_values   VARCHAR2(1),
  mandatory         VARCHAR2(1),
  field_sql         CLOB
);

CREATE TABLE IF NOT EXISTS erp_pln_group_headers (
  report_group_id      NUMBER(15) PRIMARY KEY,
  report_name          VARCHAR2(240),
  banner_gif_file_name VARCHAR2(240),
  banner_gif_url       VARCHAR2(240),
  strip_gif_file_name  VARCHAR2(240),
  strip_gif_url        VARCHAR2(240),
  support_url          VARCHAR2(240),
  support_name         VARCHAR2(240),
  resource_name        VARCHAR2(240),
  update_date          DATE,
  mco_applog_code      VARCHAR2(100)
);

CREATE TABLE IF NOT EXISTS erp_pln_group_details (
  report_group_id NUMBER(15),
  report_id       NUMBER(15),
  object_type     VARCHAR2(1),
  db_name         VARCHAR2(100),
  enabled         VARCHAR2(1),
  sequence_number NUMBER(15)
);

CREATE TABLE IF NOT EXISTS erp_pln_report_headers (
  report_id     NUMBER(15) PRIMARY KEY,
  report_sql    CLOB,
  report_title  VARCHAR2(240),
  print_heading VARCHAR2(1)
);

CREATE TABLE IF NOT EXISTS erp_pln_report_details (
  report_id          NUMBER(15),
  column_sequence    NUMBER(5),
  column_heading     VARCHAR2(240),
  data_alias         VARCHAR2(100),
  column_width       NUMBER(5),
  url_flag           VARCHAR2(1),
  url_link           VARCHAR2(2000),
  url_param          VARCHAR2(100),
  data_align         VARCHAR2(10),
  column_break       VARCHAR2(1),
  column_grand_total VARCHAR2(1),
  number_format      VARCHAR2(40)
);

CREATE TABLE IF NOT EXISTS erp_pln_compute_details (
  report_id NUMBER(15),
  function  VARCHAR2(30),
  of_column VARCHAR2(100),
  on_column VARCHAR2(100)
);

-- CMF_ORG_ACCESS_PK.fetch_child_orgs: the children of an org (by code) or of a vendor (by id).
-- The parent comes back in x_parent, the children as comma-separated lists, the org's own
-- parent in x_org_parent; x_error_msg is '0' on success.
CREATE DATABASE IF NOT EXISTS cmf_org_access_pk;
DELIMITER //
CREATE OR REPLACE PROCEDURE cmf_org_access_pk.fetch_child_orgs(
  p_org_code         IN  VARCHAR2,
  p_vendor_id        IN  VARCHAR2,
  x_parent           OUT VARCHAR2,
  x_child_orgs       OUT VARCHAR2,
  x_child_vendor_ids OUT VARCHAR2,
  x_org_parent       OUT VARCHAR2,
  x_error_code       OUT VARCHAR2,
  x_error_msg        OUT VARCHAR2)
AS
  v_count NUMBER;
BEGIN
  x_error_code := '0';
  x_error_msg := '0';
  IF p_org_code IS NOT NULL THEN
    SELECT COUNT(*) INTO v_count FROM emco.org_organization_definitions
     WHERE organization_code = p_org_code;
    IF v_count = 0 THEN
      x_error_code := '1';
      x_error_msg := 'Unknown organization ' || p_org_code;
      RETURN;
    END IF;
    x_parent := p_org_code;
    SELECT GROUP_CONCAT(c.organization_code ORDER BY c.organization_code) INTO x_child_orgs
      FROM emco.org_organization_definitions p, emco.per_org_structure_elements e,
           emco.org_organization_definitions c
     WHERE p.organization_code = p_org_code
       AND e.organization_id_parent = p.organization_id
       AND c.organization_id = e.organization_id_child;
    SELECT MAX(p.organization_code) INTO x_org_parent
      FROM emco.org_organization_definitions c, emco.per_org_structure_elements e,
           emco.org_organization_definitions p
     WHERE c.organization_code = p_org_code
       AND e.organization_id_child = c.organization_id
       AND p.organization_id = e.organization_id_parent;
  ELSIF p_vendor_id IS NOT NULL THEN
    SELECT COUNT(*) INTO v_count FROM emco.po_vendors WHERE vendor_id = p_vendor_id;
    IF v_count = 0 THEN
      x_error_code := '1';
      x_error_msg := 'Unknown vendor ' || p_vendor_id;
      RETURN;
    END IF;
    x_parent := p_vendor_id;
    SELECT GROUP_CONCAT(vendor_id ORDER BY vendor_id) INTO x_child_vendor_ids
      FROM emco.po_vendors WHERE parent_vendor_id = p_vendor_id;
  END IF;
END;
//
DELIMITER ;

-- ccm_cookie_pkg: user preferences kept in ccm_cookie. A preference whose email_address is
-- 'ALL' belongs to every user; an expired one is not returned.
CREATE DATABASE IF NOT EXISTS ccm_cookie_pkg;
DELIMITER //
CREATE OR REPLACE PROCEDURE ccm_cookie_pkg.ccm_get_cookie_pbp(
  p_email        IN  VARCHAR2,
  p_cookie_name  IN  VARCHAR2,
  p_cookie_id    IN  VARCHAR2,
  x_cookie_value OUT VARCHAR2,
  x_cookie_name  OUT VARCHAR2)
AS
BEGIN
  FOR c IN (SELECT cookie_value, cookie_name FROM emco.ccm_cookie
             WHERE (cookie_id = p_cookie_id
                    OR (p_cookie_id IS NULL AND cookie_name = p_cookie_name
                        AND email_address IN (p_email, 'ALL')))
               AND NVL(expiry_date, SYSDATE) > emco.trunc(SYSDATE)
             ORDER BY DECODE(email_address, 'ALL', 1, 0)
             LIMIT 1)
  LOOP
    x_cookie_value := c.cookie_value;
    x_cookie_name := c.cookie_name;
  END LOOP;
END;
//
CREATE OR REPLACE PROCEDURE ccm_cookie_pkg.ccm_set_cookie_pbp(
  p_email        IN  VARCHAR2,
  p_cookie_id    IN  VARCHAR2,
  p_cookie_name  IN  VARCHAR2,
  p_cookie_value IN  VARCHAR2,
  p_cookie_type  IN  VARCHAR2,
  p_expiry_date  IN  VARCHAR2,
  x_cookie_id    OUT VARCHAR2)
AS
BEGIN
  SELECT MAX(cookie_id) INTO x_cookie_id FROM emco.ccm_cookie
   WHERE cookie_id = p_cookie_id
      OR (p_cookie_id IS NULL AND email_address = p_email AND cookie_name = p_cookie_name);
  IF x_cookie_id IS NULL THEN
    x_cookie_id := NEXTVAL(emco.ccm_cookie_s);
    INSERT INTO emco.ccm_cookie (cookie_id, email_address, cookie_name, cookie_value,
                                 cookie_type, expiry_date)
    VALUES (x_cookie_id, p_email, p_cookie_name, p_cookie_value, p_cookie_type,
            STR_TO_DATE(p_expiry_date, '%d-%b-%Y'));
  ELSE
    UPDATE emco.ccm_cookie
       SET cookie_name = NVL(p_cookie_name, cookie_name), cookie_value = p_cookie_value,
           cookie_type = NVL(p_cookie_type, cookie_type),
           expiry_date = NVL(STR_TO_DATE(p_expiry_date, '%d-%b-%Y'), expiry_date)
     WHERE cookie_id = x_cookie_id;
  END IF;
END;
//
CREATE OR REPLACE PROCEDURE ccm_cookie_pkg.ccm_del_cookie_pbp(
  p_email     IN  VARCHAR2,
  p_cookie_id IN  VARCHAR2,
  x_error     OUT VARCHAR2)
AS
BEGIN
  DELETE FROM emco.ccm_cookie WHERE cookie_id = p_cookie_id AND email_address = p_email;
  IF ROW_COUNT() = 0 THEN
    x_error := 'No preference ' || p_cookie_id || ' for ' || p_email;
  ELSE
    x_error := '0';
  END IF;
END;
//
DELIMITER ;

-- mco_pom_util_pkg.mco_get_fiscal_period_pbp: the fiscal quarter and month (erp_gl_periods)
-- that hold p_date, with their codes, first and last days, total days and the days done up to
-- and including p_date. p_calendar is accepted for the caller's sake; there is one calendar.
CREATE DATABASE IF NOT EXISTS mco_pom_util_pkg;
DELIMITER //
CREATE OR REPLACE PROCEDURE mco_pom_util_pkg.mco_get_fiscal_period_pbp(
  p_date              IN  DATE,
  p_calendar          IN  VARCHAR2,
  x_qtr_code          OUT VARCHAR2,
  x_qtr_start         OUT VARCHAR2,
  x_qtr_end           OUT VARCHAR2,
  x_qtr_total_days    OUT FLOAT,
  x_qtr_days_complete OUT FLOAT,
  x_mth_code          OUT VARCHAR2,
  x_mth_start         OUT VARCHAR2,
  x_mth_end           OUT VARCHAR2,
  x_mth_total_days    OUT FLOAT,
  x_mth_days_complete OUT FLOAT)
AS
  v_year    NUMBER;
  v_quarter NUMBER;
  v_start   DATE;
  v_end     DATE;
BEGIN
  SELECT period_name, period_year, quarter_num, start_date, end_date
    INTO x_mth_code, v_year, v_quarter, v_start, v_end
    FROM emco.erp_gl_periods
   WHERE emco.trunc(p_date) BETWEEN start_date AND end_date
   LIMIT 1;
  x_mth_start := TO_CHAR(v_start, 'DD-MON-YYYY');
  x_mth_end := TO_CHAR(v_end, 'DD-MON-YYYY');
  x_mth_total_days := DATEDIFF(v_end, v_start) + 1;
  x_mth_days_complete := DATEDIFF(p_date, v_start) + 1;
  SELECT MIN(start_date), MAX(end_date) INTO v_start, v_end
    FROM emco.erp_gl_periods
   WHERE period_year = v_year AND quarter_num = v_quarter;
  x_qtr_code := 'Q' || v_quarter || '-FY' || v_year;
  x_qtr_start := TO_CHAR(v_start, 'DD-MON-YYYY');
  x_qtr_end := TO_CHAR(v_end, 'DD-MON-YYYY');
  x_qtr_total_days := DATEDIFF(v_end, v_start) + 1;
  x_qtr_days_complete := DATEDIFF(p_date, v_start) + 1;
END;
//
DELIMITER ;
