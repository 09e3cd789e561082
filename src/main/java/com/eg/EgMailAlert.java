/*
 * Sends alert mails through SMTP, an OAuth2 sender or a backup mail server, and can first probe a
 * receiving mail store. Constructors fix the SMTP host, port, auth user and password, protocol
 * variant and the entity name that decides success logging; a blank user or password becomes null.
 * Each sendMail variant reads the SMTP timeout and receiver store settings from the services
 * config, builds JavaMail properties and a session, may call receive, then sends. On failure it
 * logs and hands the message to the backup server. The body for that backup send travels through
 * the backup server's shared content field, which is set before each send.
 */
package com.eg;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * This class sends mail
 */
public class EgMailAlert {
    /**
     * When true, each sendMail first probes the receiving mail store with the configured receiver
     * values; main turns it off for a plain send test.
     */
    boolean receiveMail = true;
    String host = null;
    /**
     * SMTP port as text, put straight into the mail.smtp.port property; 25 unless a constructor
     * passes another.
     */
    String port = "25";
    /**
     * Auth user; null means the SMTP session is built without authentication and the password is
     * dropped.
     */
    String user = null;
    /**
     * Sender fallback used only by the three-argument sendMail, when no auth user is set.
     */
    String adminMailId = null;
    String pass = null;
    /**
     * Envelope sender for mail.from; each sendMail overwrites it, with the first recipient in the
     * vector variants or the sender parameter in the list variant.
     */
    String sourceId = "eG_Manager";
    String subject = "eG Manager Warning !!!";
    /**
     * Writes both the error lines from writeToLog and the INFO lines about successful sends.
     */
    private EgConfigInfo confInfo = new EgConfigInfo("manager");
    /**
     * Backup path for failed sends and failed receives; its content field carries the body of the
     * mail being sent.
     */
    EgBackupMailServer backupMailServer = new EgBackupMailServer();
    Office365MailSender oaut2MailSender = new Office365MailSender();

    /**
     * Entity name; INFO success lines are written only when it is EgCheckManager, or in the
     * three-argument sendMail also EgMailAlert.
     */
    private String s_entity = "EgMailAlert";
    /**
     * Compared case-insensitively with SMTP-TLS and SMTP-SSL; any other value, including this
     * default, gives a plain SMTP connection.
     */
    private String mailProtocol = "SMTP";
    
    /**
     * Source of the mail receiver values and the MISC_ARGS SMTP_TIMEOUT setting read at the start
     * of each send.
     */
    EgServicesInfo si = new EgServicesInfo("manager");

    /**
     * Host only, so sends go unauthenticated on port 25 with plain SMTP and the default entity
     * name.
     */
    public EgMailAlert(String host)
    {
        this.host = host;
        this.user = null;
        this.pass = null;
    }
    public EgMailAlert(String host, String port, String mailProtocol, boolean isOAuth2) {
    	this.host = host;
        this.user = null;
        this.pass = null;
        this.port = port;
        this.mailProtocol = mailProtocol;
    }


    /**
     * This constructor sets mail host & mail user
     */
    public EgMailAlert(String host, String user, String pass)
    {
        this.host = host;
        this.user = null;
        this.pass = null;
        
        // A user that is null, empty or "none" in any case leaves this.user null, so "NONE" turns
        // authentication off.
        if ( (user != null) && (user.length() > 0) && !user.equalsIgnoreCase("none"))
            this.user = user;
        
        // An empty password is kept as null; a password without a user is later cleared by
        // sendMail.
        if ( (pass != null) && (pass.length() > 0))
            this.pass = pass;
    }

    /**
     * This constructor sets mail host & mail user
     */
    public EgMailAlert(String host, String port, String user, String pass, boolean isOAuth2, String mailProtocol)
    {
        this.host = host;
        this.port = port;
        this.user = null;
        this.pass = null;
        
        // Same user and password rules as the three-argument constructor; the protocol is stored
        // after them.
        if ( (user != null) && (user.length() > 0) && !user.equalsIgnoreCase("none"))
            this.user = user;
        
        if ( (pass != null) && (pass.length() > 0))
            this.pass = pass;
        
        this.mailProtocol = mailProtocol;
    }
    
    /**
     * This constructor sets mail host 
     */
    public EgMailAlert(String host, String s_entity)
    {
        // The entity name set here decides whether successful sends get an INFO log line.
        this.host = host;
        this.s_entity = s_entity;
        this.user = null;
        this.pass = null;
    }

    /**
     * This constructor sets mail host 
     */
    public EgMailAlert(String host, String s_entity, boolean isOAuth2, String mailProtocol)
    {
        this.host = host;
        this.s_entity = s_entity;
        this.user = null;
        this.pass = null;
        this.mailProtocol = mailProtocol;
    }

    /**
     * This constructor sets mail host & port
     */
    public EgMailAlert(String host, String port, String s_entity, boolean isOAuth2, String mailProtocol)
    {
        this.host = host;
        this.port = port;
        this.s_entity = s_entity;
        this.user = null;
        this.pass = null;
        this.mailProtocol = mailProtocol;
    }

    /**
     * This constructor sets mail host & mail user
     */
    public EgMailAlert(String host, String s_entity, String user, String pass)
    {
        this.host = host;
        this.s_entity = s_entity;
        this.user = null;
        this.pass = null;
        
        if ( (user != null) && (user.length() > 0) && !user.equalsIgnoreCase("none"))
            this.user = user;

        if ( (pass != null) && (pass.length() > 0))
        this.pass = pass;
    }
        
    /**
     * This constructor sets mail host & mail user
     */
    public EgMailAlert(String host, String port, String s_entity, String user, String pass)
    {
        this.host = host;
        this.port = port;
        this.s_entity = s_entity;
        this.user = null;
        this.pass = null;
        
        if ( (user != null) && (user.length() > 0) && !user.equalsIgnoreCase("none"))
            this.user = user;

        if ( (pass != null) && (pass.length() > 0))
	        this.pass = pass;
        
    }

    /**
     * This constructor sets mail host, port & mail user
     */
    public EgMailAlert(String host, String port, String s_entity, String user, String pass, String mailProtocol)
    {
        this.host = host;
        this.port = port;
        this.s_entity = s_entity;
        this.user = null;
        this.pass = null;
        
        if ( (user != null) && (user.length() > 0) && !user.equalsIgnoreCase("none"))
            this.user = user;
        
        if ( (pass != null) && (pass.length() > 0))
            this.pass = pass;

        this.mailProtocol = mailProtocol;
    }

    public EgMailAlert(String host, String port,String s_entity, boolean isAdminMail, boolean isOAuth2, String adminMailId) {

    	this.host = host;
        this.port = port;
        this.s_entity = s_entity;
        this.user = null;
        this.adminMailId = adminMailId;
        this.pass = null;
        this.mailProtocol = mailProtocol;
	}
    
    /**
     * This method sends mail. Takes info as a vector.
     */
    public boolean sendMail(Vector info)
    {
        // With a null table and the OAuth2 flag false, only the SMTP branch runs, so the table
        // merge in the OAuth2 branch is never reached.
        return sendMail(info, null ,false);
    }

    /**
     * The warning is for the Session.getInstance calls made through a local variable below.
     */
    @SuppressWarnings("static-access")
	public boolean sendMail(Vector info, Hashtable dataTable, boolean isOAuth2Authentication)
    {
    

    String s_user = "", s_pass = "", s_protocol = "", s_host = "", project_id = "";   
    String s_port = "", s_timeout="";

    // Expected order of the list: user, password, port, protocol, host.
    ArrayList data = si.getMailReceiverValues();
    s_timeout = si.getValue("MISC_ARGS", "SMTP_TIMEOUT");
    // Default SMTP read and connect timeout of 600000 ms, ten minutes; a SMTP_TIMEOUT that does
    // not parse as an int is ignored, so "30s" keeps 600000.
    int timeout = 600000;
    if ( (s_timeout != null) && (s_timeout.length() >0))
    {
    	try
    	{
    		timeout = Integer.parseInt(s_timeout);
    	} catch (Exception e) {}
    }

    // Fewer than five entries leave the receiver settings empty, which later skips the inbox
    // probe.
    if ((data != null) && (data.size() >= 5))
    {        
        s_user = (String)data.get(0);
        s_pass = (String)data.get(1);
        s_port = (String)data.get(2);
        s_protocol = (String)data.get(3);
        s_host = (String)data.get(4);

    }

    // One-slot array reused for each recipient; the outer catch prints whatever address it last
    // held.
    InternetAddress addresses[]= new InternetAddress[1];
    try
    {
        Properties props = new Properties();
        // The host check is skipped for OAuth2, which sends without the SMTP host.
        if (!isOAuth2Authentication && ((host==null) || host.length()==0))
        {
            System.err.println("EgMailAlert:sendMail: Mail host not defined");
            System.err.println("\nFailed to send mail");
            writeToLog("Mail host not defined.");
            return false;
        }
        
        // info holds recipient, subject, body triples, so its size must be a multiple of three:
        // six elements give two mails, four are rejected.
        if ( (info.size() % 3) != 0) {
        	System.err.println("EgMailAlert: Wrong user info");
	        writeToLog("Wrong user info Vector");
        	return false;
        }

        if (!isOAuth2Authentication) {
	        // Only for SMTP: the first recipient becomes the envelope sender, and an empty first
	        // entry stops the send with false.
	        sourceId = getSourceId(info);
	        if ((sourceId == null) || (sourceId.equals("")))
	        	return false;
        }
        
        props.put("mail.smtp.host", host);
        props.put("mail.smtp.port", port);
        // The timeouts are stored as Integer objects, not strings.
        props.put("mail.smtp.timeout", timeout);    
        props.put("mail.smtp.connectiontimeout",timeout);
        SimpleAuthenticator auth = null;
        // Clearing the password here keeps it out of the session when no user is set.
        if ( user == null) 
        	pass = null;
        if ( user != null)
        {
        	props.put("mail.smtp.auth", "true");
        	auth = new SimpleAuthenticator();
        	auth.setUsername(user);
        	auth.setPassword(pass);
        }
        // TLS upgrades the plain connection with STARTTLS; SSL opens an SSL socket from the start
        // with no fallback to plain sockets.
        if (mailProtocol != null && mailProtocol.equalsIgnoreCase("SMTP-TLS")) {
			props.put("mail.smtp.starttls.enable","true");	
		} else if (mailProtocol != null && mailProtocol.equalsIgnoreCase("SMTP-SSL")) {
			props.put("mail.smtp.ssl.enable", "true");
			props.put("mail.smtp.socketFactory.fallback", "false");
			props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
		} 
        // Per JavaMail, mail.from is the envelope sender, and sendpartial lets the send go to
        // valid recipients when others are rejected.
        props.put("mail.from", sourceId);
        props.put("mail.smtp.sendpartial","true");
        Session session = null;
        // Session.getInstance is static, so calling it through the still-null local works; with a
        // user the authenticator supplies the credentials.
        if ( user != null)
        	session = session.getInstance(props, auth);
        else
        	session = session.getInstance(props);
        
        // The probe needs a receiver host and user from config; its result is not checked, so a
        // failed probe never stops the send.
        if (receiveMail){
        	if((s_host != null) && (!s_host.equals("")) && (s_user != null)  && (!s_user.equals("")))
	        receive(s_host, s_port, s_protocol, s_user, s_pass);
		}
        boolean isSent=true;
        
        // first recipient, used as sender when neither user nor admin mail id is set
        String emailTo = "";
        //send a message for every (recipient, subject, message) triple in info
        for(int i=0; i< info.size(); i+=3)
        {

            // Each triple gets a new MimeMessage for SMTP and a Hashtable of to, cc, bcc,
            // messageStr, contentType and subject for the OAuth2 sender.
            MimeMessage message = new MimeMessage(session);
            Hashtable data1 = new Hashtable();
            Hashtable dataTable1 = new Hashtable();
            ArrayList	to = new ArrayList();
            
            String toAddress = (String)info.elementAt(i);
            to.add(toAddress);
            if (i == 0) {
            	emailTo = toAddress;
            }
    		data1.put("to", to);
    		data1.put("cc", new ArrayList());
    		data1.put("bcc", new ArrayList()); 
            addresses[0] = new InternetAddress(toAddress);
            String messageString = (String)info.elementAt(i+2);
            
    		data1.put("messageStr", messageString);
            // The backup server reads the body from this field, so it must be set before any
            // fallback below.
            backupMailServer.content = messageString;
            message.setRecipients(Message.RecipientType.TO, addresses);
            // From is the auth user, else the admin id, else the first recipient of the vector.
            if (user != null) 
                message.setFrom(new InternetAddress(user));
	        else if(adminMailId != null)
	        	message.setFrom(new InternetAddress(adminMailId));
            else
            	message.setFrom(new InternetAddress(emailTo));
            message.setContent(messageString, "text/plain;charset=UTF-8");
            message.setSubject((String)info.elementAt(i+1),"UTF-8");
            String sub = (String)info.elementAt(i+1);
            data1.put("contentType", "Text");
            data1.put("subject", sub);
            // Snapshot of the per-message keys taken before the caller's table is merged in, so
            // the backup call gets only these; the lists inside are the same objects.
            dataTable1.putAll(data1);
            try
            {
	        	if (isOAuth2Authentication) {
	            	// putAll lets the caller's table add its keys and overwrite any same-named
	            	// per-message key.
	            	data1.putAll(dataTable);
	            	int mailSent = 0;
	            	ArrayList mailOauth2Response = oaut2MailSender.sendEmail(data1);
	    	       // A send counts only when the reply has exactly two entries and the first is
	    	       // "true" in any case; a null or other-sized reply counts as failure and goes to
	    	       // the backup server.
	    	       if (mailOauth2Response != null && mailOauth2Response.size() == 2) {
	    	    	   String isMailSent = (String) mailOauth2Response.get(0);
	    	    	   if (isMailSent != null && isMailSent.equalsIgnoreCase("true")) {
	    	    		   mailSent = 1;
	    	    	   }
					   if(mailSent == 1 && (s_entity.equals("EgCheckManager") || s_entity.equals("EgMailAlert")))
						confInfo.logToErrorFile("INFO", s_entity,"Mail sent successfully via oauth2.0 to - " + to+ " - "+messageString);
	    	       }
	    	       if(mailSent==0) {
	    	    	   // Backup success keeps isSent true, so the loop goes on and the method can
	    	    	   // still return true.
	    	    	   if(backupMailServer.sendUsingBackupMailServer(sourceId, sub, null, null, addresses, null, null, null, dataTable1)) {
	    			   		if(s_entity.equals("EgCheckManager") || s_entity.equals("EgMailAlert")) {
	    			   			confInfo.logToErrorFile("INFO", s_entity,"Mail sent successfully via Backup mail server");
	    			   		}
	    	    	   } else {
	    	    		   isSent = false;
	    	    	   }
	    	    	   backupMailServer.content= "";
	    	    	   // After a failed OAuth2 send the method returns false at once when the
	    	    	   // backup also fails; otherwise it goes on with the remaining triples.
	    	    	   if (!isSent)
	    	    		   return false;
	    	       }
	               
	     		} else {
	        	// saveChanges updates the message headers from its content before the transport
	        	// sends it.
	        	message.saveChanges();
	            // With a user, connect uses the stored host and credentials; without one it relies
	            // on the host and port in the session properties.
	            Transport mailTransport = session.getTransport("smtp");
				if ( user != null )
	            mailTransport.connect(host, user, pass);
				else
					mailTransport.connect();
	            // A transport that reports not connected stops the whole method with false before
	            // this or any later triple is sent.
	            if (!mailTransport.isConnected()){
	                System.err.println("Connection to the mail host could not be established");
	                System.err.println("Failed to send the Alert mail");
	                writeToLog("EgMailAlert:Connection to the mail host could not be established");
	                writeToLog("EgMailAlert:Failed to send the alert mail");
	                return false;
	            }
                // The recipients are read back from the message's own headers, here the single TO
                // address.
                mailTransport.sendMessage( message, message.getAllRecipients());
                mailTransport.close();
                if(s_entity.equals("EgCheckManager") || s_entity.equals("EgMailAlert"))
	                confInfo.logToErrorFile("INFO", s_entity,"Mail sent successfully to - " + InternetAddress.toString(addresses)+ " - "+messageString);
	        	}	            
		    }catch(Exception e)
				{
				  // Any exception from either branch tries the backup with the snapshot table,
				  // clears the body and returns false even if the backup sent it; later triples
				  // are not attempted.
				  if(backupMailServer.sendUsingBackupMailServer(sourceId, sub, null, null, addresses, null, null, null, dataTable1)) {
						if(s_entity.equals("EgCheckManager") || s_entity.equals("EgMailAlert")) {
							confInfo.logToErrorFile("INFO", s_entity,"Mail sent successfully via Backup mail server");
						}
				  }
				  backupMailServer.content = "";
				  return false;
				}
        }
        // Reached only when every triple was sent directly or, on the OAuth2 path, by the backup
        // server.
        return true;
    }catch(Exception e){
            // Failures outside the per-message try, such as an address that does not parse, are
            // printed and logged with the last address held.
            e.printStackTrace();
            System.err.println("EgMailAlert:Exception:" + e.toString());
            writeToLog("Problem sending mail to - " + InternetAddress.toString(addresses) + ". Exception = " + e.toString());
            return false;
        }
    }
   
    
    /**
     * This method sends mail. Takes info as a vector
     * user will be this sender
     */
    public boolean sendMail(Vector info, String user)
    {

    // The receiver settings and timeout are read the same way as in the three-argument sendMail.
    String s_user = "", s_pass = "", s_protocol = "", s_host = "";   
    String s_port = "", s_timeout="";   
    ArrayList data = si.getMailReceiverValues();
    s_timeout = si.getValue("MISC_ARGS", "SMTP_TIMEOUT");
    int timeout = 600000;
    if ( (s_timeout != null) && (s_timeout.length() >0))
    {
    	try
    	{
    		timeout = Integer.parseInt(s_timeout);
    	} catch (Exception e) {}
    }

    if((data != null) && (data.size() >= 5)){
        
        s_user = (String)data.get(0);
        s_pass = (String)data.get(1);
        s_port = (String)data.get(2);
        s_protocol = (String)data.get(3);
        s_host = (String)data.get(4);
       

    }   
    
    InternetAddress addresses[]= new InternetAddress[1];
    try
    {
        Properties props = new Properties();
        if((host==null) || host.length()==0){
            System.err.println("EgMailAlert:sendMail: Mail host not defined");
            System.err.println("\nFailed to send mail");
            writeToLog("Mail host not defined.");
            return false;
        }
        if ( (info.size() % 3) != 0) {
        	System.err.println("EgMailAlert: Wrong user info");
	        writeToLog("Wrong user info Vector");
        	return false;
        }
 
        // getSourceId gives the first recipient as envelope sender; an empty vector passes the
        // size check but makes elementAt throw, which the outer catch turns into false.
        sourceId = getSourceId(info);

        if ((sourceId == null) || (sourceId.equals("")))
        	return false;
        
        // The user parameter, which shadows the field, is the From address and must be non-empty;
        // authentication still uses this.user.
        if((user == null) || (user.equals("")))
        	return false;
        
        props.put("mail.smtp.host", host);
        props.put("mail.smtp.port", port);
        props.put("mail.smtp.timeout", timeout);    
        props.put("mail.smtp.connectiontimeout",timeout);
        
        SimpleAuthenticator auth = null;
        if ( this.user == null) 
        	pass = null;
        if ( this.user != null)
        {
        	props.put("mail.smtp.auth", "true");
        	auth = new SimpleAuthenticator();	
        	auth.setUsername(this.user);
        	auth.setPassword(pass);        
        }
			
		if (mailProtocol != null && mailProtocol.equalsIgnoreCase("SMTP-TLS")) {
			props.put("mail.smtp.starttls.enable","true");	
		} else if (mailProtocol != null && mailProtocol.equalsIgnoreCase("SMTP-SSL")) {
			props.put("mail.smtp.ssl.enable", "true");
			props.put("mail.smtp.socketFactory.fallback", "false");
			props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
		} 
        
        props.put("mail.from", sourceId);
        props.put("mail.smtp.sendpartial","true");

        // auth may be null here, which gives a session without an authenticator.
        Session session = Session.getInstance(props, auth);

        if (receiveMail){
        	if((s_host != null) && (!s_host.equals("")) && (s_user != null)  && (!s_user.equals("")))
	        receive(s_host, s_port, s_protocol, s_user, s_pass);
		}

        // OAuth2 settings come from the OAUTH2_DETAILS section of eg_services.ini under the
        // install directory, read on every call; OAuth2 is used only when AuthenticationType
        // equals OAUTH2 in any case.
        IniFile eg_si = new IniFile(EgInstallInfo.getInstallDir()+"/manager/config/eg_services.ini");
        boolean isOauth2 = false;
    	String oauth2Type = eg_si.getValue("OAUTH2_DETAILS", "AuthenticationType");
    	if(oauth2Type!= null && oauth2Type.equalsIgnoreCase("OAUTH2"))
    		isOauth2 = true;    	
    	// Client id, secret and tenant pass through EgCrypt.decrypt; the OAuth2 mail id is used as
    	// read.
    	String client_id =EgCrypt.decrypt(eg_si.getValue("OAUTH2_DETAILS", "clientId"));
    	String client_secret=EgCrypt.decrypt(eg_si.getValue("OAUTH2_DETAILS", "clientSecret"));
    	String tenantId=EgCrypt.decrypt(eg_si.getValue("OAUTH2_DETAILS", "tenantId"));
    	String oauthMailId = eg_si.getValue("OAUTH2_DETAILS", "oauthUser");

        for(int i=0; i< info.size(); i+=3)
        {

            // The MimeMessage is built for every triple but only sent on the SMTP branch.
            MimeMessage message = new MimeMessage(session);
            addresses[0] = new InternetAddress((String)info.elementAt(i));
            String messageString = (String)info.elementAt(i+2);
            backupMailServer.content = messageString;
            message.setRecipients(Message.RecipientType.TO, addresses);
            message.setFrom(new InternetAddress(user));          
            message.setContent(messageString, "text/plain;charset=UTF-8");
            message.setSubject((String)info.elementAt(i+1),"UTF-8");
            String sub = (String)info.elementAt(i+1);

            try
            {
            	ArrayList	to = new ArrayList();
            	to.add((String)info.elementAt(i));
            	// The OAuth2 request carries the OAuth2 mail id as user and marks the body as
            	// html, while the SMTP message is text/plain.
            	if (isOauth2) {
            		Hashtable dataTable = new Hashtable();
            		dataTable.put("user", oauthMailId);
            		dataTable.put("client_id", client_id);
            		dataTable.put("client_secret",client_secret);        
            		dataTable.put("tenantId", tenantId);
        			dataTable.put("to", to);
        			dataTable.put("cc", new ArrayList());
        			dataTable.put("bcc", new ArrayList());
        			dataTable.put("subject", (String)info.elementAt(i+1));
        			dataTable.put("messageStr", messageString);
            		dataTable.put("isOAuth2Authentication", "true");
        			dataTable.put("contentType", "html");
        			dataTable.put("isOauth2ValidAccess", "true");
        			// A failed OAuth2 result is raised as an exception, so that it leads to the
        			// backup server like an exception from sendEmail.
        			ArrayList mailOauth2Response = oaut2MailSender.sendEmail(dataTable);
        			if (mailOauth2Response == null || mailOauth2Response.size() != 2 || !"true".equalsIgnoreCase((String) mailOauth2Response.get(0)))
        				throw new Exception("OAuth2 mail send was not successful");
                } else {
                message.saveChanges();

                Transport mailTransport = session.getTransport("smtp");
                
                // Connects with this.user and pass even when both are null.
                mailTransport.connect(host, this.user, pass);
                if(!mailTransport.isConnected()){
                    System.err.println("Connection to the mail host could not be established");
                    System.err.println("Failed to send the Alert mail");
                    writeToLog("EgMailAlert:Connection to the mail host could not be established");
                    writeToLog("EgMailAlert:Failed to send the alert mail");
                    return false;
                }
                mailTransport.sendMessage( message, message.getAllRecipients());
                mailTransport.close();
                }
                // Reached after either branch succeeds; logs only for EgCheckManager, under the
                // fixed name EgMailAlert.
                if(s_entity.equals("EgCheckManager"))
                	confInfo.logToErrorFile("INFO", "EgMailAlert","Mail sent successfully to - " + InternetAddress.toString(addresses)+ " - "+messageString);
            }catch(Exception e){
                // This backup call passes no table; the method returns false after any failure,
                // whatever the backup result, and skips later triples.
                if(backupMailServer.sendUsingBackupMailServer(sourceId, sub, null, null, addresses, null, null, null)) {
        			if(s_entity.equals("EgCheckManager")) {
        				confInfo.logToErrorFile("INFO", "EgMailAlert","Mail sent successfully via Backup mail server");
        			}
        		}
				backupMailServer.content = "";
				return false;
            }
        }

        return true;
        
    }catch(Exception e){
            e.printStackTrace();
            System.err.println("EgMailAlert:Exception:" + e.toString());
            writeToLog("Problem sending mail to - " + InternetAddress.toString(addresses) + ". Exception = " + e.toString());
            return false;
        }        
    }

    /**
     * This method sends one mail made of the given lines to a list of recipients
     * @param user is the sender Id
     * @param subject - subject of the mail
     * @param sendTo: comma-separated Email Ids of the recipients
     * @param message: the lines of the message to be sent as an Arraylist
     */
    public boolean sendMail(String user, String subject, String sendTo, ArrayList message)
    {

    String s_user = "", s_pass = "", s_protocol = "", s_host = "";   
    String s_port = "", s_timeout="";   
    ArrayList data = si.getMailReceiverValues();
    
    s_timeout = si.getValue("MISC_ARGS", "SMTP_TIMEOUT");
	int timeout = 600000;
	if ( (s_timeout != null) && (s_timeout.length() >0))
	{
		try
		{
			timeout = Integer.parseInt(s_timeout);
		} catch (Exception e) {}
	}

    if ((data != null) && (data.size() >= 5) ){
        
        s_user = (String)data.get(0);
        s_pass = (String)data.get(1);
        s_port = (String)data.get(2);
        s_protocol = (String)data.get(3);
        s_host = (String)data.get(4);
    }
    
    // Recipients are split on commas; StringTokenizer drops empty tokens, so "a,,b" gives an array
    // of two.
    StringTokenizer tokens = new StringTokenizer(sendTo, ",");
    // The array is sized before the try, so the catch below can always print it and pass it to the
    // backup server.
    InternetAddress addresses[]= new InternetAddress[tokens.countTokens()];
    try
    {
        Properties props = new Properties();
        if((host==null) || host.length()==0){
            System.err.println("EgMailAlert:sendMail: Mail host not defined");
            System.err.println("\nFailed to send mail");
            writeToLog("Mail host not defined.");
            return false;
        }

        // The sender parameter replaces the field, so it is both the envelope sender and the From
        // address.
        this.sourceId = user;
        if ((sourceId == null) || (sourceId.equals("")))
        	return false;
                

        props.put("mail.smtp.host", host);
        props.put("mail.smtp.port", port);
        props.put("mail.smtp.timeout", timeout);    
        props.put("mail.smtp.connectiontimeout",timeout);
        
        // Authentication still uses the constructor's user and password, not the sender parameter.
        SimpleAuthenticator auth = null;
        if ( this.user == null) 
        	pass = null;
        if ( this.user != null)
        {
        	props.put("mail.smtp.auth", "true");
        	auth = new SimpleAuthenticator();	
        	auth.setUsername(this.user);
        	auth.setPassword(pass);        
        }
        
        props.put("mail.from", this.sourceId);  
		
		if (mailProtocol != null && mailProtocol.equalsIgnoreCase("SMTP-TLS")) {
			props.put("mail.smtp.starttls.enable","true");	
		} else if (mailProtocol != null && mailProtocol.equalsIgnoreCase("SMTP-SSL")) {
			props.put("mail.smtp.ssl.enable", "true");
			props.put("mail.smtp.socketFactory.fallback", "false");
			props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
		} 
        props.put("mail.smtp.sendpartial","true");
        
        Session session = Session.getInstance(props, auth);

        if (receiveMail){
        	if((s_host != null) && (!s_host.equals("")) && (s_user != null) && (!s_user.equals("")))
	        receive(s_host, s_port, s_protocol, s_user, s_pass);
		}

        // One message goes to all recipients at once, unlike the vector variants that send one
        // mail per triple.
        MimeMessage messageMSG = new MimeMessage(session);
        
        int i =0;
        while(tokens.hasMoreTokens()){
	        // Tokens are not trimmed, so spaces after commas reach the InternetAddress parser.
	        addresses[i] = new InternetAddress(tokens.nextToken());
	        i++;    	
	    }
	    
	    // Lines are joined with a newline and no trailing one: ["l1", "l2"] gives "l1\nl2", and an
	    // empty list gives "".
	    int size = message.size();
	    String messageString = "";
	    for (int j=0; j<size; j++)
	    {
		    messageString += (String)message.get(j);
		    if (j != (size-1))
		    	messageString += "\n";
	    }
		
		messageMSG.setContent(messageString, "text/plain;charset=UTF-8");
	    
	    // Set before sending so the backup server in the catch has the body.
	    backupMailServer.content = messageString;
        messageMSG.setRecipients(Message.RecipientType.TO, addresses);
        messageMSG.setFrom(new InternetAddress(this.sourceId));          
        messageMSG.setSubject(subject,"UTF-8");

		messageMSG.saveChanges();

        Transport mailTransport = session.getTransport("smtp");
        // This variant has no OAuth2 branch; the send is always direct SMTP.
        mailTransport.connect(host, this.user, pass);
        if(!mailTransport.isConnected()){
            System.err.println("Connection to the mail host could not be established");
            System.err.println("Failed to send the Alert mail");
            writeToLog("EgMailAlert:Connection to the mail host could not be established");
            writeToLog("EgMailAlert:Failed to send the alert mail");
            return false;
        }
        mailTransport.sendMessage( messageMSG, messageMSG.getAllRecipients());
        mailTransport.close();
        if(s_entity.equals("EgCheckManager"))
        	confInfo.logToErrorFile("INFO", "EgMailAlert","Mail sent successfully to - " + InternetAddress.toString(addresses)+ " - "+messageString);
	        
        return true;
        
    }catch (Exception e){
        // Any failure, including a recipient that does not parse, is logged and then retried once
        // through the backup server; the result is false either way.
        e.printStackTrace();
        System.err.println("EgMailAlert:Exception:" + e.toString());
        writeToLog("Problem sending mail to - " + InternetAddress.toString(addresses) + ". Exception = " + e.toString());
        if(backupMailServer.sendUsingBackupMailServer(sourceId, subject, null, null, addresses, null, null, null)) {
        	if(s_entity.equals("EgCheckManager")) {
        		confInfo.logToErrorFile("INFO", "EgMailAlert","Mail sent successfully via Backup mail server");
        	}
        }
        backupMailServer.content = "";
        return false;
    }    
    }
        
    
    private void writeToLog(String s)
    {
        // Logs under the fixed source name EgMailAlert, whatever s_entity is.
        confInfo.logToErrorFile("EgMailAlert",s);
    }
    
    /**
     * Returns the first element, the first recipient, or "" when it is null or empty; callers
     * treat "" as a reason to stop.
     */
    private String getSourceId(Vector info){
    String src = (String)info.elementAt(0);
    if (src != null && !src.equals(""))
	return src;
    return "";
    }


    /**
     * Connects to the receiving mail store and opens its INBOX;
     * falls back to the backup mail server on failure.
     */
    public boolean receive(String hostDt, String port, String protocol, String userDt, String passwordDt){
    
    // A null or blank host, port, protocol or user ends the probe with false; a null password is
    // let through.
    if ((hostDt==null) || hostDt.trim().length()==0 || port == null || port.trim().length()==0  || protocol == null || protocol.trim().length()==0 || userDt == null || userDt.trim().length()==0 )
	    	return false;
	    		
	try{
	        // Uses the JVM system properties rather than the SMTP properties built by sendMail.
	        Properties props = System.getProperties();
	        Session session = Session.getInstance(props, null);
	        // The store type is the configured protocol name as JavaMail knows it, such as imap or
	        // pop3.
	        Store store = session.getStore(protocol);
			// A non-numeric port throws here and, like any connect failure, leads to the backup
			// receive and false.
			store.connect(hostDt, Integer.parseInt(port), userDt, passwordDt );
			if (!store.isConnected()){
				return false;
			}
	        Folder folder = store.getFolder( "INBOX" );
	        folder.open( Folder.READ_ONLY );
	        // Opening the INBOX read-only and reading its count checks that the account is usable;
	        // the count is not kept.
	        folder.getMessageCount();
	        folder.close( true );
	        store.close();
	    }
	    catch ( Exception e )
	    {
			// The backup receive is called with null and its result is ignored.
			backupMailServer.receiveUsingBackupMailServer(null);
			return false;
	    }
	return true;
    }
    


    public static void main(String args[] ){
        // Arguments in order: host, port, entity, auth user, recipient, password; fewer than six
        // throw on the array read.
        String  host = args[0];
        String  port = args[1];
        String  s_entity= args[2];
        String  sourceId = args[3];
        String  dest = args[4];
        String  pass = args[5];
        
        // The fourth argument becomes the auth user and so the From address; "none" or empty sends
        // unauthenticated, with the recipient as From.
        EgMailAlert mail = new EgMailAlert(host, port, s_entity,sourceId, pass);
        // Skips the inbox probe so only the SMTP send is tested.
        mail.receiveMail = false;
        // One triple of recipient, subject and body, sent through the SMTP path.
        Vector dt = new Vector();
        dt.addElement(dest);
        dt.addElement("Warning !!!");
        dt.addElement("Testing .......");
        mail.sendMail(dt);
    }
}
