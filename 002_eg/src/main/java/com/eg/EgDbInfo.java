package com.eg;

import java.math.BigDecimal;

/**
 * The manager database as configured: eg_db.ini holds, in the section named after the database
 * key (EgConfigInfo.dbType, "sql"), Driver, Url, User, Password (EgCrypt-encoded, or
 * NULL/none for none), NtlmV2, Adapter (EgOraAdapter or EgMsSqlAdapter) and DoubleByte;
 * eg_dbase.ini maps, in a section per test, each measure to the column that holds it.
 */
public class EgDbInfo {
	public static boolean isSqlAdapter = false;
	public static boolean isOraAdapter = false;
	public static boolean doubleByteEnabled = false;

	private IniFile dbIni;
	private IniFile dbaseIni;

	public EgDbInfo(String entity) {
		String dir = "agent".equals(entity) ? EgConfigInfo.egAgentConfigDir : EgConfigInfo.egMgrConfigDir;
		dbIni = new IniFile(dir + EgConfigInfo.egDbConfigFile);
		dbaseIni = new IniFile(dir + EgConfigInfo.egDbaseConfigFile);
		String adapter = dbIni.getValue(EgConfigInfo.dbType, "Adapter");
		isSqlAdapter = "EgMsSqlAdapter".equalsIgnoreCase(adapter);
		isOraAdapter = "EgOraAdapter".equalsIgnoreCase(adapter);
		String doubleByte = dbIni.getValue(EgConfigInfo.dbType, "DoubleByte");
		doubleByteEnabled = doubleByte != null && (doubleByte.equalsIgnoreCase("true") || doubleByte.equalsIgnoreCase("yes"));
	}

	public String getDriverForDb(String db) {
		return dbIni.getValue(db, "Driver");
	}

	public String getUrlForDb(String db) {
		return dbIni.getValue(db, "Url");
	}

	public String getUserForDb(String db) {
		return dbIni.getValue(db, "User");
	}

	/** The password in plain text. */
	public String getPasswdForDb(String db) {
		String password = dbIni.getValue(db, "Password");
		if (password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")) return "";
		return EgCrypt.decrypt(password);
	}

	public String getNtlmV2ForDb(String db) {
		return dbIni.getValue(db, "NtlmV2");
	}

	/** The column of the test's table that holds the measure; null when none is configured. */
	public String getColumnForMeasure(String test, String measure) {
		return dbaseIni.getValue(test, measure);
	}

	/** A measured value for display: at most two decimals, no trailing zeros. */
	public String formatValue(String value) {
		try {
			return new BigDecimal(value.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
		} catch (Exception e) {
			return value;
		}
	}

	/** Table DDL for a double-byte database: varchar columns become nvarchar. */
	public static String checkForVarChar(String ddl) {
		return ddl.replaceAll("(?i)\\bvarchar", "nvarchar");
	}
}
