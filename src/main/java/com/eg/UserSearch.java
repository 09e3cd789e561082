/*
 * Looks up users, their group memberships, trusted domains and directory groups over LDAP for a
 * configured domain. It runs as a PrivilegedAction, so a caller can execute it under a Kerberos
 * Subject through Subject.doAs. A constructor stores the domain, names, password, port, SSL flag
 * and an operation string. run() then dispatches on that string to one query method; when the
 * string matches none, it checks that the user exists, first on the stored port and then on a
 * fallback port. Each query method reads per-domain settings from eg_authenticate.ini, picks a
 * reachable controller (cached per domain in EgLdapUserVerification.connectedIPs), opens a
 * GSSAPI-bound JNDI context and collects names into an ArrayList. Most failures are recorded in
 * errorList as an "EXCEPTION" marker followed by the exception.
 */
package com.eg;

import com.zenrero.util.StringUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;
import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosPrincipal;
import javax.security.auth.login.LoginContext;

/**
 * Implements the raw PrivilegedAction, so run() returns Object and callers must cast. The default
 * user-search path returns a Boolean, and every named operation returns an ArrayList of names.
 */
class UserSearch implements PrivilegedAction {
	
	/**
	 * Dotted domain name such as "corp.example.com". It is the key for the ini lookup (through
	 * Memberof.getSubject) and for the controller cache, and it is the source of the DC= search
	 * base.
	 */
	String searchDomain     = null;
	
	/**
	 * Account being looked up. In the named operations it is also the bind principal.
	 * performUserSearch overwrites it with its character-replaced form, so the fallback search in
	 * run() reuses the converted name.
	 */
	String userToSearch     = null;
	
	/**
	 * Port kept as text because it is only concatenated into LDAP URLs and handed to checkPort.
	 * run() may replace it with a fallback port.
	 */
	String searchDomainPort = null;
	
	/**
	 * Base DN for performUserSearch. The first two constructors take it from the caller; the rest
	 * derive it with getSearchBase.
	 */
	String searchBase       = null;
	
	/**
	 * Raw SSL flag text, set only by the four-argument constructor. run() reads it to choose the
	 * fallback port, so with any other constructor it stays null and the non-SSL fallback port is
	 * used.
	 */
	String ssl = null;
	
	/**
	 * When non-null, run() picks the getDirectMemberof and getMemberof overloads that resolve
	 * controllers through this alias name instead of the domain name.
	 */
	String domAliasName = null;
	
	boolean sslenabled = false;
	
	/**
	 * Error protocol read by callers such as main: "EXCEPTION" is always followed by the exception
	 * object, so the exception sits at indexOf("EXCEPTION") + 1. "USER_NOT_AVAILABLE" and
	 * "PagingException" are added as single markers.
	 */
	public ArrayList errorList = new ArrayList();
	
	/**
	 * Per-domain section file holding LdapEnforceChannelBinding, DCIPAddress, user and password
	 * values. Sections are keyed by the id that Memberof.getSubject returns for a domain.
	 */
	private IniFile iniFile = new IniFile(EgInstallInfo.getInstallDir()+ "/manager/config/" + "eg_authenticate.ini" );
	
	/**
	 * Overwritten by each operation before controller selection. getValidFQDomainName with
	 * checkConnection true reads connUser and connPwd, so they must hold the current operation's
	 * values by then.
	 */
	String connUser = "";
	String connPwd  = "";
	/**
	 * Comma-separated controller list from the ini. A blank value, "null", "NULL" or "all" (any
	 * case) means resolving the domain name through DNS instead.
	 */
	String dcIPAddresses = "";
	
	/**
	 * Dispatch key for run(), compared ignoring case. It stays "" with the first two constructors,
	 * which sends run() to the user-existence check.
	 */
	String operation = "";

	String pwd = "";
	String loginDomainName = "";
	String loginUser = "";
	/**
	 * Group names given to getTrustedDomainGroupsOfLoginUser, each matched by cn in the searched
	 * domain.
	 */
	ArrayList registeredTrustDomainGrps = new ArrayList();
	/**
	 * Group names given to getParentGroupFromChildUsers.
	 */
	ArrayList parentGrps = new ArrayList();
    /**
     * Monitor for the blocks that write the shared connectedIPs cache and read
     * EstablishDomainContext.
     */
    String syncStr = new String("mydomain");
	/**
	 * Source of the TraceADLogons and EstablishDomainContext switches, both under the MISC_ARGS
	 * section.
	 */
	public IniFile mgrmiscIniFile = new IniFile(EgInstallInfo.getInstallDir()
	+ "/manager/config/eg_mgrmisc.ini");
	
	/**
	 * Receives trace lines and stack traces, but only while logEnabled is true.
	 */
	private EgLoggerLite adUserTrackerLog = null;
	private boolean logEnabled = false;
	
	/**
	 * Plain LDAP on port 389 with the caller's base DN. ssl stays null, so a failed search is
	 * retried on the non-SSL fallback port.
	 */
	public UserSearch(String desiredDomain, String searchName, String base ) {
		searchDomain     = desiredDomain;
		userToSearch     = searchName;
		searchDomainPort = "389";
		searchBase       = base;
		adUserTrackerLog = new EgLoggerLite(EgInstallInfo.getInstallDir() + "/manager/logs/ADLogons.log" , 10, 5);
		// Tracing is on only for "yes" or "true" in any case. A missing or other value leaves it
		// off, and every constructor repeats this check.
		String logvalue = mgrmiscIniFile.getValue("MISC_ARGS", "TraceADLogons");
		if (logvalue!=null && (logvalue.equalsIgnoreCase("yes") ||
				logvalue.equalsIgnoreCase("true") )){
			logEnabled = true;
		}
	}
	
	/**
	 * Only "true" in any case selects port 636 and SSL; null or anything else means port 389
	 * without SSL. bSSL is also kept in ssl so that run() can choose the matching fallback port.
	 */
	public UserSearch(String desiredDomain, String searchName, String base, String bSSL ) {
		searchDomain     = desiredDomain;
		userToSearch     = searchName;
		ssl              = bSSL;
		if(bSSL != null && bSSL.equalsIgnoreCase("true")){
			searchDomainPort = "636";
			sslenabled = true;
		}else{
			searchDomainPort = "389";
			sslenabled = false;
		}			
		searchBase       = base;		
		adUserTrackerLog = new EgLoggerLite(EgInstallInfo.getInstallDir() + "/manager/logs/ADLogons.log" , 10, 5);
		String logvalue = mgrmiscIniFile.getValue("MISC_ARGS", "TraceADLogons");
		if (logvalue!=null && (logvalue.equalsIgnoreCase("yes") ||
				logvalue.equalsIgnoreCase("true") )){
			logEnabled = true;
		}
	}
	
	/**
	 * Derives searchBase from desiredDomain, so desiredDomain must be non-null and hold at least
	 * one label. The same holds for every constructor below.
	 */
	public UserSearch(String desiredDomain, String searchName, String pwd, String port, boolean bSSL, String operationType ) {
		searchDomain     = desiredDomain;
		userToSearch     = searchName;
		this.pwd         = pwd;
		sslenabled              = bSSL;
		searchDomainPort = port;
		operation        = operationType;
		searchBase       = getSearchBase(desiredDomain);
		adUserTrackerLog = new EgLoggerLite(EgInstallInfo.getInstallDir() + "/manager/logs/ADLogons.log" , 10, 5);
		String logvalue = mgrmiscIniFile.getValue("MISC_ARGS", "TraceADLogons");
		if (logvalue!=null && (logvalue.equalsIgnoreCase("yes") ||
				logvalue.equalsIgnoreCase("true") )){
			logEnabled = true;
		}
	}
	         
	/**
	 * Used for getParentGroupFromChildUsers. parentGrps is stored by reference, so later changes
	 * by the caller are seen by run().
	 */
	public UserSearch(String desiredDomain, String searchName, String pwd, String port, boolean bSSL, String loginUser, ArrayList parentGrps, String operationType ) {
		searchDomain     = desiredDomain;
		searchDomainPort = port;
		userToSearch     = searchName;
		sslenabled              = bSSL;
		this.parentGrps  = parentGrps;
		this.loginUser   = loginUser;
		this.pwd         = pwd;
		operation        = operationType;
		searchBase       = getSearchBase(desiredDomain); 
		adUserTrackerLog = new EgLoggerLite(EgInstallInfo.getInstallDir() + "/manager/logs/ADLogons.log" , 10, 5);
		String logvalue = mgrmiscIniFile.getValue("MISC_ARGS", "TraceADLogons");
		if (logvalue!=null && (logvalue.equalsIgnoreCase("yes") ||
				logvalue.equalsIgnoreCase("true") )){
			logEnabled = true;
		}
	}
	         
	/**
	 * Used for getTrustedDomainGroupsOfLoginUser: groups are found in desiredDomain, and their
	 * members are then checked in loginDomainName.
	 */
	public UserSearch(String desiredDomain, String searchName, String pwd, String port, boolean bSSL, String loginUser, String loginDomainName, ArrayList grpList,String operationType ) {
		searchDomain                = desiredDomain;
		searchDomainPort            = port;
		userToSearch                = searchName;
		sslenabled                  = bSSL;
		this.pwd                    = pwd;
		this.registeredTrustDomainGrps = grpList;
		this.loginDomainName        = loginDomainName;
		this.loginUser              = loginUser;
		operation                   = operationType;
		searchBase                  = getSearchBase(desiredDomain);
		adUserTrackerLog            = new EgLoggerLite(EgInstallInfo.getInstallDir() + "/manager/logs/ADLogons.log" , 10, 5);
		String logvalue = mgrmiscIniFile.getValue("MISC_ARGS", "TraceADLogons");
		if (logvalue!=null && (logvalue.equalsIgnoreCase("yes") ||
				logvalue.equalsIgnoreCase("true") )){
			logEnabled = true;
		}
	}
	/**
	 * Takes loginUser first. This seven-argument overload and the alias one below differ only in
	 * where the boolean sits, so argument order decides which one is called.
	 */
	public UserSearch(String loginUser, String searchDomain, String searchName, String pwd, String port, boolean bSSL, String operationType ) {
		this.searchDomain           = searchDomain;
		this.searchDomainPort       = port;
		this.userToSearch           = searchName;
		this.sslenabled             = bSSL;
		this.loginUser              = loginUser;
		this.pwd                    = pwd;
		operation                   = operationType;
		searchBase                  = getSearchBase(searchDomain);
		adUserTrackerLog            = new EgLoggerLite(EgInstallInfo.getInstallDir() + "/manager/logs/ADLogons.log" , 10, 5);
		String logvalue = mgrmiscIniFile.getValue("MISC_ARGS", "TraceADLogons");
		if (logvalue!=null && (logvalue.equalsIgnoreCase("yes") ||
				logvalue.equalsIgnoreCase("true") )){
			logEnabled = true;
		}
	}
	
	/**
	 * The alias selects the alias-based getDirectMemberof and getMemberof overloads in run().
	 */
	public  UserSearch(String desiredDomain, String searchName, String pwd, String port, boolean bSSL, String domainAlias, String operationType ) {
		searchDomain = desiredDomain;
		searchDomainPort = port;
		userToSearch     = searchName;
		sslenabled              = bSSL;
		domAliasName     = domainAlias;
		this.pwd         = pwd;
		operation        = operationType;
		searchBase       = getSearchBase(desiredDomain);
		adUserTrackerLog = new EgLoggerLite(EgInstallInfo.getInstallDir() + "/manager/logs/ADLogons.log" , 10, 5);
		String logvalue = mgrmiscIniFile.getValue("MISC_ARGS", "TraceADLogons");
		if (logvalue!=null && (logvalue.equalsIgnoreCase("yes") ||
				logvalue.equalsIgnoreCase("true") )){
			logEnabled = true;
		}
	}
	
	public Object run() {
		// operation must not be null, because equalsIgnoreCase is called on it. Only the first
		// matching branch runs, and every named branch returns its ArrayList directly.
		if(operation.equalsIgnoreCase("getMemberofLoginUser")){
			return(getMemberofLoginUser(loginUser,userToSearch, searchDomain, searchDomainPort, pwd, sslenabled));
		}
		else if(operation.equalsIgnoreCase("getADGroups")){
			return(getADGroups(userToSearch, pwd, searchDomain, searchDomainPort, sslenabled, searchBase));
		}
		else if(operation.equalsIgnoreCase("getCategorizedADGroups")){
			return(getCategorizedADGroups(userToSearch, pwd, searchDomain, searchDomainPort, sslenabled, searchBase));
		}
		else if(operation.equalsIgnoreCase("getTrustedDomainGroupsOfLoginUser")){
			return(getTrustedDomainGroupsOfLoginUser(userToSearch,searchDomain, searchDomainPort, pwd, sslenabled, loginUser, loginDomainName, registeredTrustDomainGrps));
		}
		else if (operation.equalsIgnoreCase("getTrustedDomains")){
			return(getTrustedDomains(searchDomain,userToSearch, pwd, searchDomainPort, sslenabled));
		}
		else if (operation.equalsIgnoreCase("getParentGroupFromChildUsers")){
			return(getParentGroupFromChildUsers(userToSearch,searchDomain, searchDomainPort, pwd, sslenabled, loginUser, parentGrps));
		}
		else if(operation.equalsIgnoreCase("getDirectMemberof")){
			// A null alias means controllers are resolved from searchDomain itself.
			if(domAliasName != null){
				return(getDirectMemberof(userToSearch, searchDomain, searchDomainPort, pwd,sslenabled, domAliasName));
			}else{
				return(getDirectMemberof(userToSearch, searchDomain, searchDomainPort, pwd,sslenabled));
			}
		}
		else if(operation.equalsIgnoreCase("getMemberof")){
			if(domAliasName != null){
				return(getMemberof(userToSearch, searchDomain, searchDomainPort, pwd,sslenabled, domAliasName));
			}else{
				return(getMemberof(userToSearch, searchDomain, searchDomainPort, pwd,sslenabled));
			}
		}
		// Reached only when operation matches no name. It is a two-step existence check: the
		// stored port first, then a fallback port.
		if ( performUserSearch(searchDomainPort) ) {
			return Boolean.TRUE;
		}
		
		// The fallback mirrors the SSL choice: 3269 with SSL when ssl is "true", otherwise 3268
		// without SSL. Both fields are overwritten before the second try.
		if(ssl != null && ssl.equalsIgnoreCase("true")){
			searchDomainPort = "3269";
			sslenabled = true;
		}else{
			searchDomainPort = "3268";
			sslenabled = false;
		}
		return performUserSearch( searchDomainPort);
	}
	
	/**
	 * Turns a dotted name into DC= components. For example, "corp.example.com" gives
	 * "DC=corp,DC=example,DC=com". Empty labels are skipped by StringTokenizer, so "a..b" gives
	 * "DC=a,DC=b".
	 */
	public String getSearchBase(String desiredDomain) {
		String prefix = "DC=";
		//DC=domain,DC=com,...
		String searchBase = null;
		
		StringTokenizer strTkn = new StringTokenizer(desiredDomain,".");
		// Throws NoSuchElementException for an empty or dot-only name and NullPointerException for
		// null; no caller here catches either.
		String firstToken = strTkn.nextToken();
		searchBase = prefix+firstToken;
		
		while(strTkn.hasMoreTokens()){
			searchBase = searchBase+","+"DC="+strTkn.nextToken();
		}
		
		return searchBase;
	}
	
	/**
	 * Renders a binary SID as S-version-authority-rid-rid. Example: bytes 1,5,0,0,0,0,0,5 followed
	 * by 21,0,0,0 give version 1, authority 5, count 5, and 21 as the first rid, so the result
	 * starts "S-1-5-21". Input shorter than 8 + 4*count bytes throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final static String binarySidToStringSid(byte[] sid) {
		StringBuffer strSid = new StringBuffer();

		long version;
		long authority;
		long count;
		long rid;

		strSid.append("S");

		version = sid[0];
		strSid.append('-').append(Long.toString(version));

		// Accumulates bytes 4..7 big-endian on top of a start value of sid[4]. With the usual zero
		// bytes before the last one, the result equals sid[7], as in the 5 of the example above.
		authority = sid[4];
		for (int i = 0; i < 4; i++) {
			authority <<= 8;
			authority += sid[4 + i] & 0xFF;
		}
		strSid.append("-").append(Long.toString(authority));

		// Count of trailing rids, taken as sid[1] plus sid[2] shifted left by 8.
		count = sid[2] << 8;
		count += sid[1] & 0xFF;
		for (int i = 0; i < count; i++) {
			// Each rid is four bytes read little-endian from offset 8 + 4i: byte 11 + 4i is the
			// most significant and byte 8 + 4i the least.
			rid = sid[11 + (i * 4)] & 0xFF;
			for (int j = 1; j < 4; j++) {
				rid <<= 8;
				rid += sid[11 - j + (i * 4)] & 0xFF;
			}
			strSid.append("-").append(Long.toString(rid));
		}

		return strSid.toString();
	}
	
	/**
	 * Finds the group named by the user's primaryGroupID. It builds that group's SID from the
	 * user's own SID, searches for it, and returns its sAMAccountName, or null when either search
	 * finds nothing or fails.
	 */
	public String getPrimaryGroupForUser(DirContext ldapContext, String searchBase, String userName){
		String userGroup = null;
		try {
			String filter = "(&(objectClass=user)(sAMAccountName="+escapeLdapFilter(userName)+"))";

			SearchControls ctls = new SearchControls();
			ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			String[] attrIDs = {"objectSid","primaryGroupID"};
			ctls.setReturningAttributes(attrIDs);

			NamingEnumeration answer = ldapContext.search(searchBase,filter, ctls);

			SearchResult sr = null;  
			byte[] sid = null;        
			Attributes attribs = null;

			if (answer.hasMoreElements()) {
				sr = (SearchResult) answer.nextElement();
				// The cast needs objectSid to arrive as byte[]. The callers in this class list
				// objectSID in java.naming.ldap.attributes.binary for their context. A missing
				// objectSid or primaryGroupID attribute throws NullPointerException, which is
				// caught below.
				sid = (byte[]) sr.getAttributes().get("objectSid").get();
				String primaryGroupID = (String) sr.getAttributes().get("primaryGroupID").get();
				String primaryGroupSid = binarySidToStringSid(sid);
				// Swaps the user's last rid for the group id. For example,
				// "S-1-5-21-10-20-30-1105" with primaryGroupID "600" becomes
				// "S-1-5-21-10-20-30-600".
				if ((primaryGroupSid != null)
						&& (primaryGroupSid.lastIndexOf("-") != -1)) {
					primaryGroupSid = primaryGroupSid.substring(0,
							primaryGroupSid.lastIndexOf('-') + 1);
					primaryGroupSid = primaryGroupSid + primaryGroupID;
				}
				
				// The SID goes into the filter in its S- string form; only the first matching
				// group is used.
				String groupFilter = "(&(objectClass=group)(objectSid="+primaryGroupSid+"))";

				ctls = new SearchControls();
				ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
				String[] groupAttrID = {"sAMAccountName"};
				ctls.setReturningAttributes(groupAttrID);
				
				answer = ldapContext.search(searchBase,groupFilter, ctls);
					
				if(answer.hasMoreElements()){
					sr = (SearchResult) answer.nextElement();  

					attribs = sr.getAttributes();

					if (attribs != null) {
						userGroup = (String)attribs.get("sAMAccountName").get();
					} 
				}				
			}
		} catch (Exception ex) {
			// A failure is recorded as the usual EXCEPTION pair, and the method returns null,
			// which callers treat as having no primary group.
			errorList.add("EXCEPTION");
			errorList.add(ex);
			System.err
			.println("Problem searching get primary group in UserSearch: " + ex);
			if(logEnabled)
			{
				StringWriter s_writer = new StringWriter();
				ex.printStackTrace(new PrintWriter(s_writer));
				adUserTrackerLog.error("[UserSearch][getPrimaryGroupForUser] Problem searching get primary group: : "+s_writer.toString());
			}
		}
		return userGroup;
	}
	
	
	/**
	 * Collects the cn of every group in the user's tokenGroups. It makes two searches on one
	 * context: a base-scope read of the user entry for tokenGroups SIDs, then a subtree search
	 * OR-ing one objectSid term per SID. Returns an empty list when no controller is reachable or
	 * a search fails.
	 */
	public ArrayList getMemberofLoginUser(String loginUser, String userToSearch,
			  String searchDomain, String searchDomainPort, String pwd, boolean sslEnabled) {
		
		Hashtable<String, Object> env = new Hashtable<String, Object>();
		ArrayList memberOfList = new ArrayList();
		int totalResults = 0;
		
		// Slashes are replaced only in the local copy, which becomes the bind principal. The field
		// with the same name keeps its original text.
		if(userToSearch != null && userToSearch.indexOf("/") != -1){
			userToSearch = userToSearch.replace('/','_');
		}
		
		// Same per-domain settings lookup as the existing note describes. The id is computed once
		// and used for both keys.
		String domainid = new Memberof().getSubject(searchDomain);
		
		// Both settings are read per domain from eg_authenticate.ini, keyed by the id Memberof.getSubject
		// returns for the domain.
		String bindingenforce = iniFile.getValue(domainid, "LdapEnforceChannelBinding");
		dcIPAddresses = iniFile.getValue(domainid, "DCIPAddress");
		
		// Built from the field, not the parameter. The value only matters for the
		// connection-checking variant of getValidFQDomainName, which this method does not call.
		connUser = this.userToSearch+"@"+searchDomain;
		connPwd  = pwd;
		sslenabled = sslenabled;
		
		// Channel binding defaults to "yes" when the field says SSL and to "no" otherwise. An
		// explicit ini value always wins, and the default follows the field while the URL below
		// follows the sslEnabled parameter.
		if(this.sslenabled){
			if(bindingenforce == null || bindingenforce.length() ==0){
				bindingenforce = "yes";
			}
		}else{
			if(bindingenforce == null || bindingenforce.length() ==0){
				bindingenforce = "no";
			}
		}
		
		ArrayList ipAddresses = null;
		String connectedIP = null;
        // A cached controller is reused only if its port still answers. The probe goes through
        // getValidFQDomainName, which also turns the cached name back into a canonical host name.
        String connectedip = (String)EgLdapUserVerification.connectedIPs.get(searchDomain);
        if(connectedip!=null){
           connectedIP =getValidFQDomainName(connectedip, searchDomainPort);
        }
        
        if(connectedIP == null)
        {
    		// With no usable DCIPAddress value, every address that DNS returns for the domain is a
    		// candidate. Otherwise the configured list is taken in the given order, without
    		// trimming.
    		if(isNull(dcIPAddresses) || dcIPAddresses.equalsIgnoreCase("all")){
      		   ipAddresses = getIPAddressesByDomainName(searchDomain);
			}else{
			   ipAddresses = egTokenizer(dcIPAddresses,",");
			} 
    		if(logEnabled){
				adUserTrackerLog.log("[UserSearch][getMemberofLoginUser]ipAddresses : "+ipAddresses);
			}

        	   // Takes the first candidate whose port answers within one second. The cache
        	   // therefore stores a host name, not the raw address.
        	   connectedIP =getValidFQDomainName(ipAddresses, searchDomainPort);
           // A failed probe leaves the old cache entry in place, because only a successful result
           // is written.
           synchronized(syncStr){
        	   if(connectedIP!=null)
        		   EgLdapUserVerification.connectedIPs.put(searchDomain, connectedIP);
           }           
        }
        
		// No reachable controller: the list comes back empty and errorList is unchanged.
		if(connectedIP == null)
			return  memberOfList;
		
		if(logEnabled){
			adUserTrackerLog.log("[UserSearch][getMemberofLoginUser] connectedIP and port : "+ connectedIP +":"+searchDomainPort);
		}
		 
		// The password passed to this call is used as the bind credential exactly as given.
		String temp = connPwd;
		EgCrypt.decrypt(pwd);
		String baseDN = null;
		String ldapURL = "ldap://" + connectedIP + ":" + searchDomainPort;		
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
	                
	    // With SSL the scheme becomes ldaps. The trust store system property is JVM-wide, so every
	    // later SSL connection in the process also uses the JDK cacerts file.
	    if (sslEnabled == true) {
	    	ldapURL = "ldaps://" + connectedIP + ":" + searchDomainPort;
	        String baseDir = System.getProperty("java.home");
	        System.setProperty("javax.net.ssl.trustStore", baseDir + "/lib/security/cacerts");
	        env.put(Context.SECURITY_PROTOCOL, "ssl");
	        // The tls.cbtype property is set only together with SSL; without TLS there is no
	        // channel to bind.
	        if(bindingenforce.equalsIgnoreCase("yes") || bindingenforce.equalsIgnoreCase("true")){
				env.put("com.sun.jndi.ldap.tls.cbtype","tls-server-end-point");
			}
	    }
	    
	    env.put(Context.SECURITY_PRINCIPAL, userToSearch);
	    env.put(Context.SECURITY_CREDENTIALS, temp);
	    // GSSAPI bind with integrity and confidentiality allowed; the Kerberos credentials come
	    // from the Subject that runs this action.
	    env.put("java.naming.security.authentication", "GSSAPI"); 
		env.put("javax.security.sasl.qop", "auth,auth-conf,auth-int"); 
	    env.put(Context.PROVIDER_URL, ldapURL);
	    // Makes tokenGroups values arrive as byte[], which binarySidToStringSid needs.
	    env.put("java.naming.ldap.attributes.binary", "tokenGroups");
		try {
            LdapContext ctx = new InitialLdapContext(env,null); // Get initial context
	        String name = "";
	        
			SearchControls controls = new SearchControls();
			// OBJECT_SCOPE on the user's full DN reads exactly that one entry; tokenGroups is
			// requested only there.
			controls.setSearchScope(SearchControls.OBJECT_SCOPE);
			// The login name gets the same character replacement that getUsersDN applies, so the
			// filter and the DN lookup agree.
			name = getUserAsPreWindows2000Format(loginUser);
			String filter = "(sAMAccountName="+escapeLdapFilter(name)+")";
			StringBuffer sb = new StringBuffer();
			sb.append("(|");
			
			// getUsersDN returns a name relative to the domain base, so the base is appended to
			// make a full DN. If the user is not found, the DN is "" and the base gets a leading
			// comma.
			String userDN = getUsersDN(ctx,name,searchDomain);
			if(userDN != null && (userDN.startsWith("\"")) && (userDN.endsWith("\"")))
				userDN = userDN.substring(1,userDN.length()-1);
			String searchName = userDN + "," +getSearchBase(searchDomain);
			// Escapes '/' so JNDI does not split the name at it as a composite-name separator.
			searchName = searchName.replace("/","\\/");
			String [] attrib = {"tokenGroups"};
			controls.setReturningAttributes(attrib);
			NamingEnumeration answer = ctx.search(searchName,filter,controls);
	        
	        while (answer.hasMoreElements()) {
				SearchResult sr = (SearchResult) answer.next();
				Attributes attribs = sr.getAttributes();
				if (attribs != null) {
					try {
						 for (NamingEnumeration ae = attribs.getAll();ae.hasMore();) {
							Attribute attr = (Attribute)ae.next();
							for (NamingEnumeration e = attr.getAll(); e.hasMore();) {
								byte[] sid = (byte[]) e.next();
								// Each SID adds one term. For example, two SIDs build
								// "(|(objectSid=S-1-5-21-1)(objectSid=S-1-5-21-2)". The single
								// closing parenthesis comes after the values of the one returned
								// attribute.
								sb.append("(objectSid=" + binarySidToStringSid(sid)+")");
							}
							sb.append(")");
						}
					} catch (NamingException ne) {
						System.err.println("Problem listing membership: " + ne);
					}
				}
			}
			
	        // With no tokenGroups value, the filter stays "(|", the search below throws, and the
	        // catch leaves the list empty.
	        controls = new SearchControls();
	        controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
	        baseDN =   getSearchBase(searchDomain);	        
	        String [] attrID = {"cn"};	        
	        controls.setReturningAttributes(attrID);
	        // Subtree search over the whole domain; each SID term matches the group that owns it.
	        answer = ctx.search(baseDN, sb.toString(), controls);
	        
	        while (answer.hasMoreElements()) {
				SearchResult sr = (SearchResult) answer.next();
				Attributes attribs = sr.getAttributes();
				if (attribs != null) {
					// A group entry without cn throws NullPointerException here, and the catch
					// below records it.
					String domainUser = ((String) attribs.get("cn").get()).trim();
					
					// The list keeps each cn once, in the order the server returns them.
					if(!memberOfList.contains(domainUser))
						memberOfList.add(domainUser);
				}
			}
	        
	        ctx.close();
	        
	    } catch (Exception ex) {
	    	ex.printStackTrace();
	    	errorList.add("EXCEPTION");
			errorList.add(ex);
	        System.err.println("Problem searching directory: " + ex);
	        if(logEnabled)
	    	{
	    		StringWriter s_writer = new StringWriter();
	    		ex.printStackTrace(new PrintWriter(s_writer));
	    	    adUserTrackerLog.error("[UserSearch][getMemberofLoginUser] Problem searching directory: "+s_writer.toString());
	    	}
	    }

	    return memberOfList;
	}
	
	/**
	 * Returns the display name of each registered group in searchDomain that has loginUser among
	 * the members found in loginDomainName. Each group DN is looked up by cn first, then entries
	 * in the login domain whose memberOf equals that full DN are scanned for a sAMAccountName
	 * matching loginUser, ignoring case.
	 */
	public ArrayList getTrustedDomainGroupsOfLoginUser(String userToSearch, String searchDomain, String searchDomainPort, String pwd, boolean sslEnabled, String loginUser, String loginDomainName, ArrayList registerEDGs) {
		ArrayList memberOfList = new ArrayList();
		Hashtable env = new Hashtable();
		int totalResults = 0;
		String baseDN = null;

		String domainid = new Memberof().getSubject(searchDomain);
		
		String bindingenforce = iniFile.getValue(domainid, "LdapEnforceChannelBinding");
		dcIPAddresses = iniFile.getValue(domainid, "DCIPAddress");
		
		connUser = this.userToSearch+"@"+searchDomain;
		connPwd  = pwd;
		sslenabled = sslenabled;
		
		if(this.sslenabled){
			if(bindingenforce == null || bindingenforce.length() ==0){
				bindingenforce = "yes";
			}
		}else{
			if(bindingenforce == null || bindingenforce.length() ==0){
				bindingenforce = "no";
			}
		}
		
		ArrayList ipAddresses = null;
		String connectedIP = null;
        
        // Same controller selection and caching as getMemberofLoginUser.
        String connectedip = (String)EgLdapUserVerification.connectedIPs.get(searchDomain);
        if(connectedip!=null){
           connectedIP =getValidFQDomainName(connectedip, searchDomainPort);
        }
        
        if(connectedIP == null)
        {
        	if(isNull(dcIPAddresses) || dcIPAddresses.equalsIgnoreCase("all")){
          		   ipAddresses = getIPAddressesByDomainName(searchDomain);
   			}else{
   			   ipAddresses = egTokenizer(dcIPAddresses,",");
   			}
        	
        	if(logEnabled){
               adUserTrackerLog.log("[UserSearch][getTrustedDomainGroupsOfLoginUser]ipAddresses : "+ipAddresses);
        	}
        	
        	   connectedIP =getValidFQDomainName(ipAddresses, searchDomainPort);
           synchronized(syncStr){
        	   if(connectedIP!=null)
        		   EgLdapUserVerification.connectedIPs.put(searchDomain, connectedIP);
           }
        }

		if(connectedIP == null)
			return  memberOfList;
		
		if(logEnabled){
			adUserTrackerLog.log("[UserSearch][getTrustedDomainGroupsOfLoginUser] connectedIP and port : "+ connectedIP +":"+searchDomainPort);
		}
		
		String temp = connPwd;
		
		pwd = EgCrypt.decrypt(pwd);
		String ldapURL = "ldap://" + connectedIP + ":" + searchDomainPort;
		if (sslEnabled == true) {
			ldapURL = "ldaps://" + connectedIP + ":" + searchDomainPort;
			String dirContext = System.getProperty("java.home");
			System.setProperty("javax.net.ssl.trustStore", dirContext + "/lib/security/cacerts");
			env.put(Context.SECURITY_PROTOCOL, "ssl");
			if(bindingenforce.equalsIgnoreCase("yes") || bindingenforce.equalsIgnoreCase("true")){
	 			env.put("com.sun.jndi.ldap.tls.cbtype","tls-server-end-point");
	 		}
		}
		env.put(Context.INITIAL_CONTEXT_FACTORY,"com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.SECURITY_PRINCIPAL, userToSearch);
		// The bind credential is connPwd, which was set from the pwd argument before the call to
		// EgCrypt.decrypt.
		env.put(Context.SECURITY_CREDENTIALS, temp);
		env.put("java.naming.security.authentication", "GSSAPI");
 		env.put("javax.security.sasl.qop", "auth,auth-conf,auth-int");
		env.put(Context.PROVIDER_URL, ldapURL);
		
		DirContext ctx = null;
		try {
			ctx = new InitialDirContext(env);
			String filter = "(memberOf="+"GROUP"+")";
			String name = "";
			SearchControls ctls = new SearchControls();
			String returnedAtts[] = { "distinguishedName" };
			
			ctls.setReturningAttributes(returnedAtts);
			ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			
			baseDN =   getSearchBase(searchDomain);
			// Second base DN: memberships are searched in the login user's domain, not in the
			// domain that holds the groups.
			String loginDomainDN = getSearchBase(loginDomainName);
			
			String returnedAtts1[] = { "sAMAccountName" };
			ArrayList grpDNList = new ArrayList();
			
			// Every entry whose cn equals a registered name is kept, so one name can yield several
			// DNs. Names are relative to baseDN.
			for(int i=0;i<registerEDGs.size() ; i++){
				String grp = (String)registerEDGs.get(i);
				// The group name is escaped so that characters such as '*' or '(' match literally.
				NamingEnumeration answer1 = ctx.search(baseDN,"(&(objectCategory=group)(cn="+escapeLdapFilter(grp)+"))" , ctls);
				SearchResult sr_grp = null;
				while (answer1.hasMoreElements()) {
				   sr_grp = (SearchResult) answer1.nextElement();
				   name = sr_grp.getName();
				   if(logEnabled){
					   adUserTrackerLog.log("[UserSearch[getTrustedDomainGroupsOfLoginUser] UserName Found: "+name);
				   }
				   grpDNList.add(name);
				}
			}
			
			if(grpDNList != null && grpDNList.size() >0){
				for(int i=0;i<grpDNList.size() ; i++){
					String dn = (String)grpDNList.get(i);
					String ouName = dn;
					// Derives the display name from the relative DN: cut at the first ",CN", or
					// else at the first ",OU", then drop a leading "CN=". For example,
					// "CN=Ops,OU=Groups" gives "Ops", and "CN=Ops,CN=Users" also gives "Ops".
					if(!StringUtils.isNull(ouName)){
					  if(	ouName.indexOf(",CN") != -1){
						  ouName  = ouName.substring(0,ouName.indexOf(",CN"));
					  }else if(	ouName.indexOf(",OU") != -1){
						  ouName  = ouName.substring(0,ouName.indexOf(",OU"));
					  }
					  if(ouName.startsWith("CN=")){
						  ouName = ouName.substring(ouName.indexOf("=")+1);
					  }
					}
					SearchControls ctlsGrp = new SearchControls();
					    // memberOf holds full DNs, so the relative name is joined with baseDN
					    // before escaping.
					    filter = "(memberOf="+escapeLdapFilter(dn+","+baseDN)+")";
				        ctlsGrp.setReturningAttributes(returnedAtts1);
						ctlsGrp.setSearchScope(SearchControls.SUBTREE_SCOPE);
						NamingEnumeration answerGroupDN = ctx.search(loginDomainDN,filter , ctlsGrp);
						 SearchResult sr_groups = null;
						 String nullStr = "no attributes";
						  while (answerGroupDN.hasMoreElements()) {
						    sr_groups = (SearchResult) answerGroupDN.nextElement();
						    Attributes sr_Atts = sr_groups.getAttributes();
						    //if no attr continue
						    if(sr_Atts != null && !sr_Atts.toString().toLowerCase().equals(nullStr)){
						    	String attrName = (String) sr_Atts.get("sAMAccountName").get();
						    	//add name
						    	if(!StringUtils.isNull(attrName)){
						    		if(	attrName.equalsIgnoreCase(loginUser)){
						    			// Adds the display name once for each matching member
						    			// entry, with no duplicate check.
						    			memberOfList.add(ouName);
						    		}
						    	}
						    }
						  }
				}
				
			}
		      
			//Close the context to release the connection
			ctx.close();
			ctx = null;
			
		} catch (NamingException ex) {
			// Only NamingException is caught; a runtime failure, such as a group entry without
			// sAMAccountName, propagates out of run().
			ex.printStackTrace();
			errorList.add("EXCEPTION");
			errorList.add(ex);
			ctx = null;
			if (logEnabled) {
				StringWriter s_writer = new StringWriter();
				ex.printStackTrace(new PrintWriter(s_writer));
				adUserTrackerLog.error("[UserSearch][getTrustedDomainGroupsOfLoginUser] Exception: "+ s_writer.toString());
			}
		}
		return memberOfList;
	}
	
	
	/**
	 * Lists the trustPartner names of the domain's trustedDomain objects whose trustDirection is
	 * "3", leaving out the domain itself. Controller selection and binding follow
	 * getMemberofLoginUser.
	 */
	public ArrayList getTrustedDomains(String desiredDomain, String userToSearch, String pwd, String searchDomainPort, boolean sslEnabled) {
		Hashtable<String, Object> env = new Hashtable<String, Object>();
		ArrayList memberOfList = new ArrayList();
		int totalResults = 0;
		
		String domainid = new Memberof().getSubject(desiredDomain);
		
		String bindingenforce = iniFile.getValue(domainid, "LdapEnforceChannelBinding");
		dcIPAddresses = iniFile.getValue(domainid, "DCIPAddress");
		
		connUser = this.userToSearch+"@"+desiredDomain;
		connPwd  = pwd;
		sslenabled = sslenabled;
		
		if(this.sslenabled){
			if(bindingenforce == null || bindingenforce.length() ==0){
				bindingenforce = "yes";
			}
		}else{
			if(bindingenforce == null || bindingenforce.length() ==0){
				bindingenforce = "no";
			}
		}
		ArrayList ipAddresses = null;
		String connectedIP = null;
        
        String connectedip = (String)EgLdapUserVerification.connectedIPs.get(desiredDomain);
        if(connectedip!=null){
           connectedIP =getValidFQDomainName(connectedip, searchDomainPort);
        }
        
        if(connectedIP == null)
        {
        	if(isNull(dcIPAddresses) || dcIPAddresses.equalsIgnoreCase("all")){
          		   ipAddresses = getIPAddressesByDomainName(desiredDomain);
   			}else{
   			   ipAddresses = egTokenizer(dcIPAddresses,",");
   			}
        	
        	if(logEnabled){
               adUserTrackerLog.log("[UserSearch][getTrustedDomains]ipAddresses : "+ipAddresses);
        	}
        	   connectedIP =getValidFQDomainName(ipAddresses, searchDomainPort);
           synchronized(syncStr){ 
        	   if(connectedIP!=null)
        		   EgLdapUserVerification.connectedIPs.put(desiredDomain, connectedIP);
           }
        }
		
		if(connectedIP == null)
			return  memberOfList;
		
		if(logEnabled){
			adUserTrackerLog.log("[UserSearch][getTrustedDomains] connectedIP and port : "+ connectedIP +":"+searchDomainPort);
		}
				
		String temp = connPwd;
		EgCrypt.decrypt(pwd);
		String baseDN = null;
		String ldapURL = "ldap://" + connectedIP + ":" + searchDomainPort;		
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
	                
	    if (sslEnabled == true) {
	    	ldapURL = "ldaps://" + connectedIP + ":" + searchDomainPort;
	        String baseDir = System.getProperty("java.home");
	        System.setProperty("javax.net.ssl.trustStore", baseDir + "/lib/security/cacerts");
	        env.put(Context.SECURITY_PROTOCOL, "ssl");
	        if(bindingenforce.equalsIgnoreCase("yes") || bindingenforce.equalsIgnoreCase("true")){
				env.put("com.sun.jndi.ldap.tls.cbtype","tls-server-end-point");
			}
	    }
		// Slashes in the principal are replaced before it goes into the environment.
		if(userToSearch != null && userToSearch.indexOf("/") != -1){
			userToSearch = userToSearch.replace('/','_');
		}
	    env.put(Context.SECURITY_PRINCIPAL, userToSearch);
	    env.put(Context.SECURITY_CREDENTIALS, temp);
	    env.put("java.naming.security.authentication", "GSSAPI"); 
		env.put("javax.security.sasl.qop", "auth,auth-conf,auth-int"); 
	    env.put(Context.PROVIDER_URL, ldapURL);
	    env.put("java.naming.ldap.attributes.binary", "objectSID");
		try {
	        LdapContext ctx = new InitialLdapContext(env,null); // Get initial context
	        SearchControls controls = new SearchControls();
	        controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
	        String filter = "(&(objectCategory=trustedDomain))";
	        String searchName = getSearchBase(desiredDomain);
	        String [] attrID = {"trustPartner","trustDirection","trustAttributes"};
	        controls.setReturningAttributes(attrID);
	        // The search starts at the domain's naming context, where trustedDomain objects sit
	        // under the System container.
	        NamingEnumeration answer = ctx.search(searchName,filter, controls);
	        
	        while (answer.hasMoreElements()) {
				SearchResult sr = (SearchResult) answer.next();
				Attributes attribs = sr.getAttributes();
				if (attribs != null) {
					// Each of the three attributes must be present; a missing one throws
					// NullPointerException, which is caught below, and the partners already
					// collected are returned.
					String trustDirection = attribs.get("trustDirection").get().toString();
					String trustPartner = attribs.get("trustPartner").get().toString();
					String trustAttributes = attribs.get("trustAttributes").get().toString();
					
					// A partner equal to the searched domain, ignoring case, is skipped.
					if(!StringUtils.isNull(trustPartner)  && trustPartner.equalsIgnoreCase(desiredDomain)){
						// the domain itself is not a trusted partner
					}else{
						if(!StringUtils.isNull(trustDirection)){
							// The comparison is on the attribute's text, so only the exact string
							// "3" is accepted.
							if(trustDirection.equals("3")){
							   if(memberOfList != null){
								  if(!memberOfList.contains(trustPartner))
								     memberOfList.add(trustPartner);
							   }
							}
						}
					}
				}
			}
	        
	        ctx.close();
	        
	    } catch (Exception ex) {
	    	errorList.add("EXCEPTION");
			errorList.add(ex);
	        System.err.println("Problem in getDirectMemberof without dom alias name method: " + ex);
	        if(logEnabled)
	    	{
	    		StringWriter s_writer = new StringWriter();
	    		ex.printStackTrace(new PrintWriter(s_writer));
	    	    adUserTrackerLog.error("[UserSearch][getTrustedDomains]Problem in getDirectMemberof without dom alias name method: "+s_writer.toString());
	    	}
	    }

	    return memberOfList;
	}
	
	
	/**
	 * Returns the display name of each group in pgList whose membership, followed through the
	 * in-chain matching rule of the filter, includes an entry whose relative name starts with
	 * "CN=" + loginUser + ",". Both phases search the same domain base.
	 */
	public ArrayList getParentGroupFromChildUsers(String userToSearch, String searchDomain, String searchDomainPort, String pwd, boolean sslEnabled, String loginUser, ArrayList pgList) {
		ArrayList memberOfList = new ArrayList();
		Hashtable env = new Hashtable();
		int totalResults = 0;
		String baseDN = null;

		String domainid = new Memberof().getSubject(searchDomain);
		
		String bindingenforce = iniFile.getValue(domainid, "LdapEnforceChannelBinding");
		dcIPAddresses = iniFile.getValue(domainid, "DCIPAddress");
		
		connUser = this.userToSearch+"@"+searchDomain;
		connPwd  = pwd;
		sslenabled = sslenabled;
		
		if(this.sslenabled){
			if(bindingenforce == null || bindingenforce.length() ==0){
				bindingenforce = "yes";
			}
		}else{
			if(bindingenforce == null || bindingenforce.length() ==0){
				bindingenforce = "no";
			}
		}
		
		ArrayList ipAddresses = null;
		String connectedIP = null;
        
        String connectedip = (String)EgLdapUserVerification.connectedIPs.get(searchDomain);
        if(connectedip!=null){
           connectedIP =getValidFQDomainName(connectedip, searchDomainPort);
        }
        
        if(connectedIP == null)
        {
        	if(isNull(dcIPAddresses) || dcIPAddresses.equalsIgnoreCase("all")){
          		   ipAddresses = getIPAddressesByDomainName(searchDomain);
   			}else{
   			   ipAddresses = egTokenizer(dcIPAddresses,",");
   			}
        	
        	if(logEnabled){
               adUserTrackerLog.log("[UserSearch][getParentGroupFromChildUsers]ipAddresses : "+ipAddresses);
        	}
        	
        	   connectedIP =getValidFQDomainName(ipAddresses, searchDomainPort);
           synchronized(syncStr){
        	   if(connectedIP!=null)
        		   EgLdapUserVerification.connectedIPs.put(searchDomain, connectedIP);
           }
        }
		
		if(connectedIP == null)
			return  memberOfList;
		
		if(logEnabled){
			adUserTrackerLog.log("[UserSearch][getParentGroupFromChildUsers] connectedIP and port : "+ connectedIP +":"+searchDomainPort);
		}
		
		String temp = connPwd;
		pwd = EgCrypt.decrypt(pwd);
		String ldapURL = "ldap://" + connectedIP + ":" + searchDomainPort;
		if (sslEnabled == true) {
			ldapURL = "ldaps://" + connectedIP + ":" + searchDomainPort;
			String dirContext = System.getProperty("java.home");
			System.setProperty("javax.net.ssl.trustStore", dirContext + "/lib/security/cacerts");
			env.put(Context.SECURITY_PROTOCOL, "ssl");
			if(bindingenforce.equalsIgnoreCase("yes") || bindingenforce.equalsIgnoreCase("true")){
	 			env.put("com.sun.jndi.ldap.tls.cbtype","tls-server-end-point");
	 		}
		}
		env.put(Context.INITIAL_CONTEXT_FACTORY,"com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.SECURITY_PRINCIPAL, userToSearch);
		env.put(Context.SECURITY_CREDENTIALS, temp);
		env.put("java.naming.security.authentication", "GSSAPI");
 		env.put("javax.security.sasl.qop", "auth,auth-conf,auth-int");
		env.put(Context.PROVIDER_URL, ldapURL);
		
		DirContext ctx = null;
		try {
			ctx = new InitialDirContext(env);
			String filter = "(memberOf="+"GROUP"+")";
			String name = "";
			SearchControls ctls = new SearchControls();
			String returnedAtts[] = { "distinguishedName" };
			
			ctls.setReturningAttributes(returnedAtts);
			ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			
			baseDN =   getSearchBase(searchDomain);
			
			ArrayList pgDNList = new ArrayList();
			
			for(int i=0;i<pgList.size() ; i++){
				String grp = (String)pgList.get(i);
				// First phase: collect the relative DNs of every group whose cn matches; ctls
				// still returns distinguishedName here.
				NamingEnumeration answer1 = ctx.search(baseDN,"(&(objectCategory=group)(cn="+escapeLdapFilter(grp)+"))" , ctls);
				SearchResult sr_grp = null;
				while (answer1.hasMoreElements()) {
				   sr_grp = (SearchResult) answer1.nextElement();
				   name = sr_grp.getName();
				   pgDNList.add(name);
				}
			}
			
			if(pgDNList != null && pgDNList.size() >0){
				for(int i=0;i<pgDNList.size() ; i++){
					String dn = (String)pgDNList.get(i);
					String ouName = dn;// default display
					// Same display-name derivation as in getTrustedDomainGroupsOfLoginUser, for
					// example "CN=Ops,OU=Groups" to "Ops".
					if(!StringUtils.isNull(ouName)){
					  if(	ouName.indexOf(",CN") != -1){
						  ouName  = ouName.substring(0,ouName.indexOf(",CN"));
					  }else if(	ouName.indexOf(",OU") != -1){
						  ouName  = ouName.substring(0,ouName.indexOf(",OU"));
					  }
					  if(ouName.startsWith("CN=")){
						  ouName = ouName.substring(ouName.indexOf("=")+1);
					  }
					}
					// The group DN is made absolute with baseDN, then escaped for the filter
					// value.
					filter = "(memberOf:1.2.840.113556.1.4.1941:="+escapeLdapFilter(dn+","+baseDN)+")";
				    String returnedAtts1[] = { "sAMAccountName" };
				    // The shared ctls is switched to sAMAccountName only now, after every
				    // first-phase search has run.
				    ctls.setReturningAttributes(returnedAtts1);
					ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
					NamingEnumeration answerGroupDN = ctx.search(baseDN,filter , ctls);
					 SearchResult sr_groups = null;
					  while (answerGroupDN.hasMoreElements()) {
					    sr_groups = (SearchResult) answerGroupDN.nextElement();
					    name = sr_groups.getName();
					    //add name
					    if(!StringUtils.isNull(name)){
					    	// The trailing comma stops a prefix match. For example, loginUser
					    	// "ann" matches "CN=ann,OU=Staff" but not "CN=anna,OU=Staff". The
					    	// match is case-sensitive.
					    	if(	name.startsWith("CN="+loginUser+",")){
					    		 memberOfList.add(ouName);	
					    	}
					    }
					  }
				}
				
			}
		      
			//Close the context to release the connection
			ctx.close();
			ctx = null;
			
		} catch (NamingException ex) {
			errorList.add("EXCEPTION");
			errorList.add(ex);
			ex.printStackTrace();
			ctx = null;
			if (logEnabled) {
				StringWriter s_writer = new StringWriter();
				ex.printStackTrace(new PrintWriter(s_writer));
				adUserTrackerLog.error("[UserSearch][getParentGroupFromChildUsers] Exception :"+ s_writer.toString());
			}
		}
		return memberOfList;
	}
	
	/**
	 * Lists the sAMAccountName of each group whose member attribute holds the user's full DN, then
	 * appends the primary group found by getPrimaryGroupForUser. Controllers come from the alias's
	 * DNS entries when DCIPAddress is unset, but the cache entry is still keyed by searchDomain.
	 */
	public ArrayList getDirectMemberof(String userToSearch, String searchDomain, String searchDomainPort, String pwd, boolean sslEnabled, String alias) {
		Hashtable<String, Object> env = new Hashtable<String, Object>();
		ArrayList memberOfList = new ArrayList();

		String domainid = new Memberof().getSubject(searchDomain);
		
		String bindingenforce = iniFile.getValue(domainid, "LdapEnforceChannelBinding");
		dcIPAddresses = iniFile.getValue(domainid, "DCIPAddress");
		
		connUser = this.userToSearch+"@"+searchDomain;
		connPwd  = pwd;
		sslenabled = sslenabled;
		
		if(this.sslenabled){
			if(bindingenforce == null || bindingenforce.length() ==0){
				bindingenforce = "yes";
			}
		}else{
			if(bindingenforce == null || bindingenforce.length() ==0){
				bindingenforce = "no";
			}
		}
		
		ArrayList ipAddresses = null;
		String connectedIP = null;
        
        String connectedip = (String)EgLdapUserVerification.connectedIPs.get(searchDomain);
        if(connectedip!=null){
           connectedIP =getValidFQDomainName(connectedip, searchDomainPort);
        }
        
        if(connectedIP == null)
        {
        	if(isNull(dcIPAddresses) || dcIPAddresses.equalsIgnoreCase("all")){
          		   // DNS lookup by the alias name; the cache get and put still use searchDomain.
          		   ipAddresses = getIPAddressesByDomainName(alias);
   			}else{
   			   ipAddresses = egTokenizer(dcIPAddresses,",");
   			}
        	
        	if(logEnabled){
               adUserTrackerLog.log("[UserSearch][getDirectMemberof] ipAddresses : "+ipAddresses);
        	}
        	
        	   connectedIP =getValidFQDomainName(ipAddresses, searchDomainPort);
           synchronized(syncStr){
        	   if(connectedIP!=null)
        	      EgLdapUserVerification.connectedIPs.put(searchDomain, connectedIP);
           }
        }
		
		if(connectedIP == null)
			return  memberOfList;
		
		if(logEnabled){
			adUserTrackerLog.log("[UserSearch][getDirectMemberof] connectedIP and port : "+ connectedIP +":"+searchDomainPort);
		}
		
		String temp = connPwd;
		
		EgCrypt.decrypt(pwd);
		String ldapURL = "ldap://" + connectedIP + ":" + searchDomainPort;
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
	                
	    if (sslEnabled == true) {
	    	ldapURL = "ldaps://" + connectedIP + ":" + searchDomainPort;
	        String baseDir = System.getProperty("java.home");
	        System.setProperty("javax.net.ssl.trustStore", baseDir + "/lib/security/cacerts");
	        env.put(Context.SECURITY_PROTOCOL, "ssl");
	        if(bindingenforce.equalsIgnoreCase("yes") || bindingenforce.equalsIgnoreCase("true")){
	 			env.put("com.sun.jndi.ldap.tls.cbtype","tls-server-end-point");
	 		}
	    }
	    if(userToSearch != null && userToSearch.indexOf("/") != -1){
	    	userToSearch.replace('/','_');
		}
	    // Binds and looks up as the field value, not the userToSearch parameter.
	    env.put(Context.SECURITY_PRINCIPAL, this.userToSearch);
	    env.put(Context.SECURITY_CREDENTIALS, temp);
	    env.put("java.naming.security.authentication", "GSSAPI"); 
		env.put("javax.security.sasl.qop", "auth,auth-conf,auth-int"); 
	    env.put(Context.PROVIDER_URL, ldapURL);
	    env.put("java.naming.ldap.attributes.binary", "objectSID");
		try {
			LdapContext ctx = new InitialLdapContext(env,null); // Get initial context
	        
			SearchControls controls = new SearchControls();
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			
			// The user's DN relative to the domain base. It is "" when the user is not found, and
			// then the member filter below matches nothing.
			String userDN = getUsersDN(ctx,this.userToSearch,searchDomain);
			if(userDN != null && (userDN.startsWith("\"")) && (userDN.endsWith("\"")))
			   userDN = userDN.substring(1,userDN.length()-1);
			   String searchName = userDN + "," +getSearchBase(searchDomain);
			   searchName = searchName.replace("/","\\/");
			// The member value is the full DN, escaped so that parentheses or '*' in a name are
			// matched literally.
			String filter = "(&(objectCategory=group)(member="+escapeLdapFilter(userDN + "," +getSearchBase(searchDomain))+"))";
			String baseSearchName = getSearchBase(searchDomain);
	        String [] attrID = {"sAMAccountName"};	        
	        controls.setReturningAttributes(attrID);
	        NamingEnumeration answer = ctx.search(baseSearchName,filter, controls);
			
			while (answer.hasMoreElements()) {
				SearchResult sr = (SearchResult) answer.next();
				Attributes attrs = sr.getAttributes();
				if(attrs != null){
				   // Values are added as returned, with no duplicate check. A group entry without
				   // sAMAccountName throws NullPointerException, which is caught below.
				   memberOfList.add(attrs.get("sAMAccountName").get());	
				}
			}
			
			// Searches with the same context and base. If the primary group also came back from
			// the member search, it appears twice.
			String primaryGroupName = getPrimaryGroupForUser(ctx,baseSearchName, this.userToSearch);
			if(primaryGroupName!=null && primaryGroupName.length()>0){
			   memberOfList.add(primaryGroupName);
			}
	        
	        ctx.close();
	        
	    } catch (Exception ex) {
	    	errorList.add("EXCEPTION");
			errorList.add(ex);
	        System.err.println("Problem in UserSearch -> getDirectMemberof without dom alias name method: " + ex);
	        if(logEnabled)
	    	{
	    		StringWriter s_writer = new StringWriter();
	    		ex.printStackTrace(new PrintWriter(s_writer));
	    	    adUserTrackerLog.error("[UserSearch][getDirectMemberof] Problem in getDirectMemberof without dom alias name method: "+s_writer.toString());
	    	}
	    }
		
	    return memberOfList;
	}
	
	/**
	 * Same as the alias overload, except that controllers are resolved from searchDomain itself
	 * when DCIPAddress is unset.
	 */
	public ArrayList getDirectMemberof(String userToSearch, String searchDomain, String searchDomainPort, String pwd, boolean sslEnabled) {
		Hashtable<String, Object> env = new Hashtable<String, Object>();
		ArrayList memberOfList = new ArrayList();

		String domainid = new Memberof().getSubject(searchDomain);
		
		String bindingenforce = iniFile.getValue(domainid, "LdapEnforceChannelBinding");
		dcIPAddresses = iniFile.getValue(domainid, "DCIPAddress");
		
		connUser = this.userToSearch+"@"+searchDomain;
		connPwd  = pwd;
		sslenabled = sslenabled;
		
		if(this.sslenabled){
			if(bindingenforce == null || bindingenforce.length() ==0){
				bindingenforce = "yes";
			}
		}else{
			if(bindingenforce == null || bindingenforce.length() ==0){
				bindingenforce = "no";
			}
		}
		
		ArrayList ipAddresses = null;
		String connectedIP = null;
        
        String connectedip = (String)EgLdapUserVerification.connectedIPs.get(searchDomain);
        if(connectedip!=null){
           connectedIP =getValidFQDomainName(connectedip, searchDomainPort);
        }
        
        if(connectedIP == null)
        {
        	if(isNull(dcIPAddresses) || dcIPAddresses.equalsIgnoreCase("all")){
          		   ipAddresses = getIPAddressesByDomainName(searchDomain);
   			}else{
   			   ipAddresses = egTokenizer(dcIPAddresses,",");
   			}
        	
        	if(logEnabled){
               adUserTrackerLog.log("[UserSearch][getDirectMemberof]ipAddresses : "+ipAddresses);
        	}
        	
        	   connectedIP =getValidFQDomainName(ipAddresses, searchDomainPort);
           synchronized(syncStr){
        	   if(connectedIP!=null)
        	      EgLdapUserVerification.connectedIPs.put(searchDomain, connectedIP);
           }
        }
		
		if(connectedIP == null)
			return  memberOfList;
		
		if(logEnabled){
			adUserTrackerLog.log("[UserSearch][getDirectMemberof] connectedIP and port : "+ connectedIP +":"+searchDomainPort);
		}
		
		String temp = connPwd;
		
		EgCrypt.decrypt(pwd);
		String ldapURL = "ldap://" + connectedIP + ":" + searchDomainPort;
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
	                
	    if (sslEnabled == true) {
	    	ldapURL = "ldaps://" + connectedIP + ":" + searchDomainPort;
	        String baseDir = System.getProperty("java.home");
	        System.setProperty("javax.net.ssl.trustStore", baseDir + "/lib/security/cacerts");
	        env.put(Context.SECURITY_PROTOCOL, "ssl");
	        if(bindingenforce.equalsIgnoreCase("yes") || bindingenforce.equalsIgnoreCase("true")){
	 			env.put("com.sun.jndi.ldap.tls.cbtype","tls-server-end-point");
	 		}
	    }
	    if(userToSearch != null && userToSearch.indexOf("/") != -1){
	    	userToSearch.replace('/','_');
		}
	    env.put(Context.SECURITY_PRINCIPAL, this.userToSearch);
	    env.put(Context.SECURITY_CREDENTIALS, temp);
	    env.put("java.naming.security.authentication", "GSSAPI"); 
		env.put("javax.security.sasl.qop", "auth,auth-conf,auth-int"); 
	    env.put(Context.PROVIDER_URL, ldapURL);
	    env.put("java.naming.ldap.attributes.binary", "objectSID");
		try {
			LdapContext ctx = new InitialLdapContext(env,null); // Get initial context
	        
			SearchControls controls = new SearchControls();
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			
			String userDN = getUsersDN(ctx,this.userToSearch,searchDomain);
			if(userDN != null && (userDN.startsWith("\"")) && (userDN.endsWith("\"")))
			   userDN = userDN.substring(1,userDN.length()-1);
			   String searchName = userDN + "," +getSearchBase(searchDomain);
			   searchName = searchName.replace("/","\\/");
			String filter = "(&(objectCategory=group)(member="+escapeLdapFilter(userDN + "," +getSearchBase(searchDomain))+"))";
			String baseSearchName = getSearchBase(searchDomain);
	        String [] attrID = {"sAMAccountName"};	        
	        controls.setReturningAttributes(attrID);
	        NamingEnumeration answer = ctx.search(baseSearchName,filter, controls);
			
			while (answer.hasMoreElements()) {
				SearchResult sr = (SearchResult) answer.next();
				Attributes attrs = sr.getAttributes();
				if(attrs != null){
				   memberOfList.add(attrs.get("sAMAccountName").get());	
				}
			}
			
			String primaryGroupName = getPrimaryGroupForUser(ctx,baseSearchName, this.userToSearch);
			if(primaryGroupName!=null && primaryGroupName.length()>0){
			   memberOfList.add(primaryGroupName);
			}
	        
	        ctx.close();
	        
	    } catch (Exception ex) {
	    	errorList.add("EXCEPTION");
			errorList.add(ex);
	        System.err.println("Problem in UserSearch -> getDirectMemberof without dom alias name method: " + ex);
	        if(logEnabled)
	    	{
	    		StringWriter s_writer = new StringWriter();
	    		ex.printStackTrace(new PrintWriter(s_writer));
	    	    adUserTrackerLog.error("[UserSearch][getDirectMemberof] Problem in getDirectMemberof without dom alias name method: "+s_writer.toString());
	    	}
	    }

	    return memberOfList;
	}
	
	/**
	 * Same tokenGroups-to-cn flow as getMemberofLoginUser, but it binds and searches as the user
	 * named in userToSearch, and controllers come from the alias when DCIPAddress is unset. The
	 * pwd argument is the bind credential.
	 */
	private ArrayList getMemberof(String userToSearch, String searchDomain, String searchDomainPort, String pwd, boolean sslEnabled, String alias) {
		
		ArrayList memberOfList = new ArrayList();
		
		String domainid = new Memberof().getSubject(searchDomain);
		
		String bindingenforce = iniFile.getValue(domainid, "LdapEnforceChannelBinding");
		dcIPAddresses = iniFile.getValue(domainid, "DCIPAddress");
		
		// This variant builds connUser from the parameter, and the principal below is cut back out
		// of it.
		connUser = userToSearch+"@"+searchDomain;
		connPwd  = pwd;
		sslenabled = sslenabled;
		
		if(this.sslenabled){
			if(bindingenforce == null || bindingenforce.length() ==0){
				bindingenforce = "yes";
			}
		}else{
			if(bindingenforce == null || bindingenforce.length() ==0){
				bindingenforce = "no";
			}
		}
		
		ArrayList ipAddresses = null;
		String connectedIP = null;
        
        String connectedip = (String)EgLdapUserVerification.connectedIPs.get(searchDomain);
        if(connectedip!=null){
           connectedIP =getValidFQDomainName(connectedip, searchDomainPort);
        }
        
        if(connectedIP == null)
        {
    		if(isNull(dcIPAddresses) || dcIPAddresses.equalsIgnoreCase("all")){
       		   ipAddresses = getIPAddressesByDomainName(alias);
			}else{
			   ipAddresses = egTokenizer(dcIPAddresses,",");
			}
    		
    		if(logEnabled){
               adUserTrackerLog.log("[UserSearch][getMemberof] ipAddresses : "+ipAddresses);
    		}

        	   connectedIP =getValidFQDomainName(ipAddresses, searchDomainPort);
           synchronized(syncStr){ 
        	   if(connectedIP!=null)
        	      EgLdapUserVerification.connectedIPs.put(searchDomain, connectedIP);
           }
        }
		
		if(connectedIP == null)
			return  memberOfList;
		
		if(logEnabled){
			adUserTrackerLog.log("[UserSearch][getMemberof] connectedIP and port : "+ connectedIP +":"+searchDomainPort);
		}
		
		Hashtable env;
		LdapContext dirContext;
		String baseDN = null;
		String ldapURL = "LDAP://" + connectedIP + ":" + searchDomainPort;
		env = new Hashtable(11);
		// Text before the first '@' of connUser, trimmed. For example, userToSearch " ann " with
		// domain "corp.com" gives "ann", and "ann@x" gives "ann".
		String principal = connUser.substring(0,connUser.indexOf("@")).trim();
	    
	    // The SSL choice here reads the field, not the sslEnabled parameter.
	    if (sslenabled == true) {
	    	ldapURL = "LDAPS://" + connectedIP + ":" + searchDomainPort;
	        String baseDir = System.getProperty("java.home");
	        System.setProperty("javax.net.ssl.trustStore", baseDir + "/lib/security/cacerts");
	        env.put(Context.SECURITY_PROTOCOL, "ssl");
	        if(bindingenforce.equalsIgnoreCase("yes") || bindingenforce.equalsIgnoreCase("true")){
				env.put("com.sun.jndi.ldap.tls.cbtype","tls-server-end-point");
			}
	    }
	    
	    env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
	    env.put(Context.PROVIDER_URL, ldapURL);
	    env.put(Context.SECURITY_PRINCIPAL, principal);
	    env.put(Context.SECURITY_CREDENTIALS, pwd);
	    env.put("java.naming.security.authentication", "GSSAPI"); 
		env.put("javax.security.sasl.qop", "auth,auth-conf,auth-int");
	    env.put("java.naming.ldap.attributes.binary", "tokenGroups");
	    try
	    {
	        dirContext = new InitialLdapContext(env,null);
	        SearchControls controls = new SearchControls();
	        controls.setSearchScope(SearchControls.OBJECT_SCOPE);
	        String loginSearchName = getUserAsPreWindows2000Format(principal);
	        String filter = "(sAMAccountName="+escapeLdapFilter(loginSearchName)+")";
	        StringBuffer sb = new StringBuffer();
	        sb.append("(|");
	        String userDN = getUsersDN(dirContext,loginSearchName,searchDomain);
	        if(userDN != null && (userDN.startsWith("\"")) && (userDN.endsWith("\"")))
	           userDN = userDN.substring(1,userDN.length()-1);
			   String searchName = userDN + "," +getSearchBase(searchDomain);
			   searchName = searchName.replace("/","\\/");

	        String [] attrib = {"tokenGroups"};
	        controls.setReturningAttributes(attrib);
	        NamingEnumeration answer = dirContext.search(searchName,filter,controls);
	        while(answer.hasMoreElements()) {
	            javax.naming.directory.SearchResult sr = (javax.naming.directory.SearchResult)answer.next();
	            javax.naming.directory.Attributes attribs = sr.getAttributes();
	            if(attribs != null) {
	                try {
	                    javax.naming.NamingEnumeration ae;
	                    javax.naming.directory.Attribute attr;
	                    for(ae = attribs.getAll(); ae.hasMore();) {
	                        attr = (javax.naming.directory.Attribute)ae.next();
	                        javax.naming.NamingEnumeration e = attr.getAll();
	                        while(e.hasMore()) {
	                            byte sid[] = (byte[])e.next();
	                            sb.append("(objectSid=" + binarySidToStringSid(sid)+")");
	                        }
	                        sb.append(")");
	                    }
	                    
	                }catch(javax.naming.NamingException ne) {
	                    System.err.println("Problem listing membership: " + ne);
	                }
	            }
	        }
	        
	        controls = new SearchControls();
	        controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
	        baseDN =   getSearchBase(searchDomain);	        
	        String [] attrID = {"cn"};	        
	        controls.setReturningAttributes(attrID);
	        answer = dirContext.search(baseDN, sb.toString(), controls);
	        while (answer.hasMoreElements()) {
				SearchResult sr = (SearchResult) answer.next();
				Attributes attribs = sr.getAttributes();
				if (attribs != null) {
					String domainUser = ((String) attribs.get("cn").get()).trim();
					
					if(!memberOfList.contains(domainUser))
						memberOfList.add(domainUser);
				}
			}
	        
	        dirContext.close();
	    }
	    catch(javax.naming.NamingException ex) {
	    	ex.printStackTrace();
	        if(logEnabled)
	    	{
	    		StringWriter s_writer = new StringWriter();
	    		ex.printStackTrace(new PrintWriter(s_writer));
	    	    adUserTrackerLog.error("[UserSearch][getMemberof] Problem in getMemberof dom alias name method: "+s_writer.toString());
	    	}
	    }

	    return memberOfList;
	}
	
	
	/**
	 * Non-alias form of the method above: controllers are resolved from searchDomain itself when
	 * DCIPAddress is unset.
	 */
	private ArrayList getMemberof(String userToSearch, String searchDomain, String searchDomainPort, String pwd, boolean sslEnabled) {
		
		ArrayList memberOfList = new ArrayList();
		
		String domainid = new Memberof().getSubject(searchDomain);
		
		String bindingenforce = iniFile.getValue(domainid, "LdapEnforceChannelBinding");
		dcIPAddresses = iniFile.getValue(domainid, "DCIPAddress");
		
		connUser = userToSearch+"@"+searchDomain;
		connPwd  = pwd;
		sslenabled = sslenabled;
		
		if(this.sslenabled){
			if(bindingenforce == null || bindingenforce.length() ==0){
				bindingenforce = "yes";
			}
		}else{
			if(bindingenforce == null || bindingenforce.length() ==0){
				bindingenforce = "no";
			}
		}
		
		ArrayList ipAddresses = null;
		String connectedIP = null;
        
        String connectedip = (String)EgLdapUserVerification.connectedIPs.get(searchDomain);
        if(connectedip!=null){
           connectedIP =getValidFQDomainName(connectedip, searchDomainPort);
        }
        
        if(connectedIP == null)
        {
    		if(isNull(dcIPAddresses) || dcIPAddresses.equalsIgnoreCase("all")){
       		   ipAddresses = getIPAddressesByDomainName(searchDomain);
			}else{
			   ipAddresses = egTokenizer(dcIPAddresses,",");
			}
    		
    		if(logEnabled){
               adUserTrackerLog.log("[UserSearch][getMemberof]ipAddresses : "+ipAddresses);
    		}

        	   connectedIP =getValidFQDomainName(ipAddresses, searchDomainPort);
           synchronized(syncStr){ 
        	   if(connectedIP!=null)
        	      EgLdapUserVerification.connectedIPs.put(searchDomain, connectedIP);
           }
        }
		
		if(connectedIP == null)
			return  memberOfList;
		
		if(logEnabled){
			adUserTrackerLog.log("[UserSearch][getMemberof] connectedIP and port : "+ connectedIP +":"+searchDomainPort);
		}
		
		Hashtable env;
		LdapContext dirContext;
		String baseDN = null;
		String ldapURL = "LDAP://" + connectedIP + ":" + searchDomainPort;
		env = new Hashtable(11);
		String principal = connUser.substring(0,connUser.indexOf("@")).trim();
	    
	    if (sslenabled == true) {
	    	ldapURL = "LDAPS://" + connectedIP + ":" + searchDomainPort;
	        String baseDir = System.getProperty("java.home");
	        System.setProperty("javax.net.ssl.trustStore", baseDir + "/lib/security/cacerts");
	        env.put(Context.SECURITY_PROTOCOL, "ssl");
	        if(bindingenforce.equalsIgnoreCase("yes") || bindingenforce.equalsIgnoreCase("true")){
				env.put("com.sun.jndi.ldap.tls.cbtype","tls-server-end-point");
			}
	    }
	    
	    env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
	    env.put(Context.PROVIDER_URL, ldapURL);
	    env.put(Context.SECURITY_PRINCIPAL, principal);
	    env.put(Context.SECURITY_CREDENTIALS, pwd);
	    env.put("java.naming.security.authentication", "GSSAPI"); 
		env.put("javax.security.sasl.qop", "auth,auth-conf,auth-int");
	    env.put("java.naming.ldap.attributes.binary", "tokenGroups");
	    try
	    {
	        dirContext = new InitialLdapContext(env,null);
	        SearchControls controls = new SearchControls();
	        controls.setSearchScope(SearchControls.OBJECT_SCOPE);
	        String loginSearchName = getUserAsPreWindows2000Format(principal);
	        String filter = "(sAMAccountName="+escapeLdapFilter(loginSearchName)+")";
	        StringBuffer sb = new StringBuffer();
	        sb.append("(|");
	        String userDN = getUsersDN(dirContext,loginSearchName,searchDomain);
	        if(userDN != null && (userDN.startsWith("\"")) && (userDN.endsWith("\"")))
	           userDN = userDN.substring(1,userDN.length()-1);
			   String searchName = userDN + "," +getSearchBase(searchDomain);
			   searchName = searchName.replace("/","\\/");

	        String [] attrib = {"tokenGroups"};
	        controls.setReturningAttributes(attrib);
	        NamingEnumeration answer = dirContext.search(searchName,filter,controls);
	        while(answer.hasMoreElements()) {
	            javax.naming.directory.SearchResult sr = (javax.naming.directory.SearchResult)answer.next();
	            javax.naming.directory.Attributes attribs = sr.getAttributes();
	            if(attribs != null) {
	                try {
	                    javax.naming.NamingEnumeration ae;
	                    javax.naming.directory.Attribute attr;
	                    for(ae = attribs.getAll(); ae.hasMore();) {
	                        attr = (javax.naming.directory.Attribute)ae.next();
	                        javax.naming.NamingEnumeration e = attr.getAll();
	                        while(e.hasMore()) {
	                            byte sid[] = (byte[])e.next();
	                            sb.append("(objectSid=" + binarySidToStringSid(sid)+")");
	                        }
	                        sb.append(")");
	                    }
	                    
	                }catch(javax.naming.NamingException ne) {
	                    System.err.println("Problem listing membership: " + ne);
	                }
	            }
	        }
	        
	        controls = new SearchControls();
	        controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
	        baseDN =   getSearchBase(searchDomain);	        
	        String [] attrID = {"cn"};	        
	        controls.setReturningAttributes(attrID);
	        answer = dirContext.search(baseDN, sb.toString(), controls);
	        while (answer.hasMoreElements()) {
				SearchResult sr = (SearchResult) answer.next();
				Attributes attribs = sr.getAttributes();
				if (attribs != null) {
					String domainUser = ((String) attribs.get("cn").get()).trim();
					
					if(!memberOfList.contains(domainUser))
						memberOfList.add(domainUser);
				}
			}
	        
	        dirContext.close();
	    }
	    catch(javax.naming.NamingException ex) {
	    	ex.printStackTrace();
	        if(logEnabled)
	    	{
	    		StringWriter s_writer = new StringWriter();
	    		ex.printStackTrace(new PrintWriter(s_writer));
	    	    adUserTrackerLog.error("[UserSearch][getMemberof] Problem in getMemberof method: "+s_writer.toString());
	    	}
	    }

	    return memberOfList;
	}
	
      /**
       * Reads supportedControl from the root DSE of the context's server and returns true on the
       * first value equal to OID. Each search result is scanned in full until then.
       */
      private boolean isPagedResultControlSupported(DirContext context) throws NamingException {

    	String attributeName = "supportedControl";
    	String OID = "1.2.840.113556.1.4.319";
    	
        // retrieve attribute supportedControl from rootDSE
        SearchControls sc = new SearchControls();
        sc.setReturningAttributes(new String[] { attributeName });
        sc.setSearchScope(SearchControls.OBJECT_SCOPE);

        // An empty name searches the entry at the context's root.
        NamingEnumeration results = context.search("", "(objectClass=*)", sc);
        NamingEnumeration attrs = null;
        NamingEnumeration oids = null;

        while (results.hasMore()) {
            SearchResult entry = (SearchResult) results.next();
            attrs = entry.getAttributes().getAll();
            while (attrs.hasMore()) {
                Attribute attr = (Attribute) attrs.next();
                oids = attr.getAll();
                while (oids.hasMore()) {
                    if (((String) oids.next()).equals(OID)) {
                        return true;
                    }
                }
            }
        }
        return false; // not found
	}
    
	/**
	 * Collects the cn of every group matched by the groupType extensible-match filter under
	 * searchBaseStr, reading 1000 entries per page. It returns an empty list with no error marker
	 * when the server does not list the paging control, and it binds as connUser@domainName.
	 */
	public ArrayList getADGroups(String connUser, String connPwd, String domainName, String searchDomainPort, boolean sslEnabled, String searchBaseStr) {
		//Standard LDAP API operations
		
		ArrayList adGroups = new ArrayList();
		Hashtable env = new Hashtable();
		int totalResults = 0;
		
		String domainid = new Memberof().getSubject(domainName);
		
		String bindingenforce = iniFile.getValue(domainid, "LdapEnforceChannelBinding");
		dcIPAddresses = iniFile.getValue(domainid, "DCIPAddress");
		
		// These fields are set before controller selection and are not restored afterwards, so
		// they keep this call's values.
		this.connUser = connUser+"@"+domainName;
		this.connPwd  = connPwd;
		this.sslenabled  = sslEnabled;
		
		if(this.sslenabled){
			if(bindingenforce == null || bindingenforce.length() ==0){
				bindingenforce = "yes";
			}
		}else{
			if(bindingenforce == null || bindingenforce.length() ==0){
				bindingenforce = "no";
			}
		}
		
		ArrayList ipAddresses = null;
		String connectedIP = null;
        
        String connectedip = (String)EgLdapUserVerification.connectedIPs.get(domainName);
        if(connectedip!=null){
           connectedIP =getValidFQDomainName(connectedip, searchDomainPort);
        }
        
        if(connectedIP == null)
        {
         if(isNull(dcIPAddresses) || dcIPAddresses.equalsIgnoreCase("all")){
      		   ipAddresses = getIPAddressesByDomainName(domainName);
		 }else{
		   ipAddresses = egTokenizer(dcIPAddresses,",");
		 } 
    		
         if(logEnabled){
           adUserTrackerLog.log("[UserSearch][getADGroups] ipAddresses : "+ipAddresses);
         }
         
        	 connectedIP =getValidFQDomainName(ipAddresses, searchDomainPort);
         
         synchronized(syncStr){	
          if(connectedIP!=null)
        	  EgLdapUserVerification.connectedIPs.put(domainName, connectedIP);
         }
        }
		
		if(connectedIP == null)
			return  adGroups;
		
		if(logEnabled){
			adUserTrackerLog.log("[UserSearch][getADGroups] connectedIP and port : "+ connectedIP +":"+searchDomainPort);
		}
		
		String principalName = connUser;
		// The stored password is decrypted for this bind, unlike the sibling group queries.
		String pwd = EgCrypt.decrypt(this.connPwd);
		String ldapURL = "ldap://" + connectedIP + ":" + searchDomainPort;
		if (sslEnabled == true) {
			ldapURL = "ldaps://" + connectedIP + ":" + searchDomainPort;
			String baseDir = System.getProperty("java.home");
			System.setProperty("javax.net.ssl.trustStore", baseDir + "/lib/security/cacerts");
			env.put(Context.SECURITY_PROTOCOL, "ssl");
			if(bindingenforce.equalsIgnoreCase("yes") || bindingenforce.equalsIgnoreCase("true")){
	 			env.put("com.sun.jndi.ldap.tls.cbtype","tls-server-end-point");
	 		}
		}
		env.put(Context.INITIAL_CONTEXT_FACTORY,"com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.SECURITY_PRINCIPAL, principalName);
		env.put(Context.SECURITY_CREDENTIALS, pwd);
		env.put("java.naming.security.authentication", "GSSAPI");
 		env.put("javax.security.sasl.qop", "auth,auth-conf,auth-int");
		env.put(Context.PROVIDER_URL, ldapURL);
		env.put(Context.PROVIDER_URL, ldapURL);
		LdapContext ctx = null;
		try {
			 SearchControls ctls = new SearchControls();
		     ctx = new InitialLdapContext(env,null);
			 int count = 1;
			 ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			String filter = "(&(objectCategory=group)(groupType:1.2.840.113556.1.4.804:=2147483648))";
			
			String searchBase = searchBaseStr;
			if( isPagedResultControlSupported( ctx ) ) {
		           byte[] cookie = null;
		           int pageSize = 1000;
		          
		           String[] returnedAtts = {"cn"};
		           // The first page request is marked critical, so a server that cannot page fails
		           // the search instead of returning everything.
		           ctx.setRequestControls(new Control[]{new PagedResultsControl(pageSize, true)});
		             do {
		        	 ctls.setReturningAttributes(returnedAtts);
		        	 NamingEnumeration answer = ctx.search(searchBase,filter,ctls);
		        	 
		        	 while(answer.hasMoreElements()){
		        		    SearchResult sr = (SearchResult) answer.nextElement();
							Attributes attrs = sr.getAttributes();
							if (attrs != null) {
								try {
									NamingEnumeration aes = attrs.getAll();
									while (aes.hasMore()) {
										Attribute attr = (Attribute)aes.next();
											// Only the first value of each returned attribute is
											// taken; duplicates across pages are dropped.
											String groupName =  (String)attr.get(0);
											if(!adGroups.contains(groupName))
												adGroups.add(groupName);
									}
								} catch (NamingException e) {
									// A failure while reading one entry closes the context and
									// returns the groups collected so far, without an errorList
									// entry.
									e.printStackTrace();
									if(ctx!=null)
										ctx.close();
									if(logEnabled)
							    	{
							    		StringWriter s_writer = new StringWriter();
							    		e.printStackTrace(new PrintWriter(s_writer));
							    	    adUserTrackerLog.error("[UserSearch][getADGroups] Exception :"+s_writer.toString());
							    	}
									return adGroups;
								}
							} else {
								System.out.println("No output coming");
								if(logEnabled)
								{
									adUserTrackerLog.log("[UserSearch][getADGroups] No output coming");
								}
							}
		        	 }
		        	 
		        	 // Response controls are read once the page's enumeration is used up; the
		        	 // cookie from the paged-results response decides whether another page
		        	 // follows.
		        	 Control[] controls = ctx.getResponseControls();
		           	  if (controls != null) {
		           		 for (int i = 0; i < controls.length; i++) {
		           			  if (controls[i] instanceof PagedResultsResponseControl) {

		           	                PagedResultsResponseControl prc =
		           	                (PagedResultsResponseControl)controls[i];

		           	                totalResults = prc.getResultSize();

		           	                cookie = prc.getCookie();

		           	           } 
						}
		           		 
		           	}
		        	 
		        	// The cookie from the last response is sent back in the next request. When the
		        	// server returns no cookie the value is null, and the loop ends.
		        	if(cookie != null)
		        		ctx.setRequestControls(new Control[]{ 
		        			new PagedResultsControl(pageSize, cookie, Control.CRITICAL) }); 
		           
		          }while(cookie != null);
			}
		      
			//Close the context to release the connection
			if(ctx!=null)
				ctx.close();
			
		} catch (Exception ex) {
			errorList.add("EXCEPTION");
			errorList.add(ex);
			ex.printStackTrace();
			try {
				if(ctx!=null)
					ctx.close();
			} catch (Exception exp) {
			}
			if (logEnabled) {
				StringWriter s_writer = new StringWriter();
				ex.printStackTrace(new PrintWriter(s_writer));
				adUserTrackerLog.error("[UserSearch][getADGroups] Exception :"+ s_writer.toString());
			}
		}
		return adGroups;
	}

	
	/**
	 * Same paged group search as getADGroups, but it returns each group's DN with the domain
	 * suffix cut off. It adds "PagingException" to errorList when the server does not list the
	 * paging control, and it passes connPwd to the bind without decrypting it.
	 */
	public ArrayList getCategorizedADGroups(String connUser, String connPwd, String domainName, String searchDomainPort, boolean sslEnabled, String searchBaseStr) {
		//Standard LDAP API operations
		
		ArrayList adGroups = new ArrayList();
		Hashtable env = new Hashtable();
		int totalResults = 0;
		
		String domainid = new Memberof().getSubject(domainName);
		
		String bindingenforce = iniFile.getValue(domainid, "LdapEnforceChannelBinding");
		dcIPAddresses = iniFile.getValue(domainid, "DCIPAddress");
		
		this.connUser = connUser+"@"+domainName;
		this.connPwd  = connPwd;
		this.sslenabled  = sslEnabled;
		
		if(this.sslenabled){
			if(bindingenforce == null || bindingenforce.length() ==0){
				bindingenforce = "yes";
			}
		}else{
			if(bindingenforce == null || bindingenforce.length() ==0){
				bindingenforce = "no";
			}
		}
		
		ArrayList ipAddresses = null;
		String connectedIP = null;        
        String connectedip = (String)EgLdapUserVerification.connectedIPs.get(domainName);
        if(connectedip!=null){
           connectedIP =getValidFQDomainName(connectedip, searchDomainPort);
        }
        
        if(connectedIP == null)
        {
         if(isNull(dcIPAddresses) || dcIPAddresses.equalsIgnoreCase("all")){
      		   ipAddresses = getIPAddressesByDomainName(domainName);
		 }else{
		   ipAddresses = egTokenizer(dcIPAddresses,",");
		 } 
    		
         if(logEnabled){
           adUserTrackerLog.log("[UserSearch][getCategorizedADGroups] ipAddresses : "+ipAddresses);
         }
         
        	 connectedIP =getValidFQDomainName(ipAddresses, searchDomainPort);
         
         synchronized(syncStr){	
          if(connectedIP!=null)
        	  EgLdapUserVerification.connectedIPs.put(domainName, connectedIP);
         }
        }
		
		if(connectedIP == null)
			return  adGroups;
		
		if(logEnabled){
			adUserTrackerLog.log("[UserSearch][getCategorizedADGroups] connectedIP and port : "+ connectedIP +":"+searchDomainPort);
		}
		
		String principalName = connUser;
		String pwd = this.connPwd;
		String ldapURL = "ldap://" + connectedIP + ":" + searchDomainPort;
		if (sslEnabled == true) {
			ldapURL = "ldaps://" + connectedIP + ":" + searchDomainPort;
			String baseDir = System.getProperty("java.home");
			System.setProperty("javax.net.ssl.trustStore", baseDir + "/lib/security/cacerts");
			env.put(Context.SECURITY_PROTOCOL, "ssl");
			if(bindingenforce.equalsIgnoreCase("yes") || bindingenforce.equalsIgnoreCase("true")){
	 			env.put("com.sun.jndi.ldap.tls.cbtype","tls-server-end-point");
	 		}
		}
		env.put(Context.INITIAL_CONTEXT_FACTORY,"com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.SECURITY_PRINCIPAL, principalName);
		env.put(Context.SECURITY_CREDENTIALS, pwd);
		env.put("java.naming.security.authentication", "GSSAPI");
 		env.put("javax.security.sasl.qop", "auth,auth-conf,auth-int");
		env.put(Context.PROVIDER_URL, ldapURL);
		LdapContext ctx =null;
		try {
			 SearchControls ctls = new SearchControls();
		     ctx = new InitialLdapContext(env,null);
			 int count = 1;
			 ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			String filter = "(&(objectCategory=group)(groupType:1.2.840.113556.1.4.804:=2147483648))";
			
			String searchBase = searchBaseStr;
					
			if( isPagedResultControlSupported( ctx ) ) {
		           byte[] cookie = null;
		           int pageSize = 1000;
		          
		   		  
		           String[] returnedAtts = {"distinguishedName"};
		           ctx.setRequestControls(new Control[]{new PagedResultsControl(pageSize, true)});
			do {
	        	 ctls.setReturningAttributes(returnedAtts);
	        	 NamingEnumeration answer = ctx.search(searchBase,filter,ctls);
	        	  NamingEnumeration aes = null;
	        	 while(answer.hasMoreElements()){
	        		    SearchResult sr = (SearchResult) answer.nextElement();
						Attributes attrs = sr.getAttributes();
						if (attrs != null) {
							try {
								 aes = attrs.getAll();
								while (aes.hasMore()) {
									Attribute attr = (Attribute)aes.next();
								
										String groupName =  (String)attr.get(0);	
									
										// Cuts at the first ",DC=" or, failing that, ",dc=". For
										// example, "CN=Ops,OU=Groups,DC=corp,DC=com" gives
										// "CN=Ops,OU=Groups"; other letter cases are left whole.
										if(groupName!=null  && (groupName.indexOf(",DC=")!=-1)){
											groupName = groupName.substring(0,groupName.indexOf(",DC=")).trim();
										}else if(groupName!=null  && (groupName.indexOf(",dc=")!=-1)){
											groupName = groupName.substring(0,groupName.indexOf(",dc=")).trim();
										}
									if(!adGroups.contains(groupName))
										adGroups.add(groupName);	
								
								}
							} catch (NamingException e) {
								// A failure in one entry is only traced; the loop goes on to the
								// next entry and page.
								if(logEnabled)
					         	{
								StringWriter s_writer = new StringWriter();
								e.printStackTrace(new PrintWriter(s_writer));
					    	    adUserTrackerLog.error("[UserSearch][getCategorizedADGroups] NamingException :"+s_writer.toString());
					         	}
							}
				
					}
	        	 }
	        	 
	        	 Control[] controls = ctx.getResponseControls();
	           	  if (controls != null) {
	           		 for (int i = 0; i < controls.length; i++) {
	           			  if (controls[i] instanceof PagedResultsResponseControl) {

	           	                PagedResultsResponseControl prc =
	           	                (PagedResultsResponseControl)controls[i];

	           	             prc.getResultSize();

	           	                cookie = prc.getCookie();

	           	           } 
					}
	           		 
	           	}
	        	 
	        	if(cookie != null)
	        		ctx.setRequestControls(new Control[]{ 
	        			new PagedResultsControl(pageSize, cookie, Control.CRITICAL) }); 
	           
	          }while(cookie != null);
		}else{
			errorList.add("PagingException");
		}
			 
			//Close the context to release the connection
			if(ctx!=null)
				ctx.close();
			
		} catch (Exception ex) {
			errorList.add("EXCEPTION");
			errorList.add(ex);
			ex.printStackTrace();
		   
		    try {
				if(ctx!=null)
					ctx.close();
			} catch (Exception exp) {
			}
		    if(logEnabled){
		    	StringWriter s_writer = new StringWriter();
				ex.printStackTrace(new PrintWriter(s_writer));
	    	    adUserTrackerLog.error("[UserSearch][getCategorizedADGroups] Exception :"+s_writer.toString());
		    }
		}
		return adGroups;
	}
	
	
	/**
	 * Returns the name, relative to the domain base, of the first normal user account whose
	 * sAMAccountName equals the converted userName. It returns "" when nothing matches and when
	 * the search fails; a failure also adds the EXCEPTION pair.
	 */
	public String getUsersDN(LdapContext dirContext, String userName, String domain ){
		String usersDN = "";
		try{
			SearchControls controls = new SearchControls();
			String[] returningAttribs = { "distinguishedName" };
			controls.setReturningAttributes(returningAttribs);
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			
			String name = getUserAsPreWindows2000Format(userName);

			// The sAMAccountType term restricts matches to user accounts, and the name is escaped
			// for the filter.
			String filter = "(&(sAMAccountType=805306368)(sAMAccountName="+escapeLdapFilter(name)+"))";
			String base = getSearchBase(domain);
			// Search the subtree for objects by using the ctls (SearchControls)
			NamingEnumeration answer = dirContext.search(base, filter, controls);
			// Only the first result is read, even when several accounts match.
			if (answer.hasMoreElements()) {
				 //Collect the attribute that we selected previously
				SearchResult sr = (SearchResult) answer.nextElement();
				String user_string = sr.getName();

				usersDN = user_string;
				if(logEnabled){
					adUserTrackerLog.log("[UserSearch][getUserDN]UserName Found: "+user_string);
				}
			}
		}catch (NamingException nex) {
			errorList.add("EXCEPTION");
			errorList.add(nex);
			nex.printStackTrace();
			if (logEnabled) {
				StringWriter s_writer = new StringWriter();
				nex.printStackTrace(new PrintWriter(s_writer));
				adUserTrackerLog.error("[Memberof][getUserDN] Exception : "+ s_writer.toString());
			}
		}
		return usersDN;
	}
 	
	
	/**
	 * Returns TRUE when at least one person entry with the converted user name exists under
	 * searchBase. It binds with no principal or password in the environment, so the GSSAPI bind
	 * relies on the Subject running this action. Unlike the query methods, it never reads or fills
	 * the controller cache.
	 */
	private Boolean performUserSearch(String port) {
		
		String domainid = new Memberof().getSubject(searchDomain);
		
		String bindingenforce = iniFile.getValue(domainid, "LdapEnforceChannelBinding");
		
		// The service account from the ini becomes connUser and connPwd. checkDomainConnection
		// binds with them when EstablishDomainContext is on.
		String connectingUser = iniFile.getValue(domainid, "user");
		String connectingPwd  = iniFile.getValue(domainid, "password");
		
		dcIPAddresses = iniFile.getValue(domainid, "DCIPAddress");
		
		connUser = connectingUser+"@"+searchDomain;
		connPwd  = connectingPwd;
		sslenabled  = sslenabled;
		if(sslenabled){
			if(bindingenforce == null || bindingenforce.length() ==0){
				bindingenforce = "yes";
			}
		}else{
			if(bindingenforce == null || bindingenforce.length() ==0){
				bindingenforce = "no";
			}
		}
		
		ArrayList ipAddresses = null;
		String connectedIP = null;
		// The candidate list is resolved on every call, because this path does not consult the
		// cache.
		if(isNull(dcIPAddresses) || dcIPAddresses.equalsIgnoreCase("all"))
			ipAddresses = getIPAddressesByDomainName(searchDomain);
		else
			ipAddresses = egTokenizer(dcIPAddresses,",");
		
		if(logEnabled){
			adUserTrackerLog.log("[UserSearch][performUserSearch]ipAddresses : "+ipAddresses);
		}
		
		// With EstablishDomainContext on, a controller is accepted only after a bind as the
		// service account succeeds (checkDomainConnection); otherwise an open port is enough.
		if(checkEstablishDomainContext()){
	        connectedIP = getValidFQDomainName(ipAddresses, port, true);
	    }else{
	        connectedIP =getValidFQDomainName(ipAddresses, port);
	    }
		
		
		if(connectedIP == null)
			return Boolean.FALSE;
		
		if(logEnabled){
			adUserTrackerLog.log("[UserSearch][performUserSearch] connectedIP and port : "+ connectedIP +":"+port);
		}
		
			// construct the URL that points to the place where you want to
			// begin your search
			String ldapURL = "LDAP://" + connectedIP + ":" + port;
			
			// The environment carries no principal or credentials; see the method comment above.
			Hashtable env = new Hashtable();
			if(sslenabled == true){
				ldapURL = "LDAPS://" + connectedIP + ":" + port;
				String baseDir = System.getProperty("java.home");
				System.setProperty("javax.net.ssl.trustStore", baseDir + "/lib/security/cacerts");
				env.put(Context.SECURITY_PROTOCOL, "ssl");
				if(bindingenforce.equalsIgnoreCase("yes") || bindingenforce.equalsIgnoreCase("true")){
		 			env.put("com.sun.jndi.ldap.tls.cbtype","tls-server-end-point");
		 		}
			}
			env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
			env.put(Context.PROVIDER_URL, ldapURL);
			env.put("java.naming.security.authentication", "GSSAPI"); 
			env.put("javax.security.sasl.qop", "auth,auth-conf,auth-int");
			try {
				// Create initial context
				DirContext dirContext = new InitialDirContext(env);
				SearchControls controls = new SearchControls();
				String[] returningAttribs = { "distinguishedName" };
				controls.setReturningAttributes(returningAttribs);
				controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
				// Overwrites the field, so the fallback call from run() sees the converted name
				// again; the replacement gives the same result when applied twice.
				userToSearch = getUserAsPreWindows2000Format(userToSearch);
				// search criteria
				String filter = "(&(objectCategory=person)(objectClass=user)(sAMAccountName="+ escapeLdapFilter(userToSearch) + "))";
				String base = searchBase;

				int count = 0;
				// Search the subtree for objects by using the ctls (SearchControls)
				NamingEnumeration answer = dirContext.search(base, filter, controls);
				// Every match is counted and traced; one match is enough for TRUE.
				while (answer.hasMoreElements()) {
					//Collect the attribute that we selected previously
					SearchResult sr = (SearchResult) answer.nextElement();
					String user_string = sr.getName();
					if(logEnabled){
						adUserTrackerLog.log("[UserSearch][performUserSearch] UserName Found : "+user_string);
					}
					count++;

				}
				//Close the context to release the connection
				dirContext.close();
				dirContext = null;
				if (count > 0)
					return Boolean.TRUE;

				// A search that finds no match adds the single marker USER_NOT_AVAILABLE, which a
				// caller can tell apart from an EXCEPTION pair.
				errorList.add("USER_NOT_AVAILABLE");
				return Boolean.FALSE;
			} catch (NamingException nex) {
				nex.printStackTrace();
				errorList.add("EXCEPTION");
				errorList.add(nex);
				if (logEnabled) {
					StringWriter s_writer = new StringWriter();
					nex.printStackTrace(new PrintWriter(s_writer));
					adUserTrackerLog.error("[UserSearch][performUserSearch] Exception : "+ s_writer.toString());
				}
				return Boolean.FALSE;
			}

	}

	/**
	 * Every address that DNS returns for the name, as text, in resolver order. A lookup failure
	 * gives an empty list and prints the message.
	 */
	public ArrayList getIPAddressesByDomainName(String domainName){
		 ArrayList ipList = new ArrayList();
		 try {
			 InetAddress[] address = InetAddress.getAllByName(domainName);
			  for(int i=0;i<address.length;i++){
				  ipList.add(address[i].getHostAddress());
			  }
		 }catch(Exception e) {
			System.out.println("Error: Could not find IP address for " + e.getMessage());
		 }
		 return ipList;
	}
	
	
	/**
	 * Tries the addresses in order and returns the canonical host name of the first whose port
	 * answers. It returns null for a null or empty list, when no port answers, or when that first
	 * reverse lookup throws, since the later addresses are then not tried.
	 */
	public String getValidFQDomainName(ArrayList ipAddresses, String port) {
		
		String validIP = null;
		String FQDomainName = null;
		if (ipAddresses != null && ipAddresses.size() > 0) {
			for (int i = 0; i < ipAddresses.size(); i++) {
				validIP = (String) ipAddresses.get(i);
				if (checkPort(validIP,port)) {
					FQDomainName = getFQDomainName(validIP);
					System.out.println("validIP is : " + validIP);
					System.out.println("FQDomainName is : " + FQDomainName);
					return FQDomainName;
				}				
			}
			return FQDomainName;
		} else {
			return FQDomainName;
		}
	}
	
	/**
	 * Single-address form used for revalidating a cached controller: the canonical host name if
	 * the port answers, otherwise null; null or empty input gives null.
	 */
	public String getValidFQDomainName(String ipAddresse, String port) {
		
		String FQDomainName = null;
		if (ipAddresse != null && ipAddresse.length() > 0) {			
				if (checkPort(ipAddresse,port)) {
					FQDomainName = getFQDomainName(ipAddresse);
					System.out.println("validIP is : " + ipAddresse);
					System.out.println("FQDomainName is : " + FQDomainName);
				}								
			}
		return FQDomainName;
	}
	
	/**
	 * With checkConnection true, an address also needs a successful bind (checkDomainConnection)
	 * using connUser and connPwd, which must be set before the call.
	 */
	public String getValidFQDomainName(ArrayList ipAddresses, String port, boolean checkConnection) {
		
		String validIP = null;
		String FQDomainName = null;
		if (ipAddresses != null && ipAddresses.size() > 0) {
			for (int i = 0; i < ipAddresses.size(); i++) {
				validIP = (String) ipAddresses.get(i);
				if (checkPort(validIP,port)) {
					if(!checkConnection){
						FQDomainName = getFQDomainName(validIP);
						System.out.println("validIP is : " + validIP);
						System.out.println("FQDomainName is : " + FQDomainName);
						return FQDomainName;
					}else{
						if(checkDomainConnection(validIP, connUser, connPwd, port, sslenabled)){
							FQDomainName = getFQDomainName(validIP);
							System.out.println("validIP is : " + validIP);
							System.out.println("FQDomainName is : " + FQDomainName);
							return FQDomainName;
						}
					}
					
					
				}				
			}
			return FQDomainName;
		} else {
			return FQDomainName;
		}
		
	}
	 
	 /**
	  * Accepts an address or a host name. It returns InetAddress's canonical host name, or null
	  * when the lookup throws.
	  */
	 public String getFQDomainName(String ipAddress) {		//ipAddress String | InetAddress
		 String FQDomainName = null;
		 try {
			  InetAddress address = InetAddress.getByName(ipAddress);
			  FQDomainName = address.getCanonicalHostName();
		 }catch(Exception e) {
			System.out.println("Error: " + e.getMessage());
		 }
		 return FQDomainName;
	}
	 
	 /**
	  * Waits for a HelperThread probe of host:port, checking its done flag every 5 ms and
	  * returning its status as soon as it is done. After 1000 ms in total, it interrupts the
	  * helper and returns false.
	  */
	 public boolean checkPort(String host, String port) {

			int timeout = 1000;
			HelperThread ht = new HelperThread(host, port, timeout);

	        // poll the helper thread every 5 ms until the timeout is used up
	        long stimeout = 5;
	        long etimeout = 0;
	        do {
	            suspendForPeriod(stimeout);
	            if (ht.done) {
					return ht.status;
				}
	            else if ((etimeout += stimeout) >= timeout) {
					ht.interrupt();
					Thread.currentThread().yield();
					ht = null;
					return false;
				}
	            else {
					// Trims the next sleep to the time left, so the total wait never goes past the
					// timeout.
					stimeout = timeout - etimeout < stimeout ? timeout
					- etimeout : stimeout;
				}
	        } while (stimeout > 0);
	        ht.interrupt();
	        Thread.currentThread().yield();
	        ht = null;
	        return false;
	        
		}
	 
	/**
	 * Sleeps until a fixed deadline. After an early wakeup or interrupt it sleeps again for the
	 * rest, so the full period always passes; exceptions are swallowed.
	 */
	private void suspendForPeriod(long tosleep) {

		long etime = System.currentTimeMillis() + tosleep;
		while (tosleep > 0) {
			try {
				Thread.sleep(tosleep);
			} catch (Exception e) {
			}
			tosleep = etime - System.currentTimeMillis();
		}
	}
	
	public String getUserAsPreWindows2000Format(String loggedUser){
		 String invalidChars = "/\\[]:;|=,+*?<>@";
		 for (int i=0, n=invalidChars.length(); i<n; i++) {
		     char c = invalidChars.charAt(i);
		     if (loggedUser.indexOf(c) != -1) {
		    	 loggedUser = loggedUser.replace(c, '_');
		     }
		 }	
		 return loggedUser;
	}

	/**
	 * Escapes the characters that carry meaning in an LDAP filter value. For example, "a*(b)"
	 * gives "a\2a\28b\29". A backslash is escaped as it is met, so escapes added here are never
	 * escaped again; null comes back as null.
	 */
	private static String escapeLdapFilter(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '\\': sb.append("\\5c"); break;
				case '*':  sb.append("\\2a"); break;
				case '(':  sb.append("\\28"); break;
				case ')':  sb.append("\\29"); break;
				case '\0': sb.append("\\00"); break;
				default:   sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Command-line check that a user exists. It reads the service account for the given ini
	 * section, logs it in through the KerberosAuth login entry, then runs a UserSearch under the
	 * resulting Subject and prints "User found" or the collected errors.
	 */
	public static void main(String[] args) {

		if (args.length != 2) {
			System.out.println("Usage: java com.eg.UserSearch <domainDisplayName> <userToSearch>");
			return;
		}

		ArrayList errorList = new ArrayList();
		IniFile iniFile = new IniFile(EgInstallInfo.getInstallDir() + "/manager/config/" + "eg_authenticate.ini" );

		String uid = args[0];
		String userToSearch = args[1];

		// The first argument is the ini section id. user, domain_name, password and isSSL are read
		// from that section, and the password is decrypted before login.
		String user = iniFile.getValue(uid, "user");
		String dom = iniFile.getValue(uid, "domain_name");
		String pwd = EgCrypt.decrypt(iniFile.getValue(uid, "password"));
		String ssl = iniFile.getValue(uid, "isSSL");

		String serverDomain = "";
		String searchBase = "";
		// Builds the same DC= base as getSearchBase. For example, "corp.example.com" gives
		// "DC=corp,DC=example,DC=com".
		StringTokenizer strTkn = new StringTokenizer(dom,".");

		int count = strTkn.countTokens();
		for (int i = 0; i < count; i++) {
			String token = strTkn.nextToken();
			if(i != 0 && !searchBase.equals("")){
				searchBase = searchBase+","+"DC="+token;
			}else{
				searchBase = "DC="+token;
			}
		}

		LoginContext lc = null;
		try {
			// Begin Auth Block
			try {
			  //Set 'java.security.krb5.conf' system property
			  String fileName = EgInstallInfo.getInstallDir() + "/manager/config/egAD_"+dom+".ini";
			  //Set 'java.security.auth.login.config' system property
			  String confFile = EgInstallInfo.getInstallDir() + "/manager/config/KerberosAuth.config";
			  // Both properties are set before the LoginContext is created and used, so the login
			  // reads this domain's krb5 file and the KerberosAuth entry.
			  System.setProperty("java.security.auth.login.config", confFile);
			  System.setProperty("java.security.krb5.conf", fileName);
			 
			    System.out.println("connectuser====:"+user);
			    System.out.println("connectpwd====:*************");
			 
			   lc = new LoginContext("KerberosAuth", new KerberosCallbackHandler(user,pwd));
			  
			} catch (Exception e) {
				e.printStackTrace();
				String errMess = e.getMessage();
				// Known message fragments map to a short reason, pushed as a "KERBEROS" pair;
				// anything else falls into the generic pair.
				if(errMess.indexOf("Clock skew too great") > -1){
					errorList.add("KERBEROS");
					errorList.add("Clock skew too great");
				}
				else if(errMess.indexOf("Identifier doesn't match expected value") > -1){
					errorList.add("KERBEROS");
					errorList.add("Identifier");
				}
				else if(errMess.indexOf("Client not found in Kerberos database") > -1){
					errorList.add("KERBEROS");
					errorList.add("Client not found in Kerberos database");
				}
				else if(errMess.indexOf("Pre-authentication information was invalid") > -1){
					errorList.add("KERBEROS");
					errorList.add("Pre-authentication");
				}
				else if(errMess.indexOf("Receive timed out") > -1){
					errorList.add("KERBEROS");
					errorList.add("Receive timed out");
				}
				else if(errMess.indexOf("Clients credentials have been revoked") > -1){
					errorList.add("KERBEROS");
					errorList.add("Clients credentials have been revoked");
				}
				else if(errMess.indexOf("Server not found in Kerberos database") > -1){
					errorList.add("KERBEROS");
					errorList.add("Server not found in Kerberos database");
				}
				else if(errMess.indexOf("KDC has no support for encryption type") > -1){
					errorList.add("KERBEROS");
					errorList.add("KDC has no support for encryption type");
				}
				else if(errMess.indexOf("Password has expired - change password to reset") > -1){
					errorList.add("KERBEROS");
					errorList.add("Password has expired - change password to reset");
				}
				else if(errMess.indexOf("Cannot get kdc for realm") > -1){
					errorList.add("KERBEROS");
					String kdcRealm = errMess;
					// Keeps the text after the first ':' of the message, trimmed. For example, "x:
					// REALM" gives "REALM", and a message without ':' is kept whole.
					kdcRealm = kdcRealm.substring(kdcRealm.indexOf(":")+1).trim();
					errorList.add(kdcRealm);
				}
				else{
					errorList.add("KERBEROS");
					errorList.add("Error in Connecting with AD sever");
				}
			}

			try {
				lc.login();
				System.out.println("Connected");
			} catch (Exception e) {
				e.printStackTrace();
				lc = null;
				String errMess = e.getMessage();
				if(errMess.indexOf("Clock skew too great") > -1){
					errorList.add("KERBEROS");
					errorList.add("Clock skew too great");
				}
				else if(errMess.indexOf("Identifier doesn't match expected value") > -1){
					errorList.add("KERBEROS");
					errorList.add("Invalid Credentials");
				}
				else if(errMess.indexOf("Client not found in Kerberos database") > -1){
					errorList.add("KERBEROS");
					errorList.add("Client not found in Kerberos database");
				}
				else if(errMess.indexOf("Pre-authentication information was invalid") > -1){
					errorList.add("KERBEROS");
					errorList.add("Pre-authentication");
				}
				else if(errMess.indexOf("Receive timed out") > -1){
					errorList.add("KERBEROS");
					errorList.add("Receive timed out");
				}
				else if(errMess.indexOf("Clients credentials have been revoked") > -1){
					errorList.add("KERBEROS");
					errorList.add("Clients credentials have been revoked");
				}
				else if(errMess.indexOf("Server not found in Kerberos database") > -1){
					errorList.add("KERBEROS");
					errorList.add("Server not found in Kerberos database");
				}
				else if(errMess.indexOf("KDC has no support for encryption type") > -1){
					errorList.add("KERBEROS");
					errorList.add("KDC has no support for encryption type");
				}
				else if(errMess.indexOf("Password has expired - change password to reset") > -1){
					errorList.add("KERBEROS");
					errorList.add("Password has expired - change password to reset");
				}
				else if(errMess.indexOf("Cannot get kdc for realm") > -1){
					errorList.add("KERBEROS");
					String kdcRealm = errMess;
					kdcRealm = kdcRealm.substring(kdcRealm.indexOf(":")+1).trim();
					errorList.add(kdcRealm);
				}
				// Unlike the block above, this generic pair is appended after any matched pair as
				// well.
				errorList.add("KERBEROS");
				errorList.add("Error in Connecting with AD sever");

			}
			// End Auth Block
			if (lc == null) {
				System.out.println("##domainErrors="+errorList);
				return;
			}

			Subject s = lc.getSubject();

			Object principals[] = s.getPrincipals().toArray();

			String loggedUser = "";

			// The logged-in name is taken from the first KerberosPrincipal among the Subject's
			// principals and is printed for information only.
			for(int i=0;i<principals.length ; i++){
				if(principals[i] instanceof KerberosPrincipal){
					loggedUser =((KerberosPrincipal)principals[i]).getName();
					break;
				}
			}
			System.out.println("The logged in user is " + loggedUser);

			// Here invoke User Searching Class by passing serverDomain,userToSearch,searchBase,sslEnableOrNotFlag
			UserSearch userSearch = new UserSearch(dom,userToSearch,searchBase,ssl);
			Boolean done = (Boolean) Subject.doAs(lc.getSubject(), userSearch);

			try {
				if (lc != null)
				     lc.logout();
			} catch (Exception e) {
			}

			if(done.booleanValue()){
				System.out.println("User found");
			}else{
				errorList.add("KERBEROS");
				ArrayList domainErrors = new ArrayList();
				domainErrors = userSearch.errorList;
				System.out.println("##domainErrors="+domainErrors);
				// The exception recorded in the search's errorList sits right after its marker and
				// is passed on as a PRE_EXCEPTION pair; with no marker, the result is
				// USER_EXCEPTION.
				int excepIndex = domainErrors.indexOf("EXCEPTION");
				if(excepIndex > -1){
					Exception ex = (Exception)domainErrors.get(excepIndex+1);
					errorList.add("PRE_EXCEPTION");
					errorList.add(ex);
					return;
				}
				errorList.add("USER_EXCEPTION");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Re-reads the file on every call, so a change to EstablishDomainContext takes effect on the
	 * next user search. Only "true" or "yes" in any case turns it on.
	 */
	public boolean checkEstablishDomainContext(){
		synchronized(syncStr){
			String estcontext = mgrmiscIniFile.getValue("MISC_ARGS", "EstablishDomainContext");			
			if(estcontext!=null && (estcontext.equalsIgnoreCase("TRUE")||estcontext.equalsIgnoreCase("YES")))
				return true;
			else
				return false;
			
		}           
	}

	/**
	 * Returns true only when a bind succeeds against ipAddress:port: over SSL a simple bind as
	 * username with the decrypted password; without SSL a GSSAPI bind with the Kerberos
	 * credentials of the Subject running this action, as every other bind here, so the password
	 * never crosses a plain connection. A failure is logged and added to errorList.
	 */
	public boolean checkDomainConnection(String ipAddress, String username, String tempPwd, String port, boolean ssl) {
		Hashtable env = new Hashtable();
		
		if (ipAddress == null)
			return false;
				
	    username = username;
	    // The stored password is decrypted here, so callers pass connPwd in its stored form.
	    String password = EgCrypt.decrypt(tempPwd);

	    int retryCount = 0;		
	    // GSSAPI names the LDAP service after the URL's host, so only the plain URL needs the host name
	    String ldapURL = "ldap://" + (ssl ? ipAddress : getFQDomainName(ipAddress)) + ":" + port;
		
	    if(ssl){
			ldapURL = "ldaps://" + ipAddress + ":" + port;
			String baseDir = System.getProperty("java.home");
			System.setProperty("javax.net.ssl.trustStore", baseDir + "/lib/security/cacerts");
			env.put(Context.SECURITY_PROTOCOL, "ssl");
		}
		env.put(Context.INITIAL_CONTEXT_FACTORY,"com.sun.jndi.ldap.LdapCtxFactory");
		// The SSL bind is a simple bind over TLS, and the plain bind is GSSAPI, as the comment
		// above the method describes.
		env.put(Context.SECURITY_AUTHENTICATION, ssl ? "simple" : "GSSAPI");
		env.put(Context.SECURITY_PRINCIPAL, username);
		env.put(Context.SECURITY_CREDENTIALS, password);	
		// Only integrity protection is requested for this probe bind, unlike the query methods.
		env.put("javax.security.sasl.qop", "auth-int");
		env.put(Context.PROVIDER_URL, ldapURL);

		DirContext ctx = null;
		try {
			ctx = new InitialDirContext(env); // Get initial context
			// Success means only that the context could be created; no search is made.
			return true;
		} catch (Exception nex) {			
			if (logEnabled) {
				StringWriter s_writer = new StringWriter();
				nex.printStackTrace(new PrintWriter(s_writer));
				adUserTrackerLog.log("[UserSearch][checkDomainConnection] Exception "+ s_writer.toString());
			}
			errorList.add("EXCEPTION");
			errorList.add(nex);
		}
		return false;		
		
	}
	
	// Parse a string with a delimiter string into a list of tokens
	public static ArrayList egTokenizer(String lineString,String delimStr) {

			// Null or empty input gives null, which getValidFQDomainName treats as no candidates.
			if (lineString == null || lineString.length() == 0) {
				return null;
			}
			
			ArrayList list = new ArrayList();
			String line = null;

			int start = 0, next = 0;

			int slen = delimStr.length();
			next = lineString.indexOf(delimStr);

			// Splits on the whole delimiter string and keeps empty and untrimmed pieces. For
			// example, "a,b,,c" gives "a", "b", "", "c", and "a, b" gives "a" and " b".
			while (next >= 0) {
				line = lineString.substring(start, next);
				list.add(line);
				start = next + slen;
				next = lineString.indexOf(delimStr, start);
			}
			line = lineString.substring(start);
			list.add(line);
			return list;
	}
	
	/**
	 * True for null, for blank text, and for "null" or "NULL" after trimming; other cases such as
	 * "Null" count as a value.
	 */
	public static final boolean isNull (String inString) {
			if (inString == null) {
				 	return true;
			} else {
					String tmp = inString.trim ();
					if (tmp.equals ("") 
						|| tmp.equals ("null")
						|| tmp.equals ("NULL"))
					{
						return true;
					}
					else {
						return false;
					}
			}
	}
		
}
