package com.eg;

/**
 * The ExternalTable interface which will be used to hold the information
 * about inserts into the tables.
 */
public interface ExternalTable {

	public String getTableName();
	
	public StringBuilder getInsertQuery(boolean isMSSQL, String columnNames,
			String[] tokArray, boolean isRowlock, boolean isAlter);

	public String getHashColumnSelectQuery(String hashColumns);

	public boolean isRUMTable();
	
	public boolean isRUMDetails();
	
	public boolean isBTMTable();
	
	public boolean isAPMHashTable();
	
	public String updateUserSessionDetails(String query, String[] tokArray);
	
	/**
	 * Unlike getInsertQuery this takes no tokArray, so the query comes from column names alone.
	 */
	public StringBuilder getPSInsertQuery(boolean isMSSQL, String columnNames, boolean isAlter);	
}
