/*
 * Sends alert mail through EgMailAlert over plain, STARTTLS and SSL SMTP, to recipient lists,
 * through a backup SMTP server and through Microsoft Graph with OAuth2, and reads each mail back
 * over IMAP to check sender, body and Received headers. setUp makes the JVM trust the local server
 * certificate and writes the receiver, backup server and OAuth2 endpoints into eg_services.ini;
 * tests that change that file put their values back in a finally block. Subjects carry a nanoTime
 * suffix so a read matches only the mail just sent, and each matched mail is deleted.
 */
package com.eg;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.*;

/**
 * Alert mail against the stand-ins of stubs/mail (postfix + dovecot on 127.0.0.1) and stubs/graph
 * (Graph sendMail on 127.0.0.1:2580). Mails are read back from the IMAP mailbox.
 */
public class EgMailAlertTest {
	/**
	 * Local mail host, the account that sends alerts and its password, and the mailbox that
	 * receives them.
	 */
	static final String HOST = "127.0.0.1", USER = "alerts@eg.test", PASS = "alertPass1", TO = "ops@eg.test";
	/**
	 * eg_services.ini of the test install, holding the backup server, receiver and OAuth2 settings
	 * the sends depend on.
	 */
	static String ini = EgInstallInfo.getInstallDir() + "/manager/config/eg_services.ini";

	@BeforeClass
	public static void setUp() throws Exception {
		// trust the stand-in's self-signed certificate (made by stubs/mail/start.sh)
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		// A null stream gives an empty keystore, which then holds only the local certificate.
		ks.load(null, null);
		ks.setCertificateEntry("stand-in", CertificateFactory.getInstance("X.509")
				.generateCertificate(new FileInputStream("/tmp/eg-mail/tls/cert.pem")));
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(null, tmf.getTrustManagers(), null);
		// setDefault applies to the whole JVM, so every default TLS connection in this run, IMAP
		// and SMTP alike, trusts only this certificate.
		SSLContext.setDefault(ctx);

		new File(ini).getParentFile().mkdirs();
		new File(EgInstallInfo.getInstallDir() + "/manager/logs").mkdirs();
		// Values set on f reach the file only at saveFile.
		IniFile f = new IniFile(ini, true);
		f.setValue("MISC_ARGS", "SMTP_TIMEOUT", "3000");
		// every send logs into this mailbox first
		f.setValue("MAIL_RECEIVER", "MailRcvServer", HOST);
		f.setValue("MAIL_RECEIVER", "MailRcvPort", "2110");
		f.setValue("MAIL_RECEIVER", "MailRcvProtocol", "pop3");
		f.setValue("MAIL_RECEIVER", "MailReceiver", TO);
		f.setValue("MAIL_RECEIVER", "MailReceiverPasswd", EgCrypt.encrypt("opsPass1"));
		// The backup server on 2526 is the one whose relay shows as backup.eg.test in the Received
		// headers checked below.
		f.setValue("BACKUP_MAIL_SERVER", "MailHost", HOST);
		f.setValue("BACKUP_MAIL_SERVER", "MailPort", "2526");
		// Both the OAuth2 login and Graph endpoints point at the local server on 2580.
		f.setValue("OAUTH2_DETAILS", "LoginUrl", "http://127.0.0.1:2580");
		f.setValue("OAUTH2_DETAILS", "GraphUrl", "http://127.0.0.1:2580");
		f.saveFile();
	}

	/**
	 * One mail as the triple recipient, subject, body; sendMail takes consecutive triples.
	 */
	static Vector mail(String to, String subject, String body) {
		return new Vector(Arrays.asList(to, subject, body));
	}

	/**
	 * nanoTime makes each subject unique, so a leftover mail from an earlier run cannot match.
	 */
	static String unique(String s) {
		return s + " " + System.nanoTime();
	}

	static String read(String user, String pass, String subject) throws Exception {
		// Sixty tries 250 ms apart give each expected mail about 15 seconds, and a miss fails the
		// test.
		String r = read(user, pass, subject, 60);
		assertNotNull("no mail '" + subject + "' for " + user, r);
		return r;
	}

	/** Waits for the mail with this subject in user's mailbox, takes it out, returns "From|body|Received" or null. */
	static String read(String user, String pass, String subject, int tries) throws Exception {
		// A new IMAP session per call on port 2143, logged in with that mailbox's own credentials.
		Store store = Session.getInstance(new Properties()).getStore("imap");
		store.connect(HOST, 2143, user, pass);
		try {
			for (int i = 0; i < tries; i++) {
				// The folder is reopened on each try so newly delivered mail is listed.
				Folder inbox = store.getFolder("INBOX");
				inbox.open(Folder.READ_WRITE);
				for (Message m : inbox.getMessages()) {
					if (subject.equals(m.getSubject())) {
						// CRLF line ends become LF and all Received headers are joined, so callers
						// test body and relay path with plain string checks.
						String r = m.getFrom()[0] + "|" + m.getContent().toString().replace("\r\n", "\n").trim() + "|"
								+ String.join(" ", m.getHeader("Received"));
						// Flagging DELETED and closing with expunge removes the mail, so the same
						// subject is never matched twice.
						m.setFlag(Flags.Flag.DELETED, true);
						inbox.close(true);
						return r;
					}
				}
				// No match: close without expunging and wait 250 ms before the next try.
				inbox.close(false);
				Thread.sleep(250);
			}
		} finally {
			store.close();
		}
		return null;
	}

	@Test
	public void mainSendsTheTestMail() throws Exception {
		while (read(TO, "opsPass1", "Warning !!!", 1) != null) ; // the subject is fixed: drop earlier ones
		// Arguments are host, port, a name, sender, recipient and password; the subject and body
		// of this mail are fixed.
		EgMailAlert.main(new String[] { HOST, "2525", "EgMailAlert", USER, TO, PASS });
		assertTrue(read(TO, "opsPass1", "Warning !!!").startsWith(USER + "|Testing .......|"));
	}

	@Test
	public void sendsOverEachProtocolWithAuth() throws Exception {
		// Each protocol name goes with the port that server listens on for it.
		String[][] ways = { { "SMTP", "2525" }, { "SMTP-TLS", "2587" }, { "SMTP-SSL", "2465" } };
		for (String[] w : ways) {
			String subject = unique(w[0]);
			assertTrue(w[0], new EgMailAlert(HOST, w[1], "EgMailAlert", USER, PASS, w[0]).sendMail(mail(TO, subject, "body " + w[0])));
			String got = read(TO, "opsPass1", subject);
			assertTrue(got, got.startsWith(USER + "|body " + w[0] + "|"));
			// No backup.eg.test in the Received headers shows the primary server delivered the
			// mail.
			assertFalse(got.contains("backup.eg.test"));
		}
	}

	@Test
	public void sendsOneMailToAListOfRecipients() throws Exception {
		String subject = unique("list");
		ArrayList lines = new ArrayList(Arrays.asList("line 1", "line 2"));
		// Sender, subject, a comma-separated recipient list and body lines, which arrive joined by
		// newlines.
		assertTrue(new EgMailAlert(HOST, "2525", "EgMailAlert", USER, PASS, "SMTP").sendMail(USER, subject, TO + "," + USER, lines));
		assertTrue(read(TO, "opsPass1", subject).startsWith(USER + "|line 1\nline 2|"));
		// The same mail reaches the second recipient, read with that account's own password.
		assertTrue(read(USER, PASS, subject).startsWith(USER + "|line 1\nline 2|"));
	}

	@Test
	public void failedSendGoesThroughTheBackupServer() throws Exception {
		// refused primary (nothing listens on 2599), then a bad password, then plain SMTP on the SSL port
		String[][] ways = { { "2599", PASS, "SMTP" }, { "2525", "wrong", "SMTP" }, { "2465", PASS, "SMTP" } };
		// Each case must return false and still deliver through the backup server, whose mail
		// arrives with the receiver address as sender.
		for (String[] w : ways) {
			String subject = unique("backup " + w[0]);
			assertFalse(new EgMailAlert(HOST, w[0], "EgMailAlert", USER, w[1], w[2]).sendMail(mail(TO, subject, "via backup")));
			String got = read(TO, "opsPass1", subject);
			assertTrue(got, got.startsWith(TO + "|via backup|") && got.contains("backup.eg.test"));
		}
	}

	@Test
	public void oauth2SendsThroughGraph() throws Exception {
		Hashtable app = new Hashtable();
		app.put("user", USER);
		app.put("tenantId", "eg-tenant");
		app.put("client_id", "eg-client-id");
		app.put("client_secret", "eg-client-secret");
		String subject = unique("graph");
		// No SMTP credentials and a port nothing listens on, so only the Graph path can deliver
		// the mail.
		assertTrue(new EgMailAlert(HOST, "2599", "EgMailAlert", null, null, "SMTP").sendMail(mail(TO, subject, "via graph"), app, true));
		String got = read(TO, "opsPass1", subject);
		assertTrue(got, got.startsWith(USER + "|via graph|") && !got.contains("backup.eg.test"));

		// a secret Graph refuses: each mail goes through the backup server
		app.put("client_secret", "wrong");
		subject = unique("graph refused");
		String second = unique("graph refused, second mail");
		Vector two = mail(TO, subject, "via backup");
		two.addAll(mail(TO, second, "via backup"));
		// Unlike a plain SMTP failure, delivery through the backup server after a refused Graph
		// login still returns true.
		assertTrue(new EgMailAlert(HOST, "2599", "EgMailAlert", null, null, "SMTP").sendMail(two, app, true));
		assertTrue(read(TO, "opsPass1", subject).contains("backup.eg.test"));
		assertTrue(read(TO, "opsPass1", second).contains("backup.eg.test"));

		// and with the backup server down as well, the send is reported as failed
		IniFile f = new IniFile(ini, true);
		// With the backup port also refused nothing can deliver; the finally block puts 2526 back
		// for the other tests.
		f.setValue("BACKUP_MAIL_SERVER", "MailPort", "2599");
		f.saveFile();
		try {
			assertFalse(new EgMailAlert(HOST, "2599", "EgMailAlert", null, null, "SMTP").sendMail(mail(TO, unique("lost"), "nowhere"), app, true));
		} finally {
			f.setValue("BACKUP_MAIL_SERVER", "MailPort", "2526");
			f.saveFile();
		}
	}

	@Test
	public void oauth2FromTheInstallSettings() throws Exception {
		IniFile f = new IniFile(ini, true);
		// OAuth2 settings stored in the ini, with tenant, client id and secret in EgCrypt form.
		f.setValue("OAUTH2_DETAILS", "AuthenticationType", "OAUTH2");
		f.setValue("OAUTH2_DETAILS", "tenantId", EgCrypt.encrypt("eg-tenant"));
		f.setValue("OAUTH2_DETAILS", "clientId", EgCrypt.encrypt("eg-client-id"));
		f.setValue("OAUTH2_DETAILS", "clientSecret", EgCrypt.encrypt("eg-client-secret"));
		f.setValue("OAUTH2_DETAILS", "oauthUser", USER);
		f.saveFile();
		try {
			String subject = unique("graph ini");
			// Port 2599 refuses SMTP, so this send can only succeed through the OAuth2 settings in
			// the ini.
			assertTrue(new EgMailAlert(HOST, "2599", "EgMailAlert", TO, "x", "SMTP").sendMail(mail(TO, subject, "via graph"), TO));
			assertTrue(read(TO, "opsPass1", subject).startsWith(USER + "|via graph|"));
		} finally {
			// Clearing AuthenticationType alone turns the ini OAuth2 path off again for later
			// tests.
			f.setValue("OAUTH2_DETAILS", "AuthenticationType", "");
			f.saveFile();
		}
	}

	@Test
	public void receiveChecksTheMailboxLogin() {
		EgMailAlert alert = new EgMailAlert(HOST);
		// receive only checks the login: true for each working protocol, port and account.
		assertTrue(alert.receive(HOST, "2143", "imap", TO, "opsPass1"));
		assertTrue(alert.receive(HOST, "2995", "pop3s", TO, "opsPass1"));
		assertTrue(alert.receive(HOST, "2993", "imaps", USER, PASS));
		// A wrong password gives false.
		assertFalse(alert.receive(HOST, "2110", "pop3", TO, "wrong"));
		assertFalse(alert.receive(HOST, "2143", "IMAP", TO, "opsPass1")); // JavaMail knows lower-case names only
		// An empty port also gives false.
		assertFalse(alert.receive(HOST, "", "imap", TO, "opsPass1"));
	}

	@Test
	public void rejectsMissingHostAndBadTriples() {
		// An empty host is refused before any send.
		assertFalse(new EgMailAlert("", "2525", "EgMailAlert", USER, PASS, "SMTP").sendMail(mail(TO, "x", "y")));
		Vector four = mail(TO, "x", "y");
		four.add(TO);
		// A fourth element leaves an incomplete triple, and the send is refused.
		assertFalse(new EgMailAlert(HOST, "2525", "EgMailAlert", USER, PASS, "SMTP").sendMail(four));
	}
}
