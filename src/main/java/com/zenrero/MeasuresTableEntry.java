package com.zenrero;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * One row of a test's measure table: target host, port, site, info, measurement host and
 * measurement time (result-set columns 1 to 6), then the test's measures (columns 7 on).
 */
public class MeasuresTableEntry
{
	private String targetHost;
	private String portNumber;
	private String siteName;
	private String info;
	private String msmtHost;
	private Object msmtTime;
	private ArrayList allMeasures = new ArrayList();

	/**
	 * Reads every remaining row of the result set; when a site is given, only the rows of that
	 * site are kept.
	 */
	public ArrayList getFromResultSet(ResultSet rs, String site) throws SQLException
	{
		ArrayList entries = new ArrayList();
		int numcols = rs.getMetaData().getColumnCount();
		while(rs.next())
		{
			MeasuresTableEntry entry = new MeasuresTableEntry();
			entry.targetHost = rs.getString(1);
			entry.portNumber = rs.getString(2);
			entry.siteName = rs.getString(3);
			entry.info = rs.getString(4);
			entry.msmtHost = rs.getString(5);
			// Null when the column is SQL NULL.
			entry.msmtTime = rs.getTimestamp(6);
			// Measures are kept as strings in column order. A result set with fewer than 7 columns
			// gives none.
			for(int j=7;j<=numcols;j++)
				entry.allMeasures.add(rs.getString(j));
			if(site == null || site.trim().length() == 0 || site.equals(entry.siteName))
				entries.add(entry);
		}
		return entries;
	}

	public String getTargetHost() { return targetHost; }
	public String getPortNumber() { return portNumber; }
	public String getSiteName() { return siteName; }
	public String getInfo() { return info; }
	public String getMsmtHost() { return msmtHost; }
	public Object getMsmtTime() { return msmtTime; }
	public ArrayList getAllMeasures() { return allMeasures; }

	public String toCSV()
	{
		return join(",");
	}

	public String toString()
	{
		return join(" || ");
	}

	/**
	 * Values are written as they are, with null written as "null" and no quoting.
	 */
	private String join(String sep)
	{
		String row = targetHost+sep+portNumber+sep+siteName+sep+info+sep+msmtHost+sep+msmtTime;
		for(int k=0;k<allMeasures.size();k++)
			row = row+sep+allMeasures.get(k);
		return row;
	}
}
