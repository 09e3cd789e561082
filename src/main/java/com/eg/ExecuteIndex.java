/*
 * Runs the SQL statements in an indexCreation.sql file against the database configured in the
 * install's eg_db.ini. The constructor reads the DB_PROPERTIES settings and opens one connection
 * and one shared Statement through setConnection. It then constructs CreateIndex with the online
 * or offline choice, waits 30 seconds, and calls executeIndexes. executeIndexes reads the file one
 * statement at a time and runs each through createIndexNow. A failing statement is logged and
 * skipped, so it does not stop the run. All the work happens inside the constructor, and main only
 * supplies the mode, either from its single argument or from one line of standard input.
 */
package com.eg;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

public class ExecuteIndex  {

 		private Connection conn = null;
		private Statement st = null;
		private String dbType = null;
		private String db_driver = null;
		private String conn_string = null;
		private String db_user = null;
		private String db_password = null;
		private String ntlmV2 = null;
	 	private String fileName = null;
	    /**
	     * Holds the last complete statement read; executeIndexes sets it and uses it in its log
	     * lines.
	     */
	    private String query  ="";
		private boolean isOracle = false;
		String dbdir =  EgInstallInfo.getInstallDir() +"/manager/config/"+"eg_db.ini";
		private boolean isPartitionEnabled = false;
		private String partitionString = "";
		private boolean isOnline  = true;
		BufferedWriter fw  = null;
		public ExecuteIndex() {
			this("online");
		}
		/**
		 * Any mode other than "offline", ignoring case, leaves isOnline true; a null mode does the
		 * same.
		 */
		public ExecuteIndex(String onl) {
			try {

				IniFile ini = new IniFile(dbdir);
				this.dbType = ini.getValue("DB_PROPERTIES", "DB_Server_Type");
				this.db_driver = ini.getValue("DB_PROPERTIES", "sql.driver");
				this.conn_string = ini.getValue("DB_PROPERTIES", "sql.url");
					this.db_user = ini.getValue("DB_PROPERTIES", "sql.user");
					ntlmV2 = ini.getValue("DB_PROPERTIES", "sql.ntlmv2");
				// Any exception while reading the settings or decrypting lands in the outer catch,
				// which closes the connection if one was opened.
				this.db_password = EgCrypt.decrypt(ini.getValue("DB_PROPERTIES", "sql.password")).trim();
				 partitionString = ini.getValue("DB_PROPERTIES", "EnableTablePartition");
				// The connection is opened before dbType is examined; if it fails, the constructor
				// returns before any index work.
				boolean b = setConnection();

				if(dbType.equalsIgnoreCase("EgOracleAdapter")) isOracle = true;
				if(!b) {
					System.err.println("Error in Establishing Database Connection.");
					return;

				}

				// Partitioning counts as enabled only when EnableTablePartition equals "yes",
				// ignoring case.
				if(partitionString != null && partitionString.equalsIgnoreCase("yes"))
					isPartitionEnabled = true;
				if(onl != null && onl.equalsIgnoreCase("offline"))isOnline = false;

				CreateIndex ci = new CreateIndex(onl);
				System.out.println("Created the indexCreation.sql file in <eGInstallDir>/bin/database folder");
				System.out.println("Now going to execute the indexes in the database....");
				System.out.println("I am going to sleep for 30 seconds. If you want to stop me, stop now....");
				System.out.println(" <ExecuteIndex> isPartitionEnabled :"+isPartitionEnabled + " isOnline :"+isOnline);

				// Gives the operator a 30-second window to interrupt before any statement runs.
				Thread.sleep(30000);
				executeIndexes();
					try{
							if (conn != null) {
									conn.close();
									 conn=null;
									}
									}catch (Exception e1) {
									e1.printStackTrace();
}
			} catch (Exception e) {
				
				System.err.println("Error Creating the Indexes ... " + e.toString());
				e.printStackTrace();
				try{
							if (conn != null) {
									conn.close();
									 conn=null;
									}
									}catch (Exception e1) {
									e1.printStackTrace();
								}
			}
	}

	/**
	 * Oracle reads bin/database/indexCreation.sql and any other type reads the mssql subfolder
	 * copy. Lines are joined until the accumulated text ends with ';'. Text after the last ';' is
	 * never executed.
	 */
	private void executeIndexes() {
	 	String fs = System.getProperty("file.separator");
		String filePath  = "";
		if(isOracle)
		filePath = EgInstallInfo.getInstallDir() + fs + "bin" + fs + "database" + fs + "indexCreation.sql";

		else
		filePath = EgInstallInfo.getInstallDir() + fs + "bin" + fs + "database" + fs+"/mssql/indexCreation.sql";
		File fl = new File(filePath);
		try {
			String line = "";
			String qry = "";
		BufferedReader reader = new BufferedReader(new FileReader(fl));
			while( (line=reader.readLine()) != null) {
				// Lines are joined with single spaces, so "CREATE INDEX i1" followed by "ON t(c);"
				// becomes "CREATE INDEX i1 ON t(c);".
				qry += (qry.length() == 0 ? "" : " ") + line;
				// a statement may span several lines and ends with ';'
				if(qry.endsWith(";")) {
					this.query = qry;
				qry = "";
				System.out.println(" <executeIndexes> Query : "+query);
				// When partitioning is enabled in offline mode, any statement containing " MOVE"
				// is skipped without being run.
				if(isPartitionEnabled && !isOnline) {
					if(query.indexOf(" MOVE") > -1) continue;
				}
				boolean b = createIndexNow(this.query);
					System.out.println(" <ExecuteIndex> b : "+b);
					if(!b) {
					 System.out.println(" <ExecuteIndex> Query "+query +" >>failed to execute..");
					 continue;
					}
					System.out.println("Query :"+query +" Successful..");
					}
			}
			// Only the shared Statement is closed here; the constructor closes the connection
			// after this returns.
			if(this.st != null) st.close();
		System.out.println("success in executing Queries which defragments indexes in Databse");
		}catch (Exception e) {
		e.printStackTrace();
		try{
			if(this.st != null) st.close();

		}catch(Exception ex) {}
		}
	}

	/**
	 * Runs one statement on the Statement from setConnection. Exceptions are logged and turned
	 * into false, so executeIndexes can move on to the next statement.
	 */
	private boolean createIndexNow(String query) {

	  // Oracle does not accept the trailing ';'
	  if(isOracle)
		query = query.substring(0, query.length()-1);
		try {

		st.execute(query);
		return true;
		} catch (Exception e) {
				System.out.println(" <ExecuteIndex> Exception while execute index statements str :"+e.toString() + " query String ::"+query);

			 e.printStackTrace();
				return false;
		}
	}

	/**
	 * Loads the driver class and then connects. A user such as DOM\name or DOM/name is split at
	 * the first separator into domain DOM and user name, and the two are sent as connection
	 * properties; backslash is looked for before slash. useNTLMv2 is added only when the setting
	 * is exactly "true". Any exception makes the method return false.
	 */
	private boolean setConnection() {
		try {
			Class.forName(db_driver);

			//This block of code checks for the Username Password Combination if they have domain name in the
			//username with the format
			//   <<DOMAIN_NAME>>/username or <<DOMAIN_NAME>>\\username.
			int indexOfSlash = db_user.indexOf("\\");
			if(indexOfSlash < 0) {
				indexOfSlash = db_user.indexOf("/");
			}
			if(indexOfSlash < 0) {
				conn = DriverManager.getConnection(conn_string, db_user, db_password );
			}else {
				String domProp = db_user.substring(0,indexOfSlash);
				String usProp = db_user.substring(indexOfSlash + 1);
				Properties props = new Properties();
				props.put("user", usProp);
				props.put("password", db_password);
				props.put("domain", domProp);
				if (ntlmV2 != null && ntlmV2.equals("true")) props.put("useNTLMv2", ntlmV2);
				conn = DriverManager.getConnection(conn_string, props );
			}
			// This single Statement is reused for every statement in the file.
			st = conn.createStatement();
			return true;
		} catch (Exception e) {
			System.err.println("Problem In DB Connection : "+ e );
			e.printStackTrace();
		}	
			return false;
	}
	
	
  public static void main(String[] args) {
			try {
					System.setProperty("jsse.enableCBCProtection", "false");
				// With exactly one argument, that argument is the mode; otherwise one line is read
				// from standard input, and end of input prints an error instead.
				if (args!=null && args.length==1){
					
					ExecuteIndex ci  =  null;
					String onl = args[0];
						ci = new ExecuteIndex(onl);

				}else {
					System.out.println("Enter your Choice of Index Creation offline or online [DEFAULT:Online] : ");
					InputStreamReader isr = new InputStreamReader(System.in);
					BufferedReader br = new BufferedReader(isr);
					String choice = "";
					
					
					if((choice = br.readLine()) != null) {
						
						choice = choice.trim();
						ExecuteIndex ci  =  null;
						ci = new ExecuteIndex(choice);
					}else {
						System.err.println("Invalid Input ");
					}
				}

			} catch (Exception e) {
				System.err.println("ERROR: " + e.toString());
				e.printStackTrace();
		}
	}
}
