/*
 * Builds literal SQL insert statements for exception master rows that are deduplicated by
 * EXN_HASH. Without a merge, getInsertQuery takes the base class text and finishes it itself. With
 * a merge, it writes either a SQL Server MERGE using ROWLOCK or an Oracle-style MERGE over dual,
 * so a hash already present is not inserted again. getHashColumnSelectQuery looks a hash up in the
 * same column.
 */
package com.eg;

public class TableBTMExnMaster extends ExternalTableBase {

	public TableBTMExnMaster(String tableName) {
		super(tableName);
		
	}
	
	public boolean isBTMTable() {
		return true;
	}
	
	public boolean isAPMHashTable() {
		return true;
	}

	/**
	 * No prepared-statement form is built for this table; callers get null.
	 */
	public StringBuilder getPSInsertQuery(
			boolean useROWLck,
			String colsStr, 
			boolean hasMergeQuery) {
		return null;
	}

	public StringBuilder getInsertQuery(
			boolean useROWLck,
			String colStr, 
			String[] vals, 
			boolean section, 
			boolean hasMergeQuery) {

		// vals[8] goes into the values list unquoted and unescaped, so it must already be valid
		// SQL, such as a number.
		String stackHash = vals[8];
		
		StringBuilder queryBuilder = new StringBuilder(); 
		
		if (!hasMergeQuery) {
			queryBuilder.append(super.getInsertQuery(useROWLck, colStr, vals, section, hasMergeQuery));
			// When section is true the last character of the base text is removed; otherwise
			// vals[9] is appended raw, and either way the value list is then closed.
			if (section) {
				queryBuilder.deleteCharAt(queryBuilder.length()-1);
			} else {
				queryBuilder.append(vals[9]);
			}
			queryBuilder.append(")");
			return queryBuilder;
		}
		
		if (useROWLck) {
			queryBuilder.append("merge into ").append(tableName).
			append(" WITH (ROWLOCK) ").append(" as a ");
			// vals[10] is the hash matched against existing rows; a row is inserted only when no
			// row has that EXN_HASH.
			queryBuilder.append("using (select '").append(escapeLiteral(vals[10])).append("' as [EXN_HASH]) as b ");
			queryBuilder.append("on a.EXN_HASH = b.EXN_HASH ");
			queryBuilder.append("when not matched then ");
			queryBuilder.append("insert ( ").append(colStr).append(") values (");
			queryBuilder.append(stackHash);
	        // The values are stackHash followed by vals[10] through the end, each quoted, so
	        // colStr must name 1 + (vals.length - 10) columns. For example, 13 values give 4
	        // columns.
	        for (int i = 10; i < vals.length; i++) {
	        	queryBuilder.append(", ");
	        	queryBuilder.append("'").append(escapeLiteral(vals[i])).append("'");
	        }
	        // SQL Server requires a MERGE statement to end with a semicolon.
	        queryBuilder.append(") ;");
		} else {
			queryBuilder.append("merge into ").append(tableName).append(" using dual ");
			queryBuilder.append("on (EXN_HASH = '").append(escapeLiteral(vals[10])).append("') ");
			queryBuilder.append("when not matched then ");
			queryBuilder.append("insert (").append(colStr).append(") values(");
			queryBuilder.append(stackHash);
	        for (int i = 10; i < vals.length; i++) {
	        	queryBuilder.append(", ");
	        	queryBuilder.append("'").append(escapeLiteral(vals[i])).append("'");
	        }
	        queryBuilder.append(")");
		}
		return queryBuilder;
	}
	
	public String getHashColumnSelectQuery(String hashValue) {
		StringBuilder builder = new StringBuilder();
		builder.append("SELECT EXN_HASH from ").append(tableName);
		builder.append(" WHERE EXN_HASH = '").append(escapeLiteral(hashValue)).append("'");
		return builder.toString();
	}

	/**
	 * Doubling single quotes keeps the value inside its literal. A null passes through, and
	 * StringBuilder then appends the text null.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
