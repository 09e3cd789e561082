/*
 * Builds plain prepared INSERT statements with one ? per column. The constructor's type code sets
 * whether the table reports as BTM or RUM.
 */
package com.eg;

import java.util.StringTokenizer;

public class TableWithBlob extends ExternalTableBase {
	
	private int type = -1;
	private boolean rum = false;
	private boolean btm = false;

	public TableWithBlob(String tableName, int type) {
		
		super(tableName);
		this.type = type;
		// Type 0 marks the table as BTM and type 1 as RUM; any other value leaves both flags
		// false.
		if(this.type == 0){
			btm = true;
		}else if(this.type == 1){
			rum = true;
		}
	}
	
	public boolean isRUMTable() {
		return rum;
	}
	public boolean isBTMTable() {
		return btm;
	}

	/**
	 * This table has no literal insert form, so the method returns null.
	 */
	public StringBuilder getInsertQuery(
			boolean useROWLck, 
			String colStr, 
			String[] vals, 
			boolean section, 
			boolean hasMergeQuery) {
		return null;
	}

	public StringBuilder getPSInsertQuery(
			boolean useROWLck,
			String colStr) {
		
		StringBuilder queryBuilder = new StringBuilder();
		// Text from the last comma onward is removed, so C1,C2, becomes C1,C2 and gets two
		// placeholders.
		if (colStr.lastIndexOf(",") > 0) {
			colStr = colStr.substring(0, colStr.lastIndexOf(","));
		}
		int count = new StringTokenizer(colStr, ",").countTokens();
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
		return queryBuilder;
	}
}
