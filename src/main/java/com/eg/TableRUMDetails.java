/*
 * Completes base-class insert text for user session detail rows and marks the table as a RUM
 * detail table. updateUserSessionDetails appends a SITE_NAME column and splits a combined
 * site||user value into its site and a mapped user name.
 */
package com.eg;

public class TableRUMDetails extends ExternalTableBase{

	public TableRUMDetails(String tableName) {
		super(tableName);
	}

	public StringBuilder getInsertQuery(
			boolean useROWLck,
			String colsStr, 
			String[] valuesMap,
			boolean useIndividulSection, 
			boolean hasMergeQuery) {
	
		StringBuilder stringBuilder = super.getInsertQuery(useROWLck,colsStr, valuesMap,useIndividulSection, hasMergeQuery);
		
		// valuesMap[0] becomes the final quoted value, after whatever the base class produced, and
		// the paren closes the list.
		stringBuilder.append("'").append(escapeLiteral(valuesMap[0])).append("'");
		stringBuilder.append(")");
		return stringBuilder; 
	}

	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	public boolean isRUMTable() {
		return true;
	}
	public boolean isRUMDetails() {
		return true;
	}

	/**
	 * There is no prepared-statement insert for this table.
	 */
	public StringBuilder getPSInsertQuery(
			boolean useROWLck,
			String colStr, 
			boolean hasMergeQuery) {
		return null;
	}

	@Override
	public String updateUserSessionDetails(String columns, String[] vals) {
		String returnColumns = columns;
		int lastIndex = columns.lastIndexOf(",");
		// Only a trailing comma is removed: A,B, and A,B both end up as A,B,SITE_NAME.
		if (lastIndex == (columns.length()-1)) {
			returnColumns = columns.substring(0, lastIndex);
		}
		returnColumns = returnColumns + ",SITE_NAME";
		try{
			String userName = vals[25];
			String serverUser = vals[62];
			if(userName!=null){
				// For s1||bob the index is 2, so vals[25] becomes s1 and vals[62] becomes the name
				// that APMSessionUserMapping returns for bob, s1 and the old vals[62].
				int index = userName.indexOf("||");
				if(index>0){ //atleast length is 1
					String site = userName.substring(0,index);
					String user = userName.substring(index+2);
					if(user!=null) {
						vals[62] = APMSessionUserMapping.getInstance().getUserName(user, site, serverUser);
					}
					vals[25] = site;
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return returnColumns;
	}
}
