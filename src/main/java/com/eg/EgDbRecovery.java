/*
 * Restores default manager tables by running the SQL files of a directory against a database
 * reached through JDBC. main checks fourteen flag/value arguments, and the constructor takes the
 * values and splits any domain prefix off the user. queryExec connects and reads each non-empty
 * .sql file into semicolon-ended statements. It runs the primary-key statements first, then the
 * rest, and finally closes the connection. Every step reports through logToErrorFile, which
 * appends to the one manager error log shared by all calls.
 */
package com.eg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

public class EgDbRecovery {

	static String entity = "Manager DB Recovery" ;
	/**
	 * Set only when the user argument carries a domain prefix; while it stays null, connect logs
	 * in with plain user and password.
	 */
	String domain = null ;
	public static EgConfigInfo configInfo = new EgConfigInfo("manager");
	public File file ;
	public Connection conn = null;
	public Statement stmt = null; 
	public String host;
	public String sid;
	public String port;
	public String url;
	public String user;
	public String password;
	public String pathDir;
	public String ntlmV2;
	public String errorMsg =" ";
	public String dbDriver;
	public String dbUrl;
	private static boolean isOraAdapter = false;
	EgDbInfo egDbInfo;

	public static void main(String[] args)
	{

		try
		{

			logToErrorFile("" , "" , "==============EgDbRecovery starts==============");
			
			// Seven flag/value pairs: the flags sit at even indexes and are checked below, and the
			// constructor reads the values from odd indexes 1 to 13.
			if(args.length != 14){
				System.out.println("Please pass 14 arguments to execute ...!");
				return;
			}
			if(!args[0].equals("-host") || 
					!args[2].equals("-port") || 
					!args[4].equals("-sid") ||
					!args[6].equals("-user") || 
					!args[8].equals("-password") || 
					!args[10].equals("-dir") || 
					!args[12].equals("-ntlmv2"))
			{	
				System.out.println("Usage java com.eg.EgDbRecovery -host <hostname>  -port <portNo> -sid<Database Instance Name> -user <DbUser>  -password <UserPasswd> -dir <source dir of SQL Files> -ntlmv2 <true / false> " );
				return;
			}

			logToErrorFile("INFO" , entity , "Recovering Default Tables..");
			new EgDbRecovery(args).queryExec();
		}
		catch(Exception  e)
		{
			e.printStackTrace();
			logToErrorFile("Error" , entity , "Exception - " + e);
		}
		finally{
			logToErrorFile("" , "" , "==============EgDbRecovery ends==============");

		}
	}

	public EgDbRecovery(String[] args){

		this.host = args[1];
		this.port = args[3];
		this.sid = args[5];
		this.user = args[7];
		// A backslash separator wins, and a slash is looked for only when there is no backslash.
		// With pos > 0, CORP\dbuser gives domain CORP and user dbuser; a separator at index 0
		// leaves the user whole and sets no domain.
		int pos = user.indexOf("\\");	


		if(pos < 0)
			pos = user.indexOf("/");


		if(pos > 0)
		{
			this.domain = user.substring(0,pos);
			this.user = user.substring(pos + 1);

		}
		this.password = args[9];
		this.pathDir = args[11];
		this.ntlmV2 = args[13];
		file = new File(pathDir);

		// The EgDbInfo that connect uses is built here only when EgDbInfo reports that it is not
		// yet initialized.
		if(!EgDbInfo.initialized)
			egDbInfo = new EgDbInfo("manager");
	}


	/**
	 * Parses every file into statement lists before executing anything. A failing statement is
	 * logged with its text, and execution moves on to the next one; the finally block closes the
	 * statement and connection in every case.
	 */
	public void queryExec(){

		boolean connected = connect();

		if(!connected){
			logToErrorFile("Error " , entity , "Db connection failed");
		}
		try
		{
			String query = "";

			stmt = conn.createStatement ();

			File fc[] = file.listFiles();

			if(fc.length == 0){
				logToErrorFile("Error "  , entity , pathDir+" doesn't have any .sql files" );
				closeConnection();
			}
			// pk_queries is the ordered list that runs first. queries_arr1 collects the current
			// PK_ file's statements until ht stores them under a table key. other_queries keeps
			// statements from all other files in directory listing order.
			ArrayList pk_queries = new ArrayList();
			ArrayList other_queries = new ArrayList();
			ArrayList queries_arr1 = new ArrayList();
			Hashtable ht = new Hashtable();
			for(int i=0; i<fc.length ; i++)
			{
				String fileName = fc[i].getPath();

				if(fileName.endsWith(".sql") && (new File(fileName).length()>0))
				{

					BufferedReader br1 = null;
					String query1 = "";
					String parsedLine1 = "";
					
					try
					{
						br1 = new BufferedReader(new FileReader(fileName));

					}catch(FileNotFoundException e1){

						logToErrorFile("Error " , entity , "Exception - "+ e1);

					}

					try
					{
						// Lines are joined with a leading space until the buffer holds a
						// semicolon, and then its last character is dropped. For example, lines
						// INSERT INTO t and VALUES (1); become " INSERT INTO t VALUES (1)". Empty
						// lines are skipped.
						while((query1 = br1.readLine()) != null)
						{
							if(query1.length() > 0 )
							{
								parsedLine1+= " "+query1;
								if(parsedLine1.indexOf(";") > -1)
								{
									query1 = parsedLine1.substring( 0 , parsedLine1.length()-1);
									if((fileName.indexOf("PK_")) > -1){
										queries_arr1.add(query1);
									}else{
										other_queries.add(query1);
									}					
									parsedLine1 = "";
								}
							}
						}
						if(br1 != null){
							br1.close();
						}


						// The file name picks the table key. The schedule_info test excludes
						// onetime_schedule_info, because that name also ends with
						// schedule_info.sql. A fresh list is started after each store, so tables
						// never share a list.
						if((fileName.indexOf("PK_")) > -1)
						{

							if(fileName.endsWith("user_info.sql"))
							{
								ht.put("user_info" , queries_arr1);
								queries_arr1 = new ArrayList();
							}

							else if(fileName.endsWith("user_reports.sql")){
								ht.put("user_reports" , queries_arr1);
								queries_arr1 = new ArrayList();
							}
							else if(fileName.endsWith("user_report.sql")){
								ht.put("user_report" , queries_arr1);
								queries_arr1 = new ArrayList();
							}
							else if(fileName.endsWith("schedule_info.sql") && !fileName.endsWith("onetime_schedule_info.sql")){
								ht.put("schedule_info" , queries_arr1);
								queries_arr1 = new ArrayList();
							}
							else if(fileName.endsWith("onetime_schedule_info.sql")){
								ht.put("onetime_schedule_info" , queries_arr1);
								queries_arr1 = new ArrayList();
							}		

							else if(fileName.endsWith("asset_info_default.sql")){
								ht.put("asset_info_default" , queries_arr1);
								queries_arr1 = new ArrayList();
							}							

						}

					}
					catch(Exception e){

						logToErrorFile("Error" , entity , "Exception - " + e);
					}

					// ht holds the primary-key files read so far, so the list is rebuilt each time
					// in the fixed key order here, which sets the order across files.
					if(ht!= null && ht.size() > 0){
						pk_queries.clear();

						if(ht.containsKey("user_info")){
							pk_queries.addAll((ArrayList)ht.get("user_info"));
						}

						if(ht.containsKey("user_reports")){
							pk_queries.addAll((ArrayList)ht.get("user_reports"));
						}

						if(ht.containsKey("user_report")){
							pk_queries.addAll((ArrayList)ht.get("user_report"));
						}
						if(ht.containsKey("schedule_info")){
							pk_queries.addAll((ArrayList)ht.get("schedule_info"));
						}
						if(ht.containsKey("onetime_schedule_info")){
							pk_queries.addAll((ArrayList)ht.get("onetime_schedule_info"));
						}
						if(ht.containsKey("asset_info_default")){

							pk_queries.addAll((ArrayList)ht.get("asset_info_default"));
						}
					}	

				}
			}
			// Primary-key statements run before every statement from the other files.
			if(pk_queries != null && pk_queries.size() > 0){

				for(int i=0; i < pk_queries.size(); i++){
					query = "";
					try{		
						query = (String) pk_queries.get(i);
						if(query != null && query.length() >0){
							stmt.executeUpdate(query);
						}

					}catch(SQLException sqle){

						logToErrorFile("Error", entity,"Error while Executing a Query! - " + sqle.toString() +"\n Query was "+query);

					}
				}
			}

			for(int i=0; i < other_queries.size(); i++){
				query = "";
				try{		

					query = (String) other_queries.get(i);
					if(query != null  && query.length() >0){
						stmt.executeUpdate(query);
					}

				}catch(SQLException sqle){

					logToErrorFile("Error", entity, "Error while executing query! - " + sqle.toString() +"\n Query was "+query);

				}
			}

		}
		catch(Exception e)
		{	
			logToErrorFile("Error"  , entity ,"Exception - " + e);
		}

		finally
		{
			logToErrorFile("INFO " , entity , " Closing Connection");
			closeConnection();
		}
	}

	/**
	 * Closes the statement before the connection; a failure is logged, not thrown.
	 */
	public void closeConnection()
	{	
		try
		{
			if (stmt != null)
				stmt.close ();
			if(conn!=null)
				conn.close();
		}
		catch (Exception e)
		{
			errorMsg= "Error when closing the database connection ...";
			logToErrorFile("INFO " , entity , errorMsg + e);
		}
	}

	public boolean connect()
	{	    	
		String dbType = "sql";

		try
		{
			dbDriver	= egDbInfo.getDriverForDb(dbType);
			dbUrl		= egDbInfo.getUrlForDb(dbType);

			String checkDb = EgDbInfo.checkDBType();
			if(checkDb != null && !checkDb.equals("EgMsSqlAdapter"))
				isOraAdapter = true;

			Class.forName (dbDriver).newInstance ();

			// The literal values NULL, null, none and NONE mean an empty password. Any other value
			// is taken as encrypted text and replaced by its EgCrypt decryption.
			if( password.equals("NULL") || 	password.equals("null")	||	password.equals("none") || 	password.equals("NONE") )
			{
				password = "";
			}
			else
			{
				new EgCrypt();
				String decryptedPass = EgCrypt.decrypt(password);
				password = decryptedPass;
			}

			logToErrorFile("INFO " , entity , this.dbUrl + " " + this.user + " ****");


			// With a domain other than none, the driver receives user, password and domain as
			// properties, plus useNTLMv2 only when the flag is exactly true. Returns true once
			// connected, and false after logging any failure.
			if(this.domain != null && !this.domain.equals("none"))
			{
				Properties sProps = new Properties();
				sProps.put("user", this.user );
				sProps.put("password", this.password  );
				sProps.put("domain",this.domain);
				if ((this.ntlmV2 != null) && this.ntlmV2.equals("true"))
				{
					sProps.put("useNTLMv2", this.ntlmV2);
				}
				conn =DriverManager.getConnection (this.dbUrl,sProps);
			}
			else
			{
				conn = DriverManager.getConnection (this.dbUrl,this.user,password);
			}	

			return true; 
		}
		catch(Exception e)
		{	
			errorMsg = "Database connection failed ...";
			logToErrorFile("INFO " , entity , errorMsg + e);
		}
		return false; 
	}


	/**
	 * Synchronized and static so that concurrent callers append whole lines to the single error
	 * log. Each call opens the file in append mode, writes one line of date, type, entity and
	 * message, and closes it. If the file can't be opened, only a notice goes to standard error.
	 */
	public synchronized  static void logToErrorFile(String errType, String entity , String msg){

		EgDateInfo dtime = new EgDateInfo();
		String dateTime = dtime.egetDate(false);

		PrintWriter out = null; 
		File f1 = new File(EgConfigInfo.egMgrErrorFile) ;
		// roll the log file over once it reaches about 5 MB
		if( f1.length() >= 5000000L){

			EgInstallInfo.fileRename( EgConfigInfo.egMgrErrorFile ,EgConfigInfo.egMgrErrorFile+".1");
		}
		try{
			out = new PrintWriter(new FileWriter( EgConfigInfo.egMgrErrorFile , true));   
		}catch(Exception e){

			System.err.println( "Cannot open log file " );
			return;
		}
		out.println(new String( dateTime + " " + errType+" "+entity + " " + msg ));
		out.close();	
	}
}
