/*
 * Connects to one of nine database types chosen by number, runs a single query and prints each
 * result row on one line. The connection details come from twelve arguments or from console
 * prompts. The chosen type then selects a JDBC driver class and builds its URL, with extra
 * questions for the Sybase charset and encryption and, when a domain is given, for NTLMv2.
 * Properties carry the user, password and type-specific flags into DriverManager. getCharSetName
 * opens a separate Sybase connection to ask the server for its charset.
 */
package com.eg;

import com.sybase.jdbcx.SybConnection;
import com.sybase.jdbcx.SybPreparedStatement;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Properties;

public class EgDbReport{
 
 	public static void main(String[] args) throws Exception{

	String serviceName ="";
	// Set first, before any driver is loaded or any connection opened, so this JSSE setting is in
	// place for every TLS connection of the run.
	System.setProperty("jsse.enableCBCProtection", "false");

		BufferedReader in =new BufferedReader(new InputStreamReader(System.in));

		Connection connection = null;
	String isMssqlSslEnabled	= "false";
	String encryptAnswer="false";
	String charset ="";
	boolean driverCapable = false; 
	String dbSslEnabled			= 	"false";
	int  mssqlConnCounter= 0;

	String dbName				= "";
	String instanceName			= "";
	// Stays none unless option 1 asks for it or the arguments supply it. A value of none, empty or
	// null later selects plain user/password properties instead of domain login.
	String domain 				= "none";
	Statement st 				= null;
	ResultSet resultSet			= null;
	String sql 					= "";
	Properties props 			= new Properties();
	String isDbSslEnabled		= "false";

	String option ="";
	String host = "";
	String port = "";
	String userName				= "";
	String password 			= "";
	String driver  				= "";
	String url 					= "";
	String ntlmv2Enabled		= "false";

	// With exactly 12 arguments the first nine are read, in the order of the prompts: the query
	// follows the domain, as it does when typed. The last three are not read, and the Sybase and
	// NTLMv2 questions are still asked. The password argument is decrypted.
	if (args.length == 12) {
		option			= args[0];
		host			= args[1];
		port			= args[2];
		dbName			= args[3];
		instanceName	= args[4];
		userName		= args[5];
		password		= EgCrypt.decrypt(args[6]);
		domain			= args[7];
		sql				= args[8];
		} else {

	System.out.println("");	
				System.out.println("Choose the DB type ");
				System.out.println("===================");
	System.out.println("");
				System.out.println("1. Microsoft SQL Server (Type NONE for port and domain if not applicable)");
				System.out.println("2. Oracle ");
				System.out.println("3. MySQL ");
				System.out.println("4. Sybase "); 
			System.out.println("5. MariaDB ");
	System.out.println("6. PostgreSQL ");
	System.out.println("7. SAP HANA ");		
	System.out.println("8. DB2 UDB ");
	System.out.println("9. Progress Database");
	System.out.println("");
		System.out.print("Enter your choice \t : ");
		option	= in.readLine();

			System.out.print("Enter the Host IP \t : ");
			host = in.readLine();

			System.out.print("Enter the Port \t \t : ");
		port = in.readLine();

	// Option 1 asks for an instance name only when the port is NONE, because the URL then names an
	// instance instead of a port. Option 2 asks for a service name only when the SID is blank,
	// NULL or none. Option 7 reads no database name.
	if(option.equals("1")){

				System.out.print("Enter the DB name \t : ");
				dbName = in.readLine();
	if(port != null && port.length() > 0 && port.equalsIgnoreCase("NONE")){
			System.out.print("Enter the Instance name  : ");
			instanceName = in.readLine();
	}
	System.out.print("Is the SQL server SSL enabled? [y/n] \t : ");
	isMssqlSslEnabled = in.readLine();
	}else if(option.equals("2")){
		System.out.print("Enter the SID name \t : ");
		dbName = in.readLine();
	if(dbName == null || dbName.equalsIgnoreCase("NULL")|| dbName.equalsIgnoreCase("none")||
					dbName.length()==0 || dbName.equals("")){
		System.out.print("Enter the Service Name \t : ");
	serviceName = in.readLine();
	}
	}else if(option.equals("7")){
	if(dbName == null || dbName.equalsIgnoreCase("NULL")|| dbName.equalsIgnoreCase("none")||
					dbName.trim().length()==0 || dbName.equals("")){
	dbName = dbName.trim();
	}
	} else {
				System.out.print("Enter the DB name \t : ");
				dbName = in.readLine();
	}
			
			System.out.print("Enter the User name \t : ");
	userName = in.readLine();
				
			System.out.print("Enter the Password \t : ");
	String passWord = in.readLine();
		// The typed password must be in EgCrypt-encrypted form and is decrypted, just like the
		// argument form.
		password = EgCrypt.decrypt(passWord);

	//Prompt to ask if postgres ssl connection is needed
	if(option.equals("6")){
	System.out.print("Is the PostgreSQL server SSL enabled? [y/n] \t : ");
	dbSslEnabled = in.readLine();
	} else if(option.equals("1")){
	System.out.print("Enter the Domain \t : ");
	domain =  in.readLine();
	System.out.println("Domain name is:"+domain);
	} else if(option.equals("8")){		
	System.out.print("Is the IBM DB2 server SSL enabled? [y/n] \t : ");
	isDbSslEnabled = in.readLine();
	}
			
			System.out.print("Enter the Query \t : ");
		sql = in.readLine();
			System.out.println("Received query is "+ sql);
			// Only a typed query loses one trailing semicolon or colon; a query passed as an
			// argument is used as given.
			if(sql.endsWith(";") || sql.endsWith(":"))
	sql    =    sql.substring(0, sql.length()-1);
	}

			// A blank, NULL or none service name selects the SID form: host db1, port 1521 and SID
			// ORCL give jdbc:oracle:thin:@db1:1521:ORCL. Otherwise the //host:port/service form is
			// used.
			if(option.equals("2"))
			{
				driver="oracle.jdbc.driver.OracleDriver";
	if( serviceName == null || serviceName.equalsIgnoreCase("NULL")||
		serviceName.equalsIgnoreCase("none")||
		serviceName.length()==0){
					System.out.println("Entering the Oracle Connection for getting SID !!!");
						url = "jdbc:oracle:thin:@" + host + ":" + port + ":" + dbName;
				
						} else {
				System.out.println("Entering the Oracle cluster Connection for getting ServiceName !!!");
						url = "jdbc:oracle:thin:@//"+host+":"+port+"/"+serviceName;
				}
					
			}

			boolean isMssqlSslEnabledFlag = false;

	// Empty, false, no or n, in any case, turn SSL off, and any other answer such as y turns it
	// on. When arguments are used there is no prompt, so it stays false.
	if( isMssqlSslEnabled == null || isMssqlSslEnabled.length() ==0){
				isMssqlSslEnabledFlag = false;
		} else{
			
	if( isMssqlSslEnabled.equalsIgnoreCase("false") ||  
		isMssqlSslEnabled.equalsIgnoreCase("no") ||  isMssqlSslEnabled.equalsIgnoreCase("n")	){
					isMssqlSslEnabledFlag = false;
				}else{
					isMssqlSslEnabledFlag = true;
				}
			}		
	if(option.equals("1"))
			{
				driver="net.sourceforge.jtds.jdbc.Driver";
				String jurl = "jdbc:jtds:sqlserver://"+host;
	if(port != null && port.length() > 0 
		&& port.equalsIgnoreCase("NONE")	){
		if (isMssqlSslEnabledFlag == false){ 
					url = jurl+ "/"+dbName+";INSTANCE="+instanceName; 
		} else{
					url = jurl+ "/" +dbName+";INSTANCE="+instanceName+";ssl=request";
			}						
	} else {
		if (isMssqlSslEnabledFlag == false){	
					url = jurl+":"+port+"/"+dbName;
		} else {
					url = jurl + ":" +port+"/"+dbName+";ssl=request";
				}						
	}
			}			

	// MySQL and MariaDB share one driver and both pin serverTimezone=UTC; only MySQL adds
	// useSSL=false.
	if(option.equals("3") || option.equals("5")){
				driver="com.mysql.cj.jdbc.Driver";
	if(option.equals("3")){
					url = "jdbc:mysql://"+host+":"+port+"/"+dbName+"?useSSL=false&serverTimezone=UTC";
	} else {
					url = "jdbc:mysql://"+host+":"+port+"/"+dbName+"?serverTimezone=UTC";
		}
	}
	// Starts the chain for options 4, 6, 7, 8 and 9, since options 1, 2, 3 and 5 were settled
	// above. Any other choice leaves the driver empty, so loading it fails and the outer catch
	// prints a connection error.
	if(option.equals("4")) //sybase
	{
	try{
	if(option.equals("4"))
	{ 
		driver = "com.sybase.jdbc4.jdbc.SybDriver";
		url = "jdbc:sybase:Tds:"+host+":"+port;
		String defaultCharset = "iso_1";
		String enc ="true";
		// Answering y or yes switches to the jdbc2 driver, which is never sent ENCRYPT_PASSWORD.
		// Any other answer keeps the jdbc4 driver, and ENCRYPT_PASSWORD then carries true or false
		// from the encrypt answer.
		System.out.print("Driver capatibility(Yes/No) \t : ");
	String capability = in.readLine();	
	if( capability != null && (capability.trim().equalsIgnoreCase("y") ||  
			capability.trim().equalsIgnoreCase("yes"))){
		driverCapable = true;
		driver = "com.sybase.jdbc2.jdbc.SybDriver";
		}
			System.out.print("Charset \t : ");
	charset = in.readLine();

	System.out.print("Encrypt password(Yes/No) \t : ");
	encryptAnswer = in.readLine();	
	
	if( encryptAnswer != null && (encryptAnswer.trim().equalsIgnoreCase("y") || 
		encryptAnswer.trim().equalsIgnoreCase("yes"))) {
	enc = "true";
	} else {
	enc = "false";
	}

	// no charset given: ask the server for its character set
	if ( charset == null || charset.trim().length() == 0 || 
		charset.equalsIgnoreCase("NULL")|| charset.equalsIgnoreCase("none") ) {
	// A null or empty answer from the server falls back to iso_1, the same charset used for the
	// probing connection.
	String csName = getCharSetName(host,port,userName,password,
				defaultCharset,enc,driver,driverCapable);
		if(csName != null && csName.length() > 0)
		{
			charset = csName;
		}else{
			charset = defaultCharset;
		}
	}
		System.out.println("Charset name is:"+charset);
		System.out.println("Encrypt needed :"+enc);
		System.out.println("Driver loaded :"+driver);	
			props.put("charset", charset);
	if(!driverCapable){
			props.put("ENCRYPT_PASSWORD", enc);
	}
		}
		} catch(Exception e) {
			System.out.println("Error While executing query"+e.toString());
	e.printStackTrace();
			return;
			} 
		
			}else if(option.equals("6")){
	driver="org.postgresql.Driver";
			url =	"jdbc:postgresql://" + host +":" + port+"/" + dbName;
		}else if(option.equals("7")){
	driver="com.sap.db.jdbc.Driver";
	url = "jdbc:sap://"+host+":"+port+"?reconnect="+false;
		}else if(option.equals("8")){
	driver="com.ibm.db2.jcc.DB2Driver";
	if((isDbSslEnabled!=null) &&(isDbSslEnabled.trim().equalsIgnoreCase("y") || 
			isDbSslEnabled.trim().equalsIgnoreCase("yes")||  
			isDbSslEnabled.trim().equalsIgnoreCase("true"))){
				String url1 = "jdbc:db2://"+host+":"+port+"/"+dbName+":sslConnection="+
		true+";";
		url=url1;
	}
	else{
		url = "jdbc:db2://"+host+":"+port+"/"+dbName;
		}
	}else if(option.equals("9")){
	driver="com.ddtek.jdbc.openedge.OpenEdgeDriver";
	url = "jdbc:datadirect:openedge://"+host+":"+port+";databaseName="+dbName;
		}
		try
		{
			System.out.println("Database Driver : "+driver);		
			Class.forName(driver);
			boolean ntlmv2 = false;
			// Without a domain, only user and password are sent, plus pgSSL=true when the
			// PostgreSQL SSL answer was y, yes or true. With a domain, the NTLMv2 question is
			// asked, only y counts, and useNTLMv2 is always sent as true or false.
			if(domain==null || domain.equalsIgnoreCase("none")||domain.trim().length()==0)
			{
	if(dbSslEnabled!=null && (dbSslEnabled.trim().equalsIgnoreCase("y") || 
			dbSslEnabled.trim().equalsIgnoreCase("yes")	|| dbSslEnabled.trim().equalsIgnoreCase("true"))){
				boolean sslEnabled	= true;
	System.out.print("Enter the SSL name \t : ");			
	props.put("user", userName);
	props.put("password", password);
				props.put("pgSSL", sslEnabled+"");
			}else{
	props.put("user", userName);
	props.put("password", password);
	}
		} else {
	System.out.print("Is the domain authentication NTLMv2 enabled? [y/n] \t : ");
	ntlmv2Enabled = in.readLine();
	if(ntlmv2Enabled!=null && ntlmv2Enabled.trim().equalsIgnoreCase("y"))
	ntlmv2 = true;
	
	props.put("user", userName);
	props.put("password", password);
	props.put("domain", domain);
	props.put("useNTLMv2",ntlmv2+"");
	}
			
	System.out.println("Connection URL :"+url);

			try
			{
	connection = DriverManager.getConnection(url, props);
			}catch(Exception jce1)
			{
	System.out.println("Error while creating Connection :"+jce1.toString());
	jce1.printStackTrace();
			return;
			}	
			
			try{	
				st = connection.createStatement();
			}catch(Exception stmtce)
			{
				stmtce.printStackTrace();
				closeConn(connection);
				return;
			}
	System.out.println("Executing query :" + sql);
			// Each column is read as a string and appended after a space, so values 1 and a print
			// as " 1 a", and SQL NULL prints as null. If reading a column fails, the rest of that
			// row is skipped and the partial row is still printed.
			resultSet = st.executeQuery(sql); 
			ResultSetMetaData rsMetaData = resultSet.getMetaData();
			int cCount= rsMetaData.getColumnCount();

			while(resultSet.next())
			{
	String row = "";
				for (int j = 1; j <= cCount; j++)
				{
					try
					{
						row = (row +" "+ resultSet.getString(j));
					}
					catch( Exception d)
					{
						break;
					}
				}		
				System.out.println(row);
			}
		}
		
		catch(Exception e)		
		{
				System.out.println("error in Connection");
			e.printStackTrace();
			return;
		}
		finally
		{
			// Runs after success and after every return inside the try. It releases the result
			// set, statement, connection and console reader, and each helper skips a null
			// argument.
			closeRs(resultSet);
	closeStmt(st);
	if (connection != null) closeConn(connection);
		if(in != null)
	in.close();
		}
	}
	/**
	 * The close helpers never throw: closeRs ignores failures, while closeStmt and closeConn print
	 * the stack trace.
	 */
	private static void closeRs(ResultSet rs){
		if ( rs != null ) { 
					try{
						rs.close(); 
						rs = null;
					}catch( Exception e){
			// ignore
					}
				}
			}
	private static void closeStmt(Statement st){
		if ( st != null ) {
					try{
						st.close ();
						st = null;
					}catch( Exception ce){
			ce.printStackTrace();
					}catch( Throwable t){
			t.printStackTrace();
						}
				}
			}
	private static void closeConn(Connection conn){
		if ( conn != null ) { 
					try{
						conn.close();
						conn = null;
					}catch( Exception e){
			e.printStackTrace();
					}catch( Throwable t){
			t.printStackTrace();
						}
				}
			}
	/**
	 * Calls sp_serverinfo server_csname on a connection of its own, opened with the given charset
	 * and encryption flag, and returns column 1 of the last row. It returns null when the
	 * connection or the call can't be set up, and an empty string when no row comes back.
	 */
	public static String getCharSetName(String targetHost ,String targetPort , 
										String targetLoginId , String targetDbPwd , String targetDbCharSet,
										String encryptPwdFlag ,String driver , boolean isDriverCapable)
	{
		String charsetName = "";
		String sysProcedure = "{call sp_serverinfo server_csname}";
		SybConnection sybConnection = null;
		SybPreparedStatement stmt 	= null;
		ResultSet rs 	= null;
		try
		{
			Class.forName(driver);
			String targetDbUrl = "jdbc:sybase:Tds:"+targetHost+":"+targetPort;
			String targetDbChar 	= targetDbCharSet;
			Properties props = new Properties();
			props.put("user", targetLoginId);
			props.put("password",targetDbPwd );
			props.put("charset", targetDbChar);
			props.put("IS_CLOSED_TEST", "INTERNAL");
			props.put("REPEAT_READ", "false");
			if(!isDriverCapable){
		props.put("ENCRYPT_PASSWORD", encryptPwdFlag);
			}
			try
			{
		sybConnection = (SybConnection) DriverManager.getConnection(targetDbUrl, props);
			}catch(Exception jce1)
			{
			System.out.println("Connection failed for targetHost :"+targetHost);
			System.out.println("Returning charset as empty for targetHost :"+targetHost);	
			jce1.printStackTrace();	
				return null;
			}
	if(sybConnection == null){
		System.out.println("Connection is null for targetHost :"+targetHost);
			System.out.println("Returning charset as empty for targetHost :"+targetHost);	
			return null;
		}
	sybConnection.setAutoCommit(false);
	try
		{
		stmt = (SybPreparedStatement)sybConnection.prepareCall(sysProcedure);
		}catch(Exception cause)
	{		
		cause.printStackTrace();
		closeConn(sybConnection);
		return null;
	}
	rs = stmt.executeQuery();
	while(rs.next())	{
		charsetName = rs.getString(1);
		}
	}catch(Exception e)
		{
		e.printStackTrace();
		closeRs(rs);
		closeStmt(stmt);
		closeConn(sybConnection);
		return charsetName;
		}finally{
		closeRs(rs);
		closeStmt(stmt);
		closeConn(sybConnection);	
		}
		return charsetName;	
	}
	}
