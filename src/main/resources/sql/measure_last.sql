-- The manager database's latest-measurement index, read by com.eg.EgSnmpTrap for the value and thresholds
-- it puts in alarm traps: one row per test and descriptor with the time of its latest measurement.
-- Each test's measurements are in a table named after the test (EgDbInfo.getTableForTest) with the same
-- key columns and one column per measure (eg_dbase.ini); its thresholds in <test>_thresholds
-- (EgDbInfo.getThresholdTableForTest) with the key columns, <column>_MIN, <column>_MAX,
-- msmt_time_start and msmt_time_end.
CREATE TABLE measure_last (
	test_name VARCHAR(128),
	trgt_host VARCHAR(128),
	port_no VARCHAR(16),
	site_name VARCHAR(128),
	info VARCHAR(512),
	msmt_host VARCHAR(128),
	msmt_time TIMESTAMP
)
