package com.eg;

import java.util.Hashtable;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * The second mail server that the mail senders fall back to when their own server fails. Its
 * settings are [BACKUP_MAIL_SERVER] of manager/config/eg_services.ini: MailHost, MailPort,
 * MailProtocol (SMTP, SMTP-TLS or SMTP-SSL), MailUser, MailPasswd (encrypted); for Office 365
 * AuthenticationType=OAUTH2 with clientId, clientSecret, tenantId (encrypted) and oauthUser; and
 * the backup mailbox MailRcvServer, MailRcvPort, MailRcvProtocol, MailReceiver, MailReceiverPasswd.
 */
public class EgBackupMailServer {
	private static final String SECTION = "BACKUP_MAIL_SERVER";

	/** Plain-text body, used when no multipart body is given. */
	public String content = "";

	private EgServicesInfo si = new EgServicesInfo("manager");

	/**
	 * Sends the mail through the backup server. The body is mp, or else content as plain text.
	 * The fourth and eighth arguments are not used. Returns true when the mail was sent.
	 */
	public boolean sendUsingBackupMailServer(String from, String subject, MimeMultipart mp, Object unused4,
			InternetAddress[] to, InternetAddress[] cc, InternetAddress[] bcc, Object unused8) {
		String host = si.getValue(SECTION, "MailHost");
		// An empty MailHost means no backup server is set, so nothing is tried and false is
		// returned.
		if (host.length() == 0)
			return false;
		try {
			String port = si.getValue(SECTION, "MailPort");
			String protocol = si.getValue(SECTION, "MailProtocol");
			String user = si.getValue(SECTION, "MailUser");
			String pass = EgCrypt.decrypt(si.getValue(SECTION, "MailPasswd"));
			// Ten minutes in milliseconds. It is kept when SMTP_TIMEOUT is missing or not a
			// number.
			int timeout = 600000;
			try {
				timeout = Integer.parseInt(si.getValue("MISC_ARGS", "SMTP_TIMEOUT"));
			} catch (Exception e) {}

			Properties props = new Properties();
			props.put("mail.smtp.host", host);
			props.put("mail.smtp.port", port.length() > 0 ? port : "25");
			props.put("mail.smtp.timeout", timeout);
			props.put("mail.smtp.connectiontimeout", timeout);
			// Lets the message go to the accepted recipients even when the server rejects some of
			// the addresses.
			props.put("mail.smtp.sendpartial", "true");
			SimpleAuthenticator auth = null;
			if (user.length() > 0) {
				props.put("mail.smtp.auth", "true");
				auth = new SimpleAuthenticator();
				auth.setUsername(user);
				auth.setPassword(pass);
			}
			// Any other protocol value, including plain "SMTP", sends with neither STARTTLS nor
			// SSL.
			if (protocol.equalsIgnoreCase("SMTP-TLS")) {
				props.put("mail.smtp.starttls.enable", "true");
			} else if (protocol.equalsIgnoreCase("SMTP-SSL")) {
				props.put("mail.smtp.ssl.enable", "true");
				// With fallback off, a failed SSL socket is not retried as a plain connection.
				props.put("mail.smtp.socketFactory.fallback", "false");
				props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
			}
			if (from == null || from.length() == 0)
				from = user;
			props.put("mail.from", from);
			Session session = Session.getInstance(props, auth);

			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(from));
			if (to != null)
				message.setRecipients(Message.RecipientType.TO, to);
			if (cc != null)
				message.setRecipients(Message.RecipientType.CC, cc);
			if (bcc != null)
				message.setRecipients(Message.RecipientType.BCC, bcc);
			message.setSubject(subject, "UTF-8");
			if (mp != null)
				message.setContent(mp);
			else
				message.setContent(content, "text/plain;charset=UTF-8");
			message.saveChanges();

			Transport transport = session.getTransport("smtp");
			// With no user, connect() takes the host and port from the session properties and does
			// not log in.
			if (user.length() > 0)
				transport.connect(host, user, pass);
			else
				transport.connect();
			transport.sendMessage(message, message.getAllRecipients());
			transport.close();
			return true;
		} catch (Exception e) {
			new EgConfigInfo("manager").logToErrorFile("EgBackupMailServer", "Failed to send the mail via the backup mail server: " + e);
			return false;
		}
	}

	/**
	 * As above. When the backup server is an Office 365 one, the mail given by mailData (the
	 * Office365MailSender keys) is sent through it with the backup's own OAuth2 settings.
	 */
	public boolean sendUsingBackupMailServer(String from, String subject, MimeMultipart mp, Object unused4,
			InternetAddress[] to, InternetAddress[] cc, InternetAddress[] bcc, Object unused8, Hashtable mailData) {
		// Without mail data, or when the backup is not set to OAUTH2 (in any case), the SMTP path
		// above is used.
		if (mailData == null || !si.getValue(SECTION, "AuthenticationType").equalsIgnoreCase("OAUTH2"))
			return sendUsingBackupMailServer(from, subject, mp, unused4, to, cc, bcc, unused8);
		// Copied so that the credential entries put below do not change the caller's table.
		Hashtable data = new Hashtable(mailData);
		data.put("user", si.getValue(SECTION, "oauthUser"));
		data.put("client_id", EgCrypt.decrypt(si.getValue(SECTION, "clientId")));
		data.put("client_secret", EgCrypt.decrypt(si.getValue(SECTION, "clientSecret")));
		data.put("tenantId", EgCrypt.decrypt(si.getValue(SECTION, "tenantId")));
		// The send counts as successful only when the first element of the result is the text
		// "true".
		return "true".equals(new Office365MailSender().sendEmail(data).get(0));
	}

	/**
	 * Logs into the backup mailbox and opens its INBOX read-only. The argument is not used.
	 * Returns false when no backup mailbox is set or the login fails.
	 */
	public boolean receiveUsingBackupMailServer(Object unused) {
		String host = si.getValue(SECTION, "MailRcvServer");
		String user = si.getValue(SECTION, "MailReceiver");
		if (host.length() == 0 || user.length() == 0)
			return false;
		try {
			// A missing or non-numeric MailRcvPort makes parseInt throw, which is logged and
			// returns false.
			Store store = Session.getInstance(new Properties()).getStore(si.getValue(SECTION, "MailRcvProtocol"));
			store.connect(host, Integer.parseInt(si.getValue(SECTION, "MailRcvPort")), user,
				EgCrypt.decrypt(si.getValue(SECTION, "MailReceiverPasswd")));
			Folder folder = store.getFolder("INBOX");
			folder.open(Folder.READ_ONLY);
			// The count is not used. Reading it checks that the opened folder answers.
			folder.getMessageCount();
			// Closed with false so that no messages are expunged.
			folder.close(false);
			store.close();
			return true;
		} catch (Exception e) {
			new EgConfigInfo("manager").logToErrorFile("EgBackupMailServer", "Login to the backup mailbox failed: " + e);
			return false;
		}
	}
}
