package zenrero.reporter;

import com.eg.EgConfigInfo;
import com.eg.EgCrypt;
import com.eg.EgDbInfo;
import com.eg.EgServicesInfo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

/** Lookups in the manager database for the reports. */
public class ErReportHelper {

	public ErReportHelper() {
	}

	/**
	 * The mail settings the reports are mailed with, from manager/config/eg_services.ini: [MAIL_SERVER]
	 * MailHost, MailPort, MailProtocol (SMTP, SMTP-TLS or SMTP-SSL), MailSender, MailUser, MailPasswd
	 * (kept encrypted, as stored); [MISC_ARGS] SMTP_TIMEOUT (ms); [OAUTH2_DETAILS] AuthenticationType
	 * (OAUTH2 for Office 365), clientId, clientSecret and tenantId (stored encrypted, given decrypted as
	 * client_id, client_secret, tenantId) and oauthUser (as user); [MAIL_RECEIVER] MailRcvServer,
	 * MailRcvPort, MailRcvProtocol, MailReceiver and MailReceiverPasswd (given decrypted), the mailbox
	 * logged into before sending. Keys that are not set are left out.
	 */
	public static HashMap getMailSettings() {
		// Selects the manager's eg_services.ini.
		EgServicesInfo si = new EgServicesInfo("manager");
		HashMap hm = new HashMap();
		// MailPasswd is copied still encrypted, unlike the receiver password and the OAuth2
		// values.
		String[] server = { "MailHost", "MailPort", "MailProtocol", "MailSender", "MailUser", "MailPasswd" };
		for (int i = 0; i < server.length; i++)
			put(hm, server[i], si.getValue("MAIL_SERVER", server[i]));
		put(hm, "SMTP_TIMEOUT", si.getValue("MISC_ARGS", "SMTP_TIMEOUT"));
		put(hm, "AuthenticationType", si.getValue("OAUTH2_DETAILS", "AuthenticationType"));
		put(hm, "client_id", EgCrypt.decrypt(si.getValue("OAUTH2_DETAILS", "clientId")));
		put(hm, "client_secret", EgCrypt.decrypt(si.getValue("OAUTH2_DETAILS", "clientSecret")));
		put(hm, "tenantId", EgCrypt.decrypt(si.getValue("OAUTH2_DETAILS", "tenantId")));
		put(hm, "user", si.getValue("OAUTH2_DETAILS", "oauthUser"));
		String[] receiver = { "MailRcvServer", "MailRcvPort", "MailRcvProtocol", "MailReceiver" };
		for (int i = 0; i < receiver.length; i++)
			put(hm, receiver[i], si.getValue("MAIL_RECEIVER", receiver[i]));
		put(hm, "MailReceiverPasswd", EgCrypt.decrypt(si.getValue("MAIL_RECEIVER", "MailReceiverPasswd")));
		return hm;
	}

	/**
	 * Null or blank values are never stored, so callers test for the key rather than for an empty
	 * value. Stored values are trimmed.
	 */
	private static void put(HashMap hm, String key, String value) {
		if (value != null && value.trim().length() > 0)
			hm.put(key, value.trim());
	}

	/** The names of the tests that run on some component: those in metatest. */
	public Vector getAllMetaTests() throws Exception {
		Vector tests = new Vector();
		EgDbInfo dbInfo = new EgDbInfo("manager");
		// Loading the driver class lets DriverManager find drivers that register themselves when
		// loaded.
		Class.forName(dbInfo.getDriverForDb(EgConfigInfo.dbType));
		// A new connection is opened on each call. The connection, statement and result set are
		// all closed, even when the query fails.
		try (Connection conn = DriverManager.getConnection(dbInfo.getUrlForDb(EgConfigInfo.dbType),
				dbInfo.getUserForDb(EgConfigInfo.dbType), dbInfo.getPasswdForDb(EgConfigInfo.dbType));
				Statement stmt = conn.createStatement();
				ResultSet rs = stmt.executeQuery("select distinct TEST_NAME from metatest")) {
			while (rs.next())
				tests.add(rs.getString(1));
		}
		return tests;
	}
}
