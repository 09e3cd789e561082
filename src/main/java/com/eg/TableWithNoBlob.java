/*
 * Finishes base-class insert text for a BTM table with no blob columns.
 */
package com.eg;

public class TableWithNoBlob extends ExternalTableBase {

	public TableWithNoBlob(String tableName) {
		super(tableName);
	}

	public boolean isBTMTable() {
		return true;
	}
	
	public StringBuilder getInsertQuery(
			boolean useROWLck, 
			String colStr, 
			String[] vals, 
			boolean section, 
			boolean hasMergeQuery) {
	
		StringBuilder queryBuilder = super.getInsertQuery(useROWLck,colStr, vals,section,hasMergeQuery);
		// With section set, the final character is deleted; otherwise vals[9] is appended raw
		// before closing.
		if (section) {
			queryBuilder.deleteCharAt(queryBuilder.length()-1);
		} else {
			queryBuilder.append(vals[9]);
		}
		queryBuilder.append(")");

		return queryBuilder;
	}

}
