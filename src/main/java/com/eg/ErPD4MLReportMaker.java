/*
 * Delivers report output by printing PDF bytes or by mailing the report, either as inline page
 * images or as file attachments. An instance holds either pdfContent, used for printing and
 * single-file attachments, or vecUrlData, whose URLs getUrlImage renders into BufferedImages for
 * inline HTML mail. The mail methods read the shared mail settings. All of them except the
 * multi-file sendMail hand the message to Office365MailSender when AuthenticationType is OAUTH2
 * and otherwise build a JavaMail message over SMTP; most failures are retried through
 * EgBackupMailServer. The public send methods return the MAIL_* codes, which getErrorDescription
 * turns into text, and strMailFormat and isBackgroundMail must be set before a send to take
 * effect.
 */
package com.eg;

import zenrero.reporter.ErPD4MLExec;
import zenrero.reporter.ErPDFCreationBean;
import zenrero.reporter.ErReportHelper;
import zenrero.reporter.ErUtils;

import java.awt.image.BufferedImage;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.imageio.ImageIO;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.codec.binary.Base64;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.PDFPageable;

public class ErPD4MLReportMaker
{
    /**
     * Return codes of the mail methods; each value is also the index of its text in errMsg, so a
     * new code needs a message at the same position.
     */
    public static final int MAIL_SEND_SUCCESS                   = 0;
    public static final int MAILHOST_NOT_CONFIG                 = 1;  
    public static final int MAILHOST_NOT_FOUND                  = 2;  
    public static final int MAIL_SEND_FAILED                    = 3; 
	
	/**
	 * Used only to build the font directory path in getUrlImage; the other paths in this class use
	 * "/" or "//" literals.
	 */
	public static final String FILE_SEPERATOR =           System.getProperty("file.separator");
	
	/**
	 * Receive-side settings; every SMTP path of the send methods overwrites them from the mail
	 * settings and uses them only to call receive before sending, so values set earlier do not
	 * survive a send.
	 */
	private String mailReceiver                  =     "";
    private String mailRcvPort                   =     ""; 
    private String mailRcvProtocol               =     "";    
    private String mailRcvServer                 =     "";
    private String mailReceiverPasswd            =     ""; 
    /**
     * Chooses the attachment type for the single-file sendMail: "CSV" or "Excel" in any case give
     * .csv or .xlsx, and anything else, including the empty default, gives .pdf.
     */
    private String strMailFormat                 =     ""; 
	/**
	 * Gates the extra diagnostic lines written through ErPD4MLExec.logToTempFile; error-log
	 * entries and a few unconditional temp-file lines are written regardless.
	 */
	private boolean enableLog		             =     false;
    
    /**
     * Used as the keepFiles default by the six-argument multi-file sendMail: true keeps the
     * attached files on disk after sending, false deletes them.
     */
    private boolean isBackgroundMail                    =    false;
    
    public void setLog(boolean status)	
    {
   		enableLog = status;	
    }	
    
    /**
     * Document bytes printed by printReportNewPdf and written out as the attachment by the
     * single-file sendMail; only the byte[] constructor sets it, so on other instances
     * writePdfStreamPd4ml passes null and OutputStream.write throws NullPointerException.
     */
    private byte[] pdfContent;
	/**
	 * Page sources: the mail methods look at its first element and treat the vector either as
	 * report URLs (String) to render or as ready page images (BufferedImage). An empty vector
	 * makes get(0) throw, and in the OAuth branches that exception leaves the method.
	 */
	Vector vecUrlData ;
	/**
	 * Holds the page images last produced by getUrlImage, which both stores and returns them.
	 */
	Vector vImage ;
	
    /**
     * One backup sender per instance, shared by every fallback path and by receive when a login
     * fails.
     */
    EgBackupMailServer  backupMailServer  =     new  EgBackupMailServer();
   
    /** the message indicating what the return code means */
	private static final String errMsg[] = {
		"Mail send Sucesscully",
		"Mail host not Configured",
		"Mail host is Unreachable", 
		"Mail send failed"
	};
    
    public ErPD4MLReportMaker()
    {
    }
    
    /**
     * For printing and file attachments; the reference is stored as given, not copied.
     */
    public ErPD4MLReportMaker(byte[] pdfContent)
	{
		this.pdfContent = pdfContent ;
	}
    
    /**
     * For image mail; the send methods decide from the first element whether the vector holds URLs
     * or BufferedImages.
     */
    public ErPD4MLReportMaker(Vector vecUrlData)
	{
		this.vecUrlData = vecUrlData ;
	}
    
    /**
     * Writes all of pdfContent in one call and leaves the stream open; the callers flush and close
     * it.
     */
    public void writePdfStreamPd4ml(OutputStream out) throws IOException
	{
		out.write(pdfContent) ;
	}

	/**
	 * The boolean is passed through to the one-argument overload as false.
	 */
	public void printReportNewPdf()
	{
		printReportNewPdf(false);
	}
	
	public void setMailFormat(String strFtype){
		this.strMailFormat = strFtype ;
	}
	
	/**
	 * Prints pdfContent with PDFBox. The default print service is tried first; only when there is
	 * none is the printer named by PrinterDeviceName in the MISC section of eg_report.ini looked
	 * up among all services, ignoring case. With no printer found it only writes a message to
	 * standard output. Every error is caught and printed, and a loaded document is closed in
	 * finally.
	 */
	public void printReportNewPdf(boolean showPageDialog)
	{
        PDDocument document = null ;
		try
		{
			PrintService printService = PrintServiceLookup.lookupDefaultPrintService();


			if(printService == null)
			{

					String iniFile =EgInstallInfo.getInstallDir() + "/manager/config/eg_report.ini";
					IniFile pIniFile = new IniFile(iniFile);
					String pStrPrinters = pIniFile.getValue("MISC", "PrinterDeviceName");
					PrintService[] services = PrintServiceLookup.lookupPrintServices(null,null);

					if(services!=null && services.length > 0)
					{
						// Scans every service without stopping, so if several names match, the
						// last one wins; a missing ini value matches none, since
						// equalsIgnoreCase(null) is false.
						for(int i = 0; i < services.length; i++)
						{
							if(services[i].getName().equalsIgnoreCase(pStrPrinters))
								printService = services[i];
						}
					}
			}

			if(printService != null)
			{
			    // The PDF is parsed only once a printer is known, so nothing is loaded when
			    // printing is impossible.
			    document = PDDocument.load(new ByteArrayInputStream(pdfContent));
			    PrinterJob printJob = PrinterJob.getPrinterJob();
				printJob.setPageable(new PDFPageable(document));
				printJob.setPrintService(printService);
				printJob.print();
			}
			else
			{
				System.out.println("Print service not found") ;
			}
		}
		catch(Throwable th)
		{
			th.printStackTrace() ;
		}finally{
            try{
                if(document != null)document.close() ;
            }catch(Exception e){}
        }
	}

	/**
	 * Renders the report URL into page images and caches them in vImage. A query of 1900
	 * characters or less is rendered from the URL as given. A longer one is first posted to the
	 * manager's ErSchedulerdummy servlet to obtain a session, then rebuilt as a session URL with a
	 * filtered parameter set. All errors are printed, and the method returns whatever vImage
	 * holds, which is null on a fresh instance if nothing was rendered.
	 */
	public Vector getUrlImage()
	{
		try
		{
			String url=null;
			// Each pass overwrites url, so only the last entry is used; with an empty vector url
			// stays null, new String(url) below throws NullPointerException, and the outer catch
			// then returns vImage.
			for(int i=0;i<vecUrlData.size();i++)
			{
				url=(String)vecUrlData.get(i);
			}
			
            String query = new String(url) ;			
			
			if(url != null && url.indexOf("?") != -1 && (url.startsWith("http") || url.startsWith("Http") || url.startsWith("HTTP")))
			{
				query = url.substring(url.indexOf("?") + 1) ;
			}
            
            EgConfigInfo configInfo = new EgConfigInfo("manager");
             
            // Base URL of the manager, read from the DB_PROPERTIES section of the config's DB
            // file; only the long-query path below uses it.
            String managerUrl = new IniFile(configInfo.getDbFile()).getValue("DB_PROPERTIES", "ManagerUrl");
            
            HashMap urlParameters = ErUtils.parseQueryString(query) ;
			Iterator iterator = urlParameters.keySet().iterator() ;
			String pageWidthVal = "" ;
			// The parsed map may hold a String or a String[] per key; for pageWidthProces the
			// first array element is taken.
			while(iterator.hasNext())
			{
                String key = (String)iterator.next() ;
                if(key.equals("pageWidthProces"))
				{
                    Object temp = urlParameters.get(key) ;
                    if(temp instanceof String) 
    	            {
        	            pageWidthVal = (String)temp ;
            		}
					else if(temp instanceof String[])
					{
						String[] strArray = (String[])temp ;
						if(strArray != null)
						{
							pageWidthVal = strArray[0] ;
						}
					}
                }
			}
            
            String pageWidth = pageWidthVal ;


			String strIniPage=EgInstallInfo.getInstallDir()+"/manager/config/eg_ui.ini";
			IniFile oIniFilePagewidth = new IniFile(strIniPage);

			String pageWidthval = oIniFilePagewidth.getValue("SCHEDULE_SIZE", "pagewidth");

			String pageHeightval = oIniFilePagewidth.getValue("SCHEDULE_SIZE", "pageHeight");

			// Page size comes from SCHEDULE_SIZE in eg_ui.ini, and a requested pageWidthProces can
			// only widen it. Example: an ini width of 800 with a request of 1200 gives 1200, while
			// a request of 600 keeps 800. Empty, "undefined" or "null" requests are ignored; any
			// other non-numeric value throws NumberFormatException and skips rendering.
			int pwidth = Integer.parseInt(pageWidthval) ;
			int pheight = Integer.parseInt(pageHeightval) ;
			if(pageWidth != null && pageWidth.length() > 0 && !pageWidth.equalsIgnoreCase("undefined") && !pageWidth.equalsIgnoreCase("null"))
			{
				int pageWidthInt = Integer.parseInt(pageWidth) ;
				if(pageWidthInt > pwidth)
				{
					pwidth = pageWidthInt ;
				}

			}
			
            String strFontPath=EgInstallInfo.getInstallDir() + FILE_SEPERATOR + "manager" + FILE_SEPERATOR + "fonts";

			boolean throughUrl=true;
			if(url != null)
			{
				try
				{
					// 1900 characters is the switch between rendering the URL as given and the
					// session-based rebuild. Example: a 1500-character query is rendered directly,
					// while a 2500-character one goes through the steps below.
					if (query.length() > 1900 ) 
					{				
						int MAX_THREADS_SEC=10;
						int MAX_S_SLEEP=50;

						Object connections[]=null;
						ArrayList connList= new ArrayList();

						String arrayKeys[] = new String[urlParameters.size()];
					 
						arrayKeys = (String[]) urlParameters.keySet().toArray(arrayKeys);

						String managerURL =managerUrl+"/final/servlet/com.eg.ErSchedulerdummy";

						String actualUrlQuery="";
						String strURLScreen=managerURL+"?";
						String throughSchedule="throughSchedule=true";
						String strURLSCreenSch=strURLScreen+throughSchedule;
						// Only an https manager URL installs the custom SSL defaults before the
						// posts below; the change is JVM-wide and stays in effect after this call.
						if(managerUrl!=null && managerUrl.startsWith("https")){	
							enableSSL();
						}

						// The first POST carries an empty body to ...?throughSchedule=true, and
						// the first response line is kept as the session id. The second POST sends
						// the full query to the same servlet inside that session via ;jsessionid=;
						// its response is not used.
						String sessionID = getUrlContents(strURLSCreenSch, "" );

						if(sessionID!=null){
							String urlSession = managerUrl+"/final/servlet/com.eg.ErSchedulerdummy";
							urlSession = urlSession + ";jsessionid=" + sessionID;

							urlSession=urlSession+"?"+throughSchedule;
							getUrlContents(urlSession , query );
						}

						// If the long string has no '?', indexOf returns -1 and substring throws.
						// The surrounding catch prints the error and leaves vImage unchanged.
						String actualUrlPart = url.substring(0, url.indexOf("?"));

						actualUrlQuery       = url.substring(url.indexOf("?") + 1, url.length());

						// The query is parsed again into a fresh map, so the removals below do not
						// affect urlParameters.
						HashMap hashMap = ErUtils.parseQueryString(query) ;
						
                        String reportFrom = (String) hashMap.get("ReportFrom");
						
						String rtype="";
						
						if(hashMap != null && hashMap.get("er_rtype") instanceof String)
						{
							rtype=(String)hashMap.get("er_rtype");
						}
						else if(hashMap != null && hashMap.get("er_rtype") instanceof String[])
						{
							String []res_c=(String[])((String[])hashMap.get("er_rtype"));
							rtype=res_c[0];

						}

						// From here on, parameters are dropped according to er_rtype, ReportFrom,
						// er_reportType and er_trgttype. The full set was already sent with the
						// second POST, and only what remains goes into the rebuilt URL. Removing
						// an absent key does nothing, so the containsKey guards change nothing.
						if(hashMap != null &&  hashMap.containsKey("ec_component"))
						{
							hashMap.remove("ec_component") ;
						}
						if(hashMap != null &&  hashMap.containsKey("ec_test"))
						{
							hashMap.remove("ec_test") ;
						}

						String erReportType="";
						if(hashMap != null && hashMap.get("er_reportType") instanceof String)
						{
							erReportType=(String)hashMap.get("er_reportType");
						}
						else if(hashMap != null && hashMap.get("er_reportType") instanceof String[])
						{

							String []res_c=(String[])((String[])hashMap.get("er_reportType"));
							erReportType=res_c[0];

						}

						// Operational reports of type Network, System or Application lose
						// er_component.
						if(erReportType !=null && erReportType.equalsIgnoreCase("operation") && rtype !=null && (rtype.equalsIgnoreCase("Network") || rtype.equalsIgnoreCase("System") || rtype.equalsIgnoreCase("Application") )) {

							hashMap.remove("er_component") ;
						}


						// The delimiters make this an exact membership test: rtype System looks
						// for #System# and matches, while an empty rtype looks for ## and matches
						// nothing.
						if("#Network#System#Application#Site#".indexOf("#"+rtype+"#")>=0 && hashMap.containsKey("er_component")) 
								hashMap.remove("er_component");
							// For snapshot reports, inter-snapshot graphs (er_gtype intersnap)
							// drop the component list and all others drop the test list; both drop
							// selectedComponents. er_gtype is cast to String, so an array value
							// there throws ClassCastException into the surrounding catch.
							if((reportFrom !=null && reportFrom.startsWith("Snapshot") )|| (rtype != null && rtype.equalsIgnoreCase("Snapshot"))){
								String gType=(String) hashMap.get("er_gtype");
								if(gType!=null && gType.equalsIgnoreCase("intersnap")){
									hashMap.remove("er_component") ;
									hashMap.remove("selectedComponents") ;
								}else{
									hashMap.remove("er_test") ;
									hashMap.remove("selectedComponents") ;
								}
							}
							if(reportFrom !=null && reportFrom.equalsIgnoreCase("RUM_Report")) {
								hashMap.remove("info_Val");
								
							} 
							if(rtype !=null && rtype.equalsIgnoreCase("Uptime"))
							{
								hashMap.remove("er_combination");
								hashMap.remove("er_component");
							}
							
							if(rtype != null && rtype.startsWith("Comparison"))
							{
								hashMap.remove("toScrpText") ;   
								hashMap.remove("er_selection") ;   
								hashMap.remove("selectCount") ;
								hashMap.remove("er_combination") ;
								hashMap.remove("del") ;
								hashMap.remove("toScrpt") ;
								hashMap.remove("group1") ;
								hashMap.remove("group") ;
								hashMap.remove("er_component");   
							}
							
							// rtype is URL-decoded first, so a form-encoded TOP+N becomes TOP N
							// and matches. A decoding error is ignored and leaves rtype unchanged;
							// the AlarmHistory test below also sees the decoded value.
							if(rtype !=null ){
								try {
									rtype=URLDecoder.decode(rtype);	
									if(rtype !=null && rtype.equalsIgnoreCase("TOP N")){
										hashMap.remove("er_component");
										if(hashMap.containsKey("rmComponent"))
											hashMap.remove("rmComponent");
										if(hashMap.containsKey("er_combination"))
											hashMap.remove("er_combination");
									}
								}catch(Exception e){} 
							}
							
							if(rtype !=null && (rtype.equalsIgnoreCase("AlarmHistory") || rtype.equalsIgnoreCase("UnknownHistory"))){
								hashMap.remove("compNameList");
							}

							try{
								hashMap.remove("er_component_div");
							}catch(Exception e){}
							

						// trgtType starts as "" and is only replaced by a non-null String, so the
						// unguarded equalsIgnoreCase to the right of each || below cannot meet
						// null. Each target test accepts both the form-encoded (+) spelling and
						// the plain one with spaces.
						String trgtType="";
						if(hashMap != null && hashMap.get("er_trgttype") instanceof String)
						{
							trgtType =(String)hashMap.get("er_trgttype");
						}
						else if(hashMap != null && hashMap.get("er_trgttype") instanceof String[])
						{
							String []res_c=(String[])((String[])hashMap.get("er_trgttype"));
							trgtType=res_c[0];

						}

						if((trgtType!=null &&  trgtType.equalsIgnoreCase("Application+Launch+Count+Report")) || trgtType.equalsIgnoreCase("Application Launch Count Report")){
							hashMap.remove("er_application") ; 
							hashMap.remove("er_component");
							if(hashMap.containsKey("er_vm"))
								hashMap.remove("er_vm");
							if(hashMap.containsKey("er_user"))
								hashMap.remove("er_user");
						}

						if((trgtType!=null &&  trgtType.equalsIgnoreCase("User+Logon+Report")) || trgtType.equalsIgnoreCase("User Logon Report")) {
							hashMap.remove("er_application") ; 
							hashMap.remove("er_component");
							hashMap.remove("er_user");
						}
						
						if((trgtType!=null &&  trgtType.equalsIgnoreCase("Application+User+Details")) || trgtType.equalsIgnoreCase("Application User Details")) {
							hashMap.remove("er_application") ; 
							hashMap.remove("er_workgroupserver");
							hashMap.remove("er_server");
						}

						// Application Report keeps only the first server of a list, whether the
						// comma is literal or still encoded as %2C: srvA,srvB and srvA%2CsrvB both
						// become srvA. A literal comma is checked first.
						if((trgtType!=null &&  trgtType.equalsIgnoreCase("Application+Report")) || trgtType.equalsIgnoreCase("Application Report")) {
							hashMap.remove("er_application") ; 
							hashMap.remove("er_workgroupserver");
							if(hashMap.containsKey("er_server")){
								String serverName=(String) hashMap.get("er_server");
								if(serverName !=null && serverName.indexOf(",")>-1)
									serverName=serverName.substring(0, serverName.indexOf(","));
								else if(serverName !=null && serverName.indexOf("%2C")>-1)
									serverName=serverName.substring(0, serverName.indexOf("%2C"));
								
								hashMap.put("er_server",serverName);
							}
						}
						
						if((trgtType!=null &&  trgtType.equalsIgnoreCase("User+Activity+Report")) || trgtType.equalsIgnoreCase("User Activity Report")) {
							if(hashMap.containsKey("er_workgroupserver"))
								hashMap.remove("er_workgroupserver");
							
							if(hashMap.containsKey("er_server")){
								String serverName=(String) hashMap.get("er_server");
								if(serverName !=null && serverName.indexOf(",")>-1)
									serverName=serverName.substring(0, serverName.indexOf(","));
								else if(serverName !=null && serverName.indexOf("%2C")>-1)
									serverName=serverName.substring(0, serverName.indexOf("%2C"));
								
								hashMap.put("er_server",serverName);
							}

						}

						if(((trgtType!=null &&  trgtType.equalsIgnoreCase("VM+Capacity+Planning")) || trgtType.equalsIgnoreCase("VM Capacity Planning")) && hashMap.containsKey("er_component")) {
							hashMap.remove("er_component") ; 
						}

						if((trgtType!=null &&  trgtType.equalsIgnoreCase("User+Report")) || trgtType.equalsIgnoreCase("User Report")) 
						{
							if(hashMap.containsKey("er_componentserver"))
								hashMap.remove("er_componentserver") ; 
							if(hashMap.containsKey("select_server1"))
								hashMap.remove("select_server1") ; 
							if(hashMap.containsKey("er_adGroup"))
								hashMap.remove("er_adGroup") ; 
							if(hashMap.containsKey("er_aduser"))
								hashMap.remove("er_aduser") ; 
						}

						if(((trgtType!=null &&  trgtType.equalsIgnoreCase("Application+Usage")) || trgtType.equalsIgnoreCase("Application Usage")) && hashMap.containsKey("er_component")) {
							hashMap.remove("er_component") ; 
						}
						if((reportFrom !=null && reportFrom.equalsIgnoreCase("Compliance_EventLog")) || (rtype!=null && rtype.equalsIgnoreCase("EventLog"))) {
							hashMap.remove("er_system") ; 
							hashMap.remove("sysName") ; 
						}

						if((trgtType!=null && trgtType.equalsIgnoreCase("System")) && hashMap.containsKey("er_component")){

							hashMap.remove("er_component");
						}

						if((trgtType!=null &&  trgtType.equalsIgnoreCase("Application+Billing+Report")) || trgtType.equalsIgnoreCase("Application Billing Report")) {
							hashMap.remove("er_application") ; 
							hashMap.remove("er_component") ; 
						}

						if((trgtType!=null && trgtType.equalsIgnoreCase("mail_exchange")) && hashMap.containsKey("er_component")){

							hashMap.remove("er_component");
						}

						if(trgtType!=null && trgtType.equalsIgnoreCase("Cumulation") ){
							if(hashMap.containsKey("toScrpText")) hashMap.remove("toScrpText") ;
							if(hashMap.containsKey("loadCombination")) hashMap.remove("loadCombination") ;
							if(hashMap.containsKey("toScrpt")) hashMap.remove("toScrpt") ;
							if(hashMap.containsKey("singleselection")) hashMap.remove("singleselection") ;
							if(hashMap.containsKey("er_combination")) hashMap.remove("er_combination") ;
							if(hashMap.containsKey("er_info_list")) hashMap.remove("er_info_list") ;
						}
						
						if(trgtType!=null && trgtType.equalsIgnoreCase("Overview")){
							if(hashMap.containsKey("er_info_list")) hashMap.remove("er_info_list") ;
							if(hashMap.containsKey("er_selection")) hashMap.remove("er_selection") ;
							if(hashMap.containsKey("comptypes")) hashMap.remove("comptypes") ;
							if(hashMap.containsKey("hiddens")) hashMap.remove("hiddens") ;
							if(hashMap.containsKey("measures")) hashMap.remove("measures") ;
							if(hashMap.containsKey("tests")) hashMap.remove("tests") ;
							if(hashMap.containsKey("infos")) hashMap.remove("infos") ;
							if(hashMap.containsKey("servers")) hashMap.remove("servers") ;
							if(hashMap.containsKey("er_component")) hashMap.remove("er_component") ;
						}

						String preparedQuery = ErUtils.prepareQueryString(hashMap) ;
	
						if(actualUrlPart != null && actualUrlPart.indexOf(";jsessionid")>-1)
							actualUrlPart = actualUrlPart.substring(0, actualUrlPart.indexOf(";jsessionid"));
						String queryVal="throughSchedule=true&option=print&";

						url = actualUrlPart   + ";jsessionid=" + sessionID + "?" +queryVal+ "" + preparedQuery;
	
						// the session id is masked in the log
						System.out.println("<============== fullUrl=================> "+ actualUrlPart + ";jsessionid=****?" + queryVal + preparedQuery);
						vImage = htmlToImages(new URL(url), pwidth, pheight, strFontPath,throughUrl);
					}else{
						// The short path renders the original URL, including any session id it
						// already carries.
						vImage = htmlToImages(new URL(url), pwidth, pheight, strFontPath,throughUrl) ;
					}
				}catch(Throwable e){
					e.printStackTrace() ;
				}
			}
        }
		catch(Throwable e)
		{
			e.printStackTrace() ;
		}
		
		
		return vImage;
	}

	/**
	 * After EgSSL's own setup, builds an "SSL" SSLContext with no key managers and
	 * MyX509TrustManager as its only trust manager. It installs that context's socket factory and
	 * MyHostnameVerifier as the JVM-wide defaults for HttpsURLConnection, so they apply to every
	 * later HTTPS connection, not only to this class's. If building the context throws, the error
	 * is printed and the earlier defaults stay in place.
	 */
	public  void enableSSL(){
		EgSSL.getInstance();
		EgSSL.enableSSL();
		SSLSocketFactory dfac = (SSLSocketFactory) SSLSocketFactory.getDefault();
	
    	SSLContext ctx=null;
		try{
			MyX509TrustManager mytm = new MyX509TrustManager();
			KeyManager[] km = null;
			TrustManager[] tm = {mytm};

			ctx = SSLContext.getInstance("SSL");
	        ctx.init(km, tm, new SecureRandom()); 

	        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
	        HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
		}catch (Exception e) {
			e.printStackTrace() ;
		}	
	}
	
	/**
	 * Issues a plain GET, reads the body line by line and returns only the last line; an empty
	 * body or any error gives null.
	 */
	private static String getUrlContents(String theUrl)
    {
      StringBuffer content = new StringBuffer();
      String lastLine = null;


      // Use Java URL and URLConnection classes to get the
      // contents of the page.
      try
      {
         URL url = new URL(theUrl);
         URLConnection urlConnection = url.openConnection();
         BufferedReader bufferedReader = new BufferedReader(
          new InputStreamReader(urlConnection.getInputStream()));

         // Read in each line of the page and store it in the
         // content string; the last line read is returned.
         String line;
         while ((line = bufferedReader.readLine()) != null)
         {
            content.append(line);
            lastLine = line;
         }
         bufferedReader.close();
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }

      return(lastLine);
    }
	
	
	/**
	 * Posts paramStr and returns the first response line; getUrlImage uses this form to obtain the
	 * session id.
	 */
	private static String getUrlContents(String theUrl,String paramStr)
	{
		return(getUrlContents(theUrl,paramStr,true));
	}

	/**
	 * Posts paramStr as a serialized Java String, so the receiving servlet has to read it with
	 * ObjectInputStream. When readLine is true, the first line of the response is returned. The
	 * response is collected by a ConnectionThread that checkForTimeout polls; a timeout, an empty
	 * list or any exception gives null.
	 */
	private static String getUrlContents(String theUrl,String paramStr,boolean readLine)
	{
		String sessionId2 = null ;
		// Use Java URL and URLConnection classes to get the
		// contents of the page.
		try
		{
			URL url = new URL(theUrl);

			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			
			urlConnection.setRequestMethod("POST");
			
			urlConnection.setDoInput(true);
			
			urlConnection.setDoOutput(true);
			
			urlConnection.setUseCaches(false);
			
			urlConnection.setDefaultUseCaches(false);
			
			urlConnection.setRequestProperty("Content-Type", "application/octet-stream");
			
			urlConnection.setRequestProperty("Content-length", "" + 0);

			ObjectOutputStream oos = null;

			StringTokenizer stId = new StringTokenizer(paramStr, "&");

			String nameOuter = "";

			String valueOuter = "";

			int ind = 0;

			String paramStringValue = "";
		
			// Rebuilds the parameter string: pairs without '=' are dropped, values are decoded as
			// UTF-8 and trimmed, and every pair ends with '&'. Example: a= 1 &flag&b=2 becomes
			// a=1&b=2&.
			while (stId.hasMoreTokens()) 
			{
				String nvPair = stId.nextToken();
				
				ind = nvPair.indexOf("=");

				if (ind < 0)
				{
					continue;
				}
				nameOuter = nvPair.substring(0, ind);
				valueOuter = nvPair.substring(ind + 1);
				
				if(nameOuter != null)
				{
					valueOuter = EgURLDecoder.decode(valueOuter, "UTF-8");
				}
				paramStringValue += nameOuter + "="+ valueOuter.trim()  + "&";
			}

			try 
			{
				// The stream is closed before connect() and before the reader thread is created,
				// so the whole body is written first; a write failure is only printed and the
				// request still goes ahead.
				oos = new ObjectOutputStream(urlConnection.getOutputStream());
				
				oos.writeObject(paramStringValue);
			} 
			catch (Exception ex) 
			{
				ex.printStackTrace() ;
			}
			finally 
			{
				if (oos != null)
					oos.close();
			}

			urlConnection.connect() ;

			ConnectionThread conn = new ConnectionThread(urlConnection,true);

			boolean bResponse = checkForTimeout(conn) ;			
			
			int responseCode = 0 ;

			ArrayList responseList = null ;

			// code and data are read only when the thread finished; after a timeout both keep
			// their defaults and the method returns null.
			if(bResponse) {
				
				responseCode = conn.code ;
				
				responseList = conn.data ;
			}
			
			if (readLine && responseList != null && responseList.size() > 0) 
			{
				sessionId2 = (String) responseList.get(0) ;
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace() ;
		}

		return (sessionId2);
	}
	
    /**
     * Inline-image mail from the configured sender: the empty fileName keeps MailSender, and
     * pdfFormat is passed as true.
     */
    public int sendMail(String receiver, String ccreceiver, String bccreceiver, String emailSubject )
    {
        return sendMail(receiver,ccreceiver,bccreceiver,emailSubject,"", true);
    }

	/**
	 * Mails the report pages inline as PNG images, taken from vecUrlData either as URLs rendered
	 * by getUrlImage or as ready BufferedImages. With OAUTH2, the pages are embedded as base64
	 * data URIs and sent through Office365MailSender, with the backup server and cid-referenced
	 * parts as fallback. Otherwise a multipart/related JavaMail message goes over SMTP, again with
	 * the backup server as fallback. A fileName that is non-empty and not "default" replaces the
	 * sender address.
	 */
	public int sendMail(String receiver, String ccreceiver, String bccreceiver, String emailSubject,String fileName, boolean pdfFormat)
    {
        HashMap hm                              =       ErReportHelper.getMailSettings();
        String    strmailHost                   =       (String)hm.get("MailHost");
        String    strmailPort                   =       (String)hm.get("MailPort");           
        String    mailProt                      =       (String)hm.get("MailProtocol");           
        String    mailSender                    =       (String)hm.get("MailSender");           
 
        String  mailUser                        =       (String)hm.get("MailUser");
        
        String timeout=       (String)hm.get("SMTP_TIMEOUT");
		// SMTP_TIMEOUT in milliseconds overrides the 600000 ms (ten-minute) default, and an
		// unparsable value keeps the default; the same value is used for both the connect timeout
		// and the read timeout.
		int sTimeout=600000;
		if(timeout !=null && timeout.length()>0){
			try{
				sTimeout=Integer.parseInt(timeout);
			}catch(Exception ex){}				
		}		
		if(fileName!=null && fileName.length()>0 && !fileName.equalsIgnoreCase("default"))
			mailSender=fileName;
		
		String mailPass=null;
        InternetAddress toAddr[] = null ;
        
        InternetAddress ccAr[]= null ;
        
        InternetAddress bccAr[]= null ;
        
        MimeMultipart multiPart = null ;
		
        // The stored password is decrypted with EgCrypt and then dropped whenever MailUser is
        // null, because without a user no authenticator is created.
        if(hm.containsKey("MailPasswd"))
            mailPass=EgCrypt.decrypt((String)hm.get("MailPasswd"));
		
        if(mailUser == null)
            mailPass= null;
		
        String useOAuthS = (String)hm.get("AuthenticationType");		
		boolean useOAuth=false;
		if(useOAuthS!=null && useOAuthS.equalsIgnoreCase("OAUTH2")){
			useOAuth=true;
		}	
		if(useOAuth)
		{			
			Hashtable hash = new Hashtable() ;
		    
			ArrayList listTo = new ArrayList() ;
			// To addresses are split on commas into separate list entries, whereas cc and bcc are
			// each passed on as one string.
			StringTokenizer st = new StringTokenizer(receiver, ",") ;
			while(st.hasMoreTokens())
			{
				listTo.add(st.nextToken()) ;
			}
			
			ArrayList listCC = new ArrayList() ;
		    if(ccreceiver != null && ccreceiver.length() > 0)
			{
				listCC.add(ccreceiver) ;
			}
		    ArrayList listBcc = new ArrayList() ;
		    
		    if(bccreceiver != null && bccreceiver.length() > 0)
			{
				listBcc.add(bccreceiver) ;
			}
	
			hash.put("to", listTo);
			hash.put("cc", listCC);
			hash.put("bcc", listBcc);
			hash.put("subject", emailSubject);
			hash.put("isOAuth2Authentication", "true");			
			String client_id = (String)hm.get("client_id");
			String client_secret = (String)hm.get("client_secret");
			String tenantId = (String)hm.get("tenantId");			
			hash.put("user", (String)hm.get("user"));
			hash.put("contentType", "HTML");
			hash.put("client_id", client_id);
			hash.put("client_secret", client_secret);
			hash.put("tenantId", tenantId);			
			Vector vImage= null;
			// The first element decides the source: a String means URLs to render and a
			// BufferedImage means the vector already holds the pages. Any other type, or a null
			// result from getUrlImage, leaves vImage null and returns MAIL_SEND_FAILED.
			Object  img=vecUrlData.get(0);
			if(img instanceof String)				 
				vImage = getUrlImage();
			else if(img instanceof BufferedImage)
				vImage = vecUrlData;			
			StringBuffer info = new StringBuffer() ;
			info.append("<Html>");
			info.append("<body><table  CELLSPACING='0' CELLPADDING='0'>");
			if(vImage == null) return MAIL_SEND_FAILED;
			int noOfPages=vImage.size();
			ByteArrayOutputStream[] bImage = new ByteArrayOutputStream[noOfPages];
			if(enableLog) ErPD4MLExec.logToTempFile("== noOfPages===="+noOfPages);
			info.append("<tr><td>");
			// Each page becomes a PNG data URI inside a fixed 760px-high block; a page that fails
			// to encode is silently left out of the HTML.
			for(int i=0;i<noOfPages;i++){
				try{
					bImage[i] = new ByteArrayOutputStream();
            		ImageIO.write((BufferedImage)vImage.get(i),"png",bImage[i]);
					
					String imageDataString = new String(Base64.encodeBase64(bImage[i].toByteArray()),"UTF-8");
					
					info.append("<div style='display:block;height:760px'><img src=\"data:image/png;base64," + imageDataString + "\" border='0' style='display:block'/></div>");
				}catch(Exception ex){}
			}
			info.append("</td></tr>");
			info.append("</table></body></Html>");
			hash.put("messageStr", info.toString());
			
			Office365MailSender office365MailSender = new Office365MailSender();
			ArrayList arrNew = office365MailSender.sendEmail(hash);
			boolean mailSent = false;
			String errorMsg = "";
			
			// The sender's result is read as a two-element list holding a "true" flag (any case)
			// and an error message; any other shape counts as not sent.
			if(arrNew != null && arrNew.size() == 2)
			{
				String sentFlag = (String)arrNew.get(0);
				
				if(sentFlag != null && sentFlag.equalsIgnoreCase("true"))
				{	
					mailSent = true;
				}
				
				errorMsg = (String)arrNew.get(1);
			}
			
			if(!mailSent)
			{
				logToErrorLogFile("INFO","SCHEDULE/MAILING REPORT : ",errorMsg);
			
				boolean isSent = false;
			
				try
				{
					 // Fallback message: PNG parts referenced by cid:img_i in the HTML, each
					 // carrying the matching Content-ID <img_i>. The block height is the image
					 // height plus 5, so a 760px page gets a 765px block. The same hash goes to
					 // the backup server, and any exception here counts as not sent.
					 MimeMultipart multiPart1 =  new MimeMultipart();
					multiPart1.setSubType("related");
					MimeBodyPart messageBodyPart = new MimeBodyPart();
					StringBuffer htmlText = new StringBuffer();
					htmlText.append("<Html>");
					htmlText.append("<body><table  CELLSPACING='0' CELLPADDING='0'>");
					htmlText.append("<tr><td>");
					for(int i=0;i<noOfPages;i++)
					{
						bImage[i] = new ByteArrayOutputStream();
						ImageIO.write((BufferedImage)vImage.get(i),"png",bImage[i]);
						int height=((BufferedImage)vImage.get(i)).getHeight();
						htmlText.append("<div style='display:block;height:"+(height+5)+"px'><img src =cid:img_"+i+" border='0' style='display:block'/></div>");
					}
					htmlText.append("</td></tr>");
					htmlText.append("</table></body></Html>");		
					messageBodyPart.setContent(htmlText.toString(),"text/html;charset=UTF-8");
					messageBodyPart.setHeader("Content-Type","text/html; charset=utf-8");					
					multiPart1.addBodyPart(messageBodyPart);					
					for(int i=0;i<noOfPages;i++)
					{
						MimeBodyPart mBodyPart =new MimeBodyPart();
						DataSource fds = new  ImageDataSource(bImage[i].toByteArray());
						mBodyPart.setDataHandler(new DataHandler(fds));
						mBodyPart.setHeader("Content-ID", "<img_"+i+">");
						multiPart1.addBodyPart(mBodyPart);
					}
					
					if(ccreceiver!=null && ccreceiver.trim().length()>0)
					{
						ccAr=InternetAddress.parse(ccreceiver);	
					}
					
					if(bccreceiver!=null && bccreceiver.trim().length()>0)
					{
						bccAr=InternetAddress.parse(bccreceiver);
					}
					
					isSent = backupMailServer.sendUsingBackupMailServer(mailSender, emailSubject,multiPart1, null,InternetAddress.parse(receiver), ccAr, bccAr, null, hash);
				}
				catch(Exception e)
				{
					if(enableLog) ErPD4MLExec.logToTempFile("MAIL_SEND_FAILED===="+e.toString());
				}
				
				if(!isSent)
				{
					 return MAIL_SEND_FAILED;
				}
			}
			
			return MAIL_SEND_SUCCESS;
		}		
		
        // SMTP path: the receive settings are copied into the fields before the configuration
        // check, and a missing sender or host returns MAILHOST_NOT_CONFIG without sending
        // anything.
        this.mailReceiver=(String)hm.get("MailReceiver");
        this.mailReceiverPasswd=(String)hm.get("MailReceiverPasswd");
        this.mailRcvPort=(String)hm.get("MailRcvPort");
        this.mailRcvProtocol=(String)hm.get("MailRcvProtocol");
        this.mailRcvServer=(String)hm.get("MailRcvServer");
        
        if(mailSender==null ||mailSender.equals("") || strmailHost == null || strmailHost.equals(""))
        {
            return MAILHOST_NOT_CONFIG; 
        }
        MimeMessage msg = null; 
		
		Session session = null;
		
		
		try
		{
            //try to receive the mails
			if(this.mailRcvServer != null && !this.mailRcvServer.equals("") &&  this.mailReceiver != null && !this.mailReceiver.equals(""))
			{
				// A mail-store login is attempted first; its result is ignored and its failures
				// are handled inside receive, so sending goes ahead either way.
				this.receive(this.mailRcvServer,this.mailRcvPort,this.mailRcvProtocol,this.mailReceiver,this.mailReceiverPasswd);
			}
			
  		    Vector vImage= null;
  			Object  img=vecUrlData.get(0);
  			if(img instanceof String)
  				vImage = getUrlImage();
  			else if(img instanceof BufferedImage)
  				vImage = vecUrlData;
  			
  			StringBuffer info = new StringBuffer() ;
  			info.append("<Html>");
  			info.append("<body><table  CELLSPACING='0' CELLPADDING='0'>");
			// Here a null vImage throws inside the try and reaches the Throwable handler, which
			// tries the backup server with multiPart still null.
			int noOfPages=vImage.size();
			ByteArrayOutputStream[] bImage = new ByteArrayOutputStream[noOfPages];
			if(enableLog) ErPD4MLExec.logToTempFile("== noOfPages===="+noOfPages);
			
            info.append("<tr><td>");
  			for(int i=0;i<noOfPages;i++){
  					bImage[i] = new ByteArrayOutputStream();
					ImageIO.write((BufferedImage)vImage.get(i),"png",bImage[i]);
					int height=((BufferedImage)vImage.get(i)).getHeight();
					info.append("<div style='display:block;height:"+(height+5)+"px'><img src =cid:img_"+i+" border='0' style='display:block'/></div>"); 
  			}
  			info.append("</td></tr>");
  			info.append("</table></body></Html>");	

			SimpleAuthenticator auth = null;
		    Properties props = new Properties();

            props.put("mail.smtp.host", strmailHost);
            props.put("mail.smtp.port", strmailPort);
			props.put("mail.smtp.timeout",sTimeout);
			props.put("mail.smtp.connectiontimeout",sTimeout);				
		    if(mailUser != null)
		    {
				auth = new SimpleAuthenticator ();
				props.put("mail.smtp.auth","true");
				auth.setUsername(mailUser);
				auth.setPassword(mailPass);
		    }

			// SMTP-TLS upgrades a plain connection with STARTTLS, and SMTP-SSL opens an SSL socket
			// from the start with no fallback to plain; any other value leaves both settings
			// unset.
			if(mailProt != null && mailProt.equalsIgnoreCase("SMTP-TLS"))	 props.put("mail.smtp.starttls.enable","true");
			else if(mailProt != null && mailProt.equalsIgnoreCase("SMTP-SSL"))
			{		
				props.put("mail.smtp.ssl.enable", "true");
				props.put("mail.smtp.socketFactory.fallback", "false");
				props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
			}


			// With sendpartial, JavaMail still delivers to the valid addresses and reports the
			// invalid ones through SendFailedException, which reaches the first handler below.
			props.put("mail.smtp.sendpartial", "true");			
		    session = Session.getInstance(props,auth);
		    
            session.setDebug(false);
		    msg = new MimeMessage(session);
		    msg.setFrom(new InternetAddress(mailSender));
            toAddr = InternetAddress.parse(receiver);
			msg.setRecipients(Message.RecipientType.TO,toAddr);
			if(ccreceiver!=null && ccreceiver.trim().length()>0) {
				ccAr=InternetAddress.parse(ccreceiver);
				msg.setRecipients(Message.RecipientType.CC,InternetAddress.parse(ccreceiver));
			}
			if(bccreceiver!=null && bccreceiver.trim().length()>0) {
				bccAr=InternetAddress.parse(bccreceiver);
				msg.setRecipients(Message.RecipientType.BCC,InternetAddress.parse(bccreceiver));
			}

			msg.setSubject(emailSubject, "UTF-8");
			msg.setSentDate(new Date());

			multiPart =  new MimeMultipart();
			multiPart.setSubType("related");
			MimeBodyPart messageBodyPart = new MimeBodyPart();

			messageBodyPart.setContent(info.toString(),"text/html;charset=UTF-8");

			multiPart.addBodyPart( messageBodyPart );

			for(int i=0;i<noOfPages;i++){
				messageBodyPart=new MimeBodyPart();
				DataSource fds = new  ImageDataSource(bImage[i].toByteArray());
				messageBodyPart.setDataHandler(new DataHandler(fds));

				messageBodyPart.setHeader("Content-ID", "<img_"+i+">");

				multiPart.addBodyPart(messageBodyPart);
			}
			if(enableLog) ErPD4MLExec.logToTempFile("== multipart====" + multiPart ) ;
			
			if(enableLog) ErPD4MLExec.logToTempFile("== session====" + session ) ;
			
			if(enableLog) ErPD4MLExec.logToTempFile("== msg====" + msg ) ;
			
			if(enableLog) ErPD4MLExec.logToTempFile("== msg====" + msg.getAllRecipients() ) ;
			
			// saveChanges updates the MIME headers before sending; the recipients are taken from
			// the message, so TO, CC and BCC are all included.
			msg.setContent(multiPart);
			msg.saveChanges();
			Transport transport = session.getTransport("smtp");
			transport.connect(strmailHost, mailUser, mailPass);
			transport.sendMessage(msg,msg.getAllRecipients());			
			transport.close();
			
		}catch(SendFailedException ex)
		{
			
			logToErrorLogFile("INFO","SCHEDULE/MAILING REPORT : ",ex.toString());
			logToErrorLogFile("INFO","SCHEDULE/MAILING REPORT : ","Trying to send a mail vai backup mail server ...");
			
			boolean isSent = true;
			
			// A "file too big" rejection is answered by resending the same message as a short
			// notice instead of using the backup server; isSent stays true, so this case returns
			// MAIL_SEND_SUCCESS. Any other send failure goes to the backup server, and
			// MAILHOST_NOT_FOUND is returned only if that also fails.
			if(ex.getMessage().toLowerCase().indexOf("file too big") > -1) 
			{
                sendFailedMsgForLargeAttchmnt(session, msg, strmailHost, mailUser, mailPass);
            }else{
				isSent = backupMailServer.sendUsingBackupMailServer(mailSender,emailSubject,multiPart,null,toAddr,ccAr,bccAr,null);
			}
            
            if(!isSent)
			{
				return MAILHOST_NOT_FOUND;
			}
		}catch(Throwable ex)
        {
			
			logToErrorLogFile("INFO","SCHEDULE/MAILING REPORT : ",ex.toString());
			logToErrorLogFile("INFO","SCHEDULE/MAILING REPORT : ","Trying to send a mail vai backup mail server ...");
			// Any other error also tries the backup server, and a success there still returns
			// MAIL_SEND_SUCCESS.
			boolean bC = backupMailServer.sendUsingBackupMailServer(mailSender,emailSubject,multiPart,null,toAddr,ccAr,bccAr,null);
														
			if(enableLog) ErPD4MLExec.logToTempFile("MAIL_SEND_FAILED===="+ex.toString());
			
			ex.printStackTrace();
			ErPD4MLExec.logToTempFile("===================="+ex.toString());
			
			if(!bC)return MAIL_SEND_FAILED; 
															
		}
		
        if(enableLog) ErPD4MLExec.logToTempFile("MAIL_SEND_SUCCESS===="+MAIL_SEND_SUCCESS);
		
		return MAIL_SEND_SUCCESS;  
    }
	
	/**
	 * Same flow as the inline-image sendMail, with three differences. Each image block is 30px
	 * shorter than its image instead of 5px taller, so a 760px page gets 730px. The OAuth HTML
	 * uses that computed height instead of a fixed 760px. Every SendFailedException goes to the
	 * backup server, with no size-rejection notice.
	 */
	public int sendMailMonitor(String receiver, String ccreceiver, String bccreceiver, String emailSubject,String fileName, boolean pdfFormat)
    {
        HashMap hm                              =       ErReportHelper.getMailSettings();
        String    strmailHost                   =       (String)hm.get("MailHost");
        String    strmailPort                   =       (String)hm.get("MailPort");           
        String    mailProt                      =       (String)hm.get("MailProtocol");           
        String    mailSender                    =       (String)hm.get("MailSender");           
        String  mailUser                        =       (String)hm.get("MailUser");
		
		String timeout=       (String)hm.get("SMTP_TIMEOUT");
		int sTimeout=600000;
		if(timeout !=null && timeout.length()>0){
			try{
				sTimeout=Integer.parseInt(timeout);
			}catch(Exception ex){}				
		}		
		if(fileName!=null && fileName.length()>0 && !fileName.equalsIgnoreCase("default"))
			mailSender=fileName;
		
		
        String mailPass=null;
        
        InternetAddress toAddr[] = null ;
        
        InternetAddress ccAr[]= null ;
        
        InternetAddress bccAr[]= null ;
        
        MimeMultipart multiPart = null ;
		
        if(hm.containsKey("MailPasswd"))
            mailPass=EgCrypt.decrypt((String)hm.get("MailPasswd"));
		
		
        if(mailUser == null)
            mailPass= null;
		
		String useOAuthS = (String)hm.get("AuthenticationType");		
		boolean useOAuth=false;
		if(useOAuthS!=null && useOAuthS.equalsIgnoreCase("OAUTH2")){
			useOAuth=true;
		}		
		if(useOAuth)
		{		
            Hashtable hash = new Hashtable() ;
              
			ArrayList listTo = new ArrayList() ;
			StringTokenizer st = new StringTokenizer(receiver, ",") ;
			while(st.hasMoreTokens())
			{
				listTo.add(st.nextToken()) ;
			}
              
			ArrayList listCC = new ArrayList() ;  
			if(ccreceiver != null && ccreceiver.length() > 0)
			{
				listCC.add(ccreceiver) ;
			}
			ArrayList listBcc = new ArrayList() ;
			  
			if(bccreceiver != null && bccreceiver.length() > 0)
			{
				listBcc.add(bccreceiver) ;
			}
	  
			hash.put("to", listTo);
			hash.put("cc", listCC);
			hash.put("bcc", listBcc);
			hash.put("subject", emailSubject);
			hash.put("isOAuth2Authentication", "true");			
			String client_id = (String)hm.get("client_id");
			String client_secret = (String)hm.get("client_secret");
			String tenantId = (String)hm.get("tenantId");			
			hash.put("user", (String)hm.get("user"));
			hash.put("contentType", "HTML");
			hash.put("client_id", client_id);
			hash.put("client_secret", client_secret);
			hash.put("tenantId", tenantId);			
			Vector vImage= null;
			Object  img=vecUrlData.get(0);
			if(img instanceof String)				 
				vImage = getUrlImage();
			else if(img instanceof BufferedImage)
				vImage = vecUrlData;			
			StringBuffer info = new StringBuffer() ;
			info.append("<Html>");
			info.append("<body><table  CELLSPACING='0' CELLPADDING='0'>");
			if(vImage == null) return MAIL_SEND_FAILED;
			int noOfPages=vImage.size();
			ByteArrayOutputStream[] bImage = new ByteArrayOutputStream[noOfPages];
			if(enableLog) ErPD4MLExec.logToTempFile("== noOfPages===="+noOfPages);
			info.append("<tr><td>");
			for(int i=0;i<noOfPages;i++){
				try{
					bImage[i] = new ByteArrayOutputStream();
					ImageIO.write((BufferedImage)vImage.get(i),"png",bImage[i]);					
					String imageDataString = new String(Base64.encodeBase64(bImage[i].toByteArray()),"UTF-8");					
					int height=((BufferedImage)vImage.get(i)).getHeight();					
					info.append("<div style='display:block;height:"+(height-30)+"px'><img src=\"data:image/png;base64," + imageDataString + "\" border='0' style='display:block'/></div>");
				}catch(Exception ex){}
			}
			info.append("</td></tr>");
			info.append("</table></body></Html>");
			hash.put("messageStr", info.toString());			
			Office365MailSender office365MailSender = new Office365MailSender();
			ArrayList arrNew = office365MailSender.sendEmail(hash);
			boolean mailSent = false;
			String errorMsg = "";		
			if(arrNew != null && arrNew.size() == 2)
			{
				String sentFlag = (String)arrNew.get(0);				
				if(sentFlag != null && sentFlag.equalsIgnoreCase("true"))
				{	
					mailSent = true;
				}				
				errorMsg = (String)arrNew.get(1);
			}			
			if(!mailSent)
			{
				logToErrorLogFile("INFO","SCHEDULE/MAILING REPORT : ",errorMsg);			
				boolean isSent = false;
				try
				{
					 MimeMultipart multiPart1 =  new MimeMultipart();
					multiPart1.setSubType("related");
					MimeBodyPart messageBodyPart = new MimeBodyPart();
					StringBuffer htmlText = new StringBuffer();
					htmlText.append("<Html>");
					htmlText.append("<body><table  CELLSPACING='0' CELLPADDING='0'>");
					htmlText.append("<tr><td>");
					for(int i=0;i<noOfPages;i++)
					{
						bImage[i] = new ByteArrayOutputStream();
							ImageIO.write((BufferedImage)vImage.get(i),"png",bImage[i]);
							int height=((BufferedImage)vImage.get(i)).getHeight();
							htmlText.append("<div style='display:block;height:"+(height-30)+"px'><img src =cid:img_"+i+" border='0' style='display:block'/></div>");
					}
					htmlText.append("</td></tr>");
					htmlText.append("</table></body></Html>");		
					messageBodyPart.setContent(htmlText.toString(),"text/html;charset=UTF-8");
					messageBodyPart.setHeader("Content-Type","text/html; charset=utf-8");
					multiPart1.addBodyPart(messageBodyPart);					
					for(int i=0;i<noOfPages;i++)
					{
						MimeBodyPart mBodyPart =new MimeBodyPart();
						DataSource fds = new  ImageDataSource(bImage[i].toByteArray());
						mBodyPart.setDataHandler(new DataHandler(fds));
						mBodyPart.setHeader("Content-ID", "<img_"+i+">");
						multiPart1.addBodyPart(mBodyPart);
					}
					if(ccreceiver!=null && ccreceiver.trim().length()>0)
					{
						ccAr=InternetAddress.parse(ccreceiver);	
					}					
					  if(bccreceiver!=null && bccreceiver.trim().length()>0)
					  {
						  bccAr=InternetAddress.parse(bccreceiver);
					  }					
					isSent = backupMailServer.sendUsingBackupMailServer(mailSender, emailSubject,multiPart1, null,InternetAddress.parse(receiver), ccAr, bccAr, null, hash);
				}
				catch(Exception e)
				{
					if(enableLog) ErPD4MLExec.logToTempFile("MAIL_SEND_FAILED===="+e.toString());
				}
				if(!isSent)
				{
					 return MAIL_SEND_FAILED;
				}
			}			
			return MAIL_SEND_SUCCESS;
		}
		
        SimpleAuthenticator auth = null;
        Properties props = null;
        Session session = null;
        MimeMessage msg = null;
        
        this.mailReceiver=(String)hm.get("MailReceiver");
        this.mailReceiverPasswd=(String)hm.get("MailReceiverPasswd");
        this.mailRcvPort=(String)hm.get("MailRcvPort");
        this.mailRcvProtocol=(String)hm.get("MailRcvProtocol");
        this.mailRcvServer=(String)hm.get("MailRcvServer");
        
        if(mailSender==null ||mailSender.equals("") || strmailHost == null || strmailHost.equals(""))
        {
            return MAILHOST_NOT_CONFIG; 
        }
        
        try
        {
            //try to receive the mails
			if(this.mailRcvServer != null && !this.mailRcvServer.equals("") &&  this.mailReceiver != null && !this.mailReceiver.equals(""))
			{
				this.receive(this.mailRcvServer,this.mailRcvPort,this.mailRcvProtocol,this.mailReceiver,this.mailReceiverPasswd);
			}
            
			Vector vImage= null;
  			Object  img=vecUrlData.get(0);
  			if(img instanceof String)
  				vImage = getUrlImage();
  			else if(img instanceof BufferedImage)
  				vImage = vecUrlData;
  			StringBuffer info = new StringBuffer() ;
  			info.append("<Html>");
  			info.append("<body><table  CELLSPACING='0' CELLPADDING='0'>");
			int noOfPages=vImage.size();
			ByteArrayOutputStream[] bImage = new ByteArrayOutputStream[noOfPages];
			if(enableLog) ErPD4MLExec.logToTempFile("== noOfPages===="+noOfPages);
			
            info.append("<tr><td>");
  			for(int i=0;i<noOfPages;i++){
  					bImage[i] = new ByteArrayOutputStream();
  					ImageIO.write((BufferedImage)vImage.get(i),"png",bImage[i]);
  					
  					int height=((BufferedImage)vImage.get(i)).getHeight();
  					
  					info.append("<div style='display:block;height:"+(height-30)+"px'><img src =cid:img_"+i+" border='0' style='display:block'/></div>"); 
  					
  			}
  			info.append("</td></tr>");
  			info.append("</table></body></Html>");

		    props = new Properties();
			 props.put("mail.smtp.host", strmailHost);
            props.put("mail.smtp.port", strmailPort);
			props.put("mail.smtp.timeout",sTimeout);
			props.put("mail.smtp.connectiontimeout",sTimeout);				
		    if(mailUser != null)
		    {
				auth = new SimpleAuthenticator ();
				props.put("mail.smtp.auth","true");
				auth.setUsername(mailUser);
				auth.setPassword(mailPass);
		    }
			
			if(mailProt != null && mailProt.equalsIgnoreCase("SMTP-TLS"))	 props.put("mail.smtp.starttls.enable","true");
			else if(mailProt != null && mailProt.equalsIgnoreCase("SMTP-SSL"))
			{		
				props.put("mail.smtp.ssl.enable", "true");
				props.put("mail.smtp.socketFactory.fallback", "false");
				props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
			}
		
			props.put("mail.smtp.sendpartial", "true");				
			
		    session = Session.getInstance(props,auth);
		    
            session.setDebug(false);
		    msg = new MimeMessage(session);
		    msg.setFrom(new InternetAddress(mailSender));
            toAddr = InternetAddress.parse(receiver);
			msg.setRecipients(Message.RecipientType.TO,toAddr);
			if(ccreceiver!=null && ccreceiver.trim().length()>0) {
				ccAr=InternetAddress.parse(ccreceiver);
				msg.setRecipients(Message.RecipientType.CC,InternetAddress.parse(ccreceiver));
			}
			if(bccreceiver!=null && bccreceiver.trim().length()>0) {
				bccAr=InternetAddress.parse(bccreceiver);
				msg.setRecipients(Message.RecipientType.BCC,InternetAddress.parse(bccreceiver));
			}
			msg.setSubject(emailSubject, "UTF-8");
			msg.setSentDate(new Date());
			
			multiPart =  new MimeMultipart();
			multiPart.setSubType("related");
			MimeBodyPart messageBodyPart1 = new MimeBodyPart();
			messageBodyPart1.setContent(info.toString(),"text/html;charset=UTF-8");
			
			multiPart.addBodyPart( messageBodyPart1 );
			
			for(int i=0;i<noOfPages;i++){
				MimeBodyPart mBodyPart =new MimeBodyPart();
				DataSource fds = new  ImageDataSource(bImage[i].toByteArray());
				mBodyPart.setDataHandler(new DataHandler(fds));
				
				mBodyPart.setHeader("Content-ID", "<img_"+i+">");
				
				multiPart.addBodyPart(mBodyPart);
			}
			
			if(enableLog) ErPD4MLExec.logToTempFile("== multipart====" + multiPart ) ;
			
			if(enableLog) ErPD4MLExec.logToTempFile("== session====" + session ) ;
			
			if(enableLog) ErPD4MLExec.logToTempFile("== msg====" + msg ) ;
			
			if(enableLog) ErPD4MLExec.logToTempFile("== msg====" + msg.getAllRecipients() ) ;
			
			msg.setContent(multiPart);
			
			
			msg.saveChanges();
			Transport transport = session.getTransport("smtp");
			transport.connect(strmailHost, mailUser, mailPass);
			transport.sendMessage(msg,msg.getAllRecipients());			
			transport.close();
			
		}catch(SendFailedException ex)
		{
			//try to send the mail using backup mail server
			logToErrorLogFile("INFO","SCHEDULE/MAILING REPORT : ",ex.toString());
			logToErrorLogFile("INFO","SCHEDULE/MAILING REPORT : ","Trying to send a mail vai backup mail server ...");
			
			boolean bC = backupMailServer.sendUsingBackupMailServer(mailSender,emailSubject,multiPart,null,toAddr,ccAr,bccAr,null);
							
			if(!bC)
				return MAILHOST_NOT_FOUND;
		}catch(Throwable ex)
        {
			//try to send the mail using backup mail server
			logToErrorLogFile("INFO","SCHEDULE/MAILING REPORT : ",ex.toString());
			logToErrorLogFile("INFO","SCHEDULE/MAILING REPORT : ","Trying to send a mail vai backup mail server ...");
			boolean bC = backupMailServer.sendUsingBackupMailServer(mailSender,emailSubject,multiPart,null,toAddr,ccAr,bccAr,null);
			
			if(enableLog) ErPD4MLExec.logToTempFile("MAIL_SEND_FAILED===="+ex.toString());
			
			ex.printStackTrace();
			ErPD4MLExec.logToTempFile("===================="+ex.toString());
			
			if(!bC)return MAIL_SEND_FAILED; 
		}
		
        if(enableLog) ErPD4MLExec.logToTempFile("MAIL_SEND_SUCCESS===="+MAIL_SEND_SUCCESS);
		
		return MAIL_SEND_SUCCESS;  
    }
	
	/**
	 * Maps a return code to its errMsg entry, so 2 gives "Mail host is Unreachable"; codes below 0
	 * or from 4 upward give null.
	 */
	public static String getErrorDescription(int errCode)
	{
		if((errCode >= MAIL_SEND_SUCCESS) && (errCode < errMsg.length))
		{
			return (errMsg[errCode]);
		}
		else return null;
	}
	
	/**
	 * Single-file attachment mail from the configured sender, because senderMailId is empty.
	 */
	public int sendMail(String receiver, String ccreceiver, String bccreceiver, String emailSubject,String fileName)
    {
        return sendMail(receiver,ccreceiver,bccreceiver,emailSubject,fileName,"");
        
    }
	
	/**
	 * Mails pdfContent as one attachment, first written to <install>/tmp/<fileName> with .pdf,
	 * .csv or .xlsx according to strMailFormat; a null or empty fileName becomes Untitled. With
	 * OAUTH2 it goes out as a base64 JSON attachment through Office365MailSender, with the backup
	 * server as fallback. Otherwise it goes over SMTP, zipped first when zipping is enabled and
	 * the file exceeds the size limit.
	 */
	public int sendMail(String receiver, String ccreceiver, String bccreceiver, String emailSubject,String fileName,String senderMailId)
    {
		// The default limit is 5 MiB, 5 * 1024 * 1024 = 5242880 bytes; MaxFileSizeForMail, given
		// in MiB, replaces it only on the zipping path.
		long maxFileSize=5*1024*1024;
		
		boolean isFileZipped=false;
		
		HashMap hm                             =       ErReportHelper.getMailSettings();
		
		String strmailHost                   =       (String)hm.get("MailHost");
		
		String mailSender                    =       (String)hm.get("MailSender");
		
		String mailUser                    =       (String)hm.get("MailUser");
		
		String mailPort=(String)hm.get("MailPort");
		
		String mailProtocol=(String)hm.get("MailProtocol");
		
		String mailPassword=(String)hm.get("MailPasswd");
		
		String timeout=       (String)hm.get("SMTP_TIMEOUT");
		int sTimeout=600000;
		if(timeout !=null && timeout.length()>0){
			try{
				sTimeout=Integer.parseInt(timeout);
			}catch(Exception ex){}				
		}
		
		MimeMultipart multiPart = null ;
		
		if(senderMailId!=null && senderMailId.length()>0 && !senderMailId.equalsIgnoreCase("default"))
			mailSender=senderMailId;
			
		// An empty stored password is kept as it is rather than decrypted.
		if(mailPassword != null  && !mailPassword.equals(""))
        {
			mailPassword = EgCrypt.decrypt(mailPassword) ;
        }
		
		if(mailUser == null)
			mailPassword= null;
		
		String strIniFile=EgInstallInfo.getInstallDir() + "/manager/config/eg_report.ini";
		IniFile oIniFile = new IniFile(strIniFile);
			
		// showContentInSchedule set to TRUE or YES (any case) replaces the blank text body with a
		// line naming the manager URL.
		String strShowContent=oIniFile.getValue("MISC","showContentInSchedule");

		EgConfigInfo configInfo = new EgConfigInfo("manager");
		
        String managerUrl = new IniFile(configInfo.getDbFile()).getValue("DB_PROPERTIES", "ManagerUrl");
		
		// Zipping is enabled only by SendMailAsZipFormat set to True or Yes, in any case.
		String sendZipMail=oIniFile.getValue("MISC","SendMailAsZipFormat");		
		if(sendZipMail !=null && (sendZipMail.equalsIgnoreCase("True") || sendZipMail.equalsIgnoreCase("Yes")))
			isFileZipped=true;
		
		String useOAuthS = (String)hm.get("AuthenticationType");		
		boolean useOAuth=false;
		if(useOAuthS!=null && useOAuthS.equalsIgnoreCase("OAUTH2")){
			useOAuth=true;
		}		
		if(useOAuth)
		{
			Hashtable hash = new Hashtable() ;
			ArrayList listTo = new ArrayList() ;
			StringTokenizer st = new StringTokenizer(receiver, ",") ;
			while(st.hasMoreTokens())
			{
				listTo.add(st.nextToken()) ;
			}
			
			ArrayList listCC = new ArrayList() ;
		    if(ccreceiver != null && ccreceiver.length() > 0)
			{
				listCC.add(ccreceiver) ;
			}
		    ArrayList listBcc = new ArrayList() ;
		    
		    if(bccreceiver != null && bccreceiver.length() > 0)
			{
				listBcc.add(bccreceiver) ;
			}
	
			hash.put("to", listTo);
			hash.put("cc", listCC);
			hash.put("bcc", listBcc);
			hash.put("subject", emailSubject);
			hash.put("isOAuth2Authentication", "true");			
			String client_id = (String)hm.get("client_id");
			String client_secret = (String)hm.get("client_secret");
			String tenantId = (String)hm.get("tenantId");			
			hash.put("user", (String)hm.get("user"));
			hash.put("contentType", "HTML");
			hash.put("client_id", client_id);
			hash.put("client_secret", client_secret);
			hash.put("tenantId", tenantId);
			
			if ( fileName == null || fileName.length()==0) 
				fileName = "Untitled";
			
			String strFileName = "" ;
			
			File retPdfFile = null;
			
			String attchmntctype = "PDF";
			
			String strfileContentPath = "";
			
			// Any failure while writing the file is swallowed; the attachment is then built from a
			// missing path, and getEncodedFileContentBytes returns an empty string for it.
			try
			{												
				if(strMailFormat != null && (strMailFormat.equalsIgnoreCase("CSV") || strMailFormat.equalsIgnoreCase("Excel")))	
				{					
					if(strMailFormat.equalsIgnoreCase("Excel"))
					{
						retPdfFile = new File(EgInstallInfo.getInstallDir()+"//tmp//"+fileName+".xlsx");
						attchmntctype = "xlsx";
						strfileContentPath = EgInstallInfo.getInstallDir()+"//tmp//"+fileName+".xlsx";										
						strFileName = fileName+".xlsx";
					}
					else
					{						
						retPdfFile = new File(EgInstallInfo.getInstallDir()+"//tmp//"+fileName+".csv");
						attchmntctype = "csv";								
						strfileContentPath = EgInstallInfo.getInstallDir()+"//tmp//"+fileName+".csv";										
						strFileName = fileName+".csv";
					}
				}
				else
				{					
					retPdfFile = new File(EgInstallInfo.getInstallDir()+"//tmp//"+fileName+".pdf");
					strfileContentPath = EgInstallInfo.getInstallDir()+"//tmp//"+fileName+".pdf";
					strFileName = fileName+".pdf";
				}
				
				FileOutputStream outputStream;
				outputStream=new FileOutputStream(retPdfFile) ;
				writePdfStreamPd4ml(outputStream) ;
				outputStream.flush();
				outputStream.close();
			}
			catch(Exception ex)
			{
						
			}
			
			JSONArray jsonArray = new JSONArray();
			JSONObject attachment = new JSONObject();
			// The attachment is a JSON object holding @odata.type, the file name, the literal type
			// PDF, csv or xlsx, and the base64 contentBytes.
			attachment.put("@odata.type", "#microsoft.graph.fileAttachment");
			attachment.put("name", strFileName);
			attachment.put("contentType",attchmntctype);
			// false keeps the file on disk, because the fallback below attaches it again from the
			// same path.
			attachment.put("contentBytes",getEncodedFileContentBytes(strfileContentPath,false));									
			jsonArray.add(attachment);
			
			
			hash.put("attachment", jsonArray);
							
			Office365MailSender office365MailSender = new Office365MailSender();
			ArrayList arrNew = office365MailSender.sendEmail(hash);
			boolean mailSent = false;
			String errorMsg = "";
			
			if(arrNew != null && arrNew.size() == 2)
			{
				String sentFlag = (String)arrNew.get(0);
				
				if(sentFlag != null && sentFlag.equalsIgnoreCase("true"))
				{	
					mailSent = true;
				}
				
				errorMsg = (String)arrNew.get(1);
			}
			
			if(!mailSent)
			{
								
				logToErrorLogFile("INFO","SCHEDULE/MAILING REPORT : ",errorMsg);
				
				if(enableLog) ErPD4MLExec.logToTempFile("MAIL_SEND_FAILED===="+errorMsg);
				
				boolean isSent = false;
			
				try
				{					
					// Fallback: a text part followed by the file read from strfileContentPath; cc
					// and bcc are passed as null only when the strings are null.
					MimeMultipart multiPart1 =  new MimeMultipart();
					multiPart1.setSubType("related");
					MimeBodyPart messageBodyPart1 = new MimeBodyPart();
					messageBodyPart1.setContent(" ","text/plain");
					if(strShowContent!= null && (strShowContent.equalsIgnoreCase("TRUE") || strShowContent.equalsIgnoreCase("YES")))
					{	
						messageBodyPart1.setText("The schedule has been created from "+managerUrl+" manager");
					}					
					multiPart1.addBodyPart(messageBodyPart1);					
					
					MimeBodyPart bodyPart=new MimeBodyPart();
					FileDataSource fds;
					fds= new FileDataSource(strfileContentPath.trim());			
					bodyPart.setDataHandler(new DataHandler(fds));					
					bodyPart.setFileName(MimeUtility.encodeText(strfileContentPath,"UTF-8",null));
					multiPart1.addBodyPart(bodyPart);
					
					isSent = backupMailServer.sendUsingBackupMailServer(mailSender, emailSubject,multiPart1, null,InternetAddress.parse(receiver), ccreceiver == null ? null : InternetAddress.parse(ccreceiver), bccreceiver == null ? null : InternetAddress.parse(bccreceiver), null, hash);
				}
				catch(Exception e)
				{
					if(enableLog) ErPD4MLExec.logToTempFile("MAIL_SEND_FAILED===="+e.toString());
				}
				
				if(!isSent)
				{
					 return MAIL_SEND_FAILED;
				}
			}
			
			return MAIL_SEND_SUCCESS;
		}		
		
		this.mailReceiver                    =        (String)hm.get("MailReceiver");
		
		this.mailReceiverPasswd=(String)hm.get("MailReceiverPasswd");
		
		this.mailRcvPort=(String)hm.get("MailRcvPort");
		
		this.mailRcvProtocol=(String)hm.get("MailRcvProtocol");
		
		this.mailRcvServer=(String)hm.get("MailRcvServer");
		
		InternetAddress[] toAr = null ;
		
		InternetAddress[] ccAr= null ;
		
		InternetAddress[] bccAr= null ;
		
		if(mailSender==null||mailSender.equals("") || strmailHost == null || strmailHost.equals(""))
		{
			return MAILHOST_NOT_CONFIG;
		}
		
		MimeMessage msg = null;
		
		Session session = null ;
		
		try
		{
			//try to receive the mails
			if(this.mailRcvServer != null && !this.mailRcvServer.equals("") &&  this.mailReceiver != null && !this.mailReceiver.equals(""))
                this.receive(this.mailRcvServer,this.mailRcvPort,this.mailRcvProtocol,this.mailReceiver,this.mailReceiverPasswd);
			
			// The file name follows the same rules as the OAuth branch, and the file is rewritten
			// from pdfContent here, replacing any earlier file of that name.
			if ( fileName == null || fileName.length()==0) 
				fileName = "Untitled";
			
		    File  retPdfFile = null;
			
			if(strMailFormat != null && (strMailFormat.equalsIgnoreCase("CSV") || strMailFormat.equalsIgnoreCase("Excel")))				
			{
				
				if(strMailFormat.equalsIgnoreCase("Excel"))
					retPdfFile = new File(EgInstallInfo.getInstallDir()+"//tmp//"+fileName+".xlsx");
				else
					retPdfFile = new File(EgInstallInfo.getInstallDir()+"//tmp//"+fileName+".csv");
			}
			else
				retPdfFile = new File(EgInstallInfo.getInstallDir()+"//tmp//"+fileName+".pdf");
				
			
			FileOutputStream outputStream=new FileOutputStream(retPdfFile) ;
			
			writePdfStreamPd4ml(outputStream) ;
			
			outputStream.flush();
			
			outputStream.close();
			
			SimpleAuthenticator auth = null;
			Properties props = new Properties();
			
			props.put("mail.smtp.host", strmailHost);
			props.put("mail.smtp.port", mailPort);
			props.put("mail.smtp.timeout",sTimeout);
			props.put("mail.smtp.connectiontimeout",sTimeout);
			if(mailUser != null)
			{
				auth = new SimpleAuthenticator ();
				props.put("mail.smtp.auth","true");
				auth.setUsername(mailUser);
				auth.setPassword(mailPassword);
			}
			if(mailProtocol != null && mailProtocol.equalsIgnoreCase("SMTP-TLS"))	 props.put("mail.smtp.starttls.enable","true");
			else if(mailProtocol != null && mailProtocol.equalsIgnoreCase("SMTP-SSL"))
			{
				props.put("mail.smtp.ssl.enable", "true");
				props.put("mail.smtp.socketFactory.fallback", "false");
				props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
			}
			
			props.put("mail.smtp.sendpartial", "true");
			
			session = Session.getInstance(props,auth);
			session.setDebug(false);
			msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(mailSender));
			toAr = InternetAddress.parse(receiver);
			msg.setRecipients(Message.RecipientType.TO,toAr);
			if(ccreceiver!=null && ccreceiver.trim().length()>0) {
				ccAr=InternetAddress.parse(ccreceiver);
				msg.setRecipients(Message.RecipientType.CC,InternetAddress.parse(ccreceiver));
			}
			if(bccreceiver!=null && bccreceiver.trim().length()>0) {
				bccAr=InternetAddress.parse(bccreceiver);
				msg.setRecipients(Message.RecipientType.BCC,InternetAddress.parse(bccreceiver));
			}
			msg.setSubject(emailSubject);
			msg.setSentDate(new Date());
			
			multiPart =  new MimeMultipart();
			
			multiPart.setSubType("related");
			MimeBodyPart messageBodyPart1 = new MimeBodyPart();
			// When enabled, setText below replaces the blank content, so the first part holds
			// either a single space or the schedule line.
			messageBodyPart1.setContent(" ","text/plain");
			
			if(strShowContent!= null && (strShowContent.equalsIgnoreCase("TRUE") || strShowContent.equalsIgnoreCase("YES")))
			{	
				messageBodyPart1.setText("The schedule has been created from "+managerUrl+" manager");
			}
			
			multiPart.addBodyPart(messageBodyPart1);
			MimeBodyPart bodyPart=new MimeBodyPart();
			FileDataSource fds;
			String filepath;
			String strZipFileName = "";
			if(strMailFormat != null && (strMailFormat.equalsIgnoreCase("CSV") || strMailFormat.equalsIgnoreCase("Excel")))				
			{
				if(strMailFormat.equalsIgnoreCase("Excel"))
					filepath=EgInstallInfo.getInstallDir()+"//tmp//"+fileName+".xlsx";
				else
					filepath=EgInstallInfo.getInstallDir()+"//tmp//"+fileName+".csv";
									
			}
			else			
				filepath=EgInstallInfo.getInstallDir()+"//tmp//"+fileName+".pdf";
			
			if(filepath!=null && !filepath.equals("")){
				
				// attachments larger than the configured limit are sent zipped
				boolean sendTypeFlag=false;
				// MaxFileSizeForMail is in MiB, so 2 gives 2097152 bytes, and only a file strictly
				// larger than the limit is zipped into <fileName>.zip; the attachment and its name
				// then switch to the zip. The product is computed in int, so 2048 or more wraps
				// around (2048 gives -2147483648) and every existing file is then zipped. If no
				// zip appears, the original file is sent.
				if(isFileZipped)
				{
					String maxLimit=oIniFile.getValue("MISC","MaxFileSizeForMail");			
					if(maxLimit!=null && maxLimit.length()>0){
						try{
							maxFileSize=Integer.parseInt(maxLimit)*1024*1024;
						}catch(Exception ex){}						
					}
					
					try{
						File file = new File(filepath);
						if(file !=null && file.exists() && file.length()>maxFileSize){
							String zipPath=EgInstallInfo.getInstallDir()+"//tmp//"+fileName+".zip";
							zipSingleFile(filepath,zipPath);
							File zipFile = new File(zipPath);
							if(zipFile !=null && zipFile.exists()){								
								filepath=zipPath;
								sendTypeFlag=true;
							}
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}				
				fds= new FileDataSource(filepath.trim());			
				bodyPart.setDataHandler(new DataHandler(fds));
				
				String strFName = "";
				
				if(strMailFormat != null && (strMailFormat.equalsIgnoreCase("CSV") || strMailFormat.equalsIgnoreCase("Excel")))				
				{
					if(strMailFormat.equalsIgnoreCase("Excel"))
						strFName = fileName.trim()+".xlsx";
					else
						strFName = fileName.trim()+".csv";
				}
				else
					strFName = fileName.trim()+".pdf";
				
				if(sendTypeFlag)
						strFName=fileName.trim()+".zip";
						
				bodyPart.setFileName(MimeUtility.encodeText(strFName,"UTF-8",null));
				   
			}
				
			multiPart.addBodyPart(bodyPart);		
			msg.setContent(multiPart);
				
			msg.saveChanges();
			Transport transport = session.getTransport("smtp");
			transport.connect(strmailHost, mailUser, mailPassword);
			transport.sendMessage(msg,msg.getAllRecipients());
				
			transport.close();
			// After a successful send, the generated file and any <fileName>.zip are deleted; when
			// sending throws, both remain in tmp.
			retPdfFile.delete();
									
			String strZipName=EgInstallInfo.getInstallDir()+"//tmp//"+fileName+".zip";
			File zipFile = new File(strZipName);
			if(zipFile !=null && zipFile.exists()){								
				zipFile.delete();
			}											
		}
		catch(SendFailedException ex)
		{
			// Both handlers retry through the backup server with whatever multiPart and address
			// arrays were built before the failure; only a failed retry changes the return code.
			logToErrorLogFile("ERROR","SCHEDULE/MAILING REPORT : ",ex.toString());
			logToErrorLogFile("INFO","SCHEDULE/MAILING REPORT : ","Trying to send a mail vai backup mail server ...");
			if(!backupMailServer.sendUsingBackupMailServer(mailSender,emailSubject,multiPart,null,toAr,ccAr,bccAr,null))
			{ 
				return MAILHOST_NOT_FOUND;
			}
		}
        catch(Exception ex)
		{
			logToErrorLogFile("ERROR","SCHEDULE/MAILING REPORT : ",ex.toString());
			logToErrorLogFile("INFO","SCHEDULE/MAILING REPORT : ","Trying to send a mail vai backup mail server ...");
			if(!backupMailServer.sendUsingBackupMailServer(mailSender,emailSubject,multiPart,null,toAr,ccAr,bccAr,null))
			{ 
				return MAIL_SEND_FAILED;
			}
		}		
		
			return MAIL_SEND_SUCCESS;

	}
	
	 /**
	  * Sets the keepFiles default used by the six-argument multi-file sendMail.
	  */
	 public void setIsBackgroundMail(boolean isBackgroundMail)
	 {
		 this.isBackgroundMail = isBackgroundMail;
	 }
	 
	 /**
	  * Multi-file overloads: keepFiles defaults to isBackgroundMail, attachedFileName to null, and
	  * senderMailId to empty, which keeps the configured sender.
	  */
	 public int sendMail(String strReceiver, String strCcReceiver, String strBccReceiver, String strEmailSubject,String strFilePath, ArrayList aListFileNames)
	  {
		  return sendMail(strReceiver,strCcReceiver,strBccReceiver,strEmailSubject,strFilePath,aListFileNames,isBackgroundMail);
	  }
	
    public int sendMail(String strReceiver, String strCcReceiver, String strBccReceiver, String strEmailSubject,String strFilePath, ArrayList aListFileNames,boolean keepFiles)
    {
		return sendMail(strReceiver,strCcReceiver,strBccReceiver,strEmailSubject,strFilePath,aListFileNames,keepFiles,null);
	}
	
    public int sendMail(String strReceiver, String strCcReceiver, String strBccReceiver, String strEmailSubject,String strFilePath, ArrayList aListFileNames,boolean keepFiles,String attachedFileName)
    {
		return sendMail(strReceiver,strCcReceiver,strBccReceiver,strEmailSubject,strFilePath,aListFileNames,keepFiles,attachedFileName,"");
	}
	/**
	 * Mails existing files, strFilePath plus each entry of aListFileNames, over SMTP only. They
	 * are attached one by one or, when zipping is enabled and their total size reaches the limit,
	 * as one zip. Unless keepFiles is true, the listed files are deleted in finally whether or not
	 * the send succeeded. Fallback and return codes follow the other SMTP paths.
	 */
	public int sendMail(String strReceiver, String strCcReceiver, String strBccReceiver, String strEmailSubject,String strFilePath, ArrayList aListFileNames,boolean keepFiles,String attachedFileName,String senderMailId)
    {
        InternetAddress toAr[] = null ;

        InternetAddress ccAr[]= null ;

        InternetAddress bccAr[]= null ;

        MimeMessage msg = null;

        Session session = null ;

        HashMap hm  =     ErReportHelper.getMailSettings();

        String    strmailHost                   =   (String)hm.get("MailHost");

        String    mailSender                    =   (String)hm.get("MailSender");

        String  mailUser                        =   (String)hm.get("MailUser");

        String strmailPort  =     (String)hm.get("MailPort");
		
		String timeout=       (String)hm.get("SMTP_TIMEOUT");
		int sTimeout=600000;
		if(timeout !=null && timeout.length()>0){
			try{
				sTimeout=Integer.parseInt(timeout);
			}catch(Exception ex){}				
		}

        String mailProt     =     (String)hm.get("MailProtocol");

        String mailPass     =     (String)hm.get("MailPasswd");
		
		if(mailPass != null && !mailPass.equals(""))
        {
           mailPass = EgCrypt.decrypt(mailPass) ;
        }

	    MimeMultipart multiPart =null;
		
	    long maxFileSize=5*1024*1024;
		
		boolean isFileZipped=false;

		if(senderMailId!=null && senderMailId.length()>0 && !senderMailId.equalsIgnoreCase("default"))
				mailSender=senderMailId;
				
		if(mailUser == null)
        mailPass= null;
		
		String strIniFilePath=EgInstallInfo.getInstallDir() + "/manager/config/eg_report.ini";
		IniFile oIniFileObj = new IniFile(strIniFilePath);
		String sendZipMail=oIniFileObj.getValue("MISC","SendMailAsZipFormat");		
		if(sendZipMail !=null && (sendZipMail.equalsIgnoreCase("True") || sendZipMail.equalsIgnoreCase("Yes")))
			isFileZipped=true;

		this.mailReceiver                    =        (String)hm.get("MailReceiver");

		this.mailReceiverPasswd=(String)hm.get("MailReceiverPasswd");

		this.mailRcvPort=(String)hm.get("MailRcvPort");

		this.mailRcvProtocol=(String)hm.get("MailRcvProtocol");

		this.mailRcvServer=(String)hm.get("MailRcvServer");

        if(mailSender==null ||mailSender.equals("") || strmailHost == null || strmailHost.equals(""))
        {
            return MAILHOST_NOT_CONFIG;
        }
        
        try{
            //try to receive the mails
			if(this.mailRcvServer != null && !this.mailRcvServer.equals("") &&  this.mailReceiver != null && !this.mailReceiver.equals(""))
			{
				this.receive(this.mailRcvServer,this.mailRcvPort,this.mailRcvProtocol,this.mailReceiver,this.mailReceiverPasswd);
			}	
        
            	
			SimpleAuthenticator auth = null;
			Properties props = new Properties();
			props.put("mail.smtp.host", strmailHost);
			props.put("mail.smtp.port", strmailPort);
			props.put("mail.smtp.timeout",sTimeout);
			props.put("mail.smtp.connectiontimeout",sTimeout);
			if(mailUser != null)
			{
				auth = new SimpleAuthenticator ();
				props.put("mail.smtp.auth","true");
				auth.setUsername(mailUser);
				auth.setPassword(mailPass);
			}
			if(mailProt != null && mailProt.equalsIgnoreCase("SMTP-TLS"))	 props.put("mail.smtp.starttls.enable","true");
			else if(mailProt != null && mailProt.equalsIgnoreCase("SMTP-SSL"))
			{
				props.put("mail.smtp.ssl.enable", "true");
				props.put("mail.smtp.socketFactory.fallback", "false");
				props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
			}
			props.put("mail.smtp.sendpartial", "true");
			session = Session.getInstance(props,auth);
			session.setDebug(false);
				
			msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(mailSender));
			toAr = InternetAddress.parse(strReceiver);
			msg.setRecipients(Message.RecipientType.TO,toAr);
			if(strCcReceiver!=null && strCcReceiver.trim().length()>0) {
				ccAr=InternetAddress.parse(strCcReceiver);
				msg.setRecipients(Message.RecipientType.CC,InternetAddress.parse(strCcReceiver));
			}
			if(strBccReceiver!=null && strBccReceiver.trim().length()>0) {
				bccAr=InternetAddress.parse(strBccReceiver);
				msg.setRecipients(Message.RecipientType.BCC,InternetAddress.parse(strBccReceiver));
			}
			msg.setSubject(strEmailSubject);
			msg.setSentDate(new Date());
			multiPart =  new MimeMultipart();
			multiPart.setSubType("related");
			MimeBodyPart messageBodyPart1 = new MimeBodyPart();
			messageBodyPart1.setContent(" ","text/plain");
			multiPart.addBodyPart(messageBodyPart1);
			boolean isFileSent=false;
			String strZipFileName = "";
			// aListFileNames must not be null, because its size is read inside the try and a null
			// list ends in the general handler.
			int fileCount=aListFileNames.size();
			// all files are sent as one zip when their total size reaches the configured limit
			if(isFileZipped)
			{
				String maxLimit=oIniFileObj.getValue("MISC","MaxFileSizeForMail");			
				if(maxLimit!=null && maxLimit.length()>0){
					try{
						maxFileSize=Integer.parseInt(maxLimit)*1024*1024;
					}catch(Exception ex){}						
				}
				// Missing files count as zero bytes, and reaching the limit exactly is enough.
				// Example: with the 5 MiB default, files of 3 MiB and 2 MiB (5242880 bytes
				// together) are zipped.
				long totalFileSize=0;
				for(int i=0;i<fileCount;i++)
				{
					String fileName=(String)aListFileNames.get(i);
					File file = new File(strFilePath+fileName);
					if(file !=null && file.exists())
						totalFileSize+=file.length();
				}
				if(totalFileSize>=maxFileSize)
				{
					String tempFileName="ScheduleMail";
					if(attachedFileName !=null && attachedFileName.length()>0)
						tempFileName=attachedFileName;
					System.out.println("filePath ___________ "+strFilePath);
					System.out.println("attachedFileName ___________ "+attachedFileName);
					System.out.println("strTempFileName ___________ "+tempFileName);
					System.out.println("aListFileNames ___________ "+aListFileNames);
					String tempPath = strFilePath;
					if(tempPath == null || tempPath.length() == 0)
					{
						tempPath = EgInstallInfo.getInstallDir()+"//tmp//";
					}
					// createTempFile makes a unique zip name in tempPath with attachedFileName or
					// ScheduleMail as prefix. A single file instead gets its own base name with
					// .zip, so report.pdf becomes report.zip. An empty strFilePath puts the zip in
					// <install>/tmp/, while the sources are still read from strFilePath.
					File fileTemp        =          File.createTempFile(tempFileName,".zip",new File(tempPath));
					strZipFileName=tempPath+fileTemp.getName();
					if(fileCount==1)
					{
						String fileName=(String)aListFileNames.get(0);
						File singleFile=new File(tempPath+fileName);
						strZipFileName=tempPath+singleFile.getName();
						if(strZipFileName!=null && strZipFileName.lastIndexOf(".")>-1)
							strZipFileName=strZipFileName.substring(0, strZipFileName.lastIndexOf("."))+".zip";
					}
					zipSingleFile(aListFileNames,strZipFileName,strFilePath);
					isFileSent=true;
				}
			}
			System.out.println("isFileZipped ___________ "+isFileSent);
			if(isFileSent){		
				MimeBodyPart zipBodyPart=null;
				zipBodyPart = new MimeBodyPart();
				System.out.println("strZipFileName ___________ "+strZipFileName);
				if(strZipFileName !=null && !strZipFileName.equals("")){					
					FileDataSource fdsNew= new FileDataSource(strZipFileName.trim());						
					zipBodyPart.setDataHandler(new DataHandler(fdsNew));
					String zipName=new File(strZipFileName).getName();
					// The zip name is appended to the caller's list, so the cleanup in finally,
					// which deletes strFilePath plus each name, also removes the zip when
					// strFilePath is not empty; the passed list is changed by this call.
					aListFileNames.add(zipName);
					 if(zipName!=null && zipName.length()>0)
						zipBodyPart.setFileName(MimeUtility.encodeText(zipName,"UTF-8",null));
					else
						zipBodyPart.setFileName(strZipFileName.trim());
				}
				multiPart.addBodyPart(zipBodyPart);
			}
			else
			{
				for(int i=0;i<fileCount;i++)
				{
				   MimeBodyPart bodyPart=new MimeBodyPart();
				   String fileName=(String)aListFileNames.get(i);
				   String filepath=strFilePath+fileName;
				   String name=new File(filepath).getName();
					if(!filepath.equals("")){
						FileDataSource fds= new FileDataSource(filepath.trim());						
						bodyPart.setDataHandler(new DataHandler(fds));							
						// An attachedFileName becomes the displayed name of every attachment, so
						// several files would all show that one name; otherwise each attachment
						// shows its own file name.
						if(attachedFileName !=null && attachedFileName.length()>0){
							bodyPart.setFileName(MimeUtility.encodeText(attachedFileName,"UTF-8",null));
						}else{
                            bodyPart.setFileName(name.trim());
                        }
					}
					multiPart.addBodyPart(bodyPart);
				}
			}
			msg.setContent(multiPart);
			msg.saveChanges();
			Transport transport = session.getTransport("smtp");
			transport.connect(strmailHost, mailUser, mailPass);
			transport.sendMessage(msg,msg.getAllRecipients());
			transport.close();	
		}
		catch(SendFailedException ex)
		{
			ex.printStackTrace();
			logToErrorLogFile("ERROR","SCHEDULE/MAILING REPORT : ",ex.toString());
			logToErrorLogFile("INFO","SCHEDULE/MAILING REPORT : ","Trying to send a mail vai backup mail server ...");
			if(!backupMailServer.sendUsingBackupMailServer(mailSender,strEmailSubject,multiPart,null,toAr,ccAr,bccAr,null))
			{
				return MAILHOST_NOT_FOUND;
			}
		}
        catch(Exception ex)
        {
			ex.printStackTrace();
            logToErrorLogFile("ERROR","SCHEDULE/MAILING REPORT : ",ex.toString());
			logToErrorLogFile("INFO","SCHEDULE/MAILING REPORT : ","Trying to send a mail vai backup mail server ...");
			
			if(!backupMailServer.sendUsingBackupMailServer(mailSender,strEmailSubject,multiPart,null,toAr,ccAr,bccAr,null))
			{
				return MAIL_SEND_FAILED;
			}
        }finally
        {
			// finally runs after the backup retry in the handlers, so the files still exist while
			// any resend reads them.
			try{
				if (!keepFiles)
				{
					for (Iterator iter = aListFileNames.iterator(); iter.hasNext();)
					{
						try{
							String fileName = (String) iter.next();
							File file = new File(strFilePath + fileName);
							if (file.exists())
								file.delete();
						}catch (Exception e){
						}
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
        }
        return MAIL_SEND_SUCCESS;
      
    }

    /**
     * Tests that the receive account can log in. A blank host, port, protocol or user returns
     * false without connecting. Otherwise it connects with the system properties, opens INBOX
     * read-only, reads the message count and closes. Any error, including a non-numeric port,
     * calls the backup server's receive and returns false.
     */
    public boolean receive(String pop3Host, String pop3Port, String pop3Protocol, String Pop3User, String pop3pwd)
    {
        try
        {

            if (pop3Host == null || pop3Host.trim().length() == 0 || pop3Port == null || pop3Port.trim().length() == 0 || pop3Protocol == null || pop3Protocol.trim().length() == 0 || Pop3User == null || Pop3User.trim().length() == 0) return false;
          
            Session sess =   Session.getInstance(System.getProperties(),null) ;
            Store mailStore = sess.getStore(pop3Protocol);
            mailStore.connect(pop3Host,Integer.parseInt(pop3Port),Pop3User,pop3pwd);
            if(!mailStore.isConnected()) return false;
 
            Folder folder = null;
            folder = mailStore.getFolder("INBOX");
            folder.open(Folder.READ_ONLY);
            int count =folder.getMessageCount();
            folder.close(true);
			mailStore.close();	
            return true;
        }catch(Exception e)
        {
            backupMailServer.receiveUsingBackupMailServer(null);
            return false;
        }
    }
	
	/**
	 * Supplies one PNG page to JavaMail. Each getInputStream call wraps the same bytes in a fresh
	 * stream, so the part can be read more than once. Every page shares the name Image and the
	 * type image/png; the parts are told apart by their Content-ID.
	 */
	class ImageDataSource implements DataSource
    {
        byte[] imageData;
        
        public ImageDataSource(byte[] imageData)
        {
        	this.imageData=imageData;
		}
    
        public InputStream getInputStream() throws IOException
        {
    		return new ByteArrayInputStream(imageData);
        }
    
        public OutputStream getOutputStream() throws IOException
        {
			return null;
		}
    
        public String getContentType()
        {
       		return "image/png";
        }
    
        public String getName()
        {
       		return "Image";
        }
     
	}
	
	/**
	 * Renders sourceUrl into one BufferedImage per page with ErPDFCreationBean, using the given
	 * font directory and width. When EgServicesInfo reports isPD4MLExec, System.err is redirected
	 * for the whole JVM to append to Pd4mlExec_log, and it stays redirected. Errors are logged and
	 * the list built so far, normally empty, is returned; ErUtils temp files are deleted in every
	 * case.
	 */
	private Vector htmlToImages(java.net.URL sourceUrl, int pageWidth,int pageHeight, String fontPath, boolean throughUrl) throws Exception
	{
		ErPDFCreationBean oErPDFCreationBean = new ErPDFCreationBean();
		Vector imageList= new Vector();
		try
		{
			EgServicesInfo  esiService = null;            
			esiService = new EgServicesInfo("manager"); 
			if(esiService.isPD4MLExec()) 	{
                String Pd4mlLogName= EgInstallInfo.getInstallDir()+"/manager/logs/Pd4mlExec_log";            
			    System.setErr(new PrintStream(new FileOutputStream(Pd4mlLogName, true)));		
			}	
			
			BufferedImage[] imgArray = oErPDFCreationBean.generateImage(sourceUrl,fontPath,pageWidth);
			for(BufferedImage img:imgArray){
				imageList.addElement(img);
			}			
			return imageList;
		}catch(Throwable e)
		{
			ErPD4MLExec.logToTempFile("===htmlToImages=================" + e.toString()) ;
			e.printStackTrace();
			return imageList;
		}finally{
			ErUtils.deleteAllTempFile();
		}
		
    }

    // waits up to one hour for the connection thread to finish
    private static boolean checkForTimeout(ConnectionThread conn)
	{
            new EgConfigInfo("manager");

            // Polls conn.done every 250 ms; with a limit of 3600000 ms that is at most 14400
            // polls, and even a finished thread is noticed only after the first sleep. On timeout
            // the thread is interrupted and then stopped, and false is returned, so getUrlContents
            // returns null.
            long time_frizeTime=3600000;
			long time_totalTime = 0;
			long time_sleepTime = 250;

			while(true)
			{
				suspendForPeriod(time_sleepTime);

				if (conn.done)
				{
					return true;
				}
				
				time_totalTime += time_sleepTime;
				
				if(time_totalTime >= time_frizeTime)
				{		
					conn.interrupt() ;
					Thread curentThread = Thread.currentThread() ;
					curentThread.yield() ;
					conn.stop() ;
					return false;
				}
				long timeRemaining = time_frizeTime - time_totalTime;

				if(timeRemaining < time_sleepTime)
				{
					time_sleepTime = timeRemaining;
				}
	        }
	}
		
	/**
	 * Interruptions are swallowed, so the poll loop carries on and its running total still adds
	 * the full period.
	 */
	private static void suspendForPeriod(long time_sleepTime)
	{
		try{ Thread.sleep(time_sleepTime);}catch(InterruptedException e){}
	}
    /**
     * Appends one line of the form <time> <logType> <strClassName> <message> to
     * manager/logs/error_log, opening and closing the file on each call; synchronized keeps
     * concurrent calls on the same instance from interleaving. If the file cannot be opened, a
     * notice goes to standard error and the message is dropped.
     */
    public synchronized void logToErrorLogFile(String logType,String strClassName, String message)
	{

		String logFileName = EgInstallInfo.getInstallDir()+"/manager/logs/error_log";

		EgDateInfo dte = new EgDateInfo();
		String logTime = dte.egetDate(false);
		message = logTime + " " + logType + " " + strClassName+ " " + message ;
		FileWriter fw;
		PrintWriter pw;

		try
		{
			 fw 	= 	new FileWriter(logFileName,true);
			 pw 	=	new PrintWriter(fw);
		}
		catch(Exception e)
		{
			System.err.println("Cannot open log file ");
			return;
		}
		pw.println(new String(message));
		pw.flush();
		pw.close();
		pw = null;
    }
	
	/**
	 * Writes one ZIP entry named after the source's file name without its directories, copying in
	 * 1 KB chunks. A source that is not a regular file only prints a message and creates no zip,
	 * so callers that check for the zip keep the original file. An existing file at the target
	 * path is overwritten.
	 */
	public void zipSingleFile(String strSourceFilePath,String strZipFilePath)
	{
		File oSourceFile=new File(strSourceFilePath);
		if(!oSourceFile.isFile())
		{
			System.err.println("Please provide a file.");
			return;
		}

		String strFileName = oSourceFile.getName();
		ZipOutputStream oZipOutputStream=null;
		FileInputStream oFileInputStream=null;

		try 
		{
			oZipOutputStream=new ZipOutputStream(new FileOutputStream(strZipFilePath));
			oFileInputStream = new FileInputStream(strSourceFilePath);
			oZipOutputStream.putNextEntry(new ZipEntry(strFileName));
			byte[] bytBuffer = new byte[1024];
			int intBytesRead=0;
			while ((intBytesRead = oFileInputStream.read(bytBuffer)) > 0) 
				oZipOutputStream.write(bytBuffer, 0, intBytesRead);
			oZipOutputStream.closeEntry();
		}
		catch (Exception e) 
		{
		   e.printStackTrace();
		}
		finally
		{
			try
			{
				if(oZipOutputStream!=null)
					oZipOutputStream.close();

				if(oFileInputStream!=null)
					oFileInputStream.close();

				oZipOutputStream=null;
				oFileInputStream=null;
			}
			catch (Exception e)
			{
				
			}
		}
	}
	
	/**
	 * Zips every listed file into one archive, with filePath put in front of each name when it is
	 * non-empty. A null or empty list creates no archive, and entries that are not regular files
	 * are skipped with a message. A per-file error, such as a second file with the same base name
	 * (ZipOutputStream rejects duplicate entry names), skips only that file.
	 */
	public  void zipSingleFile(ArrayList alSourceFileList,String strZipFilePath,String filePath)
	{
		if(alSourceFileList==null || alSourceFileList.size()==0)
			return;
		
		int intFileCount=0;
		intFileCount= alSourceFileList.size();
		ZipOutputStream oZipOutputStream=null;
		FileInputStream oFileInputStream=null;
		
		try 
		{
			oZipOutputStream=new ZipOutputStream(new FileOutputStream(strZipFilePath));
			for(int j=0;j<intFileCount;j++)
			{
				String strSourceFilePath=(String)alSourceFileList.get(j);
                if(filePath!=null && filePath.length()>0)
                    strSourceFilePath=filePath+strSourceFilePath;

				File oSourceFile=new File(strSourceFilePath);
				if(!oSourceFile.isFile())
				{
					System.out.println("Invalid file "+strSourceFilePath);
					continue;
				}
			
				String strFileName = oSourceFile.getName();

				try 
				{
					oFileInputStream = new FileInputStream(strSourceFilePath);
					oZipOutputStream.putNextEntry(new ZipEntry(strFileName));
					byte[] bytBuffer = new byte[1024];
					int intBytesRead=0;
					while ((intBytesRead = oFileInputStream.read(bytBuffer)) > 0) 
						oZipOutputStream.write(bytBuffer, 0, intBytesRead);
					oZipOutputStream.closeEntry();
				}
				catch (Exception e) 
				{
				   e.printStackTrace();
				}
				finally
				{
					try
					{                
						if(oFileInputStream!=null)
							oFileInputStream.close();

						oFileInputStream=null;
					}
					catch (Exception e)
					{
						
					}
				}
			}
		}
		catch (Exception e) 
		{
		   e.printStackTrace();
		}
		finally
		{
			try
			{
				if(oZipOutputStream!=null)
					oZipOutputStream.close();				
				
				oZipOutputStream=null;				
			}
			catch (Exception e)
			{
				
			}
		}
	}
	
    /**
     * Reads the whole file into a byte array sized by its length and returns it base64-encoded, so
     * a file holding abc gives YWJj. A missing file or any error gives an empty string. Because
     * the return sits in finally, the file is deleted when asked even after an error, and no
     * exception leaves the method.
     */
    public String getEncodedFileContentBytes(String strPath,boolean isDeleteFile)
	{
		File oFile = null;
		String strFileContentPath = "";	
		try
		{
			oFile = new File(strPath);
			
			if(oFile != null && oFile.exists())
			{
			
				FileInputStream oInputStream = new FileInputStream(oFile);
				byte[] allBytes = new byte[(int)oFile.length()];
				
				oInputStream.read(allBytes);
				
				strFileContentPath = new String(Base64.encodeBase64(allBytes),"UTF-8"); 
											
				oInputStream.close();		
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if(oFile != null && isDeleteFile)
			{
				oFile.delete();
			}
			return strFileContentPath;
		}
	}	
    
    /**
     * Reuses the rejected message with its sender, recipients and subject, replaces its body with
     * a one-line HTML notice, and sends it over a new transport with the same credentials.
     * Failures are only written to the error log, and the caller still returns MAIL_SEND_SUCCESS.
     */
    private void sendFailedMsgForLargeAttchmnt(Session session, MimeMessage msg,String strmailHost, String mailUser, String mailPass ) 
    {
        try
        {
             MimeMultipart multiPart1 =  new MimeMultipart();
            multiPart1.setSubType("related");
            MimeBodyPart messageBodyPart = new MimeBodyPart();
                  
            messageBodyPart.setContent("Failed to send the attachement due to large size. ","text/html;charset=UTF-8");
            
            multiPart1.addBodyPart(messageBodyPart);
            
            
            msg.setContent(multiPart1);
            msg.saveChanges();
            Transport transport = session.getTransport("smtp");
            transport.connect(strmailHost, mailUser, mailPass);
            transport.sendMessage(msg,msg.getAllRecipients());			
            transport.close();
        }
        catch(SendFailedException ex)
        {                
            logToErrorLogFile("INFO","SCHEDULE/MAILING REPORT : ",ex.toString());
            logToErrorLogFile("INFO","SCHEDULE/MAILING REPORT : ","Trying to send a mail vai backup mail server ...");                
        }
        catch(Exception ex)
        {
           logToErrorLogFile("INFO","SCHEDULE/MAILING REPORT : ",ex.toString());
           logToErrorLogFile("INFO","SCHEDULE/MAILING REPORT : ","Trying to send a mail vai backup mail server ...");            
        }
    }    
}
