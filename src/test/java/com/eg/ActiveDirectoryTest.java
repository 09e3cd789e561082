/*
 * Tests the directory jobs (password checks, user lookup, group and OU listing, and filling a
 * database table from groups) against a directory controller for realm EGTEST.EXAMPLE at
 * 127.0.0.1. install writes the shared configuration once before any test runs: authentication
 * sections, a login configuration and a Kerberos realm file. file replaces a whole file, while
 * settings changes single keys and keeps the rest. run captures what a main prints so the tests
 * can assert on its text. The tests share this configuration directory, and the one that turns
 * EstablishDomainContext on turns it off again.
 */
package com.eg;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The directory jobs against the Samba AD DC stand-in (stubs/samba-ad: realm EGTEST.EXAMPLE on
 * 127.0.0.1) and, for EgSecurityGroupThread, the PostgreSQL stand-in (stubs/postgresql).
 */
public class ActiveDirectoryTest {
	/**
	 * Ends with a slash so that file and settings can append a bare file name.
	 */
	static final String cfg = EgInstallInfo.getInstallDir() + "/manager/config/";
	static final String DOMAIN = "egtest.example", BASE = "DC=egtest,DC=example";
	/**
	 * The code under test takes passwords already encrypted, in the same form as the password keys
	 * in eg_authenticate.ini.
	 */
	static final String SVC = "egsvc@" + DOMAIN, SVC_PWD = EgCrypt.encrypt("EgSvc#Pass1");

	/**
	 * Truncates and rewrites the file, ending each line with "\n"; use it only for files this test
	 * owns outright.
	 */
	static void file(String name, String... lines) throws Exception {
		try (FileWriter w = new FileWriter(cfg + name)) {
			for (String line : lines) w.write(line + "\n");
		}
	}

	/** Sets keys of a section shared with other tests' files, through IniFile, keeping the rest. */
	static void settings(String name, String section, String... keyValues) {
		IniFile f = new IniFile(cfg + name, true);
		// keyValues is read in pairs, so ("a","1","b","2") sets a=1 and b=2; an odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < keyValues.length; i += 2) f.setValue(section, keyValues[i], keyValues[i + 1]);
		// Until this call the changes exist only in memory.
		f.saveFile();
	}

	@BeforeClass
	public static void install() throws Exception {
		// FileWriter fails when the directory is missing, so it is created first.
		new File(cfg).mkdirs();
		new File(EgInstallInfo.getInstallDir() + "/manager/logs").mkdirs();
		file("eg_authenticate.ini", "[EGTEST]", "domain_name=EGTEST.EXAMPLE", "DCIPAddress=127.0.0.1", "user=egsvc",
			"password=" + SVC_PWD, "isSSL=false",
			"[BADPW]", "domain_name=EGTEST.EXAMPLE", "user=egsvc", "password=" + EgCrypt.encrypt("wrong"),
			"[NODC]", "domain_name=nodc.example", "DCIPAddress=127.0.0.3");
		file("eg_mgrmisc.ini", "[MISC_ARGS]", "TraceADLogons=yes");
		// The JAAS entry named KerberosAuth requires Krb5LoginModule.
		file("KerberosAuth.config", "KerberosAuth {", "  com.sun.security.auth.module.Krb5LoginModule required;", "};");
		file("egAD_EGTEST.EXAMPLE.ini", "[libdefaults]", "  default_realm = EGTEST.EXAMPLE", "  dns_lookup_kdc = false",
			"  dns_lookup_realm = false", "[realms]", "  EGTEST.EXAMPLE = {", "    kdc = 127.0.0.1", "  }",
			"[domain_realm]", "  localhost = EGTEST.EXAMPLE");
	}

	/** Runs a main and returns what it printed. */
	static String run(Runnable main) {
		// Kept so that the finally block restores the real stream even when main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(buf, true));
			main.run();
		} finally {
			System.setOut(out);
		}
		return buf.toString(StandardCharsets.UTF_8);
	}

	@Test
	public void isValidUserChecksThePasswordAndTheController() {
		EgLdapUserVerification v = new EgLdapUserVerification(DOMAIN);
		assertTrue(v.isValidUser("puser1@" + DOMAIN, DOMAIN, "389", EgCrypt.encrypt("EgUser#Pass1"), false));
		assertFalse(v.isValidUser("puser1@" + DOMAIN, DOMAIN, "389", EgCrypt.encrypt("wrong"), false));
		// The first entry tells the kind of failure: a wrong password gives "EXCEPTION", and an
		// unreachable controller gives "SocketException".
		assertEquals("EXCEPTION", v.errorList.get(0));

		EgLdapUserVerification none = new EgLdapUserVerification("nodc.example");
		assertFalse(none.isValidUser("puser1@nodc.example", "nodc.example", "389", EgCrypt.encrypt("EgUser#Pass1"), false));
		assertEquals("SocketException", none.errorList.get(0));
	}

	@Test
	public void isUserAvailableFindsOnlyExistingUsers() {
		// Arguments are bind user, domain, searched user, port, encrypted password and the SSL
		// flag.
		assertTrue(new EgLdapUserVerification(SVC, DOMAIN, "puser2", "389", SVC_PWD, false).isUserAvailable());
		EgLdapUserVerification missing = new EgLdapUserVerification(SVC, DOMAIN, "nosuchuser", "389", SVC_PWD, false);
		assertFalse(missing.isUserAvailable());
		assertEquals("USER_EXCEPTION", missing.errorList.get(0));
		// the name is taken to pre-Windows 2000 form first, so a wildcard cannot match other users
		assertFalse(new EgLdapUserVerification(SVC, DOMAIN, "puser*", "389", SVC_PWD, false).isUserAvailable());
	}

	/** One method, in this order: the JDK reads the Kerberos configuration once per JVM. */
	@Test
	public void userSearchMainFindsUserThroughKerberos() {
		// main takes a section of eg_authenticate.ini and then the user to look for; the first
		// line checked shows the service account from EGTEST logged in through Kerberos.
		String out = run(() -> UserSearch.main(new String[] {"EGTEST", "puser2"}));
		assertTrue(out, out.contains("The logged in user is egsvc@EGTEST.EXAMPLE"));
		assertTrue(out, out.contains("User found"));
		// EstablishDomainContext: the controller must first accept a bind as the service account
		settings("eg_mgrmisc.ini", "MISC_ARGS", "EstablishDomainContext", "yes");
		String checked = run(() -> UserSearch.main(new String[] {"EGTEST", "puser2"}));
		// Reset before the assertion, so a failing check still leaves the setting off for later
		// tests.
		settings("eg_mgrmisc.ini", "MISC_ARGS", "EstablishDomainContext", "no");
		assertTrue(checked, checked.contains("User found"));
		ArrayList krbGroups = new Memberof(DOMAIN).getKrbMemberof("puser1@EGTEST.EXAMPLE", DOMAIN, "389",
			EgCrypt.encrypt("EgUser#Pass1"), false);
		assertTrue(krbGroups.toString(), krbGroups.contains("EgInner") && krbGroups.contains("EgOuter"));
		// not on the DC, nor in the global catalog
		String miss = run(() -> UserSearch.main(new String[] {"EGTEST", "nosuchuser"}));
		assertTrue(miss, miss.contains("##domainErrors=[USER_NOT_AVAILABLE, USER_NOT_AVAILABLE]") && !miss.contains("User found"));
		String badPwd = run(() -> UserSearch.main(new String[] {"BADPW", "puser2"}));
		// The trailing ", " requires more errors after these; Pre-authentication is the Kerberos
		// rejection of the wrong BADPW password.
		assertTrue(badPwd, badPwd.contains("##domainErrors=[KERBEROS, Pre-authentication, KERBEROS, "));
		String unknown = run(() -> UserSearch.main(new String[] {"NOSUCHSECTION", "puser2"}));
		// The section does not exist, so Kerberos login fails and no search happens.
		assertTrue(unknown, unknown.contains("##domainErrors=[KERBEROS, ") && !unknown.contains("User found"));
	}

	/** Without SSL the domain check binds by Kerberos: the password never goes over the plain connection. */
	@Test
	public void userSearchDomainCheckSendsNoPasswordWithoutSsl() throws Exception {
		// Port 0 picks a free port, and binding to loopback keeps the listener local.
		try (ServerSocket dc = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			// If nothing connects, accept gives up after 5 s, so reader.join cannot hang.
			dc.setSoTimeout(5000);
			ByteArrayOutputStream sent = new ByteArrayOutputStream();
			Thread reader = new Thread(() -> {
				try (Socket s = dc.accept()) {
					// The read ends after 1 s of silence; the resulting timeout is swallowed, and
					// the bytes already copied stay in sent.
					s.setSoTimeout(1000);
					s.getInputStream().transferTo(sent);
				} catch (Exception e) {
				}
			});
			reader.start();
			UserSearch search = new UserSearch(DOMAIN, "puser2", BASE);
			// The listener never answers LDAP, so the check fails; the test only inspects what was
			// sent.
			assertFalse(search.checkDomainConnection("127.0.0.1", SVC, SVC_PWD, "" + dc.getLocalPort(), false));
			reader.join();
			// ISO-8859-1 maps each byte to one char, so a password sent in plain text would appear
			// verbatim.
			assertFalse(sent.toString(StandardCharsets.ISO_8859_1).contains("EgSvc#Pass1"));
		}
	}

	@Test
	public void memberofListsNestedGroupsDnAndDomainGroups() {
		Memberof m = new Memberof(DOMAIN);
		String dn = m.findUserDN(SVC, SVC_PWD, DOMAIN, "389", false, "puser1");
		// The DN comes back relative to the domain base, so the next call appends BASE.
		assertEquals("CN=puser1,OU=EgStaff", dn);
		ArrayList groups = m.getUserGroups(SVC, SVC_PWD, DOMAIN, "389", false, dn + "," + BASE);
		// EgOuter is reached only through EgInner; EgDirect belongs to puser2 and must not appear.
		assertTrue(groups.toString(), groups.contains("EgInner") && groups.contains("EgOuter") && !groups.contains("EgDirect"));
		ArrayList direct = m.getDirectMemberof("puser2@" + DOMAIN, DOMAIN, "389", EgCrypt.encrypt("EgUser#Pass2"), false);
		// The test expects Domain Users as the last entry, after the groups found through
		// memberOf.
		assertTrue(direct.toString(), direct.contains("EgDirect") && direct.get(direct.size() - 1).equals("Domain Users"));

		ArrayList all = m.getADGroups(SVC, SVC_PWD, DOMAIN, "389", false, DOMAIN);
		assertTrue(all.toString(), all.contains("EgOuter") && all.contains("Domain Admins"));
		ArrayList ous = m.getCategorizedADOUs(SVC, SVC_PWD, DOMAIN, "389", false, DOMAIN);
		// Entries are relative to the base and mix OUs with groups.
		assertTrue(ous.toString(), ous.contains("OU=EgStaff") && ous.contains("CN=EgDirect,CN=Users"));
		assertEquals("[Default-First-Site-Name]", m.discoverADSites(SVC, SVC_PWD, DOMAIN, "389", false).toString());

		String out = run(() -> Memberof.main(new String[] {"EGTEST"}));
		// The printed DN uses the upper-case DC form of the realm, followed by "\n".
		assertTrue(out, out.contains("[Memberof][main]User :CN=egsvc,OU=EgStaff,DC=EGTEST,DC=EXAMPLE\n"));
		assertTrue(out, out.contains("[Memberof][main]getADGroups : [") && out.contains(" EgOuter,"));
	}

	@Test
	public void memberofWithoutAliasSearchesGroupsFromTheDomainBase() {
		Memberof m = new Memberof(DOMAIN);
		ArrayList groups = m.getMemberof("puser1@" + DOMAIN, DOMAIN, "389", EgCrypt.encrypt("EgUser#Pass1"), false);
		// An empty errorResult means the search recorded no error.
		assertTrue(m.errorResult.toString(), m.errorResult.isEmpty());
		assertTrue(groups.toString(), groups.contains("EgInner") && groups.contains("EgOuter") && !groups.contains("EgDirect"));
	}

	@Test
	public void securityGroupThreadCopiesGroupSgAndOuMembersIntoTable() throws Exception {
		// Merged into eg_db.ini so keys owned by other tests survive.
		settings("eg_db.ini", "DB_PROPERTIES", "sql.driver", "org.postgresql.Driver", "sql.url",
			"jdbc:postgresql://127.0.0.1:5432/egtest", "sql.user", "eguser", "sql.password", EgCrypt.encrypt("egpass"));
		settings("eg_services.ini", "AD_XENUSER_REPORT", "DiscoverUsersforADXenUserReportStartTime", "21-22",
			"DiscoverUsersforADXenUserReportFreq", "1");
		// The _SG and _OU sections hold encrypted DNs as keys with empty values.
		file("eg_adxenuserreport.ini", "[DomainADXenUserReport]", "Domain_Names=EGTEST", "[EGTEST]", "DNS_Name=" + DOMAIN,
			"CONNECT_USER=egsvc", "CONNECT_USER_PWD=" + SVC_PWD, "PORT_NO=389", "SSL_ENABLED=No",
			"SecurityGroupsADXenUserReport=EgOuter",
			"[EGTEST_SG]", EgCrypt.encrypt("CN=EgDirect,CN=Users," + BASE) + "=",
			"[EGTEST_OU]", EgCrypt.encrypt("OU=EgStaff," + BASE) + "=");
		String ddl = new String(getClass().getResourceAsStream("/sql/xen_ad_user_info.sql").readAllBytes(), StandardCharsets.UTF_8);
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/egtest", "eguser", "egpass");
				Statement st = c.createStatement()) {
			// Dropped and recreated so that every run starts from the resource's schema.
			st.execute("DROP TABLE IF EXISTS XEN_AD_USER_INFO");
			st.execute(ddl);
			// The expected rows leave out this stale EGTEST row, so the thread must replace the
			// table's earlier content.
			st.execute("INSERT INTO XEN_AD_USER_INFO VALUES('old','old','gone','EGTEST','N/A')");

			EgSecurityGroupThread t = new EgSecurityGroupThread(true);
			// Waits at most 30 s for the thread to finish before the table is read.
			t.join(30000);

			List<String> rows = new ArrayList<String>();
			// Ordering by the first three columns makes the row list deterministic.
			ResultSet rs = st.executeQuery("SELECT * FROM XEN_AD_USER_INFO ORDER BY 1, 2, 3");
			while (rs.next())
				rows.add(rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getString(4) + "|" + rs.getString(5));
			// Columns are group, group DN, user, section and N/A; EgOuter is named and its DN is
			// base-relative, while the SG and OU entries give full DNs; egsvc appears only through
			// the OU.
			assertEquals("[" + "CN=EgDirect,CN=Users,DC=egtest,DC=example|CN=EgDirect,CN=Users,DC=egtest,DC=example|puser2|EGTEST|N/A, "
				+ "EgOuter|CN=EgOuter,CN=Users|puser1|EGTEST|N/A, "
				+ "OU=EgStaff,DC=egtest,DC=example|OU=EgStaff,DC=egtest,DC=example|egsvc|EGTEST|N/A, "
				+ "OU=EgStaff,DC=egtest,DC=example|OU=EgStaff,DC=egtest,DC=example|puser1|EGTEST|N/A]", rows.toString());
		}
	}
}
