/*
 * Provides a base ExternalTable for a named table: it builds INSERT text and answers false to
 * every table-kind query. getInsertQuery builds a literal-value INSERT from a token array and
 * quotes each value unless isDDDDateValue recognises it as a date function call. getPSInsertQuery
 * builds a placeholder INSERT for prepared statements. Being abstract, the class is used only
 * through subclasses.
 */
package com.eg;

import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * The ExternalTableBase class is the base class of all the external tables
 * which will hold the basic details of any table.
 */
public abstract class ExternalTableBase implements ExternalTable {

	protected String tableName;

	/**
	 * Matches one function argument: a single-quoted string with no embedded quote, optionally
	 * followed by AS type and an optional (n) size, or a bare word with an optional (n).
	 */
	private static final String DDD_DATE_ARG = "\\s*(?:'[^']*'(?:\\s+(?i:as)\\s+\\w+(?:\\s*\\(\\s*\\d+\\s*\\))?)?|\\w+(?:\\s*\\(\\s*\\d+\\s*\\))?)\\s*";
	/**
	 * The whole value must have the form name(arg, arg, ...). For example, convert(varchar(20),
	 * 'x', 120) matches, while to_date('a'||'b','f') fails at the '||'.
	 */
	private static final Pattern DDD_DATE_SHAPE = Pattern.compile("\\w+\\s*\\(" + DDD_DATE_ARG + "(?:," + DDD_DATE_ARG + ")*\\)");

	public ExternalTableBase(String tableName) {
		this.tableName = tableName;
	}

	@Override
	public String getTableName() {
		return tableName;
	}

	@Override
	public boolean isRUMTable() {
		return false;
	}
	
	@Override
	public boolean isRUMDetails() {
		return false;
	}
	
	@Override
	public boolean isBTMTable() {
		return false;
	}
		
	@Override
	public boolean isAPMHashTable() {
		return false;
	}
	
	@Override
	public String updateUserSessionDetails(String query, String[] tokArray) {
		return query;
	}
	
	@Override
	public StringBuilder getPSInsertQuery(boolean isMSSQL, String columnNames, boolean isAlter) {

		StringBuilder pstmtQry = new StringBuilder();
		// Expects columnNames to end with a comma: "A,B,C," becomes "A,B,C", which gives three
		// placeholders.
		if( columnNames.lastIndexOf( "," ) > 0) columnNames = ( columnNames  ).substring( 0, columnNames.lastIndexOf( "," ) ) ;
		int columnCnt = new StringTokenizer(columnNames, ",").countTokens();
		pstmtQry.append( "INSERT INTO " + tableName );
		if(isMSSQL) pstmtQry.append(" WITH (ROWLOCK) ");
		pstmtQry.append(" (" + columnNames + ") VALUES (");

		// A count of three produces "?,?,?", with a comma between placeholders but not after the
		// last.
		for(int i=1; i<=columnCnt; i++) {
			pstmtQry.append("?");	
			if(i!=columnCnt) pstmtQry.append(",");
		}
		pstmtQry.append(")");	
		return pstmtQry;
	}


	@Override
	public StringBuilder getInsertQuery(boolean isMSSQL, String columnNames,
			String[] tokArray, boolean isRowlock, boolean isAlter) {

		// Requires at least nine tokens. Token 8 goes in unquoted as the first value, tokens 0 to
		// 7 and token 9 are unused here, and the remaining values start at index 10.
		String dateValue = tokArray[8];
		StringBuilder strQry = new StringBuilder();
		strQry.append( "INSERT INTO " + tableName);
		if (isMSSQL) {
			strQry.append(" WITH (ROWLOCK) ");
		}
		 strQry.append(" (").append(columnNames).append(") values (");
		 strQry.append(dateValue).append(",");
	
		 for (int i = 10; i < tokArray.length; i++) {
			String value = tokArray[i];

			if (!isDDDDateValue(isMSSQL, value)) {
				// Non-date values are single-quoted with any embedded quotes doubled, so it's
				// becomes 'it''s'.
				strQry.append("'").append(quoteLiteral(value)).append("'");
			} else {
				strQry.append(value);
			}
			// Every value is followed by a comma, so the returned text ends with a trailing comma
			// and has no closing parenthesis.
			strQry.append(",");
		}
		return strQry;
	
	}

	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public String getHashColumnSelectQuery(String metricDef) {
		return null;
	}

	/**
	 * Checks if the value is a DDD date value.
	 */
	protected boolean isDDDDateValue(boolean isMSSQL, String value) {
		// The non-MSSQL check needs a to_date prefix, while MSSQL needs convert or cast. Both
		// require '(' and ',', a final ')', and no '&', and the prefix checks are case-sensitive.
		// The value must then also match DDD_DATE_SHAPE. For example, cast('x' as date) has no
		// comma, so it is quoted as text.
		boolean isDDDDate = false;

		if (!isMSSQL) 
			isDDDDate = value.startsWith("to_date") && value.indexOf("(") > -1
					&& value.indexOf(",") > -1 && value.endsWith(")")
					&& value.indexOf("&") < 0;
		else if (isMSSQL)
			isDDDDate = (value.startsWith("convert") || value.startsWith("cast")) 
					&& value.indexOf("(") > -1 && value.indexOf(",") > -1 
					&& value.endsWith(")") && value.indexOf("&") < 0;
		return isDDDDate && DDD_DATE_SHAPE.matcher(value).matches();
	}
}
