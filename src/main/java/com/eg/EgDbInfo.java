package com.eg;

import java.math.BigDecimal;

/**
 * The manager database as configured: [DB_PROPERTIES] of eg_db.ini holds, for the database key
 * db (EgConfigInfo.dbType, "sql"), db.driver, db.url, db.user, db.password (EgCrypt-encoded, or
 * NULL/none for none) and db.ntlmv2, as ExecuteIndex reads them, and DB_Server_Type (EgOracleAdapter or
 * EgMsSqlAdapter) and DoubleByte;
 * eg_dbase.ini maps, in a section per test, each measure to the column that holds it.
 */
public class EgDbInfo {
	public static boolean isSqlAdapter = false;
	public static boolean isOraAdapter = false;
	public static boolean doubleByteEnabled = false;

	private static final String section = "DB_PROPERTIES";
	private IniFile dbIni;
	private IniFile dbaseIni;

	public EgDbInfo(String entity) {
		// Any entity other than "agent", including null, reads the manager directory.
		String dir = "agent".equals(entity) ? EgConfigInfo.egAgentConfigDir : EgConfigInfo.egMgrConfigDir;
		dbIni = new IniFile(dir + EgConfigInfo.egDbConfigFile);
		dbaseIni = new IniFile(dir + EgConfigInfo.egDbaseConfigFile);
		String adapter = dbIni.getValue(section, "DB_Server_Type");
		// These flags are static, so each construction overwrites them for every caller. An
		// unknown or missing DB_Server_Type leaves both false.
		isSqlAdapter = "EgMsSqlAdapter".equalsIgnoreCase(adapter);
		isOraAdapter = "EgOracleAdapter".equalsIgnoreCase(adapter);
		String doubleByte = dbIni.getValue(section, "DoubleByte");
		// Only "true" or "yes", in any case, enable double-byte.
		doubleByteEnabled = doubleByte != null && (doubleByte.equalsIgnoreCase("true") || doubleByte.equalsIgnoreCase("yes"));
	}

	public String getDriverForDb(String db) {
		return dbIni.getValue(section, db + ".driver");
	}

	public String getUrlForDb(String db) {
		return dbIni.getValue(section, db + ".url");
	}

	public String getUserForDb(String db) {
		return dbIni.getValue(section, db + ".user");
	}

	/** The password in plain text. */
	public String getPasswdForDb(String db) {
		String password = dbIni.getValue(section, db + ".password");
		// NULL and none match in any case here.
		if (password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")) return "";
		return EgCrypt.decrypt(password);
	}

	public String getNtlmV2ForDb(String db) {
		return dbIni.getValue(section, db + ".ntlmv2");
	}

	/** The column of the test's table that holds the measure; null when none is configured. */
	public String getColumnForMeasure(String test, String measure) {
		return dbaseIni.getValue(test, measure);
	}

	/** A measured value for display: at most two decimals, no trailing zeros. */
	public String formatValue(String value) {
		try {
			// Rounds half up to two places, e.g. "2.005" gives "2.01", "2.500" gives "2.5", "100"
			// gives "100". Null or non-numeric input comes back as given.
			return new BigDecimal(value.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
		} catch (Exception e) {
			return value;
		}
	}

	/** Table DDL for a double-byte database: varchar columns become nvarchar. */
	public static String checkForVarChar(String ddl) {
		// The leading \b leaves "nvarchar" untouched. Any case matches but the output is lower
		// case: "VARCHAR2(10)" becomes "nvarchar2(10)".
		return ddl.replaceAll("(?i)\\bvarchar", "nvarchar");
	}

	/** The table holding a test's measurements, named after the test (its trend table adds "_trend"). */
	public static String getTableForTest(String test) {
		return test;
	}

	/** The table holding a test's computed thresholds: <test>_thresholds, one <column>_MIN and <column>_MAX pair per measure. */
	public String getThresholdTableForTest(String test) {
		return getTableForTest(test) + "_thresholds";
	}

	/** Nothing in this code sets it: callers that find it true expect the settings to be loaded already. */
	public static boolean initialized = false;

	/** The adapter kind, [DB_PROPERTIES] DB_Server_Type of the manager's eg_db.ini (EgMsSqlAdapter or EgOracleAdapter), as ExecuteIndex reads it. */
	public static String checkDBType() {
		// The file is read again on every call, always from the manager directory.
		return new IniFile(EgConfigInfo.egMgrConfigDir + EgConfigInfo.egDbConfigFile).getValue(section, "DB_Server_Type");
	}

	/** MS SQL Server SQL for a double-byte database: quoted literals become Unicode (N'...') literals, and varchar columns nvarchar. */
	public static String translateForDoubleByte(String sql) {
		// Null passes through.
		return sql == null ? null : checkForVarChar(com.zenrero.util.StringUtils.translateForDoubleByte(sql));
	}
}
