/*
 * Checks whether a directory user account exists by binding to a domain controller over LDAP or
 * LDAPS and searching for a matching sAMAccountName. Each check first picks a controller IP in
 * this order: the IP cached per domain in the static connectedIPs map, then the DCIPAddress list
 * from the eg_authenticate.ini section whose domain_name matches, then every DNS address of the
 * domain or its alias. A candidate passes when checkPort's probe through HelperThread finishes in
 * time and, if EstablishDomainContext is enabled in eg_mgrmisc.ini, when a test bind also
 * succeeds. Passwords stay encrypted in fields and are decrypted with EgCrypt just before each
 * bind. Failures go to errorList and, when TraceADLogons is on, to ADLogons.log.
 */
package com.eg;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class EgLdapUserVerification {
	/**
	 * Bind principal that isUserAvailable uses; main passes a full distinguished name here.
	 */
	String userDN = "";

	String domainName = "";

	/**
	 * Account name that isUserAvailable searches for; that call overwrites it with its sanitised
	 * form.
	 */
	String userToSearch = "";

	/**
	 * Encrypted bind password, decrypted with EgCrypt.decrypt only when a bind environment is
	 * built.
	 */
	String pwd = "";

	boolean ssl = false;

	String port = "";

	String domAliasName = "";

	/**
	 * Set by each check before an IP is chosen, because the connStatus variants of getValidIP pass
	 * this field to checkConnectionStatus.
	 */
	String connUser = "";

	/**
	 * Encrypted like pwd; read by getValidIP for test binds, so it must be set before IP
	 * selection.
	 */
	String connPwd = "";

	/**
	 * checkConnectionStatus reads this field rather than a parameter, so each check stores its
	 * channel-binding value here first. The empty initial value matches neither "yes" nor "true",
	 * so it requests no binding type.
	 */
	String ldapChannelBinding = "";

	/**
	 * Comma-separated controller list from DCIPAddress. Empty, "null", "NULL" or "all" means
	 * resolve the domain by DNS instead. The no-argument constructor leaves it empty.
	 */
	String dcIPAddresses = "";

	/**
	 * Lock for the cache write in the five-argument isValidUser and for the ini read in
	 * checkEstablishDomainContext. Each instance creates its own object, so it only orders calls
	 * made on the same instance.
	 */
	String syncStr = new String("mydomain");

	/**
	 * Supplies TraceADLogons and EstablishDomainContext from the MISC_ARGS section.
	 */
	public IniFile iniFile = new IniFile(EgInstallInfo.getInstallDir() + "/manager/config/eg_mgrmisc.ini");

	/**
	 * Collects "SocketException", "USER_EXCEPTION", or "EXCEPTION" followed by the exception
	 * object. Nothing here clears it, so entries from earlier calls on the same instance remain.
	 */
	public ArrayList errorList = new ArrayList();

	/**
	 * Static map from domain name to the last controller IP that passed, shared by all instances.
	 * Checks try it first and skip DNS and list scanning while the cached IP still passes. A
	 * failing entry is not removed; it is overwritten only when another IP passes.
	 */
	public static Hashtable connectedIPs = new Hashtable();

	/**
	 * getSubject and getDcIPAddresses read this, and every check calls getSubject. A check
	 * therefore needs one of the constructors that sets it.
	 */
	public IniFile authIniFile = null;

	private EgLoggerLite adUserTrackerLog = null;

	/**
	 * True only when TraceADLogons is "yes" or "true" in any case; it gates every write to the
	 * tracker log.
	 */
	private boolean logEnabled = false;

	/**
	 * Sets up logging only: authIniFile stays null and dcIPAddresses stays empty.
	 */
	public EgLdapUserVerification() {
		adUserTrackerLog = new EgLoggerLite(
				EgInstallInfo.getInstallDir() + "/manager/logs/ADLogons.log", 10, 5);
		String trace = iniFile.getValue("MISC_ARGS", "TraceADLogons");
		if (trace != null && (trace.equalsIgnoreCase("yes") || trace.equalsIgnoreCase("true"))) {
			logEnabled = true;
		}
	}

	/**
	 * Looks up the ini section for domain, then its DCIPAddress list. Credentials are left empty,
	 * so this form fits isValidUser, which takes credentials as arguments.
	 */
	public EgLdapUserVerification(String domain) {
		// Must come before getSubject, which reads authIniFile.
		authIniFile = new IniFile(EgInstallInfo.getInstallDir() + "/manager/config/eg_authenticate.ini");
		String subject = getSubject(domain);
		dcIPAddresses = getDcIPAddresses(subject);
		adUserTrackerLog = new EgLoggerLite(EgInstallInfo.getInstallDir()
				+ "/manager/logs/ADLogons.log", 10, 5);
		String trace = iniFile.getValue("MISC_ARGS", "TraceADLogons");
		if (trace != null && (trace.equalsIgnoreCase("yes") || trace.equalsIgnoreCase("true"))) {
			logEnabled = true;
		}
	}

	/**
	 * Stores everything isUserAvailable needs: bind DN, encrypted password, domain, account to
	 * search, port and SSL flag. It then resolves the controller list from the domain's ini
	 * section.
	 */
	public EgLdapUserVerification(String userDN, String domainName, String userToSearch, String port, String pwd,
			boolean ssl) {
		this.userDN = userDN;
		this.domainName = domainName;
		this.userToSearch = userToSearch;
		this.pwd = pwd;
		this.ssl = ssl;
		this.port = port;
		authIniFile = new IniFile(EgInstallInfo.getInstallDir() + "/manager/config/eg_authenticate.ini");
		String subject = getSubject(domainName);
		dcIPAddresses = getDcIPAddresses(subject);
		adUserTrackerLog = new EgLoggerLite(EgInstallInfo.getInstallDir()
				+ "/manager/logs/ADLogons.log", 10, 5);
		String trace = iniFile.getValue("MISC_ARGS", "TraceADLogons");
		if (trace != null && (trace.equalsIgnoreCase("yes") || trace.equalsIgnoreCase("true"))) {
			logEnabled = true;
		}
	}

	/**
	 * Same as the six-argument form plus domAliasName, which isUserAvailable resolves by DNS in
	 * place of domainName when no controller list is configured.
	 */
	public EgLdapUserVerification(String userDN, String domainName, String userToSearch, String port, String pwd,
			boolean ssl, String domAliasName) {
		this.userDN = userDN;
		this.domainName = domainName;
		this.userToSearch = userToSearch;
		this.pwd = pwd;
		this.ssl = ssl;
		this.port = port;
		this.domAliasName = domAliasName;
		authIniFile = new IniFile(EgInstallInfo.getInstallDir() + "/manager/config/eg_authenticate.ini");
		String subject = getSubject(domainName);
		dcIPAddresses = getDcIPAddresses(subject);
		adUserTrackerLog = new EgLoggerLite(EgInstallInfo.getInstallDir()
				+ "/manager/logs/AdUsersLoginTack.log", 10, 4);
		adUserTrackerLog = new EgLoggerLite(EgInstallInfo.getInstallDir()
				+ "/manager/logs/ADLogons.log", 10, 5);
		String trace = iniFile.getValue("MISC_ARGS", "TraceADLogons");
		if (trace != null && (trace.equalsIgnoreCase("yes") || trace.equalsIgnoreCase("true"))) {
			logEnabled = true;
		}
	}

	/**
	 * Returns true only if the bind as connUser succeeds and the search finds at least one person
	 * object with the sanitised sAMAccountName under the domain root.
	 */
	public boolean isValidUser(String connUser, String domain, String port, String connPwd, boolean ssl) {
		String ip = null;
		Hashtable env = new Hashtable();
		DirContext ctx = null;
		String userName = connUser.substring(0, connUser.indexOf("@")).trim();
		// This changes only the bind principal. The search name gets its own replacement in
		// getUserAsPreWindows2000Format.
		if(connUser!=null && connUser.indexOf("/")!=-1)
		     connUser = connUser.replace('/', '_');

		// These must be set before the getValidIP calls below, whose test binds read connUser,
		// connPwd and ssl from the instance.
		this.connUser = connUser;
		this.connPwd = connPwd;
		this.ssl = ssl;

		String securityLevel = "simple";
		// The value comes from the ini section matching domain. A missing value becomes "No",
		// which leaves out the TLS binding type below. It is also stored in the field for
		// checkConnectionStatus.
		String ldapChannelBindings = getLdapChannelBinding(getSubject(domain));
		if (ldapChannelBindings == null || ldapChannelBindings.length() == 0) {
			ldapChannelBindings = "No";
		}
		this.ldapChannelBinding = ldapChannelBindings;
		// The cached IP is probed again on every call; if it fails, ip stays null and a full
		// candidate list is built.
		String ip1 = (String) connectedIPs.get(domain);
		if (ip1 != null) {
			if (checkEstablishDomainContext()) {
				ip = getValidIP(ip1, port, true);
			} else {
				ip = getValidIP(ip1, port);
			}
		}
		if (ip == null) {
			ArrayList ipAddresses = null;
			// A configured list wins unless it is empty or "all". For example, "dc1,dc2" gives two
			// candidates, tried in order; the pieces are not trimmed.
			if (isNull(dcIPAddresses) || dcIPAddresses.equalsIgnoreCase("all")) {
				ipAddresses = getIPAddressesByDomainName(domain);
			} else {
				ipAddresses = egTokenizer(dcIPAddresses, ",");
			}
			if (logEnabled) adUserTrackerLog.log("[EgLdapUserVerification][isValidUser] ipAddresses : " + ipAddresses);
			if (checkEstablishDomainContext()) {
				ip = getValidIP(ipAddresses, port, true);
			} else {
				ip = getValidIP(ipAddresses, port);
			}
			// Only a passing IP is cached, so a failed lookup never replaces a working entry.
			synchronized (syncStr) {
				if (ip != null) {
					connectedIPs.put(domain, ip);
				}
			}
		}
		// Means no candidate passed the probe and, when enabled, the test bind.
		if (ip == null) {
			errorList.add("SocketException");
			return false;
		}
		if (logEnabled) adUserTrackerLog.log("[EgLdapUserVerification][isValidUser] connectedIPs and port : " + connectedIPs + ":" + port);

		String password = EgCrypt.decrypt(connPwd);

		String url = "ldap://" + ip + ":" + port;

		// Setting the trust store is a JVM-wide system property, so it affects every later SSL
		// connection in the process that reads it.
		if (ssl) {
			url = "ldaps://" + ip + ":" + port;
			String javaHome = System.getProperty("java.home");
			System.setProperty("javax.net.ssl.trustStore", javaHome
					+ "/lib/security/cacerts");

			env.put(Context.SECURITY_PROTOCOL, "ssl");
			if (ldapChannelBindings.equalsIgnoreCase("yes")
					|| ldapChannelBindings.equalsIgnoreCase("true")) {
				// Asks the JNDI provider to send TLS channel-binding data of the server-end-point
				// type.
				env.put("com.sun.jndi.ldap.tls.cbtype", "tls-server-end-point");
			}
		}
		env
				.put(Context.INITIAL_CONTEXT_FACTORY,
						"com.sun.jndi.ldap.LdapCtxFactory");
		// Simple bind with the principal exactly as passed, after the '/' replacement.
		env.put(Context.SECURITY_AUTHENTICATION, securityLevel);
		env.put(Context.SECURITY_PRINCIPAL, connUser);
		env.put(Context.SECURITY_CREDENTIALS, password);
		env.put("javax.security.sasl.qop", "auth,auth-conf,auth-int");
		env.put(Context.REFERRAL, "follow");
		env.put(Context.PROVIDER_URL, url);

		try {
			ctx = new InitialDirContext(env);

			// Only distinguishedName is requested, and subtree scope covers the whole domain below
			// the search base.
			SearchControls ctrl = new SearchControls();
			ctrl.setReturningAttributes(new String[] { "distinguishedName" });
			ctrl.setSearchScope(SearchControls.SUBTREE_SCOPE);

			// For example, "j/doe" becomes "j_doe" before being escaped into the filter.
			String preWindows2000Format = getUserAsPreWindows2000Format(userName);

			String query = "(&(objectClass=User)(objectCategory=person)(sAMAccountName="
					+ escapeFilterValue(preWindows2000Format) + "))";

			// getSearchBase turns "corp.example" into "DC=corp,DC=example".
			NamingEnumeration results = ctx.search(getSearchBase(domain), query, ctrl);
			if (results.hasMoreElements()) {
				SearchResult sr = (SearchResult) results.next();
				String dn = sr.getName();
				if (logEnabled) adUserTrackerLog.log("[EgLdapUserVerification][isValidUser] UserName Found: " + dn);
				// Returns on the first match after closing the context.
				ctx.close();
				return true;
			}
			ctx.close();
			return false;
		} catch (NamingException e) {
			e.printStackTrace();
			errorList.add("EXCEPTION");
			errorList.add(e);
			if (logEnabled) {
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				adUserTrackerLog.error("[EgLdapUserVerification][isValidUser] Exception : " + sw.toString());
			}
			return false;
		}
	}
	
	/**
	 * Same flow as the five-argument form, except that DNS resolution uses domAlias. The cache
	 * key, channel binding and search base still use domain, and this cache write is not inside
	 * the syncStr lock.
	 */
	public boolean isValidUser(String connUser, String domain, String port, String connPwd, boolean ssl, String domAlias) {
		String ip = null;
		Hashtable env = new Hashtable();
		DirContext ctx = null;
		String userName = connUser.substring(0, connUser.indexOf("@")).trim();
		if(connUser!=null && connUser.indexOf("/")!=-1)
     		connUser = connUser.replace('/', '_');

		this.connUser = connUser;
		this.connPwd = connPwd;
		this.ssl = ssl;

		String securityLevel = "simple";
		String ldapChannelBindings = getLdapChannelBinding(getSubject(domain));
		if (ldapChannelBindings == null || ldapChannelBindings.length() == 0) {
			ldapChannelBindings = "No";
		}
		this.ldapChannelBinding = ldapChannelBindings;
		String ip1 = (String) connectedIPs.get(domain);
		if (ip1 != null) {
			if (checkEstablishDomainContext()) {
				ip = getValidIP(ip1, port, true);
			} else {
				ip = getValidIP(ip1, port);
			}
		}
		if (ip == null) {
			ArrayList ipAddresses = null;
			if (isNull(dcIPAddresses) || dcIPAddresses.equalsIgnoreCase("all")) {
				ipAddresses = getIPAddressesByDomainName(domAlias);
			} else {
				ipAddresses = egTokenizer(dcIPAddresses, ",");
			}
			if (logEnabled) adUserTrackerLog.log("[EgLdapUserVerification][isValidUser]ipAddresses : " + ipAddresses);
			if (checkEstablishDomainContext()) {
				ip = getValidIP(ipAddresses, port, true);
			} else {
				ip = getValidIP(ipAddresses, port);
			}
			if (ip != null) {
				connectedIPs.put(domain, ip);
			}
		}
		if (ip == null) {
			errorList.add("SocketException");
			return false;
		}
		if (logEnabled) adUserTrackerLog.log("[EgLdapUserVerification][isValidUser] connectedIPs and port : " + connectedIPs + ":" + port);

		String password = EgCrypt.decrypt(connPwd);

		String url = "ldap://" + ip + ":" + port;

		if (ssl) {
			url = "ldaps://" + ip + ":" + port;
			String javaHome = System.getProperty("java.home");
			System.setProperty("javax.net.ssl.trustStore", javaHome
					+ "/lib/security/cacerts");

			env.put(Context.SECURITY_PROTOCOL, "ssl");
			if (ldapChannelBindings.equalsIgnoreCase("yes")
					|| ldapChannelBindings.equalsIgnoreCase("true")) {
				env.put("com.sun.jndi.ldap.tls.cbtype", "tls-server-end-point");
			}
		}
		env
				.put(Context.INITIAL_CONTEXT_FACTORY,
						"com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.SECURITY_AUTHENTICATION, securityLevel);
		env.put(Context.SECURITY_PRINCIPAL, connUser);
		env.put(Context.SECURITY_CREDENTIALS, password);
		env.put("javax.security.sasl.qop", "auth,auth-conf,auth-int");
		env.put(Context.REFERRAL, "follow");
		env.put(Context.PROVIDER_URL, url);

		try {
			ctx = new InitialDirContext(env);

			SearchControls ctrl = new SearchControls();
			ctrl.setReturningAttributes(new String[] { "distinguishedName" });
			ctrl.setSearchScope(SearchControls.SUBTREE_SCOPE);

			String preWindows2000Format = getUserAsPreWindows2000Format(userName);

			String query = "(&(objectClass=User)(objectCategory=person)(sAMAccountName="
					+ escapeFilterValue(preWindows2000Format) + "))";

			NamingEnumeration results = ctx.search(getSearchBase(domain), query, ctrl);
			if (results.hasMoreElements()) {
				SearchResult sr = (SearchResult) results.next();
				String dn = sr.getName();
				if (logEnabled) adUserTrackerLog.log("[EgLdapUserVerification][isValidUser] UserName Found: " + dn);
				ctx.close();
				return true;
			}
			ctx.close();
			return false;
		} catch (NamingException e) {
			e.printStackTrace();
			errorList.add("EXCEPTION");
			errorList.add(e);
			if (logEnabled) {
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				adUserTrackerLog.error("[EgLdapUserVerification][isValidUser] Exception : " + sw.toString());
			}
			return false;
		}
	}

	/**
	 * Binds with the constructor's userDN and pwd and returns true only when userToSearch is
	 * found. An unknown user is told apart from other errors by the "USER_EXCEPTION" marker.
	 */
	public boolean isUserAvailable() {
		String ip = null;
		Hashtable env = new Hashtable();
		DirContext ctx = null;

		// Copies the constructor's credentials so that test binds in getValidIP use them.
		connUser = userDN;
		connPwd = pwd;
		ssl = ssl;

		String securityLevel = "simple";
		String ldapChannelBindings = getLdapChannelBinding(getSubject(domainName));
		if (ldapChannelBindings == null || ldapChannelBindings.length() == 0) {
			ldapChannelBindings = "No";
		}
		this.ldapChannelBinding = ldapChannelBindings;
		String ip1 = (String) connectedIPs.get(domainName);
		if (ip1 != null) {
			if (checkEstablishDomainContext()) {
				ip = getValidIP(ip1, port, true);
			} else {
				ip = getValidIP(ip1, port);
			}
		}
		if (ip == null) {
			ArrayList ipAddresses = null;
			if (isNull(dcIPAddresses) || dcIPAddresses.equalsIgnoreCase("all")) {
				// A non-empty alias is resolved in place of the domain name; the cache is still
				// keyed by domainName.
				if (domAliasName != null && domAliasName.length() > 0) {
					ipAddresses = getIPAddressesByDomainName(domAliasName);
				} else {
					ipAddresses = getIPAddressesByDomainName(domainName);
				}
			} else {
				ipAddresses = egTokenizer(dcIPAddresses, ",");
			}
			if (logEnabled) adUserTrackerLog.log("[EgLdapUserVerification][isUserAvailable]ipAddresses : " + ipAddresses);
			if (checkEstablishDomainContext()) {
				ip = getValidIP(ipAddresses, port, true);
			} else {
				ip = getValidIP(ipAddresses, port);
			}
			if (ip != null) {
				connectedIPs.put(domainName, ip);
			}
		}
		if (ip == null) {
			errorList.add("SocketException");
			return false;
		}
		if (logEnabled) adUserTrackerLog.log("[EgLdapUserVerification][isUserAvailable] connectedIPs and port : " + connectedIPs + ":" + port);

		String principal = userDN;
		String password = EgCrypt.decrypt(pwd);

		String url = "ldap://" + ip + ":" + port;

		if (ssl) {
			url = "ldaps://" + ip + ":" + port;
			String javaHome = System.getProperty("java.home");
			System.setProperty("javax.net.ssl.trustStore", javaHome
					+ "/lib/security/cacerts");

			env.put(Context.SECURITY_PROTOCOL, "ssl");
			if (ldapChannelBindings.equalsIgnoreCase("yes")
					|| ldapChannelBindings.equalsIgnoreCase("true")) {
				env.put("com.sun.jndi.ldap.tls.cbtype", "tls-server-end-point");
			}
		}
		env
				.put(Context.INITIAL_CONTEXT_FACTORY,
						"com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.SECURITY_AUTHENTICATION, securityLevel);
		env.put(Context.SECURITY_PRINCIPAL, principal);
		env.put(Context.SECURITY_CREDENTIALS, password);
		env.put("javax.security.sasl.qop", "auth,auth-conf,auth-int");
		env.put(Context.REFERRAL, "follow");
		env.put(Context.PROVIDER_URL, url);

		try {
			ctx = new InitialDirContext(env);
			// Prints to standard output after every successful bind.
			System.out.println("Connected");

			SearchControls ctrl = new SearchControls();
			ctrl.setReturningAttributes(new String[] { "distinguishedName" });
			ctrl.setSearchScope(SearchControls.SUBTREE_SCOPE);

			// Overwrites the field itself; a repeat call gives the same name, since the
			// replacement only produces '_'.
			userToSearch = getUserAsPreWindows2000Format(userToSearch);

			String query = "(&(objectClass=User)(objectCategory=person)(sAMAccountName="
					+ escapeFilterValue(userToSearch) + "))";

			String searchbase = getSearchBase(domainName);
			// The inner catch handles search failures and closes the open context. The outer catch
			// handles bind failures and other exceptions.
			try {
				NamingEnumeration results = ctx.search(searchbase, query, ctrl);
				// An empty result means the bind worked but the account does not exist.
				if (!results.hasMoreElements()) {
					errorList.add("USER_EXCEPTION");
					ctx.close();
					return false;
				}
				SearchResult sr = (SearchResult) results.next();
				String dn = sr.getName();
				if (logEnabled) adUserTrackerLog.log("[EgLdapUserVerification][isUserAvailable] UserName Found: " + dn);
				ctx.close();
			} catch (NamingException e) {
				e.printStackTrace();
				errorList.add("EXCEPTION");
				errorList.add(e);
				if (logEnabled) {
					StringWriter sw = new StringWriter();
					e.printStackTrace(new PrintWriter(sw));
					adUserTrackerLog.error("[EgLdapUserVerification][isUserAvailable] Exception : " + sw.toString());
				}
				ctx.close();
				return false;
			}
		} catch (Exception e) {
			errorList.add("EXCEPTION");
			errorList.add(e);
			e.printStackTrace();
			if (logEnabled) {
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				adUserTrackerLog.error("[EgLdapUserVerification][isUserAvailable] Exception : " + sw.toString());
			}
			return false;
		}
		return true;
	}

	// Escapes characters that would otherwise change the structure of an LDAP search filter
	private static String escapeFilterValue(String value) {
		StringBuilder escaped = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			switch (ch) {
			case '(':
				escaped.append("\\28");
				break;
			case ')':
				escaped.append("\\29");
				break;
			case '\0':
				escaped.append("\\00");
				break;
			default:
				escaped.append(ch);
			}
		}
		return escaped.toString();
	}

	/**
	 * Builds one DC component per dot-separated label, e.g. "a.b.c" gives "DC=a,DC=b,DC=c". An
	 * empty domain makes nextToken throw NoSuchElementException.
	 */
	public String getSearchBase(String domain) {
		String searchbase = "";
		String DCSTR = "DC=";
		String DCSTRVAL = ",DC=";
		StringTokenizer st = new StringTokenizer(domain, ".");
		String oneValue = st.nextToken();
		searchbase += DCSTR + oneValue;
		while (st.hasMoreTokens()) {
			searchbase += DCSTRVAL + st.nextToken();
		}
		return searchbase;
	}

	/**
	 * Returns every address InetAddress resolves for the name, in resolver order. On a lookup
	 * failure it prints the message and returns an empty list, which getValidIP treats as having
	 * no candidates.
	 */
	public ArrayList getIPAddressesByDomainName(String domainName) {
		ArrayList ipAddress = new ArrayList();
		try {
			InetAddress[] ip = InetAddress.getAllByName(domainName);
			for (int i = 0; i < ip.length; i++) {
				ipAddress.add(ip[i].getHostAddress());
			}
		}

		catch (Exception e) {
			System.out.println("Error: " + e.getMessage());
		}
		return ipAddress;
	}

	/**
	 * Returns ip only when it is non-empty and the port probe passes; otherwise it returns null.
	 */
	public String getValidIP(String ip, String port) {
		String validIP = null;
		if (ip != null && ip.length() > 0) {
			if (checkPort(ip, port)) {
				validIP = ip;
			}
		}
		return validIP;
	}

	/**
	 * After the probe passes, a true connStatus also requires a test bind using the instance
	 * fields connUser, connPwd and ssl.
	 */
	public String getValidIP(String ip, String port, boolean connStatus) {
		String validIP = null;
		if (ip != null && ip.length() > 0) {
			if (checkPort(ip, port)) {
				if (connStatus) {
					if (checkConnectionStatus(ip, connUser, connPwd, port, ssl)) {
						validIP = ip;
					}
				} else {
					validIP = ip;
				}
			}
		}
		return validIP;
	}

	/**
	 * Returns the first address, in list order, that passes the probe and, when connStatus is set,
	 * the test bind. Returns null for a null or empty list or when none pass.
	 */
	public String getValidIP(ArrayList ipAddresses, String port, boolean connStatus) {
		String validIP = null;
		if (ipAddresses != null && ipAddresses.size() > 0) {
			for (int i = 0; i < ipAddresses.size(); i++) {
				String ip = (String) ipAddresses.get(i);
				if (checkPort(ip, port)) {
					if (!connStatus) {
						return ip;
					} else {
						if (checkConnectionStatus(ip, connUser, connPwd, port, ssl)) {
							return ip;
						}
					}
				}
			}
		}
		return validIP;
	}

	/**
	 * Probe-only form: returns the first address whose port check passes, or null.
	 */
	public String getValidIP(ArrayList ipAddresses, String port) {
		String validIP = null;
		if (ipAddresses != null && ipAddresses.size() > 0) {
			for (int i = 0; i < ipAddresses.size(); i++) {
				String ip = (String) ipAddresses.get(i);
				if (checkPort(ip, port)) {
					return ip;
				}
			}
		}
		return validIP;
	}

	/**
	 * Polls the helper's done flag in 5 ms steps until it finishes or the steps add up to 1000 ms.
	 * Then it interrupts the helper and returns false. For example, 200 steps of 5 ms reach 1000,
	 * so a silent host costs about one second.
	 */
	public boolean checkPort(String ip, String port) {
		int error = 1000; // timeout of one second

		HelperThread thread = new HelperThread(ip, port, error);
		boolean status = false;

		long time = 5; // period to sleep

		long slept = 0;
		while (true) {
			suspendForPeriod(time);
			if (thread.done) {
				status = thread.status;
				break;
			}
			if ((slept += time) >= error) {
				thread.interrupt();
				Thread.currentThread().yield();
				thread = null;
				break;
			}
			// Shortens the last step so the total wait does not pass error. With 1000 and 5 the
			// step stays 5.
			time = (error - slept < time ? error - slept : time);
			if (time <= 0) {
				thread.interrupt();
				Thread.currentThread().yield();
				thread = null;
				break;
			} else
				continue;
		}

		return status;
	}

	/**
	 * Sleeps until a wall-clock end time, sleeping again for the remainder after an early wake-up.
	 * Interruptions are swallowed.
	 */
	private void suspendForPeriod(long aPeriod) {
		long lTimeNow, lEndTime;
		lTimeNow = System.currentTimeMillis();
		lEndTime = lTimeNow + aPeriod;
		while (aPeriod > 0) {
			try {
				Thread.sleep(aPeriod);
			} catch (Exception e) {
			}
			;
			aPeriod = (lEndTime - System.currentTimeMillis());
		}
	}

	public String getUserAsPreWindows2000Format(String user) {
		String invalidchars = "/\\[]:;|=,+*?<>@";
		int points = invalidchars.length();
		for (int i = 0; i < points; i++) {
			char ch = invalidchars.charAt(i);
			if (user.indexOf(ch) != -1) {
				user = user.replace(ch, '_');
			}
		}
		return user;
	}

	/**
	 * Runs one isUserAvailable check against a fixed DN and domain on port 389 and prints the
	 * result.
	 */
	public static void main(String a[]) {
		String userDN = "CN=administrator, CN=users,dc=TESTDOMAIN,dc=EXAMPLE";
		String pwd;
		pwd = EgCrypt.encrypt("<password>");
		String USER_TO_SEARCH = "puser1";
		EgLdapUserVerification egUser = new EgLdapUserVerification(userDN,
				"TESTDOMAIN.EXAMPLE", USER_TO_SEARCH, "389", pwd, false);
		boolean result = egUser.isUserAvailable();
		System.out.println(result);
	}

	/**
	 * Reads EstablishDomainContext on every call; "TRUE" or "YES" in any case enables test binds
	 * during IP selection.
	 */
	public boolean checkEstablishDomainContext() {
		synchronized (syncStr) {
			String establishContext = iniFile.getValue("MISC_ARGS", "EstablishDomainContext");
			if (establishContext != null && (establishContext.equalsIgnoreCase("TRUE") || establishContext.equalsIgnoreCase("YES"))) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * A bind alone counts as success; the context is closed at once and never used. Failures are added to
	 * errorList even when a later IP succeeds.
	 */
	public boolean checkConnectionStatus(String connIP, String connUser, String connPwd, String port, boolean ssl) {
		Hashtable env = new Hashtable();
		if (connIP == null) {
			return false;
		}

		String ipAddr = connIP;
		String principal = connUser;
		String password = EgCrypt.decrypt(connPwd);

		String url = "ldap://" + ipAddr + ":" + port;
		String securityLevel = "simple";
		if (ssl) {
			url = "ldaps://" + ipAddr + ":" + port;
			String javaHome = System.getProperty("java.home");
			System.setProperty("javax.net.ssl.trustStore", javaHome + "/lib/security/cacerts");
			env.put(Context.SECURITY_PROTOCOL, "ssl");
			// Reads the field set by the calling check rather than a parameter.
			if (ldapChannelBinding.equalsIgnoreCase("yes") || ldapChannelBinding.equalsIgnoreCase("true")) {
				env.put("com.sun.jndi.ldap.tls.cbtype", "tls-server-end-point");
			}
		}
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.SECURITY_AUTHENTICATION, securityLevel);
		env.put(Context.SECURITY_PRINCIPAL, principal);
		env.put(Context.SECURITY_CREDENTIALS, password);
		// The quality-of-protection list is narrower than in the search binds, and no referral
		// setting is added.
		env.put("javax.security.sasl.qop", "auth-int");
		env.put(Context.PROVIDER_URL, url);
		try {
			new InitialDirContext(env).close();
		} catch (Exception e) {
			errorList.add("EXCEPTION");
			errorList.add(e);
			if (logEnabled) {
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				adUserTrackerLog.error("[EgLdapUserVerification][checkConnectionStatus] Exception : " + sw.toString());
			}
			return false;
		}
		return true;
	}

	/**
	 * Opens eg_authenticate.ini again and returns LdapEnforceChannelBinding from the given
	 * section. It returns "" when the value is missing; subject is "" when getSubject matched no
	 * section.
	 */
	public String getLdapChannelBinding(String subject) {
		IniFile iniFile = new IniFile(EgInstallInfo.getInstallDir() + "/manager/config/eg_authenticate.ini");
		String channelBinding = "";
		if (subject != null && !subject.equals("")) {
		}
		String value = iniFile.getValue(subject, "LdapEnforceChannelBinding");
		if (value != null && value.length() > 0) {
			channelBinding = value;
		}
		return channelBinding;
	}

	/**
	 * Returns the first section, in getSubjects order, whose domain_name equals domainName
	 * ignoring case, or "" when none does. domainName must be non-null, since equalsIgnoreCase is
	 * called on it.
	 */
	public String getSubject(String domainName) {
		String subject = "";
		String subjects[] = authIniFile.getSubjects();
		if (subjects != null && subjects.length > 0) {
			for (int k = 0; k < subjects.length; k++) {
				String value = authIniFile.getValue(subjects[k], "domain_name");
				if (value != null && domainName.equalsIgnoreCase(value)) {
					subject = subjects[k];
					return subject;
				}
			}
		}
		return subject;
	}

	/**
	 * Returns the section's DCIPAddress value, or "" when it is missing or empty.
	 */
	public String getDcIPAddresses(String subject) {
		String dcIpAddresses = "";
		if (subject != null && !subject.equals("")) {
		}
		String value = authIniFile.getValue(subject, "DCIPAddress");
		if (value != null && value.length() > 0) {
			dcIpAddresses = value;
		}
		return dcIpAddresses;
	}

	/**
	 * Splits on every occurrence of splitter, keeping empty pieces: "a,,b" gives ["a","","b"] and
	 * "a," gives ["a",""]. Null or empty input returns null, which getValidIP treats as having no
	 * candidates.
	 */
	public static ArrayList egTokenizer(String instr, String splitter) {
		if (instr == null || instr.length() == 0) {
			return null;
		}
		ArrayList values = new ArrayList();
		int splitterLength = splitter.length();
		int lastIndex = 0;
		int i = instr.indexOf(splitter);
		while (i >= 0) {
			values.add(instr.substring(lastIndex, i));
			lastIndex = i + splitterLength;
			i = instr.indexOf(splitter, lastIndex);
		}
		values.add(instr.substring(lastIndex));
		return values;
	}

	/**
	 * True for null, blank text, or "null" or "NULL" after trimming. "Null" returns false, since
	 * only those two spellings are checked.
	 */
	public static final boolean isNull(String val) {
		if (val == null) {
			return true;
		}
		val = val.trim();
		if (val == "" || val == "null" || val == "NULL" || val.equals("")
				|| val.equals("null") || val.equals("NULL")) {
			return true;
		} else {
			return false;
		}
	}

}
