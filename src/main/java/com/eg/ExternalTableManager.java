package com.eg;

import java.util.HashMap;

/**
 * The ExternalTableManager class which will hold the information about various tables
 * and the properties.
 */
public class ExternalTableManager {

	/**
	 * Created eagerly; getInstance always returns this one object, and every lookup reads the same
	 * static map.
	 */
	private static final ExternalTableManager instance = new ExternalTableManager();

	/**
	 * stores the table objects of all the external tables, keyed by table name
	 */
	private static final HashMap<String, ExternalTable> EXTERNAL_TABLES = new HashMap<String, ExternalTable>();

	static {
		// Keys must stay upper case, because getTableObject upper-cases the name before lookup; a
		// lower-case key would never be found.
		EXTERNAL_TABLES.put("RUM_DETAILS", new TableRUMDetails("RUM_DETAILS"));
		EXTERNAL_TABLES.put("BTM_SQL_QUERIES", new TableBTMSqlQueries("BTM_SQL_QUERIES"));
		EXTERNAL_TABLES.put("BTM_EXN_STACKTRACE", new TableBTMExnStacktrace("BTM_EXN_STACKTRACE"));
		EXTERNAL_TABLES.put("BTM_EXN_MASTER", new TableBTMExnMaster("BTM_EXN_MASTER"));
		EXTERNAL_TABLES.put("BTM_SQL_DETAILS", new TableWithNoBlob("BTM_SQL_DETAILS"));
		EXTERNAL_TABLES.put("BTM_EXN_DETAILS", new TableWithNoBlob("BTM_EXN_DETAILS"));
		EXTERNAL_TABLES.put("BTM_REMOTE_DETAILS", new TableWithNoBlob("BTM_REMOTE_DETAILS"));
		// One class may back several names; each name gets its own object.
		EXTERNAL_TABLES.put("EXTERNAL_SERVICE_DETAILS", new TableWithBlob("EXTERNAL_SERVICE_DETAILS",0));
		EXTERNAL_TABLES.put("RUM_RESOURCE_DETAILS", new TableWithBlob("RUM_RESOURCE_DETAILS",1));
		EXTERNAL_TABLES.put("RUM_ERROR_DETAILS", new TableWithBlob("RUM_ERROR_DETAILS",1));
	}

	public static ExternalTableManager getInstance() {
		return instance;
	}

	/**
	 * returns the ExternalTable object for the given name
	 * @param tableName
	 * @return ExternalTable
	 */
	public ExternalTable getTableObject(String tableName) {
		ExternalTable externalTable = null;
		// A null or unregistered name returns null, so callers must check.
		if (tableName != null) {
			externalTable = EXTERNAL_TABLES.get(tableName.toUpperCase());
		}
		return externalTable;
	}
}
