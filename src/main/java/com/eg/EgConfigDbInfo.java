/*
 * Moves configuration text between Java strings and SQL tables. The read methods run a query and
 * gather column text into a list. The insert methods split a long string into numbered pieces with
 * parseValue and write each piece as one row through a single prepared statement. A row that fails
 * to write makes the method return false instead of throwing. Callers own the Connection; each
 * method closes only the statement and result set it opens.
 */
package com.eg;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EgConfigDbInfo {

	/**
	 * Joins the column 3 text of adjacent rows that share a column 1 key (compared ignoring case)
	 * into one list element, so the query must order pieces of each key together and in sequence.
	 * For example, rows (A,"ab"), (a,"cd"), (B,"ef") give ["abcd","ef"]. Null inputs return null,
	 * and on an error the list built so far is returned.
	 */
	public static List getConfigData( String sSql, Connection con) {
		
		String sKey = "";
		String sNewKey = "";
		String sValue = "";
		
		Statement stmt = null;
		ResultSet rs = null;
		StringBuffer sb = null;
		List alElements = new ArrayList();

		if(sSql == null || con ==null) return null;
		try
		{
			stmt = con.createStatement();
			rs = stmt.executeQuery(sSql);
			sKey = "";
			sNewKey = "";
			sValue = "";
			sb = new StringBuffer();
			while(rs.next()){
				sNewKey = rs.getString(1);
				sValue = rs.getString(3);			
				// A new group starts only once sKey is non-empty, so the first row always extends
				// the initial buffer.
				if(!sKey.equals("") && !sKey.equalsIgnoreCase(sNewKey)){
					alElements.add(sb.toString());
					sb = new StringBuffer();		
					sb.append(sValue);
					sKey = sNewKey;
				}else{
					sb.append(sValue);
					sKey = sNewKey;
				}
			}
			// Flushes the last group; an empty result set yields an empty list rather than one
			// empty string.
			if(sb.length() != 0){
				alElements.add(sb.toString());
			}
		}
		catch( Exception err )
		{
			err.printStackTrace();
		}
		finally
		{
			try
			{
				if( rs != null )
					rs.close();
				if( stmt != null )
					stmt.close();
			}
			catch( Exception err ){}
		}
		return alElements;
	}
 	/**
 	 * sSql needs two parameters: the piece index (int) and the piece text. For example, a
 	 * 45-character value with maxlen 20 gives rows 0, 1 and 2 holding 20, 20 and 5 characters. A
 	 * null sInsertVal returns false before any statement is prepared.
 	 */
 	public static boolean insertConfigData( String sSql, String sInsertVal, int maxlen, Connection  con) {
		
	
		PreparedStatement stmt = null;
		
		if(sSql == null || con == null) return false;

		boolean flag = true; 
		try
		{
			String [] value = parseValue(sInsertVal, maxlen);
			if(value == null ) return false;
			int len = value.length;
			stmt = con.prepareStatement(sSql);
			for(int i=0; i<len; i++){
				stmt.setInt(1, i);
				stmt.setString(2, value[i]); 
				// A failed row is skipped and the loop goes on, but the method then returns
				// false.
				try{
					stmt.executeUpdate();
				}catch(Exception e){
					flag=false;
				}
			}	 
		}
		catch( Exception err )
		{
			System.out.println("Exception in insertConfigData "+err.toString()+" Query "+sSql);
			flag=false;
		}
		finally
		{
			try{
				 if( stmt != null ) stmt.close();
			}catch( Exception err ){}
		}
		
		return flag;
	}
 	/**
 	 * Splits both the value and the key, and writes one row per index with parameters (index,
 	 * value piece, key piece). When double-byte mode is on, the piece length is halved (100
 	 * becomes 50), and the SQL may first be rewritten by EgDbInfo.
 	 */
 	public static boolean insertChangeConfigData( String sSql, String sInsertVal , String sKey ,int  maxlen ,Connection con) {
		
	
		PreparedStatement stmt = null;
		
		if(sSql == null || con == null) return false;
		if(EgDbInfo.doubleByteEnabled){
			if(EgDbInfo.isSqlAdapter)
				sSql = EgDbInfo.translateForDoubleByte(sSql);
			maxlen = maxlen/2;
		}

		boolean flag = true; 
		try
		{
			String [] value = parseValue(sInsertVal, maxlen);
			if(value == null ) return false;
			String [] key = parseValue(sKey, maxlen);  
			if(key == null ) return false;
			int key_len = key.length ;
			int value_len = value.length ;
			int length = 0;
			// The row count is the longer of the two splits; the shorter side is padded with the
			// "##E##" marker.
			if(key_len >= (value_len)) {
				length = key_len;
			}else{
				length = value_len;
			}	

			stmt = con.prepareStatement(sSql);
			for(int i=0; i<length; i++){
				stmt.setInt(1, i);
				if( i > (value_len-1)){
					stmt.setString(2, "##E##"); 
				}else{
					stmt.setString(2, value[i]); 
				}
				if( i > (key_len-1)){
					stmt.setString(3, "##E##"); 
				}else{
					stmt.setString(3, key[i]); 
				}				
				try{
					stmt.executeUpdate();
				}catch(Exception e){
					flag=false;
				}
			}	 
		}
		catch( Exception err )
		{
			err.printStackTrace();
			flag=false;
		}
		finally
		{
			try{
				 if( stmt != null ) stmt.close();
			}catch( Exception err ){}
		}
		
		return flag;
	}
	/**
	 * Same row layout as insertConfigData, but each failing row's stack trace is printed.
	 */
	public static boolean insertServicesSettingData( String sSql, String sInsertVal, int maxlen, Connection con) {
		
		
		PreparedStatement stmt = null;
		
		if(sSql == null || con ==null) return false;
		boolean flag = true; 
		
		try
		{
			String [] value = parseValue(sInsertVal, maxlen); 
			if(value == null ) return false;
			int len = value.length;
			stmt = con.prepareStatement(sSql);
			
			for(int i=0; i<len; i++){
				stmt.setInt(1, i);
				stmt.setString(2, value[i]); 
				try{
					stmt.executeUpdate();
				}catch(Exception e){
					e.printStackTrace();
					flag=false;
				}
			}	 
		}
		catch( Exception err )
		{
			err.printStackTrace();
			flag=false;
		}
		finally
		{
			try{
				 if( stmt != null ) stmt.close();
			}catch( Exception err ){}
		}
		
		return flag;
	}
	
	/**
	 * Writes one row per map entry, with the key as parameter 1 and the value as parameter 2, in
	 * keySet iteration order. A null map, or a key or value that is not a String, is caught by the
	 * outer handler, so false is returned and the remaining entries are skipped.
	 */
	public static boolean insertDashboardSettingData( String sSql, Map mapValue, Connection con) {
		
		
		PreparedStatement stmt = null;
		
		if(sSql == null || con ==null) return false;
		boolean flag = true; 
		
		try
		{
			stmt = con.prepareStatement(sSql);
			String key = "";
			String value = "";
			Set set = mapValue.keySet();
			Iterator iterator  = set.iterator();
	
			while(iterator.hasNext()){
				key = (String)iterator.next();
				value = (String)mapValue.get(key);

				stmt.setString(1, key);
				stmt.setString(2, value); 
				try{
					stmt.executeUpdate();
				}catch(Exception e){
					e.printStackTrace();
					flag=false;
				}
			}	 
		}
		catch( Exception err )
		{
			err.printStackTrace();
			flag=false;
		}
		finally
		{
			try{
				 if( stmt != null ) stmt.close();
			}catch( Exception err ){}
		}
		
		return flag;
	}
	
	
	/**
	 * Demo that prints a sample string split into 20-character pieces.
	 */
	public static void main(String [] args){
		String str = "Loop Set oStream = Nothing Set oREStart = Nothing Set oREEND = Nothin";
		int len = 20;		
		String [] value = parseValue(str,len );
		if(value != null )
			System.out.println(Arrays.asList( value ));
	}
	/**
	 * Collects column 1 of every row and skips nulls; null inputs return null, and an error
	 * returns the partial list.
	 */
	public static List getQueryData( String sSql, Connection con) {
		
		String sValue = "";
		
		Statement stmt = null;
		ResultSet rs = null;
		List alElements = new ArrayList();
		if(sSql == null || con ==null) return null;

		try
		{

			stmt = con.createStatement();
			rs = stmt.executeQuery(sSql);
			while(rs.next()){
				sValue = rs.getString(1);			
				if(sValue != null)
					alElements.add(sValue);
			}
		}
		catch( Exception err )
		{
			err.printStackTrace();
		}
		finally
		{
			try
			{
				if( rs != null )
					rs.close();
				if( stmt != null )
					stmt.close();
			}
			catch( Exception err ){}
		}
		return alElements;
	}
	// Splits the target into chunks of at most count characters
	private static String[] parseValue(String target,int count )
	{
		String[] result = null;
		Object  iterator =null;

		if(target == null){
			return null;			
		}
			
		int len = target.length();
		// A string that is empty or no longer than count comes back whole as a single element. Any
		// longer string needs a positive count, or the division below fails.
		if(len == 0 || len <= count){
			result = new String[1];
			result[0] = target;
			return result;
		}
		
		// Ceiling division sizes the array: 45 characters with count 20 gives (45+19)/20 = 3.
		// Math.min trims the last piece to the end of the string.
		result  = new String[(target.length() + count - 1)/count ] ;		 					
		int j =0;
		for(int i=0; i<target.length(); i=i+count,j++)
			result[j] = target.substring(i, Math.min(target.length(),i+count));
		
		return result;
	}
	 	
}
