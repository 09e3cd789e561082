package com.eg;

import com.zenrero.util.StringUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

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
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

public class Memberof {
    /**
     * Supplies the LDAP read timeout text that both constructors copy into ldapReadTimeout.
     */
    private EgServicesInfo servicesInfo = new EgServicesInfo("manager");
    /**
     * Text value for the com.sun.jndi.ldap.read.timeout setting. Both constructors overwrite the
     * initial "0" from EgServicesInfo. Only getUserGroups and checkConnectionStatus put it into
     * their environments; every other bind here runs without it.
     */
    private String ldapReadTimeout = "0";
    /**
     * eg_authenticate.ini, holding one section per configured domain. getSubject, getDcIPAddresses
     * and checkSubDomains read it, and every LDAP lookup reads the LdapEnforceChannelBinding key
     * of the section that getSubject finds.
     */
    public IniFile iniFile = null;
    /**
     * Error log shared by every call on this instance. It holds "SocketException" when no
     * controller answers, "PagingException" when a categorized search finds no paging support, and
     * "EXCEPTION" followed by the exception object for other failures. This class only ever
     * appends to it, so a caller that reuses an instance sees entries left by earlier calls.
     */
    public ArrayList errorResult = new ArrayList();
    /**
     * Escaped names of outermost OUs, added by convertToString and getCDGroups only when not
     * already present.
     */
    public ArrayList grpTree = new ArrayList();
    /**
     * Bare group names, the first RDN value of each DN handed to getCDGroups, each kept once.
     */
    public ArrayList alistGroup = new ArrayList();
    /**
     * Maps the last RDN of a group path, usually its outermost OU, to the OU entries that
     * getGroupInReversedFormat collected for it. When a key repeats, the new OU list is appended
     * to the old one, so entries can appear more than once.
     */
    public Hashtable secureGrpAndOUs = new Hashtable();
    /**
     * Filled by getCategorizedADOUs. The key is the unescaped CN=/OU= path of a returned entry,
     * and the value is its "CN" or "OU" prefix. The first entry stored for a path is kept.
     */
    public Hashtable grpAndOUsHierarchyList = new Hashtable();
    /**
     * DC part of the most recent CN=/OU= distinguished name that getCategorizedADOUs handled. For
     * example, "DC=corp,DC=com" comes from "OU=Sales,DC=corp,DC=com".
     */
    public String formatOfDCs = "";
    /**
     * Context opened by getConnectionObject and read by discoverADSites; closeConnection closes
     * it.
     */
    LdapContext ldapCtx = null;
    /**
     * Channel-binding setting of the current lookup, "No" when the ini key is blank.
     * checkDomainConnection reads it here because its parameters do not include it, so each lookup
     * must store it before choosing a controller.
     */
    public String ldapChannelBinding = "";
    /**
     * Comma-separated controller addresses from the DCIPAddress key. Empty, "null", "NULL" or
     * "all" means the domain name is resolved in DNS instead. Only the one-argument constructor
     * fills it; the no-argument constructor leaves it empty.
     */
    String dcIPAddresses = "";
    /**
     * Credentials and SSL flag of the current lookup. Each LDAP method sets them first so that
     * getValidIP can test a bind while it picks a controller. connPwd stays encrypted here and is
     * decrypted only inside checkDomainConnection.
     */
    String connUser = "";
    String connPwd = "";
    boolean ssl = false;
    /**
     * Lock object for writes to the shared connectedIPs cache and for reading the
     * EstablishDomainContext setting.
     */
    String syncStr = new String("mydomain");
    /**
     * eg_mgrmisc.ini, which checkEstablishDomainContext reads every time a controller is chosen.
     */
    public IniFile mgrmiscIniFile = new IniFile(EgInstallInfo.getInstallDir() + "/manager/config/eg_mgrmisc.ini");
    /**
     * Tracer for ADLogons.log. Every write to it is guarded by logEnabled.
     */
    private EgLoggerLite adUserTrackerLog = null;
    /**
     * Turned on by either constructor when MISC_ARGS/TraceADLogons is "yes" or "true" in any
     * letter case.
     */
    private boolean logEnabled = false;

    /**
     * Builds a lookup that finds controllers through DNS, because dcIPAddresses stays empty with
     * this constructor.
     */
    public Memberof() {
        this.ldapReadTimeout = this.servicesInfo.getLdapReadTimeout();

        this.iniFile = new IniFile(
                EgInstallInfo.getInstallDir() + "/manager/config/eg_authenticate.ini");
        this.adUserTrackerLog = new EgLoggerLite(
                EgInstallInfo.getInstallDir() + "/manager/logs/ADLogons.log",
                10, 5);

        // A missing key leaves tracing off. Any value other than yes or true, in any case, also
        // leaves it off.
        String trace = this.iniFile.getValue("MISC_ARGS", "TraceADLogons");
        if ((trace != null)
                && ((trace.equalsIgnoreCase("yes")) || (trace
                        .equalsIgnoreCase("true")))) {
            this.logEnabled = true;
        }
    }

    /**
     * Builds a lookup that first tries the controllers listed under DCIPAddress in the ini section
     * named domainName. A blank value or "all" still falls back to resolving each lookup's domain
     * in DNS.
     */
    public Memberof(String domainName) {
        this.ldapReadTimeout = this.servicesInfo.getLdapReadTimeout();
        this.iniFile = new IniFile(
                EgInstallInfo.getInstallDir() + "/manager/config/eg_authenticate.ini");

        // Read once here, so every lookup on this instance uses this list, whatever domain it is
        // later asked about.
        this.dcIPAddresses = getDcIPAddresses(domainName);
        this.adUserTrackerLog = new EgLoggerLite(
                EgInstallInfo.getInstallDir() + "/manager/logs/ADLogons.log",
                10, 5);

        String trace = this.iniFile.getValue("MISC_ARGS", "TraceADLogons");
        if ((trace != null)
                && ((trace.equalsIgnoreCase("yes")) || (trace
                        .equalsIgnoreCase("true")))) {
            this.logEnabled = true;
        }
    }

    /**
     * Returns the sAMAccountName of every group whose SID appears in the tokenGroups attribute of
     * the entry at searchBase, which is expected to be a user DN. It reads tokenGroups with object
     * scope on that entry, turns each SID into an objectSid clause of one OR filter, and runs a
     * single subtree search over the domain's DC base. When no controller answers, the result is
     * an empty list and nothing is added to errorResult. A naming error is printed and traced, and
     * the groups gathered so far are returned.
     */
    public ArrayList getUserGroups(String bindUser, String bindPwdEncrypted,
                                   String domain, String port, boolean useSsl, String searchBase) {
        ArrayList groups = new ArrayList();

        // A fresh table per call keeps one lookup's JNDI settings out of the next.
        Hashtable env = new Hashtable();

        String connectedIP = null;
        DirContext context = null;

        // These fields must be set before a controller is chosen: with EstablishDomainContext on,
        // getValidIP passes them to checkDomainConnection to test a bind.
        this.connUser = bindUser;
        this.connPwd = bindPwdEncrypted;
        this.ssl = useSsl;

        String authentication = "simple";

        // Finds the ini section whose domain_name matches, then reads that section's
        // LdapEnforceChannelBinding key.
        String subject = getSubject(domain);
        String chbindingFeatureEnabled = this.iniFile.getValue(subject,
                "LdapEnforceChannelBinding");

        // A missing or empty value counts as "No"; later checks compare only against "yes" and
        // "true".
        if ((chbindingFeatureEnabled == null)
                || (chbindingFeatureEnabled.length() == 0)) {
            chbindingFeatureEnabled = "No";
        }
        // Stored so that the bind test inside checkDomainConnection builds the same TLS
        // environment as the real bind below.
        this.ldapChannelBinding = chbindingFeatureEnabled;
        // Starts from the controller that an earlier lookup found for this domain. That address is
        // retested, and a failed test sets connectedIP to null so a fresh candidate list is tried.
        connectedIP = (String) EgLdapUserVerification.connectedIPs
                .get(domain);

        // With EstablishDomainContext on, the cached address must also accept a bind with the
        // credentials just stored; otherwise an open port is enough.
        if (connectedIP != null) {
            if (checkEstablishDomainContext()) {
                connectedIP = getValidIP(connectedIP, port, true);
            } else {
                connectedIP = getValidIP(connectedIP, port);
            }

        }

        // No usable cached controller. The candidates come from DCIPAddress unless it is blank,
        // "null" or "all", in which case every address that DNS gives for the domain is tried in
        // order.
        if (connectedIP == null) {
            ArrayList ipAddresses = null;

            if ((isNull(this.dcIPAddresses))
                    || (this.dcIPAddresses.equalsIgnoreCase("all"))) {
                ipAddresses = getIPAddressesByDomainName(domain);
            } else {
                ipAddresses = egTokenizer(this.dcIPAddresses, ",");
            }
            if (this.logEnabled) {
                this.adUserTrackerLog
                        .log("[Memberof][getUserGroups]ipAddresses : "
                                + ipAddresses);
            }
            // Same choice as for the cached address: bind test plus port test, or port test alone.
            if (checkEstablishDomainContext()) {
                connectedIP = getValidIP(ipAddresses, port, true);
            } else {
                connectedIP = getValidIP(ipAddresses, port);
            }

            // Only a successful pick updates the shared cache. When no address answers, any
            // earlier entry for the domain stays in place.
            synchronized (this.syncStr) {
                if (connectedIP != null)
                    EgLdapUserVerification.connectedIPs.put(domain, connectedIP);
            }
        }
        // No reachable controller means no groups.
        if (connectedIP == null) {
            return groups;
        }
        if (this.logEnabled) {
            this.adUserTrackerLog
                    .log("[Memberof][getUserGroups] connectedIP and port : "
                            + connectedIP + ":" + port);
        }
        String ADuser = bindUser;
        // The password travels encrypted through the parameters and fields and is decrypted only
        // here, just before the bind.
        String ADpasswd = EgCrypt.decrypt(bindPwdEncrypted);
        // The port is used as text exactly as passed, so the caller chooses between the plain and
        // SSL port.
        String url = "ldap://" + connectedIP + ":" + port;
        // For SSL the scheme becomes ldaps. The trust store is set JVM-wide to the runtime's
        // cacerts file, which affects every later TLS connection in the process, not only this
        // one.
        if (useSsl) {
            url = "ldaps://" + connectedIP + ":" + port;
            String javaHome = System.getProperty("java.home");

            System.setProperty("javax.net.ssl.trustStore", javaHome
                    + "/lib/security/cacerts");
            env.put("java.naming.security.protocol", "ssl");

            // tls-server-end-point channel binding is requested only over ldaps and only when the
            // domain's setting is "yes" or "true".
            if ((chbindingFeatureEnabled.equalsIgnoreCase("yes"))
                    || (chbindingFeatureEnabled.equalsIgnoreCase("true"))) {
                env.put("com.sun.jndi.ldap.tls.cbtype",
                        "tls-server-end-point");
            }
        }

        // The Sun LDAP provider is named explicitly, which is why the com.sun.jndi.ldap keys in
        // this table take effect.
        env.put("java.naming.factory.initial",
                "com.sun.jndi.ldap.LdapCtxFactory");
        env.put("java.naming.security.authentication", authentication);
        env.put("java.naming.security.principal", ADuser);
        env.put("java.naming.security.credentials", ADpasswd);
        env.put("javax.security.sasl.qop", "auth-int");
        // Referrals are followed, so results may come from other servers; the group search below
        // skips entries reached that way.
        env.put("java.naming.referral", "follow");
        // Limits how long each reply may take, using the value from EgServicesInfo.
        env.put("com.sun.jndi.ldap.read.timeout", this.ldapReadTimeout);

        env.put("java.naming.provider.url", url);
        // tokenGroups holds raw SIDs, so JNDI must return it as byte[]; the cast in the loop below
        // depends on this setting.
        env.put("java.naming.ldap.attributes.binary", "tokenGroups");

        context = null;
        try {
            // Creating the context performs the bind, so wrong credentials or an unreachable
            // server show up here as a NamingException.
            context = new InitialLdapContext(env, null);
            SearchControls userControls = new SearchControls();
            // Object scope (0) reads only the entry named by searchBase, which is how tokenGroups
            // is read here.
            userControls.setSearchScope(0);

            // The filter only confirms that the entry is a user; searchBase alone decides which
            // entry is read.
            String USER_FILTER = "(objectClass=user)";

            StringBuffer orFilterExpr = new StringBuffer();

            // The OR group is opened once and closed after the values of each returned attribute.
            // Only tokenGroups is requested, so one closing parenthesis balances it.
            orFilterExpr.append("(|");

            String PRINCIPAL_DN = searchBase;
            userControls.setReturningAttributes(new String[]{"tokenGroups"});

            NamingEnumeration answer = context.search(PRINCIPAL_DN,
                    USER_FILTER, userControls);
            while (answer.hasMoreElements()) {
                SearchResult result = (SearchResult) answer.next();
                Attributes attrs = result.getAttributes();
                if (attrs != null) {
                    try {
                        NamingEnumeration values = attrs.getAll();

                        // Walks each returned attribute and every value in it; each value is one
                        // SID.
                        while (values.hasMore()) {
                            Attribute a = (Attribute) values.next();

                            NamingEnumeration i = a.getAll();

                            while (i.hasMore()) {
                                byte[] sid = (byte[]) i.next();
                                // Each SID becomes a clause in string form, such as
                                // (objectSid=S-1-5-21-10-20-30-1104).
                                orFilterExpr.append("(objectSid="
                                        + binarySidToStringSid(sid) + ")");
                            }

                            orFilterExpr.append(")");
                        }
                    } catch (NamingException e) {
                        // A failure while reading values is printed to standard error and, when
                        // tracing is on, logged with its stack trace.
                        System.err.println("Problem listing membership: " + e);
                        e.printStackTrace();
                        if (this.logEnabled) {
                            StringWriter errors = new StringWriter();
                            e.printStackTrace(new PrintWriter(errors));
                            this.adUserTrackerLog
                                    .error("[Memberof][getUserGroups] Problem listing membership: "
                                            + errors.toString());
                        }

                        // Ends the lookup with the groups collected so far, which is none at this
                        // point.
                        return groups;
                    }

                }

            }

            SearchControls searchCtls = new SearchControls();

            // Subtree scope (2) searches the whole domain partition for the SIDs gathered above.
            searchCtls.setSearchScope(2);

            // The domain name decides where groups are looked for, not searchBase:
            // "corp.example.com" gives "DC=corp,DC=example,DC=com".
            String base = getSearchBase(domain);

            searchCtls.setReturningAttributes(new String[]{"sAMAccountName"});

            // All SIDs are matched in one round trip, however many groups the user has.
            answer = context.search(base, orFilterExpr.toString(), searchCtls);
            while (answer.hasMoreElements()) {
                SearchResult sr = (SearchResult) answer.next();
                String sr1 = sr.toString();
                // SearchResult.toString starts with "(not relative)" for entries reached through a
                // referral. Those are skipped, so only entries under the base are reported.
                if (sr1.toLowerCase().indexOf("(not relative)") != -1) {
                    continue;
                }
                Attributes rdn = sr.getAttributes();
                if (rdn != null) {
                    // Adds the group's sAMAccountName. Duplicates are not removed here, unlike in
                    // getMemberof.
                    groups.add(rdn.get("sAMAccountName").get());
                }
            }

            context.close();
        } catch (NamingException e) {
            e.printStackTrace();
            System.err.println("Problem searching directory: " + e);
            if (this.logEnabled) {
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                this.adUserTrackerLog
                        .error("[Memberof][getUserGroups] Problem searching directory: "
                                + errors.toString());
            }
        }

        return groups;
    }

    // Converts a binary objectSid / tokenGroups value into its "S-x-y-..." text form.
    public static final String binarySidToStringSid(byte[] sid) {
        // Builds the text form step by step, starting from "S" and appending each number after a
        // dash.
        String strSid = ""; String strSidFormat = "S";
        long version = 0L; long authority = 0L; long subAuthority = 0L;

        // Byte 0 becomes the first number after "S".
        version = sid[0];
        strSidFormat = strSidFormat + "-" + Long.toString(version);

        // The authority starts from byte 4, and then bytes 4 through 7 are shifted in eight bits
        // at a time. A long holds the result, so the shifts cannot wrap.
        authority = sid[4];
        for (int i = 0; i < 4; ++i) {
            authority <<= 8;
            authority += (sid[4 + i] & 0xFF);
        }
        strSidFormat = strSidFormat + "-" + Long.toString(authority);

        // The sub-authority count takes byte 2 as the high part and byte 1 as the low part. With 4
        // in byte 1 and 0 in byte 2, four sub-authorities are read. The array must hold at least 8
        // plus 4 times that count bytes, or indexing throws ArrayIndexOutOfBoundsException.
        int count = (sid[2] << 8) + (sid[1] & 0xFF);
        for (int i = 0; i < count; ++i) {
            // Each sub-authority is four bytes starting at offset 8 plus 4 per index, read least
            // significant byte first. For example, the bytes 0x15, 0x00, 0x00, 0x00 at offsets 8
            // to 11 give 21, because byte 11 is taken first and byte 8 is added last.
            subAuthority = sid[11 + i * 4] & 0xFF;
            for (int j = 1; j < 4; ++j) {
                subAuthority <<= 8;
                subAuthority += (sid[11 - j + i * 4] & 0xFF);
            }
            // Masking every byte with 0xFF keeps it non-negative, so each value is appended as
            // unsigned decimal text.
            strSidFormat = strSidFormat + "-" + Long.toString(subAuthority);
        }

        // strSid only receives the finished text; nothing else changes it.
        strSid = strSidFormat;
        return strSid;
    }

    /**
     * Returns the DN, relative to the domain's DC base, of the account whose sAMAccountName equals
     * userName. Controller selection is the same as in getUserGroups, but here no reachable
     * controller adds "SocketException" to errorResult. Null comes back when no controller
     * answers, when nothing matches, or when a naming error occurs; in the last case "EXCEPTION"
     * and the error are recorded.
     */
    public String findUserDN(String bindUser, String bindPwdEncrypted,
                             String domain, String port, boolean useSsl, String userName) {
        // Stays null unless a match is found.
        String user = null;

        Hashtable env = new Hashtable();

        String connectedIP = null;
        DirContext context = null;

        // Stored before controller selection, for the bind test done by getValidIP with
        // checkDomain.
        this.connUser = bindUser;
        this.connPwd = bindPwdEncrypted;
        this.ssl = useSsl;

        String authentication = "simple";

        // Channel binding comes from the section whose domain_name matches domain, as in every
        // other lookup here.
        String subject = getSubject(domain);
        String chbindingFeatureEnabled = this.iniFile.getValue(subject,
                "LdapEnforceChannelBinding");

        if ((chbindingFeatureEnabled == null)
                || (chbindingFeatureEnabled.length() == 0)) {
            chbindingFeatureEnabled = "No";
        }
        this.ldapChannelBinding = chbindingFeatureEnabled;
        // Reads the controller cached for this domain by any earlier lookup.
        connectedIP = (String) EgLdapUserVerification.connectedIPs
                .get(domain);

        if (connectedIP != null) {
            if (checkEstablishDomainContext()) {
                connectedIP = getValidIP(connectedIP, port, true);
            } else {
                connectedIP = getValidIP(connectedIP, port);
            }

        }

        // DCIPAddress entries are used as given, while a DNS lookup returns every address of the
        // domain.
        if (connectedIP == null) {
            ArrayList ipAddresses = null;

            if ((isNull(this.dcIPAddresses))
                    || (this.dcIPAddresses.equalsIgnoreCase("all"))) {
                ipAddresses = getIPAddressesByDomainName(domain);
            } else {
                ipAddresses = egTokenizer(this.dcIPAddresses, ",");
            }
            if (this.logEnabled) {
                this.adUserTrackerLog
                        .log("[Memberof][findUserDN]ipAddresses : "
                                + ipAddresses);
            }
            // When EstablishDomainContext is on, each candidate must accept a bind with the stored
            // credentials as well as an open port.
            if (checkEstablishDomainContext()) {
                connectedIP = getValidIP(ipAddresses, port, true);
            } else {
                connectedIP = getValidIP(ipAddresses, port);
            }

            // The cache is written only when a controller answered.
            synchronized (this.syncStr) {
                if (connectedIP != null)
                    EgLdapUserVerification.connectedIPs.put(domain, connectedIP);
            }
        }
        if (connectedIP == null) {
            // The "SocketException" marker lets a caller tell an unreachable domain from an
            // unknown user, since both return null.
            this.errorResult.add("SocketException");
            return user;
        }
        if (this.logEnabled) {
            this.adUserTrackerLog
                    .log("[Memberof][findUserDN] connectedIP and port : "
                            + connectedIP + ":" + port);
        }
        String ADuser = bindUser;
        // Decrypted only for the bind environment below.
        String ADpasswd = EgCrypt.decrypt(bindPwdEncrypted);
        String url = "ldap://" + connectedIP + ":" + port;
        // SSL switches to ldaps and sets the JVM-wide trust store, as the other lookups do.
        if (useSsl) {
            url = "ldaps://" + connectedIP + ":" + port;
            String javaHome = System.getProperty("java.home");

            System.setProperty("javax.net.ssl.trustStore", javaHome
                    + "/lib/security/cacerts");
            env.put("java.naming.security.protocol", "ssl");

            if ((chbindingFeatureEnabled.equalsIgnoreCase("yes"))
                    || (chbindingFeatureEnabled.equalsIgnoreCase("true"))) {
                env.put("com.sun.jndi.ldap.tls.cbtype",
                        "tls-server-end-point");
            }
        }

        env.put("java.naming.factory.initial",
                "com.sun.jndi.ldap.LdapCtxFactory");
        env.put("java.naming.security.authentication", authentication);
        env.put("java.naming.security.principal", ADuser);
        env.put("java.naming.security.credentials", ADpasswd);
        env.put("javax.security.sasl.qop", "auth-int");
        // Referrals are followed, so the first match may come from another server.
        env.put("java.naming.referral", "follow");

        env.put("java.naming.provider.url", url);

        context = null;
        try {
            // A plain InitialDirContext is enough because no request controls are sent; creating
            // it performs the bind.
            context = new InitialDirContext(env);
            SearchControls searchCtls = new SearchControls();

            // Only distinguishedName is requested, but the method returns the result name, not
            // this attribute.
            searchCtls
                    .setReturningAttributes(new String[]{"distinguishedName"});

            // Subtree scope searches the whole domain partition.
            searchCtls.setSearchScope(2);

            // Matches only accounts with this sAMAccountType and the given name. Escaping keeps a
            // *, backslash, parenthesis or NUL in userName from changing the filter.
            String FILTER = "(&(sAMAccountType=805306368)(sAMAccountName="
                    + escapeLdapFilterValue(userName) + "))";

            // The base is built from domain, for example "DC=corp,DC=com" for "corp.com".
            String BASE = getSearchBase(domain);

            NamingEnumeration searchResults = context
                    .search(BASE, FILTER, searchCtls);

            // Only the first match is used.
            if (searchResults.hasMoreElements()) {
                SearchResult sr = (SearchResult) searchResults.next();
                // getName is relative to BASE, so callers append getSearchBase(domain) to get a
                // full DN, as main does.
                user = sr.getName();
            }

            // Closed on both the match and the no-match paths; context is then cleared.
            context.close();
            context = null;
        } catch (NamingException e) {
            // The marker and the exception are added in that order, so a caller finds the cause
            // right after "EXCEPTION".
            this.errorResult.add("EXCEPTION");
            this.errorResult.add(e);
            e.printStackTrace();
            context = null;
            // A failure after a match still returns null, so a partial result never escapes.
            user = null;
            if (this.logEnabled) {
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                this.adUserTrackerLog
                        .error("[Memberof][findUserDN] Exception : "
                                + errors.toString());
            }

        }

        return user;
    }

    /**
     * Same as the other findUserDN, except that a DNS lookup for controllers resolves domainAlias.
     * The cache key, the ini section and the search base still come from domain.
     */
    public String findUserDN(String bindUser, String bindPwdEncrypted,
                             String domain, String port, boolean useSsl, String userName,
                             String domainAlias) {
        String user = null;

        Hashtable env = new Hashtable();

        String connectedIP = null;
        DirContext context = null;

        this.connUser = bindUser;
        this.connPwd = bindPwdEncrypted;
        this.ssl = useSsl;

        String authentication = "simple";

        String subject = getSubject(domain);
        String chbindingFeatureEnabled = this.iniFile.getValue(subject,
                "LdapEnforceChannelBinding");

        if ((chbindingFeatureEnabled == null)
                || (chbindingFeatureEnabled.length() == 0)) {
            chbindingFeatureEnabled = "No";
        }
        this.ldapChannelBinding = chbindingFeatureEnabled;
        // The cache is keyed by domain, so an address found through the alias is reused by lookups
        // that do not use the alias.
        connectedIP = (String) EgLdapUserVerification.connectedIPs
                .get(domain);

        if (connectedIP != null) {
            if (checkEstablishDomainContext()) {
                connectedIP = getValidIP(connectedIP, port, true);
            } else {
                connectedIP = getValidIP(connectedIP, port);
            }

        }

        if (connectedIP == null) {
            ArrayList ipAddresses = null;

            if ((isNull(this.dcIPAddresses))
                    || (this.dcIPAddresses.equalsIgnoreCase("all"))) {
                // domainAlias is resolved instead of domain, so a DNS name that differs from the
                // directory name can still locate controllers.
                ipAddresses = getIPAddressesByDomainName(domainAlias);
            } else {
                ipAddresses = egTokenizer(this.dcIPAddresses, ",");
            }
            if (this.logEnabled) {
                this.adUserTrackerLog
                        .log("[Memberof][findUserDN]ipAddresses : "
                                + ipAddresses);
            }
            // Bind and port checks run exactly as for the direct domain name.
            if (checkEstablishDomainContext()) {
                connectedIP = getValidIP(ipAddresses, port, true);
            } else {
                connectedIP = getValidIP(ipAddresses, port);
            }

            synchronized (this.syncStr) {
                if (connectedIP != null)
                    EgLdapUserVerification.connectedIPs.put(domain, connectedIP);
            }
        }
        // As in the other variant, an unreachable domain adds "SocketException" and returns null.
        if (connectedIP == null) {
            this.errorResult.add("SocketException");
            return user;
        }
        if (this.logEnabled) {
            this.adUserTrackerLog
                    .log("[Memberof][findUserDN] connectedIP and port : "
                            + connectedIP + ":" + port);
        }
        String ADuser = bindUser;
        String ADpasswd = EgCrypt.decrypt(bindPwdEncrypted);
        String url = "ldap://" + connectedIP + ":" + port;
        if (useSsl) {
            url = "ldaps://" + connectedIP + ":" + port;
            String javaHome = System.getProperty("java.home");

            System.setProperty("javax.net.ssl.trustStore", javaHome
                    + "/lib/security/cacerts");
            env.put("java.naming.security.protocol", "ssl");

            if ((chbindingFeatureEnabled.equalsIgnoreCase("yes"))
                    || (chbindingFeatureEnabled.equalsIgnoreCase("true"))) {
                env.put("com.sun.jndi.ldap.tls.cbtype",
                        "tls-server-end-point");
            }
        }

        env.put("java.naming.factory.initial",
                "com.sun.jndi.ldap.LdapCtxFactory");
        env.put("java.naming.security.authentication", authentication);
        env.put("java.naming.security.principal", ADuser);
        env.put("java.naming.security.credentials", ADpasswd);
        env.put("javax.security.sasl.qop", "auth-int");
        env.put("java.naming.referral", "follow");

        env.put("java.naming.provider.url", url);

        context = null;
        try {
            // The bind happens when the context is created.
            context = new InitialDirContext(env);
            SearchControls searchCtls = new SearchControls();

            searchCtls
                    .setReturningAttributes(new String[]{"distinguishedName"});

            searchCtls.setSearchScope(2);

            String FILTER = "(&(sAMAccountType=805306368)(sAMAccountName="
                    + escapeLdapFilterValue(userName) + "))";

            // The base still comes from domain, not from domainAlias.
            String BASE = getSearchBase(domain);

            NamingEnumeration searchResults = context
                    .search(BASE, FILTER, searchCtls);

            if (searchResults.hasMoreElements()) {
                SearchResult sr = (SearchResult) searchResults.next();
                user = sr.getName();
            }

            context.close();
            context = null;
        } catch (NamingException e) {
            this.errorResult.add("EXCEPTION");
            this.errorResult.add(e);
            e.printStackTrace();
            context = null;
            // Any naming error yields null, with the error recorded in errorResult.
            user = null;
            if (this.logEnabled) {
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                this.adUserTrackerLog
                        .error("[Memberof][findUserDN] Exception :"
                                + errors.toString());
            }

        }

        return user;
    }

    /**
     * Turns a dotted domain name into a DC base: "corp.example.com" becomes
     * "DC=corp,DC=example,DC=com". An empty or all-dot name has no token, so nextToken throws
     * NoSuchElementException.
     */
    public String getSearchBase(String domainName) {
        String searchBase = "DC=";

        // Splits on dots only; empty parts between two dots are skipped by StringTokenizer.
        StringTokenizer st = new StringTokenizer(domainName, ".");
        String firstDomain = st.nextToken();
        searchBase = searchBase + firstDomain;
        // Each further label adds ",DC=" and the label, keeping the DNS order.
        while (st.hasMoreTokens()) {
            searchBase = searchBase + ",DC=" + st.nextToken();
        }

        return searchBase;
    }

    /**
     * Returns the cn of every group under the domain named by searchBase whose groupType has bit
     * 31 set, each listed once. searchBase is a dotted name here and becomes a DC base. Results
     * are read in pages of 1000. When the controller does not list the paged-results control,
     * nothing is searched and the list is empty, with no marker added. A failure on one entry
     * closes the context and returns what was gathered; any other failure is recorded and the
     * context closed.
     */
    public ArrayList getADGroups(String bindUser, String bindPwdEncrypted,
                                 String domain, String port, boolean useSsl, String searchBase) {
        ArrayList groups = new ArrayList();

        Hashtable env = new Hashtable();

        String connectedIP = null;
        int ResultSize = 0;

        this.connUser = bindUser;
        this.connPwd = bindPwdEncrypted;
        this.ssl = useSsl;

        String authentication = "simple";

        String subject = getSubject(domain);
        String chbindingFeatureEnabled = this.iniFile.getValue(subject,
                "LdapEnforceChannelBinding");

        if ((chbindingFeatureEnabled == null)
                || (chbindingFeatureEnabled.length() == 0)) {
            chbindingFeatureEnabled = "No";
        }
        // Channel binding, cache lookup and controller choice follow the same steps as the other
        // lookups.
        this.ldapChannelBinding = chbindingFeatureEnabled;
        connectedIP = (String) EgLdapUserVerification.connectedIPs
                .get(domain);

        if (connectedIP != null) {
            if (checkEstablishDomainContext()) {
                connectedIP = getValidIP(connectedIP, port, true);
            } else {
                connectedIP = getValidIP(connectedIP, port);
            }

        }

        // The candidate addresses come from DCIPAddress or from DNS, and are tried in order until
        // one answers.
        if (connectedIP == null) {
            ArrayList ipAddresses = null;

            if ((isNull(this.dcIPAddresses))
                    || (this.dcIPAddresses.equalsIgnoreCase("all"))) {
                ipAddresses = getIPAddressesByDomainName(domain);
            } else {
                ipAddresses = egTokenizer(this.dcIPAddresses, ",");
            }
            if (this.logEnabled) {
                this.adUserTrackerLog
                        .log("[Memberof][getADGroups]ipAddresses : "
                                + ipAddresses);
            }
            if (checkEstablishDomainContext()) {
                connectedIP = getValidIP(ipAddresses, port, true);
            } else {
                connectedIP = getValidIP(ipAddresses, port);
            }

            synchronized (this.syncStr) {
                if (connectedIP != null)
                    EgLdapUserVerification.connectedIPs.put(domain, connectedIP);
            }
        }
        // No reachable controller adds "SocketException" and returns the empty list.
        if (connectedIP == null) {
            this.errorResult.add("SocketException");
            return groups;
        }
        if (this.logEnabled) {
            this.adUserTrackerLog
                    .log("[Memberof][getADGroups] connectedIP and port : "
                            + connectedIP + ":" + port);
        }
        String ADuser = bindUser;
        String ADpasswd = EgCrypt.decrypt(bindPwdEncrypted);
        String url = "ldap://" + connectedIP + ":" + port;
        if (useSsl) {
            url = "ldaps://" + connectedIP + ":" + port;
            String javaHome = System.getProperty("java.home");

            System.setProperty("javax.net.ssl.trustStore", javaHome
                    + "/lib/security/cacerts");
            env.put("java.naming.security.protocol", "ssl");

            if ((chbindingFeatureEnabled.equalsIgnoreCase("yes"))
                    || (chbindingFeatureEnabled.equalsIgnoreCase("true"))) {
                env.put("com.sun.jndi.ldap.tls.cbtype",
                        "tls-server-end-point");
            }
        }

        env.put("java.naming.factory.initial",
                "com.sun.jndi.ldap.LdapCtxFactory");
        env.put("java.naming.security.authentication", authentication);
        env.put("java.naming.security.principal", ADuser);
        env.put("java.naming.security.credentials", ADpasswd);
        // No referral key is set here, unlike getUserGroups, so the JNDI default handling applies.
        env.put("javax.security.sasl.qop", "auth-int");

        env.put("java.naming.provider.url", url);

        // Kept outside the try so that the catch can close it.
        LdapContext ctx = null;
        try {
            SearchControls searchCtls = new SearchControls();

            // An LDAP context is needed here because paging uses request and response controls.
            ctx = new InitialLdapContext(env, null);

            // Subtree scope applies to every page of the search.
            searchCtls.setSearchScope(2);

            // An extensible bitwise match on groupType picks groups with bit 31 (2147483648) set.
            String FILTER = "(&(objectCategory=group)(groupType:1.2.840.113556.1.4.804:=2147483648))";

            // searchBase is a dotted domain name here, turned into its DC base.
            String BASE = getSearchBase(searchBase);

            // The root DSE is read first; paging, and so the whole search, only runs when it lists
            // the paged-results control.
            if (isPagedResultControlSupported(ctx)) {
                // 1000 entries per page; the server returns the next page only when given the
                // cookie.
                int pageSize = 1000;
                byte[] cookie = null;
                // Only cn is returned, so each entry yields one group name.
                String[] attrIDs = {"cn"};
                int totalResults = 1;
                // The first request carries the critical paged control with no cookie, so the
                // server starts from the first page.
                ctx.setRequestControls(new Control[]{new PagedResultsControl(
                        pageSize, true)});

                // Each pass sends the same search; the control set on ctx tells the server which
                // page to return.
                do {
                    searchCtls.setReturningAttributes(attrIDs);
                    NamingEnumeration results = ctx.search(BASE, FILTER,
                            searchCtls);

                    // Reads every entry of the current page.
                    while (results.hasMoreElements()) {
                        SearchResult sr = (SearchResult) results.next();
                        Attributes attrs = sr.getAttributes();
                        if (attrs != null)
                            try {
                                NamingEnumeration values = attrs
                                        .getAll();
                                while (values.hasMore()) {
                                    Attribute a = (Attribute) values
                                            .next();
                                    // Takes the first value of each returned attribute; cn is the
                                    // only attribute requested.
                                    String group = (String) a.get(0);
                                    // Names repeated across pages or entries are kept once, in
                                    // first-seen order.
                                    if (!groups.contains(group)) {
                                        groups.add(group);
                                    }
                                }
                            } catch (NamingException e) {
                                this.errorResult.add("EXCEPTION");
                                this.errorResult.add(e);
                                e.printStackTrace();
                                // The context is closed before returning; if close itself throws,
                                // the outer catch records that error.
                                if (ctx != null) {
                                    ctx.close();
                                    ctx = null;
                                }
                                if (this.logEnabled) {
                                    StringWriter errors = new StringWriter();
                                    e.printStackTrace(new PrintWriter(errors));
                                    this.adUserTrackerLog
                                            .error("[Memberof][getADGroups] Exception :"
                                                    + errors
                                                    .toString());
                                }

                                // Returns the groups collected before the failure.
                                return groups;
                            }
                        else {
                            // An entry without attributes only gives a console line and a trace
                            // entry, and the loop continues.
                            System.out.println("No output coming");
                            if (this.logEnabled) {
                                this.adUserTrackerLog
                                        .log("[Memberof][getADGroups] No output coming");
                            }

                        }

                    }

                    // The response controls of the page just read carry the cookie for the next
                    // one. getCookie gives null when the cookie is empty, which ends the loop.
                    Control[] controls = ctx.getResponseControls();
                    if (controls != null) {
                        for (int i = 0; i < controls.length; ++i) {
                            if (controls[i] instanceof PagedResultsResponseControl) {
                                PagedResultsResponseControl prrc = (PagedResultsResponseControl) controls[i];

                                ResultSize = prrc.getResultSize();
                                // ResultSize holds the server's estimate of the total, as given by
                                // getResultSize.
                                cookie = prrc.getCookie();
                            }
                        }

                    }

                    // Sends the cookie back with the same page size, so the next pass resumes
                    // where this page ended.
                    if (cookie != null) {
                        ctx.setRequestControls(new Control[]{new PagedResultsControl(
                                pageSize, cookie, true)});
                    }
                    ResultSize += totalResults;
                } while (cookie != null);
            }

            // Normal end: the context is closed and cleared.
            if (ctx != null) {
                ctx.close();
                ctx = null;
            }
        } catch (Exception e) {
            // Any failure, including the paging check or a close, is recorded and printed before
            // cleanup.
            this.errorResult.add("EXCEPTION");
            this.errorResult.add(e);
            e.printStackTrace();
            if (this.logEnabled) {
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                this.adUserTrackerLog
                        .error("[Memberof][getADGroups] Exception :"
                                + errors.toString());
            }

            // Tries to close again, ignoring any error from close, so the list still comes back.
            try {
                if (ctx != null) {
                    ctx.close();
                    ctx = null;
                }
            } catch (Exception removeconnection) {
            }
        }
        return groups;
    }

    /**
     * Runs the same paged search as getADGroups, but returns each group's distinguishedName
     * without its DC part: "CN=Admins,OU=IT,DC=corp,DC=com" becomes "CN=Admins,OU=IT". These
     * values are the input getCDGroups expects. Unlike getADGroups, it records "PagingException"
     * when paging is unsupported, and a failure on one entry is only traced before the loop goes
     * on.
     */
    public ArrayList getCategorizedADGroups(String bindUser,
                                            String bindPwdEncrypted, String domain, String port, boolean useSsl,
                                            String searchBase) {
        ArrayList groups = new ArrayList();

        Hashtable env = new Hashtable();

        String connectedIP = null;
        int ResultSize = 0;

        this.connUser = bindUser;
        this.connPwd = bindPwdEncrypted;
        this.ssl = useSsl;

        String authentication = "simple";

        String subject = getSubject(domain);
        String chbindingFeatureEnabled = this.iniFile.getValue(subject,
                "LdapEnforceChannelBinding");

        if ((chbindingFeatureEnabled == null)
                || (chbindingFeatureEnabled.length() == 0)) {
            chbindingFeatureEnabled = "No";
        }
        this.ldapChannelBinding = chbindingFeatureEnabled;
        connectedIP = (String) EgLdapUserVerification.connectedIPs
                .get(domain);

        if (connectedIP != null) {
            if (checkEstablishDomainContext()) {
                connectedIP = getValidIP(connectedIP, port, true);
            } else {
                connectedIP = getValidIP(connectedIP, port);
            }

        }

        if (connectedIP == null) {
            ArrayList ipAddresses = null;

            if ((isNull(this.dcIPAddresses))
                    || (this.dcIPAddresses.equalsIgnoreCase("all"))) {
                ipAddresses = getIPAddressesByDomainName(domain);
            } else {
                ipAddresses = egTokenizer(this.dcIPAddresses, ",");
            }
            if (this.logEnabled) {
                this.adUserTrackerLog
                        .log("[Memberof][getCategorizedADGroups]ipAddresses : "
                                + ipAddresses);
            }
            if (checkEstablishDomainContext()) {
                connectedIP = getValidIP(ipAddresses, port, true);
            } else {
                connectedIP = getValidIP(ipAddresses, port);
            }

            synchronized (this.syncStr) {
                if (connectedIP != null)
                    EgLdapUserVerification.connectedIPs.put(domain, connectedIP);
            }
        }
        // No reachable controller adds "SocketException" and returns an empty list, as in
        // getADGroups.
        if (connectedIP == null) {
            this.errorResult.add("SocketException");
            return groups;
        }
        if (this.logEnabled) {
            this.adUserTrackerLog
                    .log("[Memberof][getCategorizedADGroups] connectedIP and port : "
                            + connectedIP + ":" + port);
        }
        String ADuser = bindUser;
        String ADpasswd = EgCrypt.decrypt(bindPwdEncrypted);
        String url = "ldap://" + connectedIP + ":" + port;
        if (useSsl) {
            url = "ldaps://" + connectedIP + ":" + port;
            String javaHome = System.getProperty("java.home");

            System.setProperty("javax.net.ssl.trustStore", javaHome
                    + "/lib/security/cacerts");
            env.put("java.naming.security.protocol", "ssl");

            if ((chbindingFeatureEnabled.equalsIgnoreCase("yes"))
                    || (chbindingFeatureEnabled.equalsIgnoreCase("true"))) {
                env.put("com.sun.jndi.ldap.tls.cbtype",
                        "tls-server-end-point");
            }
        }

        env.put("java.naming.factory.initial",
                "com.sun.jndi.ldap.LdapCtxFactory");
        env.put("java.naming.security.authentication", authentication);
        env.put("java.naming.security.principal", ADuser);
        env.put("java.naming.security.credentials", ADpasswd);
        // The environment matches getADGroups: no referral key and no read timeout.
        env.put("javax.security.sasl.qop", "auth-int");

        env.put("java.naming.provider.url", url);

        LdapContext ctx = null;
        try {
            SearchControls searchCtls = new SearchControls();

            ctx = new InitialLdapContext(env, null);

            searchCtls.setSearchScope(2);

            // Selects the same groups as getADGroups: groupType with bit 31 set.
            String FILTER = "(&(objectCategory=group)(groupType:1.2.840.113556.1.4.804:=2147483648))";

            String BASE = getSearchBase(searchBase);

            if (isPagedResultControlSupported(ctx)) {
                int pageSize = 1000;
                byte[] cookie = null;
                // distinguishedName is returned instead of cn, so the OU path stays available.
                String[] attrIDs = {"distinguishedName"};
                int totalResults = 1;
                ctx.setRequestControls(new Control[]{new PagedResultsControl(
                        pageSize, true)});

                do {
                    searchCtls.setReturningAttributes(attrIDs);
                    NamingEnumeration results = ctx.search(BASE, FILTER,
                            searchCtls);

                    while (results.hasMoreElements()) {
                        SearchResult sr = (SearchResult) results.next();
                        Attributes attrs = sr.getAttributes();
                        // Entries without attributes are skipped silently here.
                        if (attrs != null) {
                            try {
                                NamingEnumeration values = attrs
                                        .getAll();
                                while (values.hasMore()) {
                                    Attribute a = (Attribute) values
                                            .next();
                                    String group = (String) a.get(0);
                                    // Cuts at the first DC component, checking the uppercase
                                    // ",DC=" before the lowercase one. A mixed-case form such as
                                    // ",Dc=" is not matched, so the full DN is kept.
                                    if ((group != null)
                                            && (group.indexOf(",DC=") != -1))
                                        group = group.substring(0,
                                                group.indexOf(",DC=")).trim();
                                    else if ((group != null)
                                            && (group.indexOf(",dc=") != -1)) {
                                        group = group.substring(0,
                                                group.indexOf(",dc=")).trim();
                                    }

                                    // Each stripped DN is kept once, in the order first seen.
                                    if (!groups.contains(group)) {
                                        groups.add(group);
                                    }
                                }
                            } catch (NamingException ne) {
                                // A failure on one entry is only traced; the page loop continues
                                // with the next entry.
                                if (this.logEnabled) {
                                    StringWriter errors = new StringWriter();
                                    ne.printStackTrace(new PrintWriter(errors));
                                    this.adUserTrackerLog
                                            .error("[Memberof][getCategorizedADGroups] NamingException :"
                                                    + errors.toString());
                                }
                            }

                        }

                    }

                    Control[] controls = ctx.getResponseControls();
                    if (controls != null) {
                        for (int i = 0; i < controls.length; ++i) {
                            if (controls[i] instanceof PagedResultsResponseControl) {
                                PagedResultsResponseControl prrc = (PagedResultsResponseControl) controls[i];

                                ResultSize = prrc.getResultSize();
                                cookie = prrc.getCookie();
                            }
                        }

                    }

                    if (cookie != null) {
                        ctx.setRequestControls(new Control[]{new PagedResultsControl(
                                pageSize, cookie, true)});
                    }
                    ResultSize += totalResults;
                } while (cookie != null);
            } else {
                // This marker tells the caller that the empty list comes from missing paging
                // support, not from an empty domain.
                this.errorResult.add("PagingException");
            }

            // Closed on the normal path; the catch below closes it on failure.
            if (ctx != null) {
                ctx.close();
                ctx = null;
            }
        } catch (Exception e) {
            this.errorResult.add("EXCEPTION");
            this.errorResult.add(e);
            e.printStackTrace();
            if (this.logEnabled) {
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                this.adUserTrackerLog
                        .error("[Memberof][getCategorizedADGroups] Exception :"
                                + errors.toString());
            }

            try {
                if (ctx != null) {
                    ctx.close();
                    ctx = null;
                }
            } catch (Exception removeconnection) {
            }
        }
        return groups;
    }

    /**
     * Works like getCategorizedADGroups but also returns builtinDomain containers and
     * organizational units. As side effects it fills grpAndOUsHierarchyList and sets formatOfDCs.
     * Each returned DN is listed once without its DC part. A naming error while reading one entry
     * is swallowed silently and the next entry is read.
     */
    public ArrayList getCategorizedADOUs(String bindUser,
                                         String bindPwdEncrypted, String domain, String port, boolean useSsl,
                                         String searchBase) {
        ArrayList groups = new ArrayList();

        Hashtable env = new Hashtable();

        String connectedIP = null;
        int ResultSize = 0;

        this.connUser = bindUser;
        this.connPwd = bindPwdEncrypted;
        this.ssl = useSsl;

        String authentication = "simple";

        String subject = getSubject(domain);
        String chbindingFeatureEnabled = this.iniFile.getValue(subject,
                "LdapEnforceChannelBinding");

        if ((chbindingFeatureEnabled == null)
                || (chbindingFeatureEnabled.length() == 0)) {
            chbindingFeatureEnabled = "No";
        }
        this.ldapChannelBinding = chbindingFeatureEnabled;
        connectedIP = (String) EgLdapUserVerification.connectedIPs
                .get(domain);

        if (connectedIP != null) {
            if (checkEstablishDomainContext()) {
                connectedIP = getValidIP(connectedIP, port, true);
            } else {
                connectedIP = getValidIP(connectedIP, port);
            }

        }

        if (connectedIP == null) {
            ArrayList ipAddresses = null;

            if ((isNull(this.dcIPAddresses))
                    || (this.dcIPAddresses.equalsIgnoreCase("all"))) {
                ipAddresses = getIPAddressesByDomainName(domain);
            } else {
                ipAddresses = egTokenizer(this.dcIPAddresses, ",");
            }
            if (this.logEnabled) {
                this.adUserTrackerLog
                        .log("[Memberof][getCategorizedADOUs]ipAddresses : "
                                + ipAddresses);
            }
            if (checkEstablishDomainContext()) {
                connectedIP = getValidIP(ipAddresses, port, true);
            } else {
                connectedIP = getValidIP(ipAddresses, port);
            }

            synchronized (this.syncStr) {
                if (connectedIP != null)
                    EgLdapUserVerification.connectedIPs.put(domain, connectedIP);
            }
        }
        if (connectedIP == null) {
            // An unreachable domain gives "SocketException" and an empty list.
            this.errorResult.add("SocketException");
            return groups;
        }
        if (this.logEnabled) {
            this.adUserTrackerLog
                    .log("[Memberof][getCategorizedADOUs] connectedIP and port : "
                            + connectedIP + ":" + port);
        }
        String ADuser = bindUser;
        String ADpasswd = EgCrypt.decrypt(bindPwdEncrypted);
        String url = "ldap://" + connectedIP + ":" + port;
        if (useSsl) {
            url = "ldaps://" + connectedIP + ":" + port;
            String javaHome = System.getProperty("java.home");

            System.setProperty("javax.net.ssl.trustStore", javaHome
                    + "/lib/security/cacerts");
            env.put("java.naming.security.protocol", "ssl");

            if ((chbindingFeatureEnabled.equalsIgnoreCase("yes"))
                    || (chbindingFeatureEnabled.equalsIgnoreCase("true"))) {
                env.put("com.sun.jndi.ldap.tls.cbtype",
                        "tls-server-end-point");
            }
        }

        env.put("java.naming.factory.initial",
                "com.sun.jndi.ldap.LdapCtxFactory");
        env.put("java.naming.security.authentication", authentication);
        env.put("java.naming.security.principal", ADuser);
        env.put("java.naming.security.credentials", ADpasswd);
        env.put("javax.security.sasl.qop", "auth-int");

        env.put("java.naming.provider.url", url);

        LdapContext ctx = null;
        try {
            SearchControls searchCtls = new SearchControls();

            ctx = new InitialLdapContext(env, null);

            searchCtls.setSearchScope(2);

            // Three kinds of entry match: builtinDomain containers, organizationalUnit entries,
            // and groups with bit 31 of groupType set.
            String FILTER = "(|(objectCategory=builtinDomain)(objectCategory=organizationalUnit)(&(objectCategory=group)(groupType:1.2.840.113556.1.4.804:=2147483648)))";

            String BASE = getSearchBase(searchBase);

            if (isPagedResultControlSupported(ctx)) {
                int pageSize = 1000;
                byte[] cookie = null;
                // distinguishedName carries the full path that both the hierarchy table and the
                // returned list need.
                String[] attrIDs = {"distinguishedName"};
                int totalResults = 1;
                ctx.setRequestControls(new Control[]{new PagedResultsControl(
                        pageSize, true)});

                do {
                    searchCtls.setReturningAttributes(attrIDs);
                    NamingEnumeration results = ctx.search(BASE, FILTER,
                            searchCtls);

                    while (results.hasMoreElements()) {
                        SearchResult sr = (SearchResult) results.next();
                        Attributes attrs = sr.getAttributes();
                        if (attrs != null) {
                            try {
                                NamingEnumeration values = attrs
                                        .getAll();

                                // count is reset for each search result, so formatOfDCs is taken
                                // again for every entry and ends up as the DC part of the last
                                // one.
                                int count = 0;
                                while (values.hasMore()) {
                                    Attribute a = (Attribute) values.next();
                                    String group = (String) a.get(0);
                                    String tmp = group;

                                    // startsWith is case-sensitive, so only values beginning with
                                    // "CN=" or "OU=" feed the hierarchy table. Every value still
                                    // reaches the returned list below.
                                    if ((tmp.startsWith("CN=")) || (tmp.startsWith("OU="))) {
                                        if (count == 0) {
                                            String domainNames = "";
                                            // domainNames is the part before the first DC
                                            // component.
                                            if ((tmp != null) && (tmp.indexOf(",DC=") != -1)) {
                                                domainNames = tmp.substring(0, tmp.indexOf(",DC=")).trim();
                                            } else if ((tmp != null) && (tmp.indexOf(",dc=") != -1)) {
                                                domainNames = tmp.substring(0, tmp.indexOf(",dc=")).trim();
                                            }
                                            // The DC part is what follows that prefix and its
                                            // comma. For "OU=Sales,DC=corp,DC=com", domainNames is
                                            // "OU=Sales" and formatOfDCs becomes "DC=corp,DC=com".
                                            this.formatOfDCs = tmp.substring(domainNames.length() + 1).trim();
                                            count++;
                                        }
                                        // Splits at the first '=': "OU=Sales,DC=corp,DC=com" gives
                                        // the type "OU" and the remainder "Sales,DC=corp,DC=com".
                                        String grpOuName = tmp.substring(0, tmp.indexOf("="));
                                        String grpUHNames = tmp.substring(tmp.indexOf("=") + 1);
                                        // formatGrpName removes DN escapes from the remainder, and
                                        // the escaped comma "\," becomes a plain comma before the
                                        // type is put back in front.
                                        grpUHNames = formatGrpName(grpUHNames).replace("\\,", ",");
                                        grpUHNames = grpOuName + "=" + grpUHNames;
                                        // The first entry stored for a path is kept, and its value
                                        // records whether the path names a CN or an OU.
                                        if (!this.grpAndOUsHierarchyList.containsKey(grpUHNames)) {
                                            this.grpAndOUsHierarchyList.put(grpUHNames, grpOuName);
                                        }
                                    }
                                    // The DC part is then cut from the same value for the returned
                                    // list, uppercase marker first.
                                    if ((group != null)
                                            && (group.indexOf(",DC=") != -1))
                                        group = group.substring(0,
                                                group.indexOf(",DC=")).trim();
                                    else if ((group != null)
                                            && (group.indexOf(",dc=") != -1)) {
                                        group = group.substring(0,
                                                group.indexOf(",dc=")).trim();
                                    }

                                    // Each stripped DN appears once in the result.
                                    if (!groups.contains(group)) {
                                        groups.add(group);
                                    }
                                }
                            } catch (NamingException ne) {
                            }
                        }
                    }

                    Control[] controls = ctx.getResponseControls();
                    if (controls != null) {
                        for (int i = 0; i < controls.length; ++i) {
                            if (controls[i] instanceof PagedResultsResponseControl) {
                                PagedResultsResponseControl prrc = (PagedResultsResponseControl) controls[i];

                                ResultSize = prrc.getResultSize();
                                cookie = prrc.getCookie();
                            }
                        }

                    }

                    if (cookie != null) {
                        ctx.setRequestControls(new Control[]{new PagedResultsControl(
                                pageSize, cookie, true)});
                    }
                    ResultSize += totalResults;
                } while (cookie != null);
            } else {
                // Marks the empty result as caused by missing paging support.
                this.errorResult.add("PagingException");
            }

            if (ctx != null) {
                ctx.close();
                ctx = null;
            }
        } catch (Exception e) {
            this.errorResult.add("EXCEPTION");
            this.errorResult.add(e);
            e.printStackTrace();
            if (this.logEnabled) {
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                this.adUserTrackerLog
                        .error("[Memberof][getCategorizedADOUs] Exception :"
                                + errors.toString());
            }

            try {
                if (ctx != null) {
                    ctx.close();
                    ctx = null;
                }
            } catch (Exception removeconnection) {
            }
        }
        return groups;
    }

    /**
     * Returns every address that DNS gives for the name, as text, in the resolver's order. Any
     * lookup failure prints a message and returns an empty list, which leaves getValidIP nothing
     * to try.
     */
    public ArrayList getIPAddressesByDomainName(String domain) {
        ArrayList ipAddresses = new ArrayList();
        try {
            // Both IPv4 and IPv6 addresses can appear; each is tried as given when building the
            // URL.
            InetAddress[] addresses = InetAddress.getAllByName(domain);
            for (int i = 0; i < addresses.length; ++i) {
                ipAddresses.add(addresses[i].getHostAddress());
            }
        } catch (Exception e) {
            // The error is only printed; errorResult is not touched.
            System.out.println("Error: " + e.getMessage());
        }
        return ipAddresses;
    }

    /**
     * Returns the first address, in list order, whose port accepts a connection within checkPort's
     * one-second limit. It returns null for a null or empty list, or when no address answers. Each
     * silent address can cost up to that second.
     */
    public String getValidIP(ArrayList addressess, String port) {
        String connectedIP = null;
        if ((addressess != null) && (addressess.size() > 0)) {
            // Stops at the first address that answers; later addresses are not tried.
            for (int i = 0; i < addressess.size(); ++i) {
                String ip = (String) addressess.get(i);
                if (checkPort(ip, port)) {
                    connectedIP = ip;
                    break;
                }
            }
            return connectedIP;
        }
        return connectedIP;
    }

    /**
     * Reports whether host:port answers within 1000 ms. It builds a HelperThread for the host,
     * port and timeout, then polls its done flag every 5 ms. The first poll that sees done returns
     * the thread's status. If the 1000 ms pass first, the helper is interrupted and false is
     * returned.
     */
    public boolean checkPort(String host, String port) {
        // Overall limit in milliseconds, also given to the helper.
        int timeout = 1000;
        HelperThread helper = new HelperThread(host, port, timeout);
        long elapsed = 0L;
        // Polling step in milliseconds.
        long maxWait = 5L;
        while (true) {
            // Waits first, so the helper always gets at least 5 ms before its result is read.
            suspendForPeriod(maxWait);

            // The helper's status decides the result as soon as it reports done.
            if (helper.done)
                return helper.status;
            // elapsed counts requested waits; each wait lasts at least as long as requested, so
            // real time spent is at least elapsed.
            elapsed += maxWait;

            // Once 1000 ms of waits have passed, the helper is interrupted and the port counts as
            // closed.
            if (elapsed >= timeout) {
                helper.interrupt();
                Thread.currentThread();
                Thread.yield();

                helper = null;

                return false;
            }

            // Shortens the next wait to the time left, so the waits never add up to more than the
            // timeout.
            maxWait = (timeout - elapsed < maxWait) ? timeout - elapsed
                    : maxWait;

            if (maxWait > 0L)
                continue;
            helper.interrupt();
            Thread.currentThread();
            Thread.yield();

            helper = null;

            return false;
        }
    }

    /**
     * Sleeps until at least time milliseconds have passed on the wall clock. An early wake-up or
     * an interrupt is swallowed and the rest of the time is slept again, so an interrupt cannot
     * shorten the wait.
     */
    private void suspendForPeriod(long time) {
        long endTime = System.currentTimeMillis() + time;
        // A zero or negative time returns at once.
        while (time > 0L) {
            try {
                Thread.sleep(time);
            } catch (Exception ignored) {
            }
            // The remaining time is measured against the fixed end time, so repeated wake-ups do
            // not stretch the total.
            time = endTime - System.currentTimeMillis();
        }
    }

    /**
     * Returns the names of the ini sections whose parent_domain_name equals parentDomainName, in
     * section order.
     */
    public ArrayList checkSubDomains(String parentDomainName) {
        String[] subjects = this.iniFile.getSubjects();
        ArrayList subdomains = new ArrayList();
        for (int i = 0; i < subjects.length; ++i) {
            String parentdomain = this.iniFile.getValue(subjects[i],
                    "parent_domain_name");
            // The comparison is exact and case-sensitive, unlike getSubject.
            if (parentdomain.equals(parentDomainName)) {
                subdomains.add(subjects[i]);
            }
        }

        return subdomains;
    }

    /**
     * Returns the name of the first ini section whose domain_name matches domain ignoring case, or
     * "" when none does. Every LDAP lookup reads LdapEnforceChannelBinding from the section this
     * returns.
     */
    public String getSubject(String domain) {
        String subject = "";
        String[] subjects = this.iniFile.getSubjects();
        if ((subjects != null) && (subjects.length > 0)) {
            for (int i = 0; i < subjects.length; ++i) {
                String dom = this.iniFile.getValue(subjects[i], "domain_name");
                // Sections without a domain_name key are skipped; the first match wins.
                if ((dom != null) && (domain.equalsIgnoreCase(dom))) {
                    subject = subjects[i];
                    break;
                }
            }
        }
        return subject;
    }

    /**
     * Returns the DCIPAddress value of the section named domainName (the section name, not the
     * domain_name key), or "" when the key is missing or empty.
     */
    public String getDcIPAddresses(String domainName) {
        String dcIPAddresses = "";
        // The section name is used directly, without a getSubject lookup.
        String ipAddresses = this.iniFile.getValue(domainName, "DCIPAddress");

        if ((ipAddresses != null) && (ipAddresses.length() > 0)) {
            dcIPAddresses = ipAddresses;
        }
        return dcIPAddresses;
    }

    /**
     * For each group named in parentGroupsOfUser, finds the group DNs in the domain with one
     * search per name. For each DN it then runs a memberOf search with an extensible match, and
     * adds the group's cn once for every member entry whose relative name starts with
     * "CN=<childDomain>,". bindUser must contain '@'. No controller gives an empty list without a
     * marker; a naming error is recorded and the groups gathered so far are returned.
     */
    public ArrayList getParentGroupFromChildUsers(String bindUser, String domain,
                                                  String port, String bindPwdEncrypted, boolean useSsl, String childDomain,
                                                  ArrayList parentGroupsOfUser) {
        ArrayList parentGroups = new ArrayList();

        Hashtable env = new Hashtable();

        String connectedIP = null;
        DirContext context = null;
        NamingEnumeration answer = null;

        // Without '@', indexOf gives -1 and substring throws StringIndexOutOfBoundsException
        // before any lookup.
        String userName = bindUser.substring(0, bindUser.indexOf("@")).trim();

        this.connUser = bindUser;
        this.connPwd = bindPwdEncrypted;
        this.ssl = useSsl;

        String authentication = "simple";

        String subject = getSubject(domain);
        String chbindingFeatureEnabled = this.iniFile.getValue(subject,
                "LdapEnforceChannelBinding");

        if ((chbindingFeatureEnabled == null)
                || (chbindingFeatureEnabled.length() == 0)) {
            chbindingFeatureEnabled = "No";
        }

        this.ldapChannelBinding = chbindingFeatureEnabled;
        connectedIP = (String) EgLdapUserVerification.connectedIPs
                .get(domain);

        if (connectedIP != null) {
            if (checkEstablishDomainContext()) {
                connectedIP = getValidIP(connectedIP, port, true);
            } else {
                connectedIP = getValidIP(connectedIP, port);
            }

        }

        if (connectedIP == null) {
            ArrayList ipAddresses = null;

            if ((isNull(this.dcIPAddresses))
                    || (this.dcIPAddresses.equalsIgnoreCase("all"))) {
                ipAddresses = getIPAddressesByDomainName(domain);
            } else {
                ipAddresses = egTokenizer(this.dcIPAddresses, ",");
            }
            if (this.logEnabled) {
                this.adUserTrackerLog
                        .log("[Memberof][getParentGroupFromChildUsers]ipAddresses : "
                                + ipAddresses);
            }
            if (checkEstablishDomainContext()) {
                connectedIP = getValidIP(ipAddresses, port, true);
            } else {
                connectedIP = getValidIP(ipAddresses, port);
            }

            synchronized (this.syncStr) {
                if (connectedIP != null)
                    EgLdapUserVerification.connectedIPs.put(domain, connectedIP);
            }
        }
        // No reachable controller returns an empty list without adding to errorResult.
        if (connectedIP == null) {
            return parentGroups;
        }
        if (this.logEnabled) {
            this.adUserTrackerLog
                    .log("[Memberof][getParentGroupFromChildUsers] connectedIP and port : "
                            + connectedIP + ":" + port);
        }
        String ADpasswd = EgCrypt.decrypt(bindPwdEncrypted);
        String url = "ldap://" + connectedIP + ":" + port;
        if (useSsl) {
            url = "ldaps://" + connectedIP + ":" + port;
            String javaHome = System.getProperty("java.home");

            System.setProperty("javax.net.ssl.trustStore", javaHome
                    + "/lib/security/cacerts");
            env.put("java.naming.security.protocol", "ssl");

            if ((chbindingFeatureEnabled.equalsIgnoreCase("yes"))
                    || (chbindingFeatureEnabled.equalsIgnoreCase("true"))) {
                env.put("com.sun.jndi.ldap.tls.cbtype",
                        "tls-server-end-point");
            }
        }

        env.put("java.naming.factory.initial",
                "com.sun.jndi.ldap.LdapCtxFactory");
        env.put("java.naming.security.authentication", authentication);
        env.put("java.naming.security.principal", bindUser);
        env.put("java.naming.security.credentials", ADpasswd);
        env.put("javax.security.sasl.qop", "auth-int");
        env.put("java.naming.referral", "follow");
        env.put("java.naming.provider.url", url);

        context = null;
        try {
            // One context serves every search in both loops below.
            context = new InitialDirContext(env);
            SearchControls searchCtls = new SearchControls();

            searchCtls
                    .setReturningAttributes(new String[]{"distinguishedName"});

            searchCtls.setSearchScope(2);

            String FILTER = "(&(sAMAccountType=805306368)(sAMAccountName="
                    + getUserAsPreWindows2000Format(userName) + "))";

            String BASE = getSearchBase(domain);

            ArrayList grpsDNOfParentsUser = new ArrayList();

            // First loop: turns each group name into the relative DNs of every group with that cn.
            for (int i = 0; i < parentGroupsOfUser.size(); ++i) {
                String grpName = (String) parentGroupsOfUser.get(i);

                // Fresh controls on each pass, returning distinguishedName over the whole subtree.
                searchCtls = new SearchControls();

                searchCtls.setReturningAttributes(new String[]{"distinguishedName"});

                searchCtls.setSearchScope(2);

                // grpName is escaped so that names containing * or parentheses cannot change the
                // match.
                FILTER = "(&(objectCategory=group)(cn=" + escapeLdapFilterValue(grpName) + "))";

                BASE = getSearchBase(domain);

                // Every group with that cn anywhere under the domain is collected, so a name
                // shared by groups in different OUs gives several DNs.
                answer = context.search(BASE, FILTER, searchCtls);

                while (answer.hasMoreElements()) {
                    SearchResult sr = (SearchResult) answer.next();
                    // The name is relative to BASE; the second loop appends BASE to rebuild the
                    // full DN.
                    String name = sr.getName();
                    System.out.println("UserName Found: " + name);
                    grpsDNOfParentsUser.add(name);
                }

            }

            // Second loop: one membership search per group DN found.
            if ((grpsDNOfParentsUser != null)
                    && (grpsDNOfParentsUser.size() > 0)) {
                for (int i = 0; i < grpsDNOfParentsUser.size(); ++i) {
                    String grpDN = (String) grpsDNOfParentsUser.get(i);
                    String parentGrp = grpDN;

                    // Derives the display name from the DN: "CN=Admins,OU=IT" is cut at ",OU" to
                    // "CN=Admins" and then becomes "Admins". ",CN" is looked for first, and ",OU"
                    // only when ",CN" is absent.
                    if (!StringUtils.isNull(parentGrp)) {
                        if (parentGrp.indexOf(",CN") != -1)
                            parentGrp = parentGrp.substring(0,
                                    parentGrp.indexOf(",CN"));
                        else if (parentGrp.indexOf(",OU") != -1) {
                            parentGrp = parentGrp.substring(0,
                                    parentGrp.indexOf(",OU"));
                        }

                        if (parentGrp.startsWith("CN="))
                            parentGrp = parentGrp.substring(parentGrp
                                    .indexOf("=") + 1);
                    }
                    // The memberOf clause uses an extensible match on the full group DN, formed by
                    // the relative DN plus BASE.
                    String LDAP_SEARCH_FILTER = "(memberOf:1.2.840.113556.1.4.1941:="
                            + grpDN + "," + BASE + ")";

                    searchCtls = new SearchControls();

                    searchCtls.setReturningAttributes(new String[]{"sAMAccountName"});

                    searchCtls.setSearchScope(2);

                    // Searches the whole domain for entries that match the clause, returning
                    // sAMAccountName.
                    answer = context.search(BASE, LDAP_SEARCH_FILTER,
                            searchCtls);

                    while (answer.hasMoreElements()) {
                        SearchResult sr = (SearchResult) answer.next();
                        String cnName = sr.getName();
                        // The test is on the member's relative name, so childDomain is compared
                        // case-sensitively against the member's own CN. Each matching member adds
                        // parentGrp again, so the list can hold duplicates.
                        if ((!StringUtils.isNull(cnName))
                                && (cnName.startsWith("CN=" + childDomain + ","))) {
                            parentGroups.add(parentGrp);
                        }
                    }
                }
            }
            // Closed once, after both loops.
            context.close();
            context = null;
        } catch (NamingException e) {
            this.errorResult.add("EXCEPTION");
            this.errorResult.add(e);
            e.printStackTrace();
            context = null;
            if (this.logEnabled) {
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                this.adUserTrackerLog
                        .error("[Memberof][getParentGroupFromChildUsers] Exception :"
                                + errors.toString());
            }

        }

        return parentGroups;
    }

    /**
     * Returns the DN, relative to the domain base, of the bind user's own account. It returns ""
     * rather than null when no controller answers, nothing matches or a naming error occurs; only
     * the last case is recorded in errorResult. The part of bindUser before '@' is converted with
     * getUserAsPreWindows2000Format and escaped before the search. getDirectMemberof and
     * getMemberof call this and strip surrounding quotes from the result.
     */
    public String getUsersDN(String bindUser, String domain, String port,
                             String bindPwdEncrypted, boolean useSsl) {
        // An empty string, not null, signals failure, so callers can append to it without a null
        // check.
        String user = "";

        Hashtable env = new Hashtable();

        String connectedIP = null;
        DirContext context = null;

        // bindUser must contain '@'; the part before it names the account searched for.
        String userName = bindUser.substring(0, bindUser.indexOf("@")).trim();

        this.connUser = bindUser;
        this.connPwd = bindPwdEncrypted;
        this.ssl = useSsl;

        String authentication = "simple";

        String subject = getSubject(domain);
        String chbindingFeatureEnabled = this.iniFile.getValue(subject,
                "LdapEnforceChannelBinding");

        if ((chbindingFeatureEnabled == null)
                || (chbindingFeatureEnabled.length() == 0)) {
            chbindingFeatureEnabled = "No";
        }
        this.ldapChannelBinding = chbindingFeatureEnabled;
        connectedIP = (String) EgLdapUserVerification.connectedIPs
                .get(domain);

        if (connectedIP != null) {
            if (checkEstablishDomainContext()) {
                connectedIP = getValidIP(connectedIP, port, true);
            } else {
                connectedIP = getValidIP(connectedIP, port);
            }

        }

        if (connectedIP == null) {
            ArrayList ipAddresses = null;

            if ((isNull(this.dcIPAddresses))
                    || (this.dcIPAddresses.equalsIgnoreCase("all"))) {
                ipAddresses = getIPAddressesByDomainName(domain);
            } else {
                ipAddresses = egTokenizer(this.dcIPAddresses, ",");
            }
            if (this.logEnabled) {
                this.adUserTrackerLog
                        .log("[Memberof][getUsersDN]ipAddresses : "
                                + ipAddresses);
            }
            if (checkEstablishDomainContext()) {
                connectedIP = getValidIP(ipAddresses, port, true);
            } else {
                connectedIP = getValidIP(ipAddresses, port);
            }

            synchronized (this.syncStr) {
                if (connectedIP != null)
                    EgLdapUserVerification.connectedIPs.put(domain, connectedIP);
            }
        }
        if (connectedIP == null) {
            // An unreachable domain returns "" without adding "SocketException".
            return user;
        }
        if (this.logEnabled) {
            this.adUserTrackerLog
                    .log("[Memberof][getUserDN] connectedIP and port : "
                            + connectedIP + ":" + port);
        }
        String ADpasswd = EgCrypt.decrypt(bindPwdEncrypted);
        String url = "ldap://" + connectedIP + ":" + port;
        if (useSsl) {
            url = "ldaps://" + connectedIP + ":" + port;
            String javaHome = System.getProperty("java.home");

            System.setProperty("javax.net.ssl.trustStore", javaHome
                    + "/lib/security/cacerts");
            env.put("java.naming.security.protocol", "ssl");

            if ((chbindingFeatureEnabled.equalsIgnoreCase("yes"))
                    || (chbindingFeatureEnabled.equalsIgnoreCase("true"))) {
                env.put("com.sun.jndi.ldap.tls.cbtype",
                        "tls-server-end-point");
            }
        }

        env.put("java.naming.factory.initial",
                "com.sun.jndi.ldap.LdapCtxFactory");
        env.put("java.naming.security.authentication", authentication);
        env.put("java.naming.security.principal", bindUser);
        env.put("java.naming.security.credentials", ADpasswd);
        env.put("javax.security.sasl.qop", "auth-int");
        env.put("java.naming.referral", "follow");
        env.put("java.naming.provider.url", url);

        context = null;
        try {
            // Binding with the user's own credentials means the user must be allowed to read its
            // own entry.
            context = new InitialDirContext(env);

            SearchControls searchCtls = new SearchControls();

            searchCtls
                    .setReturningAttributes(new String[]{"distinguishedName"});

            searchCtls.setSearchScope(2);

            // Characters such as '/', '@' or '+' become '_' so the name matches the pre-Windows
            // 2000 form: "j/doe" gives "j_doe".
            userName = getUserAsPreWindows2000Format(userName);

            // The same account-type filter as findUserDN, with the converted name escaped.
            String FILTER = "(&(sAMAccountType=805306368)(sAMAccountName="
                    + escapeLdapFilterValue(userName) + "))";

            String BASE = getSearchBase(domain);

            NamingEnumeration searchResults = context
                    .search(BASE, FILTER, searchCtls);

            // The first match is returned at once, after closing the context.
            if (searchResults.hasMoreElements()) {
                SearchResult sr = (SearchResult) searchResults.next();
                String name = sr.getName();
                if (this.logEnabled) {
                    this.adUserTrackerLog
                            .log("[Memberof][getUserDN]UserName Found: "
                                    + name);
                }
                // The relative name may be wrapped in double quotes; callers remove them.
                user = name;
                context.close();
                context = null;
                return user;
            }

            context.close();
            context = null;
        } catch (NamingException e) {
            // Records the error; the method still returns "".
            this.errorResult.add("EXCEPTION");
            this.errorResult.add(e);
            e.printStackTrace();
            context = null;
            if (this.logEnabled) {
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                this.adUserTrackerLog
                        .error("[Memberof][getUserDN] Exception : "
                                + errors.toString());
            }

        }

        return user;
    }

    /**
     * Same as the five-argument getUsersDN, except that a DNS lookup for controllers resolves
     * domainAlias. The cache key, the ini section and the search base still use domain.
     */
    public String getUsersDN(String bindUser, String domain, String port,
                             String bindPwdEncrypted, boolean useSsl, String domainAlias) {
        String user = "";

        Hashtable env = new Hashtable();

        String connectedIP = null;
        DirContext context = null;

        String userName = bindUser.substring(0, bindUser.indexOf("@")).trim();

        this.connUser = bindUser;
        this.connPwd = bindPwdEncrypted;
        this.ssl = useSsl;

        String authentication = "simple";

        String subject = getSubject(domain);
        String chbindingFeatureEnabled = this.iniFile.getValue(subject,
                "LdapEnforceChannelBinding");

        if ((chbindingFeatureEnabled == null)
                || (chbindingFeatureEnabled.length() == 0)) {
            chbindingFeatureEnabled = "No";
        }
        this.ldapChannelBinding = chbindingFeatureEnabled;
        connectedIP = (String) EgLdapUserVerification.connectedIPs
                .get(domain);

        if (connectedIP != null) {
            if (checkEstablishDomainContext()) {
                connectedIP = getValidIP(connectedIP, port, true);
            } else {
                connectedIP = getValidIP(connectedIP, port);
            }

        }

        if (connectedIP == null) {
            ArrayList ipAddresses = null;

            if ((isNull(this.dcIPAddresses))
                    || (this.dcIPAddresses.equalsIgnoreCase("all"))) {
                // Only this lookup uses the alias; the filter and base below are built from
                // domain.
                ipAddresses = getIPAddressesByDomainName(domainAlias);
            } else {
                ipAddresses = egTokenizer(this.dcIPAddresses, ",");
            }
            if (this.logEnabled) {
                this.adUserTrackerLog
                        .log("[Memberof][getUsersDN]ipAddresses : "
                                + ipAddresses);
            }
            if (checkEstablishDomainContext()) {
                connectedIP = getValidIP(ipAddresses, port, true);
            } else {
                connectedIP = getValidIP(ipAddresses, port);
            }

            synchronized (this.syncStr) {
                if (connectedIP != null)
                    EgLdapUserVerification.connectedIPs.put(domain, connectedIP);
            }
        }
        if (connectedIP == null) {
            return user;
        }
        if (this.logEnabled) {
            this.adUserTrackerLog
                    .log("[Memberof][getUserDN] connectedIP and port : "
                            + connectedIP + ":" + port);
        }
        String ADpasswd = EgCrypt.decrypt(bindPwdEncrypted);
        String url = "ldap://" + connectedIP + ":" + port;
        if (useSsl) {
            url = "ldaps://" + connectedIP + ":" + port;
            String javaHome = System.getProperty("java.home");

            System.setProperty("javax.net.ssl.trustStore", javaHome
                    + "/lib/security/cacerts");
            env.put("java.naming.security.protocol", "ssl");

            if ((chbindingFeatureEnabled.equalsIgnoreCase("yes"))
                    || (chbindingFeatureEnabled.equalsIgnoreCase("true"))) {
                env.put("com.sun.jndi.ldap.tls.cbtype",
                        "tls-server-end-point");
            }
        }

        env.put("java.naming.factory.initial",
                "com.sun.jndi.ldap.LdapCtxFactory");
        env.put("java.naming.security.authentication", authentication);
        env.put("java.naming.security.principal", bindUser);
        env.put("java.naming.security.credentials", ADpasswd);
        env.put("javax.security.sasl.qop", "auth-int");
        env.put("java.naming.referral", "follow");
        env.put("java.naming.provider.url", url);

        context = null;
        try {
            context = new InitialDirContext(env);

            SearchControls searchCtls = new SearchControls();

            searchCtls
                    .setReturningAttributes(new String[]{"distinguishedName"});

            searchCtls.setSearchScope(2);

            userName = getUserAsPreWindows2000Format(userName);

            String FILTER = "(&(sAMAccountType=805306368)(sAMAccountName="
                    + escapeLdapFilterValue(userName) + "))";

            String BASE = getSearchBase(domain);

            NamingEnumeration searchResults = context
                    .search(BASE, FILTER, searchCtls);

            if (searchResults.hasMoreElements()) {
                SearchResult sr = (SearchResult) searchResults.next();
                String name = sr.getName();
                if (this.logEnabled) {
                    this.adUserTrackerLog
                            .log("[Memberof][getUserDN] UserName Found: "
                                    + name);
                }
                user = name;
                context.close();
                context = null;
                return user;
            }

            context.close();
            context = null;
        } catch (NamingException e) {
            this.errorResult.add("EXCEPTION");
            this.errorResult.add(e);
            e.printStackTrace();
            context = null;
            if (this.logEnabled) {
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                this.adUserTrackerLog
                        .error("[Memberof][getUserDN] Exception : "
                                + errors.toString());
            }

        }

        return user;
    }

    /**
     * Returns the sAMAccountName of the user's primary group, or null when the user or the group
     * is not found, or after any error, which is then recorded in errorResult. It reads objectSid
     * and primaryGroupID from the user's entry, replaces the last part of the SID with
     * primaryGroupID, and looks the group up by that SID. The context must return objectSid as
     * byte[]; both getDirectMemberof variants set this up.
     */
    public String getPrimaryGroupForUser(DirContext ldapContext,
                                         String searchBase, String userName) {
        String primaryGrp = null;
        try {
            // userName is escaped so that special characters cannot change the filter.
            String searchFilter = "(&(objectClass=user)(sAMAccountName="
                    + escapeLdapFilterValue(userName) + "))";
            SearchControls searchControls = new SearchControls();

            // Subtree scope applies to both searches, because the same controls object is reused.
            searchControls.setSearchScope(2);

            searchControls.setReturningAttributes(new String[]{"objectSid",
                    "primaryGroupID"});

            // ldapContext belongs to the caller and is left open here.
            NamingEnumeration results = ldapContext.search(searchBase,
                    searchFilter, searchControls);

            SearchResult searchResult = null;
            // Only the first matching user is read.
            if (results.hasMoreElements()) {
                searchResult = (SearchResult) results.nextElement();

                // Cast to byte[], which only works when the context marks objectSID as binary.
                byte[] sid = (byte[]) searchResult.getAttributes()
                        .get("objectSid").get();

                // primaryGroupID comes back as text because it is not marked binary.
                String RID = (String) searchResult.getAttributes()
                        .get("primaryGroupID").get();

                String SID = binarySidToStringSid(sid);

                // The primary group's SID is the user's domain SID with the primaryGroupID as last part.
                if ((SID != null) && (SID.lastIndexOf("-") != -1)) {
                    // For example, "S-1-5-21-10-20-30-1104" with primaryGroupID "600" becomes
                    // "S-1-5-21-10-20-30-600".
                    SID = SID.substring(0, SID.lastIndexOf('-') + 1) + RID;
                }

                // The group is searched by the string form of the SID; the controls now return
                // only sAMAccountName.
                searchFilter = "(&(objectClass=group)(objectSid=" + SID + "))";
                searchControls.setReturningAttributes(new String[]{"sAMAccountName"});
                NamingEnumeration answer = ldapContext.search(searchBase,
                        searchFilter, searchControls);

                // Only the first matching group is used.
                if (answer.hasMoreElements()) {
                    SearchResult sr = (SearchResult) answer.nextElement();

                    Attributes rdn = sr.getAttributes();
                    if (rdn != null) {
                        primaryGrp = (String) rdn.get("sAMAccountName")
                                .get();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including a missing attribute, is recorded and printed, and null is
            // returned.
            this.errorResult.add("EXCEPTION");
            this.errorResult.add(e);
            System.err.println("Problem searching get primary group: " + e);

            if (this.logEnabled) {
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                this.adUserTrackerLog
                        .error("[Memberof][getPrimaryGroupForUser] Problem searching get primary group: : "
                                + errors.toString());
            }

        }

        return primaryGrp;
    }

    /**
     * Returns the sAMAccountName of each group whose member attribute holds the bind user's full
     * DN, followed by the user's primary group. The context is opened first. getUsersDN then picks
     * a controller and binds again to find the relative DN, the group search runs, and
     * getPrimaryGroupForUser reuses the same context. bindUser must contain '@'. Any exception is
     * recorded and the lookup ends with what was gathered.
     */
    public ArrayList getDirectMemberof(String bindUser, String domain, String port,
                                       String bindPwdEncrypted, boolean useSsl) {
        Hashtable env = new Hashtable();
        ArrayList groups = new ArrayList();
        String connectedIP = null;
        int ResultSize = 0;
        String ADuser = null;
        // The name before '@' is used later for the primary-group lookup, without the pre-Windows
        // 2000 conversion.
        String userName = bindUser.substring(0, bindUser.indexOf("@")).trim();

        this.connUser = bindUser;
        this.connPwd = bindPwdEncrypted;
        this.ssl = useSsl;

        String authentication = "simple";

        String subject = getSubject(domain);
        String chbindingFeatureEnabled = this.iniFile.getValue(subject,
                "LdapEnforceChannelBinding");

        if ((chbindingFeatureEnabled == null)
                || (chbindingFeatureEnabled.length() == 0)) {
            chbindingFeatureEnabled = "No";
        }
        this.ldapChannelBinding = chbindingFeatureEnabled;
        connectedIP = (String) EgLdapUserVerification.connectedIPs
                .get(domain);

        if (connectedIP != null) {
            if (checkEstablishDomainContext()) {
                connectedIP = getValidIP(connectedIP, port, true);
            } else {
                connectedIP = getValidIP(connectedIP, port);
            }

        }

        if (connectedIP == null) {
            ArrayList ipAddresses = null;

            if ((isNull(this.dcIPAddresses))
                    || (this.dcIPAddresses.equalsIgnoreCase("all"))) {
                ipAddresses = getIPAddressesByDomainName(domain);
            } else {
                ipAddresses = egTokenizer(this.dcIPAddresses, ",");
            }
            if (this.logEnabled) {
                this.adUserTrackerLog
                        .log("[Memberof][getDirectMemberof]ipAddresses : "
                                + ipAddresses);
            }
            if (checkEstablishDomainContext()) {
                connectedIP = getValidIP(ipAddresses, port, true);
            } else {
                connectedIP = getValidIP(ipAddresses, port);
            }

            synchronized (this.syncStr) {
                if (connectedIP != null)
                    EgLdapUserVerification.connectedIPs.put(domain, connectedIP);
            }
        }
        // No controller yields an empty list without a marker.
        if (connectedIP == null) {
            return groups;
        }
        if (this.logEnabled) {
            this.adUserTrackerLog
                    .log("[Memberof][getDirectMemberof] connectedIP and port : "
                            + connectedIP + ":" + port);
        }
        String ADpasswd = EgCrypt.decrypt(bindPwdEncrypted);
        String url = "ldap://" + connectedIP + ":" + port;
        // The factory key is put before the SSL settings; the order of puts into env has no
        // effect.
        env.put("java.naming.factory.initial",
                "com.sun.jndi.ldap.LdapCtxFactory");
        if (useSsl) {
            url = "ldaps://" + connectedIP + ":" + port;
            String javaHome = System.getProperty("java.home");

            System.setProperty("javax.net.ssl.trustStore", javaHome
                    + "/lib/security/cacerts");
            env.put("java.naming.security.protocol", "ssl");

            if ((chbindingFeatureEnabled.equalsIgnoreCase("yes"))
                    || (chbindingFeatureEnabled.equalsIgnoreCase("true"))) {
                env.put("com.sun.jndi.ldap.tls.cbtype",
                        "tls-server-end-point");
            }
        }

        // A '/' in the bind name becomes '_' for this context and for the getUsersDN call below.
        if ((bindUser != null) && (bindUser.indexOf("/") != -1)) {
            bindUser = bindUser.replace('/', '_');
        }
        ADuser = bindUser;

        env.put("java.naming.security.authentication", authentication);

        env.put("java.naming.security.principal", ADuser);
        env.put("java.naming.security.credentials", ADpasswd);
        env.put("javax.security.sasl.qop", "auth-int");
        env.put("java.naming.referral", "follow");

        env.put("java.naming.provider.url", url);

        // objectSID is marked binary so that getPrimaryGroupForUser can cast objectSid to byte[].
        env.put("java.naming.ldap.attributes.binary", "objectSID");

        LdapContext ctx = null;
        try {
            // The bind happens here, before getUsersDN opens its own context.
            ctx = new InitialLdapContext(env, null);
            SearchControls searchCtls = new SearchControls();

            searchCtls.setSearchScope(2);

            // Passes the changed bindUser, so getUsersDN searches for the converted account name.
            String dn = getUsersDN(bindUser, domain, port, bindPwdEncrypted,
                    useSsl);
            // getUsersDN can return a name wrapped in double quotes; they are removed before the
            // DN is rebuilt.
            if ((dn != null) && (dn.startsWith("\"")) && (dn.endsWith("\"")))
                dn = dn.substring(1, dn.length() - 1);
            String userDN = dn;

            // Appending the domain base makes a full DN: "CN=Jo Doe,OU=Staff" becomes "CN=Jo
            // Doe,OU=Staff,DC=corp,DC=com".
            userDN = userDN + "," + getSearchBase(domain);

            // Each '/' in the DN gets a backslash before it.
            userDN = userDN.replace("/", "\\/");

            // Matches groups that list this DN in member.
            String FILTER = "(&(objectCategory=group)(member=" + userDN + "))";

            // Groups are searched across the whole domain partition.
            String BASE = getSearchBase(domain);

            searchCtls.setReturningAttributes(new String[]{"sAMAccountName"});

            NamingEnumeration results = ctx.search(BASE, FILTER, searchCtls);

            while (results.hasMoreElements()) {
                SearchResult sr = (SearchResult) results.next();
                Attributes attrs = sr.getAttributes();

                if (attrs != null) {
                    // Adds each group's sAMAccountName in result order, without removing
                    // duplicates.
                    groups.add(attrs.get("sAMAccountName").get());
                }
            }
            // The primary group comes last and is added only when a name is found.
            String primaryGrp = getPrimaryGroupForUser(ctx, BASE, userName);
            if (!StringUtils.isNull(primaryGrp)) {
                groups.add(primaryGrp);
            }
            ctx.close();
        } catch (Exception e) {
            // Any exception, including one from getUsersDN's results, is recorded here.
            this.errorResult.add("EXCEPTION");
            this.errorResult.add(e);

            System.err
                    .println("Problem in getDirectMemberof without dom alias name method: "
                            + e);
            if (this.logEnabled) {
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                this.adUserTrackerLog
                        .error("[Memberof][getDirectMemberof] Problem in getDirectMemberof without dom alias name method: "
                                + errors.toString());
            }

        }

        return groups;
    }

    /**
     * Same as the five-argument getDirectMemberof, except that a DNS lookup for controllers
     * resolves domainAlias and getUsersDN is called with the alias. The '/' replacement happens
     * before the credentials are stored, so the bind test during controller selection already uses
     * the replaced name.
     */
    public ArrayList getDirectMemberof(String bindUser, String domain, String port,
                                       String bindPwdEncrypted, boolean useSsl, String domainAlias) {
        Hashtable env = new Hashtable();
        ArrayList groups = new ArrayList();
        String connectedIP = null;
        int ResultSize = 0;
        String ADuser = null;
        String userName = bindUser.substring(0, bindUser.indexOf("@")).trim();

        // Replaced before connUser is set, so every bind in this call uses the '_' form.
        if ((bindUser != null) && (bindUser.indexOf("/") != -1)) {
            bindUser = bindUser.replace('/', '_');
        }
        this.connUser = bindUser;
        this.connPwd = bindPwdEncrypted;
        this.ssl = useSsl;

        String authentication = "simple";

        String subject = getSubject(domain);
        String chbindingFeatureEnabled = this.iniFile.getValue(subject,
                "LdapEnforceChannelBinding");

        if ((chbindingFeatureEnabled == null)
                || (chbindingFeatureEnabled.length() == 0)) {
            chbindingFeatureEnabled = "No";
        }
        this.ldapChannelBinding = chbindingFeatureEnabled;
        connectedIP = (String) EgLdapUserVerification.connectedIPs
                .get(domain);

        if (connectedIP != null) {
            if (checkEstablishDomainContext()) {
                connectedIP = getValidIP(connectedIP, port, true);
            } else {
                connectedIP = getValidIP(connectedIP, port);
            }

        }

        if (connectedIP == null) {
            ArrayList ipAddresses = null;

            if ((isNull(this.dcIPAddresses))
                    || (this.dcIPAddresses.equalsIgnoreCase("all"))) {
                // The alias is resolved in DNS; the cache entry is still stored under domain.
                ipAddresses = getIPAddressesByDomainName(domainAlias);
            } else {
                ipAddresses = egTokenizer(this.dcIPAddresses, ",");
            }
            if (this.logEnabled) {
                this.adUserTrackerLog
                        .log("[Memberof][getDirectMemberof]ipAddresses : "
                                + ipAddresses);
            }
            if (checkEstablishDomainContext()) {
                connectedIP = getValidIP(ipAddresses, port, true);
            } else {
                connectedIP = getValidIP(ipAddresses, port);
            }

            synchronized (this.syncStr) {
                if (connectedIP != null)
                    EgLdapUserVerification.connectedIPs.put(domain, connectedIP);
            }
        }
        if (connectedIP == null) {
            return groups;
        }
        if (this.logEnabled) {
            this.adUserTrackerLog
                    .log("[Memberof][getDirectMemberof] connectedI and port : "
                            + connectedIP + ":" + port);
        }
        String ADpasswd = EgCrypt.decrypt(bindPwdEncrypted);
        String url = "ldap://" + connectedIP + ":" + port;
        env.put("java.naming.factory.initial",
                "com.sun.jndi.ldap.LdapCtxFactory");
        if (useSsl) {
            url = "ldaps://" + connectedIP + ":" + port;
            String javaHome = System.getProperty("java.home");

            System.setProperty("javax.net.ssl.trustStore", javaHome
                    + "/lib/security/cacerts");
            env.put("java.naming.security.protocol", "ssl");

            if ((chbindingFeatureEnabled.equalsIgnoreCase("yes"))
                    || (chbindingFeatureEnabled.equalsIgnoreCase("true"))) {
                env.put("com.sun.jndi.ldap.tls.cbtype",
                        "tls-server-end-point");
            }
        }

        ADuser = bindUser;

        env.put("java.naming.security.authentication", authentication);

        env.put("java.naming.security.principal", ADuser);
        env.put("java.naming.security.credentials", ADpasswd);
        env.put("javax.security.sasl.qop", "auth-int");
        env.put("java.naming.referral", "follow");
        env.put("java.naming.provider.url", url);

        env.put("java.naming.ldap.attributes.binary", "objectSID");

        LdapContext ctx = null;
        try {
            ctx = new InitialLdapContext(env, null);
            SearchControls searchCtls = new SearchControls();

            searchCtls.setSearchScope(2);

            // The alias variant of getUsersDN keeps controller lookup consistent with this method.
            String dn = getUsersDN(bindUser, domain, port, bindPwdEncrypted,
                    useSsl, domainAlias);
            if ((dn != null) && (dn.startsWith("\"")) && (dn.endsWith("\"")))
                dn = dn.substring(1, dn.length() - 1);
            String userDN = dn;

            userDN = userDN + "," + getSearchBase(domain);

            userDN = userDN.replace("/", "\\/");

            String FILTER = "(&(objectCategory=group)(member=" + userDN + "))";

            String BASE = getSearchBase(domain);

            searchCtls.setReturningAttributes(new String[]{"sAMAccountName"});

            NamingEnumeration results = ctx.search(BASE, FILTER, searchCtls);

            while (results.hasMoreElements()) {
                SearchResult sr = (SearchResult) results.next();
                Attributes attrs = sr.getAttributes();

                if (attrs != null) {
                    groups.add(attrs.get("sAMAccountName").get());
                }
            }

            String primaryGrp = getPrimaryGroupForUser(ctx, BASE, userName);
            if (!StringUtils.isNull(primaryGrp)) {
                groups.add(primaryGrp);
            }
            ctx.close();
        } catch (Exception e) {
            this.errorResult.add("EXCEPTION");
            this.errorResult.add(e);

            System.err
                    .println("Problem getDirectMemberof with dom alias name method directory: "
                            + e);

            if (this.logEnabled) {
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                this.adUserTrackerLog
                        .error("[Memberof][getDirectMemberof] Problem in getDirectMemberof with dom alias name method directory: "
                                + errors.toString());
            }

        }

        return groups;
    }

    /**
     * Returns the cn of every group whose SID appears in the bind user's tokenGroups, each listed
     * once. tokenGroups is read with object scope at the user's full DN, and then one subtree
     * search with an OR of objectSid clauses finds the groups. DNS lookups for controllers resolve
     * domainAlias. bindUser must contain '@'. Any exception is recorded and the groups gathered so
     * far are returned.
     */
    public ArrayList getMemberof(String bindUser, String domain, String port,
                                 String bindPwdEncrypted, boolean useSsl, String domainAlias) {
        Hashtable env = new Hashtable();
        ArrayList groups = new ArrayList();
        String connectedIP = null;
        int ResultSize = 0;
        String ADuser = null;
        // The part of bindUser before '@' is the account name searched for.
        String userName = bindUser.substring(0, bindUser.indexOf("@")).trim();

        this.connUser = bindUser;
        this.connPwd = bindPwdEncrypted;
        this.ssl = useSsl;

        String authentication = "simple";

        String subject = getSubject(domain);
        String chbindingFeatureEnabled = this.iniFile.getValue(subject,
                "LdapEnforceChannelBinding");

        if ((chbindingFeatureEnabled == null)
                || (chbindingFeatureEnabled.length() == 0)) {
            chbindingFeatureEnabled = "No";
        }
        this.ldapChannelBinding = chbindingFeatureEnabled;
        connectedIP = (String) EgLdapUserVerification.connectedIPs
                .get(domain);

        if (connectedIP != null) {
            if (checkEstablishDomainContext()) {
                connectedIP = getValidIP(connectedIP, port, true);
            } else {
                connectedIP = getValidIP(connectedIP, port);
            }

        }

        if (connectedIP == null) {
            ArrayList ipAddresses = null;

            if ((isNull(this.dcIPAddresses))
                    || (this.dcIPAddresses.equalsIgnoreCase("all"))) {
                ipAddresses = getIPAddressesByDomainName(domainAlias);
            } else {
                ipAddresses = egTokenizer(this.dcIPAddresses, ",");
            }
            if (this.logEnabled) {
                this.adUserTrackerLog.log("[Memberof][getMemberof]ipAddresses : "
                        + ipAddresses);
            }
            if (checkEstablishDomainContext()) {
                connectedIP = getValidIP(ipAddresses, port, true);
            } else {
                connectedIP = getValidIP(ipAddresses, port);
            }

            synchronized (this.syncStr) {
                if (connectedIP != null)
                    EgLdapUserVerification.connectedIPs.put(domain, connectedIP);
            }
        }
        if (connectedIP == null) {
            return groups;
        }
        if (this.logEnabled) {
            this.adUserTrackerLog
                    .log("[Memberof][getMemberof] connectedIP and port : "
                            + connectedIP + ":" + port);
        }
        String ADpasswd = EgCrypt.decrypt(bindPwdEncrypted);
        String url = "ldap://" + connectedIP + ":" + port;
        env.put("java.naming.factory.initial",
                "com.sun.jndi.ldap.LdapCtxFactory");
        if (useSsl) {
            url = "ldaps://" + connectedIP + ":" + port;
            String javaHome = System.getProperty("java.home");

            System.setProperty("javax.net.ssl.trustStore", javaHome
                    + "/lib/security/cacerts");
            env.put("java.naming.security.protocol", "ssl");

            if ((chbindingFeatureEnabled.equalsIgnoreCase("yes"))
                    || (chbindingFeatureEnabled.equalsIgnoreCase("true"))) {
                env.put("com.sun.jndi.ldap.tls.cbtype",
                        "tls-server-end-point");
            }
        }

        if ((bindUser != null) && (bindUser.indexOf("/") != -1)) {
            bindUser = bindUser.replace('/', '_');
        }
        ADuser = bindUser;

        env.put("java.naming.security.authentication", authentication);

        env.put("java.naming.security.principal", ADuser);
        env.put("java.naming.security.credentials", ADpasswd);
        env.put("javax.security.sasl.qop", "auth-int");

        env.put("java.naming.provider.url", url);
        // tokenGroups values must come back as byte[] for the SID conversion.
        env.put("java.naming.ldap.attributes.binary", "tokenGroups");

        LdapContext ctx = null;
        try {
            // The bind happens here, with the '/'-replaced bind name.
            ctx = new InitialLdapContext(env, null);
            SearchControls searchCtls = new SearchControls();

            // Object scope: only the user's own entry is read.
            searchCtls.setSearchScope(0);

            // The name is converted to the pre-Windows 2000 form before it goes into the filter.
            userName = getUserAsPreWindows2000Format(userName);

            // The filter repeats the account-type check used by findUserDN; the object-scope
            // search at userDN returns the entry only if it matches.
            String FILTER = "(&(sAMAccountType=805306368)(sAMAccountName="
                    + escapeLdapFilterValue(userName) + "))";

            StringBuffer orFilterExpr = new StringBuffer();

            orFilterExpr.append("(|");

            // The relative DN is found by getUsersDN, which picks a controller and binds again.
            String dn = getUsersDN(bindUser, domain, port, bindPwdEncrypted,
                    useSsl, domainAlias);
            if ((dn != null) && (dn.startsWith("\"")) && (dn.endsWith("\"")))
                dn = dn.substring(1, dn.length() - 1);
            String userDN = dn;

            userDN = userDN + "," + getSearchBase(domain);

            // '/' is a separator in JNDI composite names, so it is escaped before userDN is used
            // as the search base.
            userDN = userDN.replace("/", "\\/");

            // Only tokenGroups is requested, so one closing parenthesis is appended after its
            // values.
            searchCtls.setReturningAttributes(new String[]{"tokenGroups"});

            // The entry at userDN is read with the filter above.
            NamingEnumeration answer = ctx
                    .search(userDN, FILTER, searchCtls);
            while (answer.hasMoreElements()) {
                SearchResult result = (SearchResult) answer.next();
                Attributes attrs = result.getAttributes();
                if (attrs != null) {
                    try {
                        NamingEnumeration values = attrs.getAll();

                        while (values.hasMore()) {
                            Attribute a = (Attribute) values.next();

                            NamingEnumeration i = a.getAll();

                            while (i.hasMore()) {
                                byte[] sid = (byte[]) i.next();
                                orFilterExpr.append("(objectSid="
                                        + binarySidToStringSid(sid) + ")");
                            }

                            // Closes the "(|" group opened earlier.
                            orFilterExpr.append(")");
                        }
                    } catch (NamingException e) {
                        // Only printed; the group search below still runs with whatever clauses
                        // were added.
                        System.err.println("Problem listing membership: " + e);
                    }

                }

            }

            searchCtls = new SearchControls();

            // Subtree scope over the domain partition for the SID clauses.
            searchCtls.setSearchScope(2);

            String base = getSearchBase(domain);

            searchCtls.setReturningAttributes(new String[]{"cn"});

            // One search covers every SID, instead of one per group.
            answer = ctx.search(base, orFilterExpr.toString(), searchCtls);
            while (answer.hasMoreElements()) {
                SearchResult sr = (SearchResult) answer.next();
                Attributes rdn = sr.getAttributes();
                if (rdn != null) {
                    // cn is trimmed before the duplicate check, so names differing only by
                    // surrounding spaces count once.
                    String cn = ((String) rdn.get("cn").get()).trim();
                    if (!groups.contains(cn)) {
                        groups.add(cn);
                    }
                }
            }

            ctx.close();
        } catch (Exception e) {
            this.errorResult.add("EXCEPTION");
            this.errorResult.add(e);
            System.err.println("Problem searching directory: " + e);

            if (this.logEnabled) {
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                this.adUserTrackerLog
                        .error("[Memberof][getMemberof] Problem searching directory: "
                                + errors.toString());
            }

        }

        return groups;
    }

    /**
     * Non-alias variant of getMemberof.
     */
    public ArrayList getMemberof(String bindUser, String domain, String port,
                                 String bindPwdEncrypted, boolean useSsl) {
        Hashtable env = new Hashtable();
        ArrayList groups = new ArrayList();
        String connectedIP = null;
        int ResultSize = 0;
        String ADuser = null;
        String userName = bindUser.substring(0, bindUser.indexOf("@")).trim();

        this.connUser = bindUser;
        this.connPwd = bindPwdEncrypted;
        this.ssl = useSsl;

        String authentication = "simple";

        String subject = getSubject(domain);
        String chbindingFeatureEnabled = this.iniFile.getValue(subject,
                "LdapEnforceChannelBinding");

        if ((chbindingFeatureEnabled == null)
                || (chbindingFeatureEnabled.length() == 0)) {
            chbindingFeatureEnabled = "No";
        }
        this.ldapChannelBinding = chbindingFeatureEnabled;
        connectedIP = (String) EgLdapUserVerification.connectedIPs
                .get(domain);

        if (connectedIP != null) {
            if (checkEstablishDomainContext()) {
                connectedIP = getValidIP(connectedIP, port, true);
            } else {
                connectedIP = getValidIP(connectedIP, port);
            }

        }

        if (connectedIP == null) {
            ArrayList ipAddresses = null;

            if ((isNull(this.dcIPAddresses))
                    || (this.dcIPAddresses.equalsIgnoreCase("all"))) {
                ipAddresses = getIPAddressesByDomainName(domain);
            } else {
                ipAddresses = egTokenizer(this.dcIPAddresses, ",");
            }
            if (this.logEnabled) {
                this.adUserTrackerLog.log("[Memberof][getMemberof]ipAddresses : "
                        + ipAddresses);
            }
            if (checkEstablishDomainContext()) {
                connectedIP = getValidIP(ipAddresses, port, true);
            } else {
                connectedIP = getValidIP(ipAddresses, port);
            }

            synchronized (this.syncStr) {
                if (connectedIP != null)
                    EgLdapUserVerification.connectedIPs.put(domain, connectedIP);
            }
        }
        if (connectedIP == null) {
            return groups;
        }
        if (this.logEnabled) {
            this.adUserTrackerLog
                    .log("[Memberof][getMemberof] connectedIP and port : "
                            + connectedIP + ":" + port);
        }
        String ADpasswd = EgCrypt.decrypt(bindPwdEncrypted);
        String url = "ldap://" + connectedIP + ":" + port;
        env.put("java.naming.factory.initial",
                "com.sun.jndi.ldap.LdapCtxFactory");
        if (useSsl) {
            url = "ldaps://" + connectedIP + ":" + port;
            String javaHome = System.getProperty("java.home");

            System.setProperty("javax.net.ssl.trustStore", javaHome
                    + "/lib/security/cacerts");
            env.put("java.naming.security.protocol", "ssl");

            if ((chbindingFeatureEnabled.equalsIgnoreCase("yes"))
                    || (chbindingFeatureEnabled.equalsIgnoreCase("true"))) {
                env.put("com.sun.jndi.ldap.tls.cbtype",
                        "tls-server-end-point");
            }
        }

        if ((bindUser != null) && (bindUser.indexOf("/") != -1)) {
            bindUser = bindUser.replace('/', '_');
        }
        ADuser = bindUser;

        env.put("java.naming.security.authentication", authentication);

        env.put("java.naming.security.principal", ADuser);
        env.put("java.naming.security.credentials", ADpasswd);
        env.put("javax.security.sasl.qop", "auth-int");

        env.put("java.naming.provider.url", url);
        env.put("java.naming.ldap.attributes.binary", "tokenGroups");

        LdapContext ctx = null;
        try {
            ctx = new InitialLdapContext(env, null);
            SearchControls searchCtls = new SearchControls();

            searchCtls.setSearchScope(0);

            userName = getUserAsPreWindows2000Format(userName);

            // Unlike the alias variant, this filter checks only sAMAccountName, not the account
            // type.
            String FILTER = "(sAMAccountName=" + escapeLdapFilterValue(userName) + ")";

            StringBuffer orFilterExpr = new StringBuffer();

            orFilterExpr.append("(|");

            // The five-argument getUsersDN resolves controllers from domain rather than an alias.
            String dn = getUsersDN(bindUser, domain, port, bindPwdEncrypted,
                    useSsl);
            if ((dn != null) && (dn.startsWith("\"")) && (dn.endsWith("\"")))
                dn = dn.substring(1, dn.length() - 1);
            String userDN = dn;

            userDN = userDN + "," + getSearchBase(domain);

            userDN = userDN.replace("/", "\\/");

            searchCtls.setReturningAttributes(new String[]{"tokenGroups"});

            NamingEnumeration answer = ctx
                    .search(userDN, FILTER, searchCtls);
            while (answer.hasMoreElements()) {
                SearchResult result = (SearchResult) answer.next();
                Attributes attrs = result.getAttributes();
                if (attrs != null) {
                    try {
                        NamingEnumeration values = attrs.getAll();

                        while (values.hasMore()) {
                            Attribute a = (Attribute) values.next();

                            NamingEnumeration i = a.getAll();

                            while (i.hasMore()) {
                                byte[] sid = (byte[]) i.next();
                                orFilterExpr.append("(objectSid="
                                        + binarySidToStringSid(sid) + ")");
                            }

                            orFilterExpr.append(")");
                        }
                    } catch (NamingException e) {
                        System.err.println("Problem listing membership: " + e);
                    }

                }

            }

            searchCtls = new SearchControls();

            searchCtls.setSearchScope(2);

            String base = getSearchBase(domain);

            searchCtls.setReturningAttributes(new String[]{"cn"});

            answer = ctx.search(base, orFilterExpr.toString(), searchCtls);
            while (answer.hasMoreElements()) {
                SearchResult sr = (SearchResult) answer.next();
                Attributes rdn = sr.getAttributes();
                if (rdn != null) {
                    String cn = ((String) rdn.get("cn").get()).trim();
                    if (!groups.contains(cn)) {
                        groups.add(cn);
                    }
                }
            }

            ctx.close();
        } catch (Exception e) {
            // The stack trace is printed to standard error as well as recorded in errorResult.
            e.printStackTrace();
            this.errorResult.add("EXCEPTION");
            this.errorResult.add(e);
            System.err.println("Problem searching directory: " + e);

            if (this.logEnabled) {
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                this.adUserTrackerLog
                        .error("[Memberof][getMemberof] Problem searching directory: "
                                + errors.toString());
            }

        }

        return groups;
    }

    /**
     * Returns true when a simple bind with the given credentials succeeds on a reachable
     * controller. The context is closed again after the bind.
     */
    public boolean checkConnectionStatus(String bindUser,
                                         String bindPwdEncrypted, String domain, String port, boolean useSsl) {
        Hashtable env = new Hashtable();

        String connectedIP = null;
        DirContext context = null;
        int ResultSize = 0;

        this.connUser = bindUser;
        this.connPwd = bindPwdEncrypted;
        this.ssl = useSsl;

        String authentication = "simple";

        String subject = getSubject(domain);
        String chbindingFeatureEnabled = this.iniFile.getValue(subject,
                "LdapEnforceChannelBinding");

        if ((chbindingFeatureEnabled == null)
                || (chbindingFeatureEnabled.length() == 0)) {
            chbindingFeatureEnabled = "No";
        }
        this.ldapChannelBinding = chbindingFeatureEnabled;
        // Controller choice is the same as in the other lookups; success here also refreshes the
        // shared cache.
        connectedIP = (String) EgLdapUserVerification.connectedIPs
                .get(domain);

        if (connectedIP != null) {
            if (checkEstablishDomainContext()) {
                connectedIP = getValidIP(connectedIP, port, true);
            } else {
                connectedIP = getValidIP(connectedIP, port);
            }

        }

        if (connectedIP == null) {
            ArrayList ipAddresses = null;

            if ((isNull(this.dcIPAddresses))
                    || (this.dcIPAddresses.equalsIgnoreCase("all"))) {
                ipAddresses = getIPAddressesByDomainName(domain);
            } else {
                ipAddresses = egTokenizer(this.dcIPAddresses, ",");
            }
            if (this.logEnabled) {
                this.adUserTrackerLog
                        .log("[Memberof][checkConnectionStatus]ipAddresses : "
                                + ipAddresses);
            }
            if (checkEstablishDomainContext()) {
                connectedIP = getValidIP(ipAddresses, port, true);
            } else {
                connectedIP = getValidIP(ipAddresses, port);
            }

            synchronized (this.syncStr) {
                if (connectedIP != null)
                    EgLdapUserVerification.connectedIPs.put(domain, connectedIP);
            }
        }
        if (connectedIP == null) {
            // No reachable controller returns false without a marker in errorResult.
            return false;
        }
        if (this.logEnabled) {
            this.adUserTrackerLog
                    .log("[Memberof][checkConnectionStatus] connectedIP and port : "
                            + connectedIP + ":" + port);
        }
        String ADuser = bindUser;
        String ADpasswd = EgCrypt.decrypt(bindPwdEncrypted);
        String url = "ldap://" + connectedIP + ":" + port;
        if (useSsl) {
            url = "ldaps://" + connectedIP + ":" + port;
            String javaHome = System.getProperty("java.home");

            System.setProperty("javax.net.ssl.trustStore", javaHome
                    + "/lib/security/cacerts");
            env.put("java.naming.security.protocol", "ssl");

            if ((chbindingFeatureEnabled.equalsIgnoreCase("yes"))
                    || (chbindingFeatureEnabled.equalsIgnoreCase("true"))) {
                env.put("com.sun.jndi.ldap.tls.cbtype",
                        "tls-server-end-point");
            }
        }

        env.put("java.naming.factory.initial",
                "com.sun.jndi.ldap.LdapCtxFactory");
        env.put("java.naming.security.authentication", authentication);
        env.put("java.naming.security.principal", ADuser);
        env.put("java.naming.security.credentials", ADpasswd);
        env.put("javax.security.sasl.qop", "auth-int");
        // This bind honours the configured read timeout; checkDomainConnection sets no timeout.
        env.put("com.sun.jndi.ldap.read.timeout", this.ldapReadTimeout);

        env.put("java.naming.provider.url", url);

        context = null;
        try {
            // Creating the context is the bind itself, so reaching the next line means the
            // credentials were accepted.
            context = new InitialDirContext(env);
            try {
                context.close();
            } catch (Exception ignored) {
            }
            // An error while closing does not change the result.
            return true;
        } catch (Exception e) {
            // A failed bind records the error and falls through to return false.
            this.errorResult.add("EXCEPTION");
            this.errorResult.add(e);

            if (this.logEnabled) {
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                this.adUserTrackerLog
                        .error("[Memberof][checkConnectionStatus] Exception: "
                                + errors.toString());
            }

        }

        return false;
    }

    /**
     * Rebuilds a DN so that escaped commas inside a value no longer act as separators. Each token
     * containing '=' starts a new RDN, and each token without '=' is joined to the previous RDN
     * with the "$comma$" marker. "CN=Smith\, John,OU=Staff" gives the entries "CN=Smith$comma$
     * John" and "OU=Staff", which StringUtils.getString turns into the result.
     * getGroupInReversedFormat splits that result on commas and turns the marker back into a
     * comma.
     */
    public static String replaceCommaInGroup(String tmpGrpName) {
        ArrayList grpListName = new ArrayList();
        String prvGrp = "";
        String newGrp = "";

        // Splits on every comma, escaped or not; the loop below joins the pieces again.
        StringTokenizer st = new StringTokenizer(tmpGrpName, ",");
        while (st.hasMoreTokens()) {
            String tmpGrp = st.nextToken();
            // A token with '=' is a new RDN such as "OU=Staff".
            if (tmpGrp.indexOf("=") != -1) {
                StringTokenizer st1 = new StringTokenizer(tmpGrp, "=");
                // Only the text between the first and second '=' is kept as the value, so an
                // escaped '=' inside a value cuts it there.
                String key = st1.nextToken();
                String value = formatGrpName(st1.nextToken());
                grpListName.add(key + "=" + value);
                prvGrp = key + "=" + value;
            } else {
                // A token without '=' continues the previous value after an escaped comma; the
                // previous entry is found and replaced in the list.
                int index = grpListName.indexOf(prvGrp);
                String tmpValues = prvGrp;
                if ((tmpValues != null)
                        && (tmpValues.lastIndexOf("\\") != -1))
                    tmpValues = tmpValues.substring(0, tmpValues.lastIndexOf("\\"));
                String value = formatGrpName(tmpGrp);
                // "$comma$" stands in for the escaped comma so that later comma splits keep the
                // value whole.
                tmpValues = tmpValues + "$comma$" + value;
                prvGrp = tmpValues;
                grpListName.set(index, tmpValues);
            }

        }

        // StringUtils.getString builds the returned text from the list.
        return StringUtils.getString(grpListName);
    }

    /**
     * Splits one group DN, without its DC part, into its RDN values and records its OU path. For
     * "CN=G,OU=Sub,OU=Top", the last RDN "OU=Top" becomes the key in secureGrpAndOUs and its OU
     * list gains "OU=Top" then "OU=Sub". The return value is ["G", "Sub", "Top"]: values only,
     * innermost first, with escaped commas restored.
     */
    public ArrayList getGroupInReversedFormat(String tmpGrpName) {
        ArrayList grpListName = new ArrayList();
        String prvGrp = "";

        String grpname = "";

        // Working on the marker form keeps a comma inside a value from splitting it.
        String tmpbasegroup = replaceCommaInGroup(tmpGrpName);
        String UHName = "";
        ArrayList OUList = new ArrayList();

        // With more than one RDN, the last one, the outermost, becomes grpname and the rest become
        // ouTree.
        if (tmpbasegroup.indexOf(",") != -1) {
            grpname = tmpbasegroup.substring(tmpbasegroup.lastIndexOf(",") + 1)
                    .replace("$comma$", ",");
            String ouTree = tmpbasegroup.substring(0, tmpbasegroup
                    .lastIndexOf(",") + 1);

            // An OU grpname is unescaped and added first, so the outermost OU leads the list.
            if ((grpname != null) && (grpname.startsWith("OU="))) {
                StringTokenizer st1 = new StringTokenizer(grpname, "=");
                String key = st1.nextToken();
                String value = formatGrpName(st1.nextToken().replace("$comma$",
                        ","));
                grpname = key + "=" + value;
                OUList.add(grpname.trim());
            }
            // ouTree still holds the leading CN= entry. Only OU= entries are kept, and one already
            // in the list is skipped.
            StringTokenizer st = new StringTokenizer(ouTree, ",");
            while (st.hasMoreTokens()) {
                String tmpname = st.nextToken();

                if ((tmpname != null) && (tmpname.startsWith("OU="))) {
                    StringTokenizer st1 = new StringTokenizer(tmpname, "=");
                    String key = st1.nextToken();
                    String value = formatGrpName(st1.nextToken().replace("$comma$",
                            ","));
                    tmpname = key + "=" + value;

                    if ((OUList != null) && (!OUList.contains(tmpname)))
                        OUList.add(tmpname.trim());
                }
            }
        } else {
            // A single RDN is its own grpname, with the marker turned back into a comma.
            grpname = tmpbasegroup.replace("$comma$", ",");

            if ((grpname != null) && (grpname.startsWith("OU="))) {
                StringTokenizer st1 = new StringTokenizer(grpname, "=");
                String key = st1.nextToken();
                String value = formatGrpName(st1.nextToken());
                grpname = key + "=" + value;
                if ((OUList != null) && (!OUList.contains(grpname)))
                    OUList.add(grpname.trim());
            }
        }
        // A new key gets a copy of the OU list; a repeated key appends this call's OUs to the
        // stored list without checking for repeats.
        ArrayList sglist = (ArrayList) this.secureGrpAndOUs.get(grpname);
        if (sglist == null) {
            ArrayList arrlist = new ArrayList();
            arrlist.addAll(OUList);
            this.secureGrpAndOUs.put(grpname.trim(), arrlist);
        } else {
            sglist.addAll(OUList);
        }
        // Second pass over the original DN, keeping bare values. A continuation token is joined
        // with a real comma, so "CN=Smith\, John" gives "Smith, John".
        StringTokenizer st = new StringTokenizer(tmpGrpName, ",");
        while (st.hasMoreTokens()) {
            String tmpGrp = st.nextToken();
            if (tmpGrp.indexOf("=") != -1) {
                StringTokenizer st1 = new StringTokenizer(tmpGrp, "=");
                String key = st1.nextToken();
                String value = formatGrpName(st1.nextToken());
                grpListName.add(value);
                prvGrp = value;
            } else {
                // The previous value is found in the list and extended with the continuation text.
                int index = grpListName.indexOf(prvGrp);
                String tmpValues = prvGrp;
                if ((tmpValues != null)
                        && (tmpValues.lastIndexOf("\\") != -1))
                    tmpValues = tmpValues.substring(0, tmpValues.lastIndexOf("\\"));
                String value = formatGrpName(tmpGrp);
                tmpValues = tmpValues + "," + value;
                prvGrp = tmpValues;
                grpListName.set(index, tmpValues);
            }

        }

        // Innermost value first; getCDGroups takes the first entry as the group name.
        return grpListName;
    }

    /**
     * Undoes DN escaping in one value. "\+" becomes "+", a single leading or trailing backslash is
     * dropped (a doubled one is kept and then collapsed), "\\" becomes "\", the escapes for #, <,
     * >, ; and = lose their backslash, and every double quote becomes "_". "Sales\+Ops" gives
     * "Sales+Ops". Escaped commas are left for callers, and null or "" come back unchanged.
     */
    public static String formatGrpName(String grpName) {
        if ((grpName == null) || (grpName.equals(""))) {
            return grpName;
        }
        // String.replace works on literal text, so "\\+" here means a backslash followed by a plus
        // sign, not a pattern.
        String grpNmae1 = grpName.replace("\\+", "+");
        // A value ending in two backslashes keeps them, so the collapse below turns them into one.
        if (!grpNmae1.endsWith("\\\\")) {
            if (grpNmae1.endsWith("\\")) {
                grpNmae1 = grpNmae1.substring(0, grpNmae1.lastIndexOf("\\"));
            }
        }
        // The same rule applies at the start of the value.
        if (!grpNmae1.startsWith("\\\\")) {
            if (grpNmae1.startsWith("\\")) {
                grpNmae1 = grpNmae1.substring(grpNmae1.indexOf("\\") + 1);
            }
        }
        // Runs after the end trimming, so "a\\" with two backslashes at the end becomes "a\".
        grpNmae1 = grpNmae1.replace("\\\\", "\\").replace("\\#", "#").replace(
                "\\<", "<");
        grpNmae1 = grpNmae1.replace("\\>", ">").replace("\\;", ";")
                .replace("\\=", "=");
        // Double quotes are replaced rather than kept, so the name is safe to place inside quoted
        // text later.
        grpNmae1 = grpNmae1.replace("\"", "_");
        return grpNmae1;
    }

    /**
     * Groups the DNs from getCategorizedADGroups by OU path. For each DN, getGroupInReversedFormat
     * gives a list such as ["G","Sub","Top"]; "G" goes to alistGroup, and the rest becomes the key
     * "Top|$|Sub" in a sorted map from path to group names. The result has two elements: the path
     * keys in first-seen order, then the TreeMap. Afterwards each OU= key of secureGrpAndOUs adds
     * its escaped name to grpTree.
     */
    public ArrayList getCDGroups(ArrayList input) {
        ArrayList hrGrpOUList = new ArrayList();
        TreeMap hrGrpOUMap = new TreeMap();
        ArrayList grpList = new ArrayList();
        ArrayList headtempgrpList = new ArrayList();

        for (int count = 0; count < input.size(); ++count) {
            String tmpGrp = (String) input.get(count);

            // This call also updates secureGrpAndOUs for the DN.
            ArrayList hierarchyGroups = getGroupInReversedFormat(tmpGrp);

            // A DN that produces no values is skipped.
            if ((hierarchyGroups == null) || (hierarchyGroups.size() == 0)) {
                continue;
            }
            // The first value is the group's own name; removing it leaves the OU path, innermost
            // first.
            String grpName = (String) hierarchyGroups.get(0);

            if (!this.alistGroup.contains(grpName.trim())) {
                this.alistGroup.add(grpName.trim());
            }

            hierarchyGroups.remove(0);

            // convertToString reverses the path to outermost first and adds the top OU to grpTree.
            String key = convertToString(hierarchyGroups);

            ArrayList values = (ArrayList) hrGrpOUMap.get(key);

            // A new path is also recorded in headtempgrpList, which keeps input order while the
            // TreeMap sorts its keys.
            if (values == null) {
                ArrayList arrList = new ArrayList();
                arrList.add(grpName);
                hrGrpOUMap.put(key, arrList);
                headtempgrpList.add(key);
            } else {
                values.add(grpName);
            }

        }

        // Adds OUs that appear as keys of secureGrpAndOUs, which can include OUs that contain no
        // group path key.
        if ((this.secureGrpAndOUs != null)
                && (this.secureGrpAndOUs.size() > 0)) {
            Set sts = this.secureGrpAndOUs.keySet();
            for (Object ouEntry : sts) {
                String ouKey = (String) ouEntry;
                if ((ouKey != null) && (ouKey.startsWith("OU="))) {
                    // Escapes the name for HTML and single-quoted script text: < and > become
                    // entities, each backslash is doubled, and ' gets a backslash.
                    String ouName = ouKey.substring(ouKey.indexOf("=") + 1)
                            .replace("<", "&lt;").replace(">", "&gt;")
                            .replace("\\", "\\\\").replace("'", "\\'");

                    // Only names not already in grpTree are added, after formatGrpName.
                    if ((this.grpTree != null)
                            && (!this.grpTree.contains(ouName.trim()))) {
                        String formattedName = formatGrpName(ouName);
                        this.grpTree.add(formattedName.trim());
                    }
                }
            }

        }

        // The caller reads index 0 as the ordered key list and index 1 as the map.
        grpList.add(headtempgrpList);
        grpList.add(hrGrpOUMap);
        return grpList;
    }

    /**
     * Joins an OU path with "|$|", outermost first, escaping each part as getCDGroups does:
     * ["Sub","Top"] gives "Top|$|Sub". The outermost name is also added to grpTree if absent. A
     * one-element path returns that single escaped name, and an empty path returns "".
     */
    public String convertToString(ArrayList hierarchyGroups) {
        StringBuffer tempStr = new StringBuffer();
        // A single OU is its own key and its own tree root.
        if (hierarchyGroups.size() == 1) {
            String itr1 = (String) hierarchyGroups.get(0);
            if (itr1 != null)
                itr1 = itr1.trim();
            // Same escaping as the rest: entities for < and >, doubled backslashes, escaped single
            // quotes.
            String itr = itr1.replace("<", "&lt;").replace(">", "&gt;")
                    .replace("\\", "\\\\").replace("'", "\\'");
            if (!this.grpTree.contains(itr))
                this.grpTree.add(itr);
            return itr;
        }

        // len is the index of the last entry, which is the outermost OU.
        int len = hierarchyGroups.size() - 1;
        for (int count = hierarchyGroups.size() - 1; count >= 0; --count) {
            String tempname = (String) hierarchyGroups.get(count);
            if (tempname != null)
                tempname = tempname.trim();
            String itr1 = tempname.replace("<", "&lt;").replace(">", "&gt;")
                    .replace("\\", "\\\\").replace("'", "\\'");
            tempStr.append(itr1);
            // Only the outermost OU of each path is added to grpTree.
            if ((count == len) && (!this.grpTree.contains(itr1))) {
                this.grpTree.add(itr1);
            }
            // The separator goes between parts, not after the last one.
            if (count != 0)
                tempStr.append("|$|");
        }
        return tempStr.toString();
    }

    /**
     * Extracts a display name from each memberOf-style DN. "CN=Admins,OU=IT" gives "Admins", while
     * "CN=Smith\, John,OU=Staff" gives "Smith, John", because the second token has no '=' and is
     * joined back on. Each name is kept once, in input order. A DN with a single component makes
     * the second nextToken call throw NoSuchElementException.
     */
    public ArrayList getADGroups(ArrayList ldapmemberof) {
        ArrayList itratorList = new ArrayList();

        if ((ldapmemberof != null) && (ldapmemberof.size() > 0)) {
            for (int i = 0; i < ldapmemberof.size(); ++i) {
                String tmpMember = (String) ldapmemberof.get(i);
                // Splits on every comma, so an escaped comma splits the value too.
                StringTokenizer stk = new StringTokenizer(tmpMember, ",");
                if (stk.hasMoreTokens()) {
                    tmpMember = stk.nextToken();
                    StringTokenizer st1 = new StringTokenizer(tmpMember, "=");
                    String tmpName1 = st1.nextToken();
                    String tmpName2 = st1.nextToken();
                    // The second component tells whether the first value continued past an escaped
                    // comma.
                    String OUName = stk.nextToken();

                    // No '=' means the comma was escaped. The value is cut at its first backslash
                    // and joined with the continuation text.
                    if (OUName.indexOf("=") == -1) {
                        String ouNameSapration = tmpName2;
                        if ((ouNameSapration != null)
                                && (ouNameSapration.indexOf("\\") != -1)) {
                            ouNameSapration = ouNameSapration.substring(
                                    0, ouNameSapration.indexOf("\\"));
                        }
                        tmpName2 = ouNameSapration + "," + OUName;
                    }

                    // Duplicates are dropped, keeping the first position.
                    if (!itratorList.contains(tmpName2))
                        itratorList.add(tmpName2);
                }
            }
        }
        return itratorList;
    }

    /**
     * Reads supportedControl from the root DSE (empty name, object scope) and returns true as soon
     * as a value equals the paged-results OID. A naming error propagates to the caller's catch.
     */
    private boolean isPagedResultControlSupported(DirContext ctx)
            throws NamingException {
        // The empty name addresses the server's root entry.
        String rootDSE = "";
        String PAGED_RESULTS_OID = "1.2.840.113556.1.4.319";
        final SearchControls searchCtls = new SearchControls();

        searchCtls.setReturningAttributes(new String[]{"supportedControl"});
        searchCtls.setSearchScope(0);
        final NamingEnumeration answer = ctx.search(rootDSE,
                "(objectClass=*)", searchCtls);
        // Every value of every returned attribute is compared with the OID.
        while (answer.hasMore()) {
            final SearchResult sr = (SearchResult) answer.next();
            final Attributes rdn = sr.getAttributes();
            final NamingEnumeration attrs = rdn.getAll();

            while (attrs.hasMore()) {
                final Attribute attr = (Attribute) attrs.next();
                final NamingEnumeration vals = attr.getAll();
                while (vals.hasMore()) {
                    final String oid = (String) vals.next();
                    if (oid.equals(PAGED_RESULTS_OID)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Replaces each of the characters / \ [ ] : ; | = , + * ? < > @ with '_': "dept/jo@x" gives
     * "dept_jo_x". Other characters, parentheses included, are kept, so callers still escape the
     * result before putting it in a filter.
     */
    public String getUserAsPreWindows2000Format(String userID) {
        String illegalChars = "/\\[]:;|=,+*?<>@";
        char replaceChar = '_';

        int iLen = illegalChars.length();
        for (int i = 0; i < iLen; ++i) {
            char cTmp = illegalChars.charAt(i);

            // replace changes every occurrence of the character at once.
            if (userID.indexOf(cTmp) != -1) {
                userID = userID.replace(cTmp, replaceChar);
            }
        }

        return userID;
    }

    // Escapes the characters that have a special meaning inside an LDAP search filter value.
    private static String escapeLdapFilterValue(String value) {
        // null is returned unchanged, and string concatenation in the callers then inserts the
        // text "null".
        if (value == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder();
        for (int i = 0; i < value.length(); ++i) {
            char c = value.charAt(i);
            // Each special character becomes a backslash and its two-digit hex code: "a*(b)" gives
            // "a\2a\28b\29".
            switch (c) {
                case '\\':
                    escaped.append("\\5c");
                    break;
                case '*':
                    escaped.append("\\2a");
                    break;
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
                    escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * Opens this.ldapCtx through getConnectionObject, takes defaultNamingContext from the
     * attributes of the context's own name, and returns the cn of every object of class site below
     * it. A failed connection returns an empty list. A failed read records the error and returns
     * the sites gathered so far.
     */
    public ArrayList discoverADSites(String bindUser, String bindPwdEncrypted,
                                     String domain, String port, boolean useSsl) {
        boolean conn = getConnectionObject(bindUser, bindPwdEncrypted, domain,
                port, useSsl);
        ArrayList sitesList = new ArrayList();
        // getConnectionObject has already recorded why the connection failed.
        if (!conn) {
            return new ArrayList();
        }
        String searchAttributes = "";
        String[] attrIDs = {"cn"};

        SearchControls controls = new SearchControls();
        controls.setReturningAttributes(attrIDs);
        controls.setSearchScope(2);
        try {
            // The context's own name is read for its defaultNamingContext, which becomes the
            // search base.
            Attributes attributes = this.ldapCtx.getAttributes(this.ldapCtx
                    .getNameInNamespace());
            searchAttributes = attributes.get("defaultNamingContext").get()
                    .toString();
            // Subtree search for site objects, returning cn only.
            NamingEnumeration keys = this.ldapCtx.search(searchAttributes,
                    "(objectClass=site)", controls);

            while ((keys != null) && (keys.hasMoreElements())) {
                SearchResult searchResult = (SearchResult) keys.next();
                attributes = searchResult.getAttributes();
                if (attributes != null) {
                    // Attribute.toString gives "cn: value", so the "cn: " prefix is removed; with
                    // several values the rest of the text stays as it is.
                    String stemp = attributes.get("cn").toString();
                    stemp = StringUtils.replace(stemp, "cn: ", "");
                    sitesList.add(stemp);
                }
            }
        } catch (Exception e) {
            // The error is recorded and the method returns without calling closeConnection.
            this.errorResult.add("EXCEPTION");
            this.errorResult.add(e);
            return sitesList;
        }
        // The context opened by getConnectionObject is released once the search completes.
        closeConnection();
        return sitesList;
    }

    /**
     * Picks a controller as the other lookups do and stores a bound InitialLdapContext in ldapCtx
     * for discoverADSites, returning true on success. The caller must call closeConnection
     * afterwards. No controller adds "SocketException"; a failed bind adds "EXCEPTION" and the
     * error.
     */
    public boolean getConnectionObject(String bindUser,
                                       String bindPwdEncrypted, String domain, String port, boolean useSsl) {
        Hashtable env = new Hashtable();

        String connectedIP = null;
        int ResultSize = 0;

        this.connUser = bindUser;
        this.connPwd = bindPwdEncrypted;
        this.ssl = useSsl;

        String authentication = "simple";

        String subject = getSubject(domain);
        String chbindingFeatureEnabled = this.iniFile.getValue(subject,
                "LdapEnforceChannelBinding");

        if ((chbindingFeatureEnabled == null)
                || (chbindingFeatureEnabled.length() == 0)) {
            chbindingFeatureEnabled = "No";
        }
        this.ldapChannelBinding = chbindingFeatureEnabled;
        connectedIP = (String) EgLdapUserVerification.connectedIPs
                .get(domain);

        if (connectedIP != null) {
            if (checkEstablishDomainContext()) {
                connectedIP = getValidIP(connectedIP, port, true);
            } else {
                connectedIP = getValidIP(connectedIP, port);
            }

        }

        if (connectedIP == null) {
            ArrayList ipAddresses = null;

            if ((isNull(this.dcIPAddresses))
                    || (this.dcIPAddresses.equalsIgnoreCase("all"))) {
                ipAddresses = getIPAddressesByDomainName(domain);
            } else {
                ipAddresses = egTokenizer(this.dcIPAddresses, ",");
            }
            if (this.logEnabled) {
                this.adUserTrackerLog
                        .log("[Memberof][getConnectionObject]ipAddresses : "
                                + ipAddresses);
            }
            if (checkEstablishDomainContext()) {
                connectedIP = getValidIP(ipAddresses, port, true);
            } else {
                connectedIP = getValidIP(ipAddresses, port);
            }

            synchronized (this.syncStr) {
                if (connectedIP != null)
                    EgLdapUserVerification.connectedIPs.put(domain, connectedIP);
            }
        }
        // An unreachable domain is reported with the "SocketException" marker and false.
        if (connectedIP == null) {
            this.errorResult.add("SocketException");
            return false;
        }
        if (this.logEnabled) {
            this.adUserTrackerLog
                    .log("[Memberof][getConnectionObject] connectedIP and port : "
                            + connectedIP + ":" + port);
        }
        String ADuser = bindUser;
        String ADpasswd = EgCrypt.decrypt(bindPwdEncrypted);
        String url = "ldap://" + connectedIP + ":" + port;
        if (useSsl) {
            url = "ldaps://" + connectedIP + ":" + port;
            String javaHome = System.getProperty("java.home");

            System.setProperty("javax.net.ssl.trustStore", javaHome
                    + "/lib/security/cacerts");
            env.put("java.naming.security.protocol", "ssl");

            if ((chbindingFeatureEnabled.equalsIgnoreCase("yes"))
                    || (chbindingFeatureEnabled.equalsIgnoreCase("true"))) {
                env.put("com.sun.jndi.ldap.tls.cbtype",
                        "tls-server-end-point");
            }
        }

        env.put("java.naming.factory.initial",
                "com.sun.jndi.ldap.LdapCtxFactory");
        env.put("java.naming.security.authentication", authentication);
        env.put("java.naming.security.principal", ADuser);
        env.put("java.naming.security.credentials", ADpasswd);
        env.put("javax.security.sasl.qop", "auth-int");
        env.put("java.naming.referral", "follow");
        env.put("java.naming.provider.url", url);
        try {
            // The context is kept in the field instead of being closed, so later calls can search
            // with it.
            this.ldapCtx = new InitialLdapContext(env, null);
            return true;
        } catch (Exception e) {
            this.errorResult.add("EXCEPTION");
            this.errorResult.add(e);

            if (this.logEnabled) {
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                this.adUserTrackerLog
                        .error("[Memberof][getConnectionObject] Exception: "
                                + errors.toString());
            }

        }

        return false;
    }

    /**
     * Asks DNS, through a JNDI dns: URL, for the Kerberos SRV records of the given site in
     * parentDomainName. It returns one [hostname, address] pair per distinct resolved host.
     * Failures while resolving a host are printed and skipped; a failed SRV query is recorded in
     * errorResult and the result is empty.
     */
    public ArrayList getDomainControllerServers(String siteName,
                                                String parentDomainName) {
        Attribute attrs = null;
        Attributes answer = null;
        NamingEnumeration Attrs = null;
        ArrayList servers = new ArrayList();
        ArrayList IPAdressesList = new ArrayList();

        String dnsBasePath = "dns:/_kerberos._tcp.";

        try {
            int port = 1;
            // No environment is given; the dns: scheme in the name picks the JNDI DNS provider.
            DirContext ctx = new InitialDirContext();
            try {
                // Builds a name of the form dns:/_kerberos._tcp.<site>._sites.dc._msdcs.<domain>
                // and asks only for SRV data.
                answer = ctx.getAttributes(dnsBasePath + siteName
                        + "._sites.dc._msdcs." + parentDomainName,
                        new String[]{"SRV"});

                attrs = answer.get("SRV");
                Attrs = attrs.getAll();
            } catch (Exception localException) {
                this.errorResult.add("EXCEPTION");
                this.errorResult.add(localException);
            }
            // When the SRV query failed, Attrs is still null here and the outer catch ends the
            // method with an empty list.
            while (Attrs.hasMoreElements()) {
                // An SRV value reads "priority weight port target", separated by spaces.
                String thisAttr = (String) Attrs.nextElement();
                String ip = "";
                try {
                    StringTokenizer st = new StringTokenizer(thisAttr);
                    ArrayList vals = new ArrayList();
                    while (st.hasMoreTokens()) {
                        vals.add(st.nextToken());
                    }

                    // An empty record is skipped.
                    if (vals.size() < 1) {
                        continue;
                    }
                    // The last token is the target host; the one before it is the port.
                    String host = (String) vals.get(vals.size() - 1);
                    String hostPort = "88";
                    if (vals.size() >= 2) {
                        hostPort = (String) vals.get(vals.size() - 2);
                    }

                    // SRV targets end with a dot, which is removed before the name is resolved.
                    if (host.endsWith(".")) {
                        host = host.substring(0, host.length() - 1);
                    }

                    // InetAddress.toString gives "hostname/address"; duplicates are detected on
                    // that text.
                    ip = InetAddress.getByName(host).toString();
                    if (!IPAdressesList.contains(ip)) {
                        IPAdressesList.add(ip);
                        // The text is split at the slash into the host name and the address stored
                        // as a pair.
                        int slashIndex = ip.indexOf("/");
                        if (slashIndex >= 0) {
                            String hostname = ip.substring(0, slashIndex);
                            String ipaddress = ip.substring(slashIndex + 1);
                            ArrayList adrs = new ArrayList();
                            adrs.add(hostname);
                            adrs.add(ipaddress);
                            servers.add(adrs);
                        }
                    }
                } catch (Exception e) {
                    // A host that does not resolve is printed and skipped; the other records are
                    // still processed.
                    e.printStackTrace();
                }
            }

            ctx.close();
        } catch (Exception localException1) {
        }

        return servers;
    }

    public boolean getReverseDNSRecords(String ipaddress) {
        try {
            // The octets are reversed for the in-addr.arpa name.
            String reverseAddress = getReverseDNSAddress(ipaddress);
            Hashtable env = new Hashtable();
            env.put("java.naming.factory.initial",
                    "com.sun.jndi.dns.DnsContextFactory");
            DirContext ictx = new InitialDirContext(env);
            // Only PTR data is requested.
            Attributes attrs = ictx.getAttributes(
                    reverseAddress + ".in-addr.arpa", new String[]{"PTR"});
            NamingEnumeration answer = attrs.getAll();
            while (answer.hasMoreElements()) {
                Attribute attr = (Attribute) answer.next();
                String attrID = attr.getID();
                Enumeration vals = attr.getAll();

                while (vals.hasMoreElements()) {
                    System.out.println(attrID + ": " + vals.nextElement());
                }

            }

            ictx.close();
            // True means the lookup completed; the records themselves are only printed.
            return true;
        } catch (Exception e) {
            System.out.println("No reverse dns records for " + ipaddress);
        }
        return false;
    }

    public static String getReverseDNSAddress(String ipaddress) {
        String[] strings = ipaddress.split("\\.");
        if (strings.length == 4) {
            return strings[3] + "." + strings[2] + "." + strings[1] + "."
                    + strings[0];
        }
        return ipaddress;
    }

    /**
     * Closes ldapCtx if it is set; an error during close is ignored and the field is cleared.
     */
    public void closeConnection() {
        try {
            if (this.ldapCtx != null)
                this.ldapCtx.close();
        } catch (Exception localException) {
            this.ldapCtx = null;
        }
    }

    /**
     * Gives the same answer as checkPort, including its one-second limit.
     */
    public boolean isPortOpened(String hostname, String port) {
        boolean portstatus = false;
        if (checkPort(hostname, port)) {
            portstatus = true;
        }

        return portstatus;
    }

    /**
     * Command-line check for one ini section. It reads user, domain_name, password and isSSL, uses
     * port 636 for SSL and 389 otherwise, finds the user's DN, and prints the groups that
     * getADGroups finds when bound with that DN. The password is passed where an encrypted
     * password is expected.
     */
    public static void main(String[] args) {
        if (args.length != 1) {
            System.out.println("Usage: java com.eg.Memberof <DisplayName>");
            return;
        }
        System.out.println("Loading main method......");

        // The single argument names the ini section.
        String displayname = args[0];

        IniFile iniFile = new IniFile(
                EgInstallInfo.getInstallDir() + "/manager/config/eg_authenticate.ini");
        String ip = "";
        int illegalCharReplace = 0;

        // Missing keys are passed on as they are; no defaults are applied.
        String user = iniFile.getValue(displayname, "user");
        String domain = iniFile.getValue(displayname, "domain_name");
        String password = iniFile.getValue(displayname, "password");
        String ssl = iniFile.getValue(displayname, "isSSL");
        String searchBasedn = "";

        String portnumber = "";
        boolean isSSL = false;
        // Only "true" in any case turns SSL on.
        if ((ssl != null) && (ssl.equalsIgnoreCase("true"))) {
            portnumber = "636";
            isSSL = true;
        } else {
            portnumber = "389";
        }

        // user@domain is the bind name for findUserDN; user alone is the account searched for.
        String userDisplayName = user + "@" + domain;

        // The no-argument constructor is used, so controllers are found through DNS.
        Memberof memberof = new Memberof();

        // Returns a relative DN, or null on failure.
        String fetchUserDomainName = memberof.findUserDN(userDisplayName, password,
                domain, portnumber, isSSL, user);

        // Appending the domain base makes a full DN, which getADGroups then uses as its bind
        // principal.
        String userSearchDn = fetchUserDomainName + ","
                + memberof.getSearchBase(domain);

        System.out.println("[Memberof][main]User :" + userSearchDn);
        // domain is passed as searchBase, so groups are listed across the whole domain.
        System.out.println("[Memberof][main]getADGroups : "
                + memberof.getADGroups(userSearchDn, password, domain,
                portnumber, isSSL, domain));

        System.out.println("Ending main method......");
    }

    /**
     * Returns the trustPartner of every trustedDomain object whose trustDirection is exactly "3",
     * leaving out the queried domain itself and repeats. The search starts at the empty base with
     * subtree scope and follows referrals. bindUser must contain '@'. Errors are recorded and the
     * partners gathered so far are returned.
     */
    public ArrayList getTrustedDomains(String domainName,
                                       String bindUser, String bindPwdEncrypted, String port, boolean useSsl) {
        Hashtable env = new Hashtable();
        ArrayList groups = new ArrayList();
        String connectedIP = null;
        int ResultSize = 0;
        String ADuser = null;
        // bindUser must contain '@', or substring throws before any lookup.
        String userName = bindUser.substring(0, bindUser.indexOf("@")).trim();

        this.connUser = bindUser;
        this.connPwd = bindPwdEncrypted;
        this.ssl = useSsl;

        String authentication = "simple";

        String subject = getSubject(domainName);
        String chbindingFeatureEnabled = this.iniFile.getValue(subject,
                "LdapEnforceChannelBinding");

        if ((chbindingFeatureEnabled == null)
                || (chbindingFeatureEnabled.length() == 0)) {
            chbindingFeatureEnabled = "No";
        }
        this.ldapChannelBinding = chbindingFeatureEnabled;
        connectedIP = (String) EgLdapUserVerification.connectedIPs
                .get(domainName);

        if (connectedIP != null) {
            if (checkEstablishDomainContext()) {
                connectedIP = getValidIP(connectedIP, port, true);
            } else {
                connectedIP = getValidIP(connectedIP, port);
            }

        }

        if (connectedIP == null) {
            ArrayList ipAddresses = null;

            if ((isNull(this.dcIPAddresses))
                    || (this.dcIPAddresses.equalsIgnoreCase("all"))) {
                ipAddresses = getIPAddressesByDomainName(domainName);
            } else {
                ipAddresses = egTokenizer(this.dcIPAddresses, ",");
            }
            if (this.logEnabled) {
                this.adUserTrackerLog
                        .log("[Memberof][getTrustedDomains]ipAddresses : "
                                + ipAddresses);
            }
            if (checkEstablishDomainContext()) {
                connectedIP = getValidIP(ipAddresses, port, true);
            } else {
                connectedIP = getValidIP(ipAddresses, port);
            }

            synchronized (this.syncStr) {
                if (connectedIP != null)
                    EgLdapUserVerification.connectedIPs.put(domainName, connectedIP);
            }
        }
        if (connectedIP == null) {
            return groups;
        }
        if (this.logEnabled) {
            this.adUserTrackerLog
                    .log("[Memberof][getTrustedDomains] connectedIP and port : "
                            + connectedIP + ":" + port);
        }
        String ADpasswd = EgCrypt.decrypt(bindPwdEncrypted);
        String url = "ldap://" + connectedIP + ":" + port;
        env.put("java.naming.factory.initial",
                "com.sun.jndi.ldap.LdapCtxFactory");
        if (useSsl) {
            url = "ldaps://" + connectedIP + ":" + port;
            String javaHome = System.getProperty("java.home");

            System.setProperty("javax.net.ssl.trustStore", javaHome
                    + "/lib/security/cacerts");
            env.put("java.naming.security.protocol", "ssl");

            if ((chbindingFeatureEnabled.equalsIgnoreCase("yes"))
                    || (chbindingFeatureEnabled.equalsIgnoreCase("true"))) {
                env.put("com.sun.jndi.ldap.tls.cbtype",
                        "tls-server-end-point");
            }
        }

        // '/' in the bind name becomes '_' after the credentials fields were set.
        if ((bindUser != null) && (bindUser.indexOf("/") != -1)) {
            bindUser = bindUser.replace('/', '_');
        }
        ADuser = bindUser;

        env.put("java.naming.security.authentication", authentication);

        env.put("java.naming.security.principal", ADuser);
        env.put("java.naming.security.credentials", ADpasswd);
        env.put("javax.security.sasl.qop", "auth-int");
        env.put("java.naming.referral", "follow");
        env.put("java.naming.provider.url", url);

        // objectSID is marked binary here, though only text attributes are requested.
        env.put("java.naming.ldap.attributes.binary", "objectSID");

        LdapContext ctx = null;
        try {
            ctx = new InitialLdapContext(env, null);
            SearchControls searchCtls = new SearchControls();

            searchCtls.setSearchScope(2);

            // Matches every trustedDomain object.
            String FILTER = "(&(objectCategory=trustedDomain))";

            // The empty base is passed as is; no DC base is built for this search.
            String BASE = "";

            // Only the three trust attributes are returned.
            searchCtls.setReturningAttributes(new String[]{"trustPartner",
                    "trustDirection", "trustAttributes"});

            NamingEnumeration results = ctx.search(BASE, FILTER, searchCtls);

            while (results.hasMoreElements()) {
                SearchResult sr = (SearchResult) results.next();
                Attributes attrs = sr.getAttributes();

                if (attrs != null) {
                    String trustDirection = attrs.get("trustDirection").get()
                            .toString();
                    String trustPartner = attrs.get("trustPartner").get()
                            .toString();
                    String trustAttributes = attrs.get("trustAttributes").get()
                            .toString();

                    // An entry is skipped when its partner is the queried domain (ignoring case),
                    // when trustDirection is missing or anything other than "3", or when the
                    // partner is already listed.
                    if (((!(StringUtils.isNull(trustPartner))) && (trustPartner
                            .equalsIgnoreCase(domainName)))
                            || ((StringUtils.isNull(trustDirection)) || (!(trustDirection
                            .equals("3"))))
                            || (groups == null)

                            || (groups.contains(trustPartner)))
                        continue;
                    // Partners are added in result order.
                    groups.add(trustPartner);
                }

            }

            ctx.close();
        } catch (Exception e) {
            this.errorResult.add("EXCEPTION");
            this.errorResult.add(e);

            System.err
                    .println("Problem in getDirectMemberof without dom alias name method: "
                            + e);
            if (this.logEnabled) {
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                this.adUserTrackerLog
                        .error("[Memberof][getTrustedDomains]Problem in getDirectMemberof without dom alias name method: "
                                + errors.toString());
            }

        }

        return groups;
    }

    /**
     * Returns the cn of each group in parentGroups that, in domain, has a member in trustedDomain
     * whose sAMAccountName equals userName, ignoring case. Group names are first resolved to
     * relative DNs in domain. Then, for each DN, the trusted domain's base is searched for entries
     * whose memberOf equals that full DN. This memberOf clause is a plain equality test, without
     * the extensible match used in getParentGroupFromChildUsers.
     */
    public ArrayList getTrustedDomainGroupsOfLoginUser(String bindUser, String domain,
                                                       String port, String bindPwdEncrypted, boolean useSsl, String userName,
                                                       String trustedDomain, ArrayList parentGroups) {
        ArrayList parentGroupsOfTrusteddomain = new ArrayList();

        Hashtable env = new Hashtable();

        String connectedIP = null;
        DirContext context = null;
        NamingEnumeration answer = null;

        this.connUser = bindUser;
        this.connPwd = bindPwdEncrypted;
        this.ssl = useSsl;

        String authentication = "simple";

        String subject = getSubject(domain);
        String chbindingFeatureEnabled = this.iniFile.getValue(subject,
                "LdapEnforceChannelBinding");

        if ((chbindingFeatureEnabled == null)
                || (chbindingFeatureEnabled.length() == 0)) {
            chbindingFeatureEnabled = "No";
        }
        this.ldapChannelBinding = chbindingFeatureEnabled;
        connectedIP = (String) EgLdapUserVerification.connectedIPs
                .get(domain);

        if (connectedIP != null) {
            if (checkEstablishDomainContext()) {
                connectedIP = getValidIP(connectedIP, port, true);
            } else {
                connectedIP = getValidIP(connectedIP, port);
            }

        }

        if (connectedIP == null) {
            ArrayList ipAddresses = null;

            if ((isNull(this.dcIPAddresses))
                    || (this.dcIPAddresses.equalsIgnoreCase("all"))) {
                ipAddresses = getIPAddressesByDomainName(domain);
            } else {
                ipAddresses = egTokenizer(this.dcIPAddresses, ",");
            }
            if (this.logEnabled) {
                this.adUserTrackerLog
                        .log("[Memberof][getTrustedDomainGroupsOfLoginUser]ipAddresses : "
                                + ipAddresses);
            }
            if (checkEstablishDomainContext()) {
                connectedIP = getValidIP(ipAddresses, port, true);
            } else {
                connectedIP = getValidIP(ipAddresses, port);
            }

            synchronized (this.syncStr) {
                if (connectedIP != null)
                    EgLdapUserVerification.connectedIPs.put(domain, connectedIP);
            }
        }
        if (connectedIP == null) {
            return parentGroupsOfTrusteddomain;
        }
        if (this.logEnabled) {
            this.adUserTrackerLog
                    .log("[Memberof][getTrustedDomainGroupOfLoginUser] connectedIP and port : "
                            + connectedIP + ":" + port);
        }
        String ADpasswd = EgCrypt.decrypt(bindPwdEncrypted);
        String url = "ldap://" + connectedIP + ":" + port;

        if (useSsl) {
            url = "ldaps://" + connectedIP + ":" + port;
            String javaHome = System.getProperty("java.home");

            System.setProperty("javax.net.ssl.trustStore", javaHome
                    + "/lib/security/cacerts");
            env.put("java.naming.security.protocol", "ssl");

            if ((chbindingFeatureEnabled.equalsIgnoreCase("yes"))
                    || (chbindingFeatureEnabled.equalsIgnoreCase("true"))) {
                env.put("com.sun.jndi.ldap.tls.cbtype",
                        "tls-server-end-point");
            }
        }

        env.put("java.naming.factory.initial",
                "com.sun.jndi.ldap.LdapCtxFactory");
        env.put("java.naming.security.authentication", authentication);
        env.put("java.naming.security.principal", bindUser);
        env.put("java.naming.security.credentials", ADpasswd);
        env.put("javax.security.sasl.qop", "auth-int");
        env.put("java.naming.referral", "follow");
        env.put("java.naming.provider.url", url);

        context = null;
        try {
            context = new InitialDirContext(env);
            SearchControls searchCtls = new SearchControls();

            searchCtls
                    .setReturningAttributes(new String[]{"distinguishedName"});

            searchCtls.setSearchScope(2);

            // BASE is the bind domain's DC base, where the groups live.
            String BASE = getSearchBase(domain);

            // BasePath is the trusted domain's DC base, where member entries are looked for.
            String BasePath = getSearchBase(trustedDomain);

            ArrayList grpsDNOfParentsUser = new ArrayList();

            // First loop: finds the relative DN of every group with each given cn.
            for (int i = 0; i < parentGroups.size(); ++i) {
                String grpName = (String) parentGroups.get(i);

                searchCtls = new SearchControls();

                searchCtls.setReturningAttributes(new String[]{"distinguishedName"});

                searchCtls.setSearchScope(2);

                // The group name is escaped so that it cannot change the filter.
                String FILTER = "(&(objectCategory=group)(cn=" + escapeLdapFilterValue(grpName) + "))";

                BASE = getSearchBase(domain);

                // Every group with that cn in the domain is collected, so shared names give
                // several DNs.
                answer = context.search(BASE, FILTER, searchCtls);

                while (answer.hasMoreElements()) {
                    SearchResult sr = (SearchResult) answer.next();
                    String name = sr.getName();
                    if (this.logEnabled) {
                        this.adUserTrackerLog
                                .log("[Memberof[getTrustedDomainGroupsOfLoginUser] UserName Found: "
                                        + name);
                    }
                    grpsDNOfParentsUser.add(name);
                }

            }

            if ((grpsDNOfParentsUser != null)
                    && (grpsDNOfParentsUser.size() > 0)) {
                for (int i = 0; i < grpsDNOfParentsUser.size(); ++i) {
                    String grpDN = (String) grpsDNOfParentsUser.get(i);
                    // The display name comes from the DN as in getParentGroupFromChildUsers:
                    // "CN=Admins,OU=IT" gives "Admins".
                    String parentGrp = grpDN;

                    if (!StringUtils.isNull(parentGrp)) {
                        if (parentGrp.indexOf(",CN") != -1)
                            parentGrp = parentGrp.substring(0,
                                    parentGrp.indexOf(",CN"));
                        else if (parentGrp.indexOf(",OU") != -1) {
                            parentGrp = parentGrp.substring(0,
                                    parentGrp.indexOf(",OU"));
                        }

                        if (parentGrp.startsWith("CN="))
                            parentGrp = parentGrp.substring(parentGrp
                                    .indexOf("=") + 1);
                    }
                    searchCtls = new SearchControls();

                    // grpDN is relative to BASE, so BASE is appended to give the full group DN in
                    // the filter.
                    String LDAP_SEARCH_FILTER = "(memberOf=" + grpDN + ","
                            + BASE + ")";

                    searchCtls.setReturningAttributes(new String[]{"sAMAccountName"});

                    searchCtls.setSearchScope(2);

                    // Searches the trusted domain, not the bind domain.
                    answer = context.search(BasePath, LDAP_SEARCH_FILTER,
                            searchCtls);

                    String noAttributesText = "no attributes";
                    while (answer.hasMoreElements()) {
                        SearchResult sr = (SearchResult) answer.next();
                        Attributes attributes = sr.getAttributes();
                        // Entries with an empty attribute set, whose text form is "No attributes",
                        // are skipped, as are entries without a sAMAccountName value.
                        if ((attributes == null)
                                || (attributes.toString().toLowerCase()
                                .equals(noAttributesText))) {
                            continue;
                        }
                        String val = (String) attributes.get("sAMAccountName")
                                .get();
                        if (StringUtils.isNull(val))
                            continue;
                        // Only the login user's own entry counts; other members of the group are
                        // ignored.
                        if (!val.equalsIgnoreCase(userName)) {
                            continue;
                        }
                        // The group is added once per matching entry, so duplicates are possible.
                        parentGroupsOfTrusteddomain.add(parentGrp);
                    }
                }

            }

            context.close();
            context = null;
        } catch (NamingException e) {
            this.errorResult.add("EXCEPTION");
            this.errorResult.add(e);
            e.printStackTrace();
            context = null;
            if (this.logEnabled) {
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                this.adUserTrackerLog
                        .error("[Memberof][getTrustedDomainGroupsOfLoginUser] Exception: "
                                + errors.toString());
            }

        }

        return parentGroupsOfTrusteddomain;
    }

    /**
     * Returns ip when it is non-empty and its port answers within checkPort's limit, otherwise
     * null.
     */
    public String getValidIP(String ip, String port) {
        String connectedIP = null;
        if ((ip != null) && (ip.length() > 0) && (checkPort(ip, port))) {
            connectedIP = ip;
        }
        return connectedIP;
    }

    /**
     * Like the two-argument list form, but with checkDomain true an address counts only if
     * checkDomainConnection can also bind with connUser, connPwd and ssl. Those fields, and
     * ldapChannelBinding, must already hold the current lookup's values.
     */
    public String getValidIP(ArrayList addressess, String port,
                             boolean checkDomain) {
        String connectedIP = null;
        if ((addressess != null) && (addressess.size() > 0)) {
            for (int i = 0; i < addressess.size(); ++i) {
                String ip = (String) addressess.get(i);
                if (checkPort(ip, port)) {
                    // Without the bind check, the first open port wins.
                    if (!(checkDomain)) {
                        connectedIP = ip;
                        break;
                    }
                    // A failed bind moves on to the next address; each failure is also recorded in
                    // errorResult.
                    if (checkDomainConnection(ip, this.connUser, this.connPwd,
                            port, this.ssl)) {
                        connectedIP = ip;
                        break;
                    }
                }
            }
        }

        return connectedIP;
    }

    /**
     * Returns true when a simple bind succeeds. The context is opened only as a probe and is
     * closed again at once. Channel binding follows the ldapChannelBinding field, not a parameter.
     */
    public boolean checkDomainConnection(String connectedIP,
                                         String userPrincipalName, String bindPwdEncrypted, String port,
                                         boolean useSsl) {
        // A fresh environment on each call, so probes do not share settings.
        Hashtable env = new Hashtable();
        int ResultSize = 0;

        // A null address fails at once, without touching errorResult.
        if (connectedIP == null) {
            return false;
        }
        String ADuser = userPrincipalName;
        // The password is decrypted again on every probe; nothing is cached.
        String ADpasswd = EgCrypt.decrypt(bindPwdEncrypted);
        String url = "ldap://" + connectedIP + ":" + port;
        String authentication = "simple";
        if (useSsl) {
            url = "ldaps://" + connectedIP + ":" + port;
            String javaHome = System.getProperty("java.home");

            System.setProperty("javax.net.ssl.trustStore", javaHome
                    + "/lib/security/cacerts");
            env.put("java.naming.security.protocol", "ssl");

            // Same rule as the lookups: tls-server-end-point channel binding only over ldaps and
            // only for "yes" or "true".
            if ((this.ldapChannelBinding.equalsIgnoreCase("yes"))
                    || (this.ldapChannelBinding.equalsIgnoreCase("true"))) {
                env.put("com.sun.jndi.ldap.tls.cbtype",
                        "tls-server-end-point");
            }
        }

        env.put("java.naming.factory.initial",
                "com.sun.jndi.ldap.LdapCtxFactory");
        env.put("java.naming.security.authentication", authentication);
        env.put("java.naming.security.principal", ADuser);
        env.put("java.naming.security.credentials", ADpasswd);
        env.put("javax.security.sasl.qop", "auth-int");
        // No referral or read-timeout setting is made for this probe.
        env.put("java.naming.provider.url", url);

        DirContext context = null;
        try {
            // Creating the context is the bind test.
            context = new InitialDirContext(env);
            try {
                context.close();
            } catch (Exception ignored) {
            }
            return true;
        } catch (Exception e) {
            // A failed bind is recorded too, so trying several addresses can leave several entries
            // in errorResult even when a later address works.
            this.errorResult.add("EXCEPTION");
            this.errorResult.add(e);
            if (this.logEnabled) {
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                this.adUserTrackerLog
                        .error("[Memberof][checkDomainConnection] Exception: "
                                + errors.toString());
            }
        }
        return false;
    }

    /**
     * Single-address form used for the cached controller. It returns ip only when its port answers
     * and, if checkDomain is true, a bind with the stored credentials succeeds.
     */
    public String getValidIP(String ip, String port, boolean checkDomain) {
        String connectedIP = null;
        if ((ip != null) && (ip.length() > 0)) {
            if (checkPort(ip, port)) {
                if (checkDomain) {
                    if (checkDomainConnection(ip, this.connUser,
                            this.connPwd, port, this.ssl)) {
                        connectedIP = ip;
                    }
                } else {
                    connectedIP = ip;
                }
            }
        }
        return connectedIP;
    }

    /**
     * Returns the cn of every group in the tokenGroups of loginName's account, which includes
     * nested groups, while binding as bindUser. bindUser must contain '@'.
     */
    public ArrayList getMemberofLoginUser(String loginName, String bindUser,
                                          String domain, String port, String bindPwdEncrypted, boolean useSsl) {
        Hashtable env = new Hashtable();
        ArrayList groups = new ArrayList();
        String connectedIP = null;
        int ResultSize = 0;
        String ADuser = null;
        // bindUser must contain '@', or substring throws before any lookup.
        String userName = bindUser.substring(0, bindUser.indexOf("@")).trim();

        // Replaced before the credentials are stored, so the bind test during controller selection
        // uses the '_' form too.
        if ((bindUser != null) && (bindUser.indexOf("/") != -1)) {
            bindUser = bindUser.replace('/', '_');
        }
        this.connUser = bindUser;
        this.connPwd = bindPwdEncrypted;
        this.ssl = useSsl;

        String authentication = "simple";

        String subject = getSubject(domain);
        String chbindingFeatureEnabled = this.iniFile.getValue(subject,
                "LdapEnforceChannelBinding");

        if ((chbindingFeatureEnabled == null)
                || (chbindingFeatureEnabled.length() == 0)) {
            chbindingFeatureEnabled = "No";
        }
        this.ldapChannelBinding = chbindingFeatureEnabled;
        connectedIP = (String) EgLdapUserVerification.connectedIPs
                .get(domain);

        if (connectedIP != null) {
            if (checkEstablishDomainContext()) {
                connectedIP = getValidIP(connectedIP, port, true);
            } else {
                connectedIP = getValidIP(connectedIP, port);
            }

        }

        if (connectedIP == null) {
            ArrayList ipAddresses = null;

            if ((isNull(this.dcIPAddresses))
                    || (this.dcIPAddresses.equalsIgnoreCase("all"))) {
                ipAddresses = getIPAddressesByDomainName(domain);
            } else {
                ipAddresses = egTokenizer(this.dcIPAddresses, ",");
            }
            if (this.logEnabled) {
                this.adUserTrackerLog
                        .log("[Memberof][getMemberofLoginUser]ipAddresses : "
                                + ipAddresses);
            }
            if (checkEstablishDomainContext()) {
                connectedIP = getValidIP(ipAddresses, port, true);
            } else {
                connectedIP = getValidIP(ipAddresses, port);
            }

            synchronized (this.syncStr) {
                if (connectedIP != null)
                    EgLdapUserVerification.connectedIPs.put(domain, connectedIP);
            }
        }
        if (connectedIP == null) {
            return groups;
        }
        if (this.logEnabled) {
            this.adUserTrackerLog
                    .log("[Memberof][getMemberofLoginUser] connectedIP and port : "
                            + connectedIP + ":" + port);
        }
        String ADpasswd = EgCrypt.decrypt(bindPwdEncrypted);
        String url = "ldap://" + connectedIP + ":" + port;
        env.put("java.naming.factory.initial",
                "com.sun.jndi.ldap.LdapCtxFactory");
        if (useSsl) {
            url = "ldaps://" + connectedIP + ":" + port;
            String javaHome = System.getProperty("java.home");

            System.setProperty("javax.net.ssl.trustStore", javaHome
                    + "/lib/security/cacerts");
            env.put("java.naming.security.protocol", "ssl");

            if ((chbindingFeatureEnabled.equalsIgnoreCase("yes"))
                    || (chbindingFeatureEnabled.equalsIgnoreCase("true"))) {
                env.put("com.sun.jndi.ldap.tls.cbtype",
                        "tls-server-end-point");
            }
        }

        ADuser = bindUser;

        env.put("java.naming.security.authentication", authentication);

        env.put("java.naming.security.principal", ADuser);
        env.put("java.naming.security.credentials", ADpasswd);
        env.put("javax.security.sasl.qop", "auth-int");

        env.put("java.naming.provider.url", url);
        env.put("java.naming.ldap.attributes.binary", "tokenGroups");

        LdapContext ctx = null;
        try {
            // The bind uses bindUser; loginName is only the account searched for.
            ctx = new InitialLdapContext(env, null);
            SearchControls searchCtls = new SearchControls();

            searchCtls.setSearchScope(0);

            userName = getUserAsPreWindows2000Format(userName);
            // loginName is converted here, and getUsersDN converts it again, which changes nothing
            // since '_' is not in the replaced set.
            loginName = getUserAsPreWindows2000Format(loginName);

            // Only the name is checked, not the account type.
            String FILTER = "(sAMAccountName=" + escapeLdapFilterValue(loginName) + ")";

            StringBuffer orFilterExpr = new StringBuffer();

            orFilterExpr.append("(|");

            // Calls the six-argument getUsersDN, which searches for loginName instead of the
            // bind user.
            String dn = getUsersDN(loginName, bindUser, domain, port,
                    bindPwdEncrypted, useSsl);
            if ((dn != null) && (dn.startsWith("\"")) && (dn.endsWith("\"")))
                dn = dn.substring(1, dn.length() - 1);
            String userDN = dn;

            // The relative DN of loginName gets the domain base appended; the object-scope search
            // starts at that entry.
            userDN = userDN + "," + getSearchBase(domain);

            userDN = userDN.replace("/", "\\/");

            searchCtls.setReturningAttributes(new String[]{"tokenGroups"});

            // Reads tokenGroups from loginName's entry.
            NamingEnumeration answer = ctx
                    .search(userDN, FILTER, searchCtls);
            while (answer.hasMoreElements()) {
                SearchResult result = (SearchResult) answer.next();
                Attributes attrs = result.getAttributes();
                if (attrs != null) {
                    try {
                        NamingEnumeration values = attrs.getAll();

                        while (values.hasMore()) {
                            Attribute a = (Attribute) values.next();

                            NamingEnumeration i = a.getAll();

                            while (i.hasMore()) {
                                byte[] sid = (byte[]) i.next();
                                orFilterExpr.append("(objectSid="
                                        + binarySidToStringSid(sid) + ")");
                            }

                            orFilterExpr.append(")");
                        }
                    } catch (NamingException e) {
                        System.err.println("Problem listing membership: " + e);
                    }

                }

            }

            searchCtls = new SearchControls();

            searchCtls.setSearchScope(2);

            String base = getSearchBase(domain);

            searchCtls.setReturningAttributes(new String[]{"cn"});

            // One subtree search for every SID found, returning cn, with duplicates dropped below.
            answer = ctx.search(base, orFilterExpr.toString(), searchCtls);
            while (answer.hasMoreElements()) {
                SearchResult sr = (SearchResult) answer.next();
                Attributes rdn = sr.getAttributes();
                if (rdn != null) {
                    String cn = ((String) rdn.get("cn").get()).trim();
                    if (!groups.contains(cn)) {
                        groups.add(cn);
                    }
                }
            }

            ctx.close();
        } catch (Exception e) {
            e.printStackTrace();
            this.errorResult.add("EXCEPTION");
            this.errorResult.add(e);
            System.err.println("Problem searching directory: " + e);

            if (this.logEnabled) {
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                this.adUserTrackerLog
                        .error("[Memberof][checkDomainConnection] Problem searching directory: "
                                + errors.toString());
            }

        }

        return groups;
    }

    /**
     * Returns the relative DN of loginName's account while binding as bindUser. It returns ""
     * on no controller, no match or error.
     */
    public String getUsersDN(String loginName, String bindUser, String domain,
                             String port, String bindPwdEncrypted, boolean useSsl) {
        String user = "";

        Hashtable env = new Hashtable();

        String connectedIP = null;
        DirContext context = null;

        // bindUser must contain '@'. Its user part is computed here but replaced by the converted
        // loginName before the search.
        String userName = bindUser.substring(0, bindUser.indexOf("@")).trim();

        this.connUser = bindUser;
        this.connPwd = bindPwdEncrypted;
        this.ssl = useSsl;

        String authentication = "simple";

        String subject = getSubject(domain);
        String chbindingFeatureEnabled = this.iniFile.getValue(subject,
                "LdapEnforceChannelBinding");

        if ((chbindingFeatureEnabled == null)
                || (chbindingFeatureEnabled.length() == 0)) {
            chbindingFeatureEnabled = "No";
        }
        this.ldapChannelBinding = chbindingFeatureEnabled;
        // The controller cache is shared with every other lookup for this domain.
        connectedIP = (String) EgLdapUserVerification.connectedIPs
                .get(domain);

        if (connectedIP != null) {
            if (checkEstablishDomainContext()) {
                connectedIP = getValidIP(connectedIP, port, true);
            } else {
                connectedIP = getValidIP(connectedIP, port);
            }

        }

        if (connectedIP == null) {
            ArrayList ipAddresses = null;

            if ((isNull(this.dcIPAddresses))
                    || (this.dcIPAddresses.equalsIgnoreCase("all"))) {
                ipAddresses = getIPAddressesByDomainName(domain);
            } else {
                ipAddresses = egTokenizer(this.dcIPAddresses, ",");
            }
            if (this.logEnabled) {
                this.adUserTrackerLog.log("[Memberof][getUserDN]ipAddresses : "
                        + ipAddresses);
            }
            if (checkEstablishDomainContext()) {
                connectedIP = getValidIP(ipAddresses, port, true);
            } else {
                connectedIP = getValidIP(ipAddresses, port);
            }

            synchronized (this.syncStr) {
                if (connectedIP != null)
                    EgLdapUserVerification.connectedIPs.put(domain, connectedIP);
            }
        }
        if (connectedIP == null) {
            return user;
        }
        if (this.logEnabled) {
            this.adUserTrackerLog
                    .log("[Memberof][getUsersDN] connectedIP and port : "
                            + connectedIP + ":" + port);
        }
        String ADpasswd = EgCrypt.decrypt(bindPwdEncrypted);
        String url = "ldap://" + connectedIP + ":" + port;

        if (useSsl) {
            url = "ldaps://" + connectedIP + ":" + port;
            String javaHome = System.getProperty("java.home");

            System.setProperty("javax.net.ssl.trustStore", javaHome
                    + "/lib/security/cacerts");
            env.put("java.naming.security.protocol", "ssl");

            if ((chbindingFeatureEnabled.equalsIgnoreCase("yes"))
                    || (chbindingFeatureEnabled.equalsIgnoreCase("true"))) {
                env.put("com.sun.jndi.ldap.tls.cbtype",
                        "tls-server-end-point");
            }
        }

        env.put("java.naming.factory.initial",
                "com.sun.jndi.ldap.LdapCtxFactory");
        env.put("java.naming.security.authentication", authentication);
        // The bind uses bindUser's credentials; loginName only goes into the filter.
        env.put("java.naming.security.principal", bindUser);
        env.put("java.naming.security.credentials", ADpasswd);
        env.put("javax.security.sasl.qop", "auth-int");
        env.put("java.naming.referral", "follow");
        env.put("java.naming.provider.url", url);

        context = null;
        try {
            context = new InitialDirContext(env);

            SearchControls searchCtls = new SearchControls();

            searchCtls
                    .setReturningAttributes(new String[]{"distinguishedName"});

            searchCtls.setSearchScope(2);

            // loginName is converted to the pre-Windows 2000 form and then escaped in the filter.
            userName = getUserAsPreWindows2000Format(loginName);

            String FILTER = "(&(sAMAccountType=805306368)(sAMAccountName="
                    + escapeLdapFilterValue(userName) + "))";

            String BASE = getSearchBase(domain);

            NamingEnumeration searchResults = context
                    .search(BASE, FILTER, searchCtls);

            // Returns the first match at once, after closing the context.
            if (searchResults.hasMoreElements()) {
                SearchResult sr = (SearchResult) searchResults.next();
                String name = sr.getName();
                if (this.logEnabled) {
                    this.adUserTrackerLog
                            .log("[Memberof][getUserDN] UserName Found: "
                                    + name);
                }
                user = name;
                context.close();
                context = null;
                return user;
            }

            context.close();
            context = null;
        } catch (NamingException e) {
            this.errorResult.add("EXCEPTION");
            this.errorResult.add(e);
            e.printStackTrace();
            context = null;
            if (this.logEnabled) {
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                this.adUserTrackerLog
                        .error("[Memberof][getUserDN] Exception: "
                                + errors.toString());
            }

        }

        return user;
    }

    /**
     * Returns true when EstablishDomainContext under MISC_ARGS in eg_mgrmisc.ini is TRUE or YES,
     * ignoring case. The value is read again on every call, under syncStr.
     */
    public boolean checkEstablishDomainContext() {
        synchronized (this.syncStr) {
            // A missing key counts as false.
            String establishDomainContext = this.mgrmiscIniFile.getValue(
                    "MISC_ARGS", "EstablishDomainContext");

            if ((establishDomainContext != null)
                    && (((establishDomainContext
                    .equalsIgnoreCase("TRUE")) || (establishDomainContext
                    .equalsIgnoreCase("YES"))))) {
                return true;
            }
            return false;
        }
    }

    /**
     * True for null, for a blank string, and for text that after trimming is exactly "null" or
     * "NULL"; other casings such as "Null" count as values.
     */
    public static final boolean isNull(String value) {
        if (value == null) return true;
        value = value.trim();
        // Trimming first means "  null  " also counts as empty.
        if ((value.equals("")) || (value.equals("null")))
            return true;
        if (value.equals("NULL")) {
            return true;
        }
        return false;
    }

    public static ArrayList egTokenizer(String str, String delim) {
        if ((str == null) || (str.length() == 0)) return null;
        ArrayList list = new ArrayList();
        int i = 0;
        int dlen = delim.length();

        // indexOf searches for the whole delimiter, so a delimiter of several characters is
        // matched as a unit.
        int j = str.indexOf(delim);
        while (j >= 0) {
            list.add(str.substring(i, j));
            i = j + dlen;
            j = str.indexOf(delim, i);
        }

        // The text after the last delimiter is always added, even when it is empty.
        list.add(str.substring(i));

        return list;
    }

    /**
     * Kerberos variant of getParentGroupFromChildUsers. It logs in through JAAS and runs the
     * search as a UserSearch under the resulting subject. If login fails, the error is recorded
     * and an empty list is returned.
     */
    public ArrayList getKrbParentGroupFromChildUsers(String bindUser, String domain,
                                                     String searchBase, String bindPwdEncrypted, boolean useSsl,
                                                     String domainAlias, ArrayList parentGroupsOfUser) {
        ArrayList parentGroups = new ArrayList();

        // The name before '@', trimmed, is passed to UserSearch; a name without '@' is used whole.
        String userName = bindUser;

        if (bindUser.indexOf("@") != -1) {
            userName = bindUser.substring(0, bindUser.indexOf("@"));
        }userName = userName.trim();
        LoginContext lc = null;
        try {
            // The JAAS configuration file is set as a JVM-wide system property, so it applies to
            // the whole process, not only this call.
            System.setProperty("java.security.auth.login.config",
                    EgInstallInfo.getInstallDir() + "/manager/config/KerberosAuth.config");
            // The Kerberos configuration is chosen per domain as egAD_<DOMAIN IN UPPER CASE>.ini
            // under manager/config, also JVM-wide.
            System.setProperty("java.security.krb5.conf",
                    EgInstallInfo.getInstallDir() + "/manager/config/egAD_"
                            + domain.toUpperCase() + ".ini");
            // KerberosCallbackHandler receives the full bind name and the decrypted password for
            // the KerberosAuth login entry.
            lc = new LoginContext("KerberosAuth", new KerberosCallbackHandler(
                    bindUser, EgCrypt.decrypt(bindPwdEncrypted)));
            // On success, lc holds the authenticated subject used below.
            lc.login();
        } catch (LoginException le) {
            this.errorResult.add("EXCEPTION");
            this.errorResult.add(le);
            le.printStackTrace();
            if (this.logEnabled) {
                StringWriter errors = new StringWriter();
                le.printStackTrace(new PrintWriter(errors));
                this.adUserTrackerLog
                        .error("[Memberof][getKrbParentGroupFromChildUsers] Exception: "
                                + errors.toString());
            }
            // A failed login records the error and returns an empty list without searching.
            return parentGroups;
        }
        // UserSearch receives the plain password, the parent groups and the operation name
        // "getParentGroupFromChildUsers".
        UserSearch userSearch = new UserSearch(domain, userName,
                EgCrypt.decrypt(bindPwdEncrypted), searchBase, useSsl,
                domainAlias, parentGroupsOfUser,
                "getParentGroupFromChildUsers");

        // Subject.doAs runs the search with the logged-in subject's credentials; its result is
        // cast to ArrayList.
        ArrayList grp_result = (ArrayList) Subject.doAs(lc.getSubject(),
                userSearch);

        // Copies the result so that a null or empty result still gives an empty list.
        if ((grp_result != null) && (!(grp_result.isEmpty()))) {
            parentGroups.addAll(grp_result);
        }

        // Logout comes after the search; a logout failure is recorded, but the groups are still
        // returned.
        try {
            if (lc != null)
                lc.logout();
        } catch (Exception le) {
            this.errorResult.add("EXCEPTION");
            this.errorResult.add(le);
            le.printStackTrace();
            if (this.logEnabled) {
                StringWriter errors = new StringWriter();
                le.printStackTrace(new PrintWriter(errors));
                this.adUserTrackerLog
                        .error("[Memberof][getKrbParentGroupFromChildUsers] Exception: "
                                + errors.toString());
            }
        }

        return parentGroups;
    }

    /**
     * Kerberos form of getTrustedDomainGroupsOfLoginUser. After a JAAS login with the per-domain
     * Kerberos file, UserSearch runs the "getTrustedDomainGroupsOfLoginUser" operation under the
     * subject, with trustedDomain and parentGroups passed through. A failed login records the
     * error and returns an empty list; a failed logout is recorded, but the result is still
     * returned.
     */
    public ArrayList getKrbTrustedDomainGroupsOfLoginUser(String bindUser,
                                                          String domain, String searchBase, String bindPwdEncrypted,
                                                          boolean useSsl, String domainAlias, String trustedDomain,
                                                          ArrayList parentGroups) {
        ArrayList parentGroupsOfTrusteddomain = new ArrayList();

        String userName = bindUser;

        if (bindUser.indexOf("@") != -1) {
            userName = bindUser.substring(0, bindUser.indexOf("@"));
        }userName = userName.trim();
        LoginContext lc = null;
        try {
            System.setProperty("java.security.auth.login.config",
                    EgInstallInfo.getInstallDir() + "/manager/config/KerberosAuth.config");
            // The Kerberos file is chosen from domain in upper case.
            System.setProperty("java.security.krb5.conf",
                    EgInstallInfo.getInstallDir() + "/manager/config/egAD_"
                            + domain.toUpperCase() + ".ini");

            lc = new LoginContext("KerberosAuth", new KerberosCallbackHandler(
                    bindUser, EgCrypt.decrypt(bindPwdEncrypted)));

            lc.login();
        } catch (LoginException le) {
            this.errorResult.add("EXCEPTION");
            this.errorResult.add(le);
            le.printStackTrace();
            if (this.logEnabled) {
                StringWriter errors = new StringWriter();
                le.printStackTrace(new PrintWriter(errors));
                this.adUserTrackerLog
                        .error("[Memberof][getKrbTrustedDomainGroupsOfLoginUser] Exception: "
                                + errors.toString());
            }
            return parentGroupsOfTrusteddomain;
        }
        // trustedDomain and parentGroups are passed on; the search itself runs inside UserSearch.
        UserSearch userSearch = new UserSearch(domain, userName,
                EgCrypt.decrypt(bindPwdEncrypted), searchBase, useSsl,
                domainAlias, trustedDomain, parentGroups,
                "getTrustedDomainGroupsOfLoginUser");

        ArrayList grp_result = (ArrayList) Subject.doAs(lc.getSubject(),
                userSearch);

        if ((grp_result != null) && (!(grp_result.isEmpty()))) {
            parentGroupsOfTrusteddomain.addAll(grp_result);
        }

        try {
            if (lc != null)
                lc.logout();
        } catch (Exception le) {
            this.errorResult.add("EXCEPTION");
            this.errorResult.add(le);
            le.printStackTrace();
            if (this.logEnabled) {
                StringWriter errors = new StringWriter();
                le.printStackTrace(new PrintWriter(errors));
                this.adUserTrackerLog
                        .error("[Memberof][getKrbTrustedDomainGroupsOfLoginUser] Exception: "
                                + errors.toString());
            }
        }

        return parentGroupsOfTrusteddomain;
    }

    /**
     * Kerberos form of getMemberofLoginUser. The parameter named searchBase is a dotted domain
     * name here: it picks the egAD_<NAME>.ini Kerberos file and is passed to UserSearch, while
     * domain is passed as a separate argument. A failed login records the error and returns an
     * empty list.
     */
    public ArrayList getKrbMemberofLoginUser(String loginName, String bindUser,
                                             String searchBase, String domain, String bindPwdEncrypted,
                                             boolean useSsl) {
        ArrayList groups = new ArrayList();

        String userName = bindUser;

        if (bindUser.indexOf("@") != -1) {
            userName = bindUser.substring(0, bindUser.indexOf("@"));
        }userName = userName.trim();
        String base = getSearchBase(searchBase);

        LoginContext lc = null;
        try {
            System.setProperty("java.security.auth.login.config",
                    EgInstallInfo.getInstallDir() + "/manager/config/KerberosAuth.config");

            // The Kerberos file name comes from searchBase in upper case, not from domain.
            System.setProperty("java.security.krb5.conf",
                    EgInstallInfo.getInstallDir() + "/manager/config/egAD_"
                            + searchBase.toUpperCase() + ".ini");

            lc = new LoginContext("KerberosAuth", new KerberosCallbackHandler(
                    bindUser, EgCrypt.decrypt(bindPwdEncrypted)));

            lc.login();
        } catch (LoginException le) {
            this.errorResult.add("EXCEPTION");
            this.errorResult.add(le);
            le.printStackTrace();
            if (this.logEnabled) {
                StringWriter errors = new StringWriter();
                le.printStackTrace(new PrintWriter(errors));
                this.adUserTrackerLog
                        .error("[Memberof][getKrbMemberofLoginUser] Exception: "
                                + errors.toString());
            }
            return groups;
        }
        // The argument order differs from the other UserSearch calls: loginName, searchBase,
        // userName, password, domain, useSsl, operation name.
        UserSearch userSearch = new UserSearch(loginName, searchBase,
                userName, EgCrypt.decrypt(bindPwdEncrypted), domain, useSsl,
                "getMemberofLoginUser");

        ArrayList grp_result = (ArrayList) Subject.doAs(lc.getSubject(),
                userSearch);

        if ((grp_result != null) && (!(grp_result.isEmpty()))) {
            groups.addAll(grp_result);
        }

        try {
            if (lc != null)
                lc.logout();
        } catch (Exception le) {
            this.errorResult.add("EXCEPTION");
            this.errorResult.add(le);
            le.printStackTrace();
            if (this.logEnabled) {
                StringWriter errors = new StringWriter();
                le.printStackTrace(new PrintWriter(errors));
                this.adUserTrackerLog
                        .error("[Memberof][getKrbMemberofLoginUser] Exception: "
                                + errors.toString());
            }
        }

        return groups;
    }

    /**
     * Kerberos form of getTrustedDomains. The Kerberos file is chosen from domainName, and port is
     * passed on to UserSearch with the "getTrustedDomains" operation. A failed login records the
     * error and returns an empty list.
     */
    public ArrayList getKrbTrustedDomains(String domainName,
                                          String bindUser, String bindPwdEncrypted, String port, boolean useSsl) {
        ArrayList groups = new ArrayList();

        String userName = bindUser;

        if (bindUser.indexOf("@") != -1) {
            userName = bindUser.substring(0, bindUser.indexOf("@"));
        }userName = userName.trim();
        String base = getSearchBase(domainName);

        LoginContext lc = null;

        try {
            System.setProperty("java.security.auth.login.config",
                    EgInstallInfo.getInstallDir() + "/manager/config/KerberosAuth.config");

            System.setProperty("java.security.krb5.conf",
                    EgInstallInfo.getInstallDir() + "/manager/config/egAD_"
                            + domainName.toUpperCase() + ".ini");

            lc = new LoginContext("KerberosAuth", new KerberosCallbackHandler(
                    bindUser, EgCrypt.decrypt(bindPwdEncrypted)));

            lc.login();
        } catch (LoginException le) {
            this.errorResult.add("EXCEPTION");
            this.errorResult.add(le);
            le.printStackTrace();
            if (this.logEnabled) {
                StringWriter errors = new StringWriter();
                le.printStackTrace(new PrintWriter(errors));
                this.adUserTrackerLog
                        .error("[Memberof][getKrbTrustedDomains] Exception: "
                                + errors.toString());
            }
            return groups;
        }
        // port is passed where the other variants pass a search base or domain.
        UserSearch userSearch = new UserSearch(domainName, userName,
                EgCrypt.decrypt(bindPwdEncrypted), port, useSsl,
                "getTrustedDomains");

        ArrayList grp_result = (ArrayList) Subject.doAs(lc.getSubject(),
                userSearch);

        if ((grp_result != null) && (!(grp_result.isEmpty()))) {
            groups.addAll(grp_result);
        }

        try {
            if (lc != null)
                lc.logout();
        } catch (Exception le) {
            this.errorResult.add("EXCEPTION");
            this.errorResult.add(le);
            le.printStackTrace();
            if (this.logEnabled) {
                StringWriter errors = new StringWriter();
                le.printStackTrace(new PrintWriter(errors));
                this.adUserTrackerLog
                        .error("[Memberof][getKrbTrustedDomains] Exception: "
                                + errors.toString());
            }
        }

        return groups;
    }

    /**
     * Kerberos form of getDirectMemberof with a domain alias. searchBase, a dotted name, picks the
     * Kerberos file and comes first in the UserSearch arguments, followed by the user name,
     * password, domain, SSL flag and alias. A failed login records the error and returns an empty
     * list.
     */
    public ArrayList getKrbDirectMemberof(String bindUser, String searchBase,
                                          String domain, String bindPwdEncrypted, boolean useSsl, String domainAlias) {
        ArrayList groups = new ArrayList();

        String userName = bindUser;

        if (bindUser.indexOf("@") != -1)
            userName = bindUser.substring(0, bindUser.indexOf("@"));
        userName = userName.trim();

        String base = getSearchBase(searchBase);

        LoginContext lc = null;

        try {
            System.setProperty("java.security.auth.login.config",
                    EgInstallInfo.getInstallDir() + "/manager/config/KerberosAuth.config");
            System.setProperty("java.security.krb5.conf",
                    EgInstallInfo.getInstallDir() + "/manager/config/egAD_"
                            + searchBase.toUpperCase() + ".ini");
            lc = new LoginContext("KerberosAuth", new KerberosCallbackHandler(
                    bindUser, EgCrypt.decrypt(bindPwdEncrypted)));

            lc.login();
        } catch (LoginException le) {
            this.errorResult.add("EXCEPTION");
            this.errorResult.add(le);
            le.printStackTrace();
            if (this.logEnabled) {
                StringWriter errors = new StringWriter();
                le.printStackTrace(new PrintWriter(errors));
                this.adUserTrackerLog
                        .error("[Memberof][getKrbDirectMemberof] Exception: "
                                + errors.toString());
            }
            return groups;
        }
        // The "getDirectMemberof" operation is run with domainAlias passed on.
        UserSearch userSearch = new UserSearch(searchBase, userName,
                EgCrypt.decrypt(bindPwdEncrypted), domain, useSsl, domainAlias,
                "getDirectMemberof");

        ArrayList grp_result = (ArrayList) Subject.doAs(lc.getSubject(),
                userSearch);

        if ((grp_result != null) && (!(grp_result.isEmpty()))) {
            groups.addAll(grp_result);
        }

        try {
            if (lc != null) {
                lc.logout();
            }
        } catch (Exception le) {
            this.errorResult.add("EXCEPTION");
            this.errorResult.add(le);
            le.printStackTrace();
            if (this.logEnabled) {
                StringWriter errors = new StringWriter();
                le.printStackTrace(new PrintWriter(errors));
                this.adUserTrackerLog
                        .error("[Memberof][getKrbDirectMemberof] Exception: "
                                + errors.toString());
            }
        }

        return groups;
    }

    /**
     * Kerberos form of the five-argument getDirectMemberof. It is the same as the alias version
     * except that no alias reaches UserSearch.
     */
    public ArrayList getKrbDirectMemberof(String bindUser, String searchBase,
                                          String domain, String bindPwdEncrypted, boolean useSsl) {
        ArrayList groups = new ArrayList();

        String userName = bindUser;

        if (bindUser.indexOf("@") != -1)
            userName = bindUser.substring(0, bindUser.indexOf("@"));
        userName = userName.trim();

        String base = getSearchBase(searchBase);

        LoginContext lc = null;

        try {
            System.setProperty("java.security.auth.login.config",
                    EgInstallInfo.getInstallDir() + "/manager/config/KerberosAuth.config");
            System.setProperty("java.security.krb5.conf",
                    EgInstallInfo.getInstallDir() + "/manager/config/egAD_"
                            + searchBase.toUpperCase() + ".ini");
            lc = new LoginContext("KerberosAuth", new KerberosCallbackHandler(
                    bindUser, EgCrypt.decrypt(bindPwdEncrypted)));

            lc.login();
        } catch (LoginException le) {
            this.errorResult.add("EXCEPTION");
            this.errorResult.add(le);
            le.printStackTrace();
            if (this.logEnabled) {
                StringWriter errors = new StringWriter();
                le.printStackTrace(new PrintWriter(errors));
                this.adUserTrackerLog
                        .error("[Memberof][getKrbDirectMemberof] Exception: "
                                + errors.toString());
            }
            return groups;
        }
        // Same operation name as the alias form; the missing alias argument makes UserSearch use
        // the non-alias path.
        UserSearch userSearch = new UserSearch(searchBase, userName,
                EgCrypt.decrypt(bindPwdEncrypted), domain, useSsl,
                "getDirectMemberof");

        ArrayList grp_result = (ArrayList) Subject.doAs(lc.getSubject(),
                userSearch);

        if ((grp_result != null) && (!(grp_result.isEmpty()))) {
            groups.addAll(grp_result);
        }

        try {
            if (lc != null) {
                lc.logout();
            }
        } catch (Exception le) {
            this.errorResult.add("EXCEPTION");
            this.errorResult.add(le);
            le.printStackTrace();
            if (this.logEnabled) {
                StringWriter errors = new StringWriter();
                le.printStackTrace(new PrintWriter(errors));
                this.adUserTrackerLog
                        .error("[Memberof][getKrbDirectMemberof] Exception: "
                                + errors.toString());
            }
        }

        return groups;
    }

    /**
     * Kerberos form of getADGroups. The Kerberos file is chosen from domain, and UserSearch gets
     * the domain, user name, password, port and SSL flag with the "getADGroups" operation;
     * domainAlias is not passed on. A failed login records the error and returns an empty list.
     */
    public ArrayList getKrbADGroups(String bindUser, String bindPwdEncrypted, String domain,
                                    String port, boolean useSsl, String domainAlias) {
        ArrayList groups = new ArrayList();

        String userName = bindUser;

        if (bindUser.indexOf("@") != -1) {
            userName = bindUser.substring(0, bindUser.indexOf("@"));
        }userName = userName.trim();

        LoginContext lc = null;
        try {
            System.setProperty("java.security.auth.login.config",
                    EgInstallInfo.getInstallDir() + "/manager/config/KerberosAuth.config");
            System.setProperty("java.security.krb5.conf",
                    EgInstallInfo.getInstallDir() + "/manager/config/egAD_"
                            + domain.toUpperCase() + ".ini");

            lc = new LoginContext("KerberosAuth", new KerberosCallbackHandler(
                    bindUser, EgCrypt.decrypt(bindPwdEncrypted)));

            lc.login();
        } catch (LoginException le) {
            this.errorResult.add("EXCEPTION");
            this.errorResult.add(le);
            le.printStackTrace();
            if (this.logEnabled) {
                StringWriter errors = new StringWriter();
                le.printStackTrace(new PrintWriter(errors));
                this.adUserTrackerLog
                        .error("[Memberof][getKrbADGroups] Exception: "
                                + errors.toString());
            }
            return groups;
        }
        // port goes to UserSearch in the fourth position, as in getKrbTrustedDomains.
        UserSearch userSearch = new UserSearch(domain, userName,
                EgCrypt.decrypt(bindPwdEncrypted), port, useSsl,
                "getADGroups");

        ArrayList grp_result = (ArrayList) Subject.doAs(lc.getSubject(),
                userSearch);

        if ((grp_result != null) && (!(grp_result.isEmpty()))) {
            groups.addAll(grp_result);
        }

        try {
            if (lc != null) {
                lc.logout();
            }
        } catch (Exception le) {
            this.errorResult.add("EXCEPTION");
            this.errorResult.add(le);
            le.printStackTrace();
            if (this.logEnabled) {
                StringWriter errors = new StringWriter();
                le.printStackTrace(new PrintWriter(errors));
                this.adUserTrackerLog
                        .error("[Memberof][getKrbADGroups] Exception: "
                                + errors.toString());
            }
        }

        return groups;
    }

    /**
     * Kerberos form of getCategorizedADGroups, built like getKrbADGroups but running the
     * "getCategorizedADGroups" operation, so the results are DNs without their DC part rather than
     * bare cn values.
     */
    public ArrayList getKrbCategorizedADGroups(String bindUser, String bindPwdEncrypted,
                                               String domain, String port, boolean useSsl, String domainAlias) {
        ArrayList groups = new ArrayList();

        String userName = bindUser;

        if (bindUser.indexOf("@") != -1) {
            userName = bindUser.substring(0, bindUser.indexOf("@"));
        }userName = userName.trim();

        LoginContext lc = null;
        try {
            System.setProperty("java.security.auth.login.config",
                    EgInstallInfo.getInstallDir() + "/manager/config/KerberosAuth.config");
            System.setProperty("java.security.krb5.conf",
                    EgInstallInfo.getInstallDir() + "/manager/config/egAD_"
                            + domain.toUpperCase() + ".ini");

            lc = new LoginContext("KerberosAuth", new KerberosCallbackHandler(
                    bindUser, EgCrypt.decrypt(bindPwdEncrypted)));

            lc.login();
        } catch (LoginException le) {
            this.errorResult.add("EXCEPTION");
            this.errorResult.add(le);
            le.printStackTrace();
            if (this.logEnabled) {
                StringWriter errors = new StringWriter();
                le.printStackTrace(new PrintWriter(errors));
                this.adUserTrackerLog
                        .error("[Memberof][getKrbCategorizedADGroups] Exception: "
                                + errors.toString());
            }
            return groups;
        }
        // Only the operation name differs from the getKrbADGroups call.
        UserSearch userSearch = new UserSearch(domain, userName,
                EgCrypt.decrypt(bindPwdEncrypted), port, useSsl,
                "getCategorizedADGroups");

        ArrayList grp_result = (ArrayList) Subject.doAs(lc.getSubject(),
                userSearch);

        if ((grp_result != null) && (!(grp_result.isEmpty()))) {
            groups.addAll(grp_result);
        }

        try {
            if (lc != null) {
                lc.logout();
            }
        } catch (Exception le) {
            this.errorResult.add("EXCEPTION");
            this.errorResult.add(le);
            le.printStackTrace();
            if (this.logEnabled) {
                StringWriter errors = new StringWriter();
                le.printStackTrace(new PrintWriter(errors));
                this.adUserTrackerLog
                        .error("[Memberof][getKrbCategorizedADGroups] Exception: "
                                + errors.toString());
            }
        }

        return groups;
    }

    /**
     * Kerberos form of the five-argument getMemberof. searchBase, a dotted name, picks the
     * Kerberos file and leads the UserSearch arguments with the "getMemberof" operation. A failed
     * login records the error and returns an empty list.
     */
    public ArrayList getKrbMemberof(String bindUser, String searchBase,
                                    String domain, String bindPwdEncrypted, boolean useSsl) {
        ArrayList groups = new ArrayList();
        String userName = bindUser;

        if (bindUser.indexOf("@") != -1) {
            userName = bindUser.substring(0, bindUser.indexOf("@"));
        }userName = userName.trim();

        LoginContext lc = null;
        try {
            System.setProperty("java.security.auth.login.config",
                    EgInstallInfo.getInstallDir() + "/manager/config/KerberosAuth.config");
            System.setProperty("java.security.krb5.conf",
                    EgInstallInfo.getInstallDir() + "/manager/config/egAD_"
                            + searchBase.toUpperCase() + ".ini");
            lc = new LoginContext("KerberosAuth", new KerberosCallbackHandler(
                    bindUser, EgCrypt.decrypt(bindPwdEncrypted)));

            lc.login();
        } catch (LoginException le) {
            this.errorResult.add("EXCEPTION");
            this.errorResult.add(le);
            le.printStackTrace();
            if (this.logEnabled) {
                StringWriter errors = new StringWriter();
                le.printStackTrace(new PrintWriter(errors));
                this.adUserTrackerLog
                        .error("[Memberof][getKrbMemberof] Exception: "
                                + errors.toString());
            }
            return groups;
        }
        // No alias is passed, so this call takes UserSearch's non-alias constructor.
        UserSearch userSearch = new UserSearch(searchBase, userName,
                EgCrypt.decrypt(bindPwdEncrypted), domain, useSsl,
                "getMemberof");

        ArrayList grp_result = (ArrayList) Subject.doAs(lc.getSubject(),
                userSearch);

        if ((grp_result != null) && (!(grp_result.isEmpty()))) {
            groups.addAll(grp_result);
        }

        try {
            if (lc != null)
                lc.logout();
        } catch (Exception le) {
            this.errorResult.add("EXCEPTION");
            this.errorResult.add(le);
            le.printStackTrace();
            if (this.logEnabled) {
                StringWriter errors = new StringWriter();
                le.printStackTrace(new PrintWriter(errors));
                this.adUserTrackerLog
                        .error("[Memberof][getKrbMemberof] Exception: "
                                + errors.toString());
            }
        }

        return groups;
    }

    /**
     * Kerberos form of getMemberof with a domain alias. It is the same as the five-argument
     * version except that domainAlias is passed to UserSearch.
     */
    public ArrayList getKrbMemberof(String bindUser, String searchBase,
                                    String domain, String bindPwdEncrypted, boolean useSsl, String domainAlias) {
        ArrayList groups = new ArrayList();
        String userName = bindUser;

        if (bindUser.indexOf("@") != -1) {
            userName = bindUser.substring(0, bindUser.indexOf("@"));
        }userName = userName.trim();
        String base = getSearchBase(searchBase);

        LoginContext lc = null;
        try {
            System.setProperty("java.security.auth.login.config",
                    EgInstallInfo.getInstallDir() + "/manager/config/KerberosAuth.config");
            System.setProperty("java.security.krb5.conf",
                    EgInstallInfo.getInstallDir() + "/manager/config/egAD_"
                            + searchBase.toUpperCase() + ".ini");
            lc = new LoginContext("KerberosAuth", new KerberosCallbackHandler(
                    bindUser, EgCrypt.decrypt(bindPwdEncrypted)));

            lc.login();
        } catch (LoginException le) {
            this.errorResult.add("EXCEPTION");
            this.errorResult.add(le);
            le.printStackTrace();
            if (this.logEnabled) {
                StringWriter errors = new StringWriter();
                le.printStackTrace(new PrintWriter(errors));
                this.adUserTrackerLog
                        .error("[Memberof][getKrbMemberof] Exception: "
                                + errors.toString());
            }
            return groups;
        }
        // The alias follows useSsl in the argument list, as in the alias form of
        // getKrbDirectMemberof.
        UserSearch userSearch = new UserSearch(searchBase, userName,
                EgCrypt.decrypt(bindPwdEncrypted), domain, useSsl, domainAlias,
                "getMemberof");

        ArrayList grp_result = (ArrayList) Subject.doAs(lc.getSubject(),
                userSearch);

        if ((grp_result != null) && (!(grp_result.isEmpty()))) {
            groups.addAll(grp_result);
        }

        try {
            if (lc != null)
                lc.logout();
        } catch (Exception le) {
            this.errorResult.add("EXCEPTION");
            this.errorResult.add(le);
            le.printStackTrace();
            if (this.logEnabled) {
                StringWriter errors = new StringWriter();
                le.printStackTrace(new PrintWriter(errors));
                this.adUserTrackerLog
                        .error("[Memberof][getKrbMemberof] Exception: "
                                + errors.toString());
            }
        }

        return groups;
    }
}
