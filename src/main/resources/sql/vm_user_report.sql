-- Tables of the manager database (Oracle) that the VM reports (zenrero.reporter.OracleEsxVMDAO) and the daily
-- application-user report (zenrero.reporter.ErCtxUserReportThread) read. Oracle types; on the PostgreSQL
-- stand-in they come from the orafce extension (VARCHAR2, DATE with its time of day).
-- metatest / unmanagedmetatest: one row per test descriptor (INFO) of each managed / unmanaged component.
-- Each test's measurements are in a table named after the test with the key columns TRGT_HOST, PORT_NO,
-- INFO, MSMT_TIME and one numeric column per measure (eg_dbase.ini [<test>] <measure>=<column>); the ESX
-- tests' tables below hold the measures the reports ask for. A test's hourly summaries, where kept, are in
-- <test>_trend (same keys, PERIOD, <column>_MIN and the like).
CREATE TABLE metatest (COMP_TYPE VARCHAR2(64), COMP_NAME VARCHAR2(128), SITE_NAME VARCHAR2(128), TEST_NAME VARCHAR2(128), INFO VARCHAR2(512));
CREATE TABLE unmanagedmetatest (COMP_TYPE VARCHAR2(64), COMP_NAME VARCHAR2(128), SITE_NAME VARCHAR2(128), TEST_NAME VARCHAR2(128), INFO VARCHAR2(512));
CREATE TABLE EsxServerTest (TRGT_HOST VARCHAR2(128), PORT_NO VARCHAR2(16), INFO VARCHAR2(512), MSMT_TIME DATE, CPU_UTIL NUMERIC);
CREATE TABLE EsxDiskUsageTest (TRGT_HOST VARCHAR2(128), PORT_NO VARCHAR2(16), INFO VARCHAR2(512), MSMT_TIME DATE, CAPACITY NUMERIC);
CREATE TABLE EsxGuestTest (TRGT_HOST VARCHAR2(128), PORT_NO VARCHAR2(16), INFO VARCHAR2(512), MSMT_TIME DATE, POWERED_ON NUMERIC);
-- Detail table of a Citrix application-user test (<test>_ddd): one row per user name seen at a time.
-- ErCtxUserReportThread copies each day's names into <test>_report, which it creates itself.
CREATE TABLE CtxUserTest_ddd (TRGT_HOST VARCHAR2(128), PORT_NO VARCHAR2(16), INFO VARCHAR2(512), USERNAME VARCHAR2(128), MSMT_TIME DATE);
