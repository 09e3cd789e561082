/*
 * Rewrites Tomcat's server.xml under the install directory with the configured shutdown and
 * connector ports. In the SSL-aware pass it also switches which connector block is commented out.
 * The constructor fixes the paths and ports, then calls execute. execute copies server.xml to a
 * temporary file, regenerates server.xml line by line from that copy, restores it from the copy
 * when the rewrite fails, and deletes the copy. fileCopy is shared state set by createCopy, and
 * the update, restore and cleanUp methods all depend on it, so createCopy must run first.
 */
package com.eg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Date;

public  class TomcatConfig extends EgConfigInfo {


	/**
	 * Separator used to build every path in the constructor.
	 */
	public String d=  "/";
	/**
	 * fileCopy holds the temporary copy path from the most recent createCopy call.
	 */
	String fileCopy, fileServerXml, fileWorkersProperties, fileWrapperProperties;
	String tomcatPort, shutDownPort;
	String tomcatPath, zenreroPath;
	String ramSize, javaPath;
	IniFile configFile;
	FileInputStream readFile=null;
	FileOutputStream writeFile=null;
	String workersProperties;
	int length, total;
	/**
	 * The value y, ignoring case, makes updateServerXml(boolean) enable the SSL connector; any
	 * other value or null enables the non-SSL one.
	 */
	private String isSsl = "n";

	private String egSetupIniFile = egMgrConfigDir+egSetupFile;


	/**
	 * Paths are under the install directory. Calling execute("yes") from the constructor always takes
	 * the SSL-aware rewrite.
	 */
	public TomcatConfig(int port, int shutPort,String javaPath,String isSslExist) { 


		super("manager");
		this.isSsl = isSslExist;
		this.zenreroPath = EgInstallInfo.getInstallDir();
		// Only one trailing slash is removed, so /opt/java/ becomes /opt/java.
		if(javaPath.endsWith("/")){
			javaPath = javaPath.substring(0,javaPath.length()-1);
		}
		this.javaPath = javaPath;
		tomcatPath = this.zenreroPath + d + "manager"+d+"tomcat";
		// Ports are kept as strings because they are only pasted into XML lines.
		shutDownPort = ""+shutPort;
		tomcatPort = port+"";

		fileServerXml = this.zenreroPath + d + "manager"+d+"tomcat"+ d+ "conf" + d+ "server.xml";
		

		// A missing server.xml only prints a message and execute still runs. createCopy then fails
		// to open the file, so the rewrite and the restore both fail and the copy is never cleaned
		// up.
		if ( !(new File(fileServerXml).exists()) )
			System.out.println("File : "+ fileServerXml +" is not exists");
		this.execute("yes");
	}

	/**
	Copies server.xml, rewrites it with the configured ports and removes the copy; after a failed
	rewrite server.xml is first restored from the copy.
	*/
       	public void execute(String isEnableSSL) {
	       String result="";
	       configFile = new IniFile(egSetupIniFile, true);

	       createCopy ( fileServerXml);
	       // Only yes, ignoring case, selects the SSL-aware rewrite; any other value uses the
	       // AJP-connector rewrite.
	       if(isEnableSSL.equalsIgnoreCase("yes")){
		       if(updateServerXml(true))  result= "TRUE";
			       else   result="FALSE";	
	       }else{
		       if(updateServerXml( ))  result= "TRUE";
			       else   result="FALSE";	
	       }
	       // On success the copy is deleted. On failure it is deleted only if restoring server.xml
	       // worked, so a failed restore leaves the copy on disk.
	       if ("TRUE".equals(result) || restoreServerXml())
		       cleanUp ();
	}

	/**
	Copies the temporary copy back over server.xml after a failed rewrite.
	*/
	private boolean restoreServerXml() {
		try {
			Files.copy(Paths.get(fileCopy), Paths.get(fileServerXml), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			System.out.println("TomcatConfig: " + fileServerXml + " could not be restored from " + fileCopy);
			return false;
		}
	}


/**
        Creates a temporary copy of the given file.
    */

	public void createCopy(String fileConstant){
		// Current milliseconds modulo 10000 give a key from 0 to 9999; a time ending in 53421
		// gives eg_3421.conf.
		long key = new Date().getTime() % 10000;
		fileCopy = EgInstallInfo.getInstallDir() + "/eg_" +key+ ".conf";
		try { 
			readFile = new FileInputStream( fileConstant );
			writeFile = new FileOutputStream( fileCopy);
			// available() is used as the whole file size, and a single read() fills the buffer. If
			// opening fails, nothing is copied.
			total = readFile.available();
		}
		catch (IOException e ) {
			System.out.println("TomcatConfig:"+fileConstant +" File Reading errror");
			return;
		}

		   byte[] b = new byte[total];

		   try{
			   readFile.read( b );        
			   writeFile.write(b);
		   }
		   catch (IOException e ) {
			   System.out.println("TomcatConfig Error In File Reading ");
		   }


		   try {   

			   readFile.close();
			   writeFile.close();

		   }
		   catch (IOException e )
		   {
			   System.out.println("TomcatConfig File Close  Error");

		   }
	   }

	   /**
	    * Only the Server line and the first line after the AJP connector class line are replaced;
	    * connectorActive limits this to one match. As in the SSL variant, the Server line takes the
	    * shutdown port and the connector the Tomcat port.
	    */
	   public boolean updateServerXml() { 

		   FileInputStream fis = null; 
		   FileOutputStream fos = null;
		   boolean removeConnectorPortLine = false;
		   boolean connectorActive=true;
		   boolean shutDownChange=false;

		   BufferedReader in = null;
		   PrintWriter out = null;
		   String connectorClass="org.apache.ajp.tomcat4.Ajp13Connector";
		   String connectorLine="\t enableLookups=\"false\" "+" port=\""+tomcatPort+"\" minSpareThreads=\"64\" maxThreads=\"512\"";
		   String serverLine="<Server port=\""+shutDownPort+"\" shutdown=\"SHUTDOWN\" debug=\"0\">";
		   try { 
			   in = new BufferedReader( new FileReader(fileCopy)); 
			   // Opening the FileWriter truncates server.xml, so every output line comes from the
			   // copy, which createCopy must already have written.
			   out = new PrintWriter( new FileWriter(fileServerXml)); 
					 String newLine; 

			   while ( ( newLine = in.readLine() ) != null ) { 
				   // When this flag was set on the previous line, the current line is dropped and
				   // replaced by connectorLine carrying the Tomcat port.
				   if( removeConnectorPortLine){
					   out.println(connectorLine);
					   removeConnectorPortLine=false;
					   connectorActive=false;
					   continue;
				   }

				   // The connector class line itself falls through and is written unchanged.
				   if(newLine.indexOf(connectorClass)>=0 && connectorActive)
					   removeConnectorPortLine=true;

				   // Only lines that begin with <Server match, so an indented Server element is
				   // copied as it is.
				   if(newLine.startsWith("<Server")){
					   out.println(serverLine);
					   continue;
				   }
				   out.println(newLine); 
			   }      
			   // Do not forget to close the buffer reader 
			   out.close();
			   in.close(); 
			   return true;
		   } 
		   catch (Exception e) {  
			   // On any error both streams are closed and false is returned, which makes execute
			   // restore server.xml from the copy.
			   e.printStackTrace();
			   try {
				   if (out!=null)
					   out.close();
				   if (in!=null)
					   in.close();
				   return false;
			   } catch (Exception ee) {
				   return false;
			   }

		   }

	   } 

	/**
	 * The isSsl field, set in the constructor, decides the mode. Each connector block is handled
	 * by fixed line offsets after its marker: a comment-open line, one copied line, a port line
	 * replaced with the Tomcat port, further copied lines, then a comment-close line.
	 */
	public boolean updateServerXml(boolean isEnableTomcatSSL) { 

		   FileInputStream fis = null; 
		   FileOutputStream fos = null;
		   boolean removeCommentLineForNonSSL= false;
		   boolean removeCommentLineForSSL=true;
		   boolean shutDownChange=false;

		   BufferedReader in = null;
		   PrintWriter out = null;

		   // Markers are matched as substrings, so the non-SSL marker line must contain this exact
		   // text, including port 8081.
		   String initialStringForNonSSL="<!-- Define a non-SSL Coyote HTTP/1.1 Connector on port 8081 -->";
		   String initialStringForSSL="<!-- Define a SSL Coyote HTTP/1.1";
		   String startComment="<!--";
		   String endComment="-->";
		   String serverLine="<Server port=\""+shutDownPort+"\" shutdown=\"SHUTDOWN\" debug=\"0\">";
		   String nonSSL_port_line="\t\t\t   port=\""+tomcatPort+"\"";
		   boolean removeSettingOfEnableLookups=false;

		   try { 
			   if(isSsl != null && isSsl.equalsIgnoreCase("y"))
				   removeCommentLineForSSL=true;
			   else  
				   removeCommentLineForSSL=false;

			   in = new BufferedReader( new FileReader(fileCopy)); 

			   out = new PrintWriter( new FileWriter(fileServerXml)); 
					 String newLine; 
					 while ( ( newLine = in.readLine() ) != null ) { 
						 if(newLine.startsWith("<Server")){
							 out.println(serverLine);
							 continue;
						 }						

						 if(newLine.indexOf(initialStringForNonSSL)>=0){

							 out.println(newLine);
							 newLine=in.readLine();

							 // In non-SSL mode an opening <!-- line is blanked, which uncomments
							 // the block. In SSL mode an existing <!-- is kept, or else the line
							 // read is replaced by an inserted <!--.
							 if(!removeCommentLineForSSL){
								 if(newLine.indexOf(startComment)>=0)
									 out.println("\t");
								 else
									 out.println(newLine);
							 }else{
								 if(newLine.indexOf(startComment)>=0)
									 out.println(newLine);
								 else
									 out.println("\t<!--");
							 }
							 newLine=in.readLine();
							 out.println(newLine);		  
							 newLine=in.readLine();
							 // The fourth line of the block is discarded and replaced by the port
							 // line, for example port="8080" when tomcatPort is 8080.
							 out.println(nonSSL_port_line); 
							 newLine=in.readLine();
							 out.println(newLine);		  
							 newLine=in.readLine();
							 out.println(newLine);
							 newLine=in.readLine();
							 out.println(newLine);
							 newLine=in.readLine();

							 // Mirrors the opening check: the closing --> is blanked in non-SSL
							 // mode, and kept or inserted in SSL mode.
							 if(!removeCommentLineForSSL){
								 if(newLine.indexOf(endComment)>=0)
									 out.println("\t");
								 else
									 out.println(newLine);
							 }else{
								 if(newLine.indexOf(endComment)>=0)
									 out.println(newLine);
								 else
									 out.println("\t-->");
							 }
							 continue;

						 }
						 // SSL connector block
						 if (newLine.indexOf(initialStringForSSL)>=0){
							 out.println(newLine);
							 newLine=in.readLine();
							 // The reverse of the non-SSL block: non-SSL mode keeps or inserts
							 // <!-- to disable this connector, and SSL mode blanks it to enable
							 // the connector.
							 if(!removeCommentLineForSSL){
								 if(newLine.indexOf(startComment)>=0)
									 out.println(newLine);
								 else
									 out.println("\t<!--");
							 }else{

								 if(newLine.indexOf(startComment)>=0)
									 out.println("\t");
								 else
									 out.println(newLine);
							 }

							 newLine=in.readLine();
							 out.println(newLine);		  
							 newLine=in.readLine();
							 // The SSL connector also takes the Tomcat port, and one more line is
							 // copied before its closing check than in the non-SSL block.
							 out.println(nonSSL_port_line); 
							 newLine=in.readLine();
							 out.println(newLine);		  
							 newLine=in.readLine();
							 out.println(newLine);
							 newLine=in.readLine();
							 out.println(newLine);
							 newLine=in.readLine();
							 out.println(newLine);

							 newLine=in.readLine();

							 if(!removeCommentLineForSSL){
								 if(newLine.indexOf(endComment)>=0)
									 out.println(newLine);
								 else
									 out.println("\t-->");
							 }else{
								 if(newLine.indexOf(endComment)>=0)
									 out.println("\t");
								 else
									 out.println(newLine);
							 }


							 continue;
						 }

						 out.println(newLine); 
					 }      
					 // Do not forget to close the buffer reader 

					 out.close();
					 in.close();
					 return true;
		   } 
		   catch (Exception e) {  
			   // Any exception returns false so execute restores from the copy; this includes a
			   // null line when the file ends inside a block.
			   e.printStackTrace();
			   try {
				   if (out!=null)
					   out.close();
				   if (in!=null)
					   in.close();
				   return false;
			   } catch (Exception ee) {
				   return false;
			   }
		   } 

	   }
       /*
	Deletes the temporary copy.
    */

	void cleanUp (){
		// The boolean result of File.delete is not checked. The NullPointerException catch covers
		// a fileCopy that createCopy never set.
		File fileClean=null;

		try{
			fileClean = new File(fileCopy);
			fileClean.delete();
		}catch(NullPointerException exp){
			System.out.println(fileCopy+"File cannot be deleted ");
			exp.printStackTrace();
		}

	}
}
