/*
 * Builds prepared-statement SQL for stack trace rows keyed by STACK_HASH, plus a literal lookup on
 * that column. getPSInsertQuery first drops the text after the last comma of the column list, then
 * counts the remaining names to size the placeholder list. It emits a SQL Server MERGE, an
 * Oracle-style MERGE over dual, or a plain INSERT, depending on the flags. The four-argument
 * getInsertQuery returns null.
 */
package com.eg;

import java.util.StringTokenizer;

public class TableBTMExnStacktrace extends ExternalTableBase {

	public TableBTMExnStacktrace(String tableName) {
		super(tableName);
		
	}

	public StringBuilder getInsertQuery(
			boolean useROWLck,
			String colsStr, 
			String[] vals,
			boolean hasMergeQuery) {
		return null;
	}
	
	public boolean isBTMTable() {
		return true;
	}
	
	public boolean isAPMHashTable() {
		return true;
	}

	public StringBuilder getPSInsertQuery(
			boolean useROWLck,
			String colStr, 
			boolean hasMergeQuery) {
		
		// Cuts from the last comma on: A,B, becomes A,B, but A,B,C also becomes A,B. A comma at
		// index 0 only is left in place.
		if (colStr.lastIndexOf(",") > 0) {
			colStr = colStr.substring(0, colStr.lastIndexOf(","));
		}
		
		// StringTokenizer ignores empty names, so A,,B counts 2.
		int count = new StringTokenizer(colStr, ",").countTokens();
		StringBuilder queryBuilder = new StringBuilder();
		
		if (hasMergeQuery) {
			if (useROWLck) {
				queryBuilder.append("merge into ").append(tableName).
				append(" WITH (ROWLOCK) ").append(" as a ");
				// The merge source binds its own ?, so callers pass count + 1 parameters: the hash
				// first, then one per column.
				queryBuilder.append("using (select ? as [STACK_HASH]) as b ");
				queryBuilder.append("on a.STACK_HASH = b.STACK_HASH ");
				queryBuilder.append("when not matched then ");
				queryBuilder.append("insert ( ").append(colStr).append(") values (");
				// For count 3 this writes ?,?,?; with count 0 the list is empty.
				for (int i = 1; i <= count; i++) {
					queryBuilder.append("?");
					if (i != count) {
						queryBuilder.append(",");
					}
				}
		        queryBuilder.append(") ;");
			} else {
				queryBuilder.append("merge into ").append(tableName).append(" using dual ");
				// As in the SQL Server branch, the hash placeholder comes before the column
				// placeholders.
				queryBuilder.append("on (STACK_HASH = ?) ");
				queryBuilder.append("when not matched then ");
				queryBuilder.append("insert (").append(colStr).append(") values(");
				for (int i = 1; i <= count; i++) {
					queryBuilder.append("?");
					if (i != count) {
						queryBuilder.append(",");
					}
				}
		        queryBuilder.append(")");
			}
		} else {
			// A plain insert has no hash placeholder, so exactly count parameters are bound.
			queryBuilder.append("INSERT INTO ").append(tableName);
			if (useROWLck) {
				queryBuilder.append(" WITH (ROWLOCK) ");
			}
			queryBuilder.append(" (").append(colStr).append(") VALUES (");
			for (int i = 1; i <= count; i++) {
				queryBuilder.append("?");
				if (i != count) {
					queryBuilder.append(",");
				}
			}
			queryBuilder.append(")");
		}
		return queryBuilder;
	}

	public String getHashColumnSelectQuery(String hashValue) {
		StringBuilder builder = new StringBuilder();
		builder.append("SELECT STACK_HASH from ").append(tableName);
		// The hash is embedded as a quoted literal with single quotes doubled.
		builder.append(" WHERE STACK_HASH = '").append(escapeLiteral(hashValue)).append("'");
		return builder.toString();
	}

	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
