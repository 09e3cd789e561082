package com.eg;

import java.util.ArrayList;

/**
 * Service settings of the manager or agent, from <install>/<entity>/config/eg_services.ini.
 */
public class EgServicesInfo {
	private String servicesFile;

	/**
	 * entity is "manager" or "agent": the install folder whose config/eg_services.ini is read.
	 */
	public EgServicesInfo(String entity) {
		servicesFile = EgInstallInfo.getInstallDir() + "/" + entity + "/config/eg_services.ini";
	}

	/**
	 * The value of key in section, "" when either is missing.
	 */
	public String getValue(String section, String key) {
		return new IniFile(servicesFile).getValue(section, key);
	}

	/**
	 * The mailbox that is logged into before mails are sent, from [MAIL_RECEIVER]:
	 * user, password (stored encrypted), port, protocol (pop3, pop3s, imap or imaps) and host,
	 * in that order. Empty when no receiver host is set.
	 */
	public ArrayList getMailReceiverValues() {
		ArrayList values = new ArrayList();
		if (getValue("MAIL_RECEIVER", "MailRcvServer").length() == 0)
			return values;
		values.add(getValue("MAIL_RECEIVER", "MailReceiver"));
		values.add(EgCrypt.decrypt(getValue("MAIL_RECEIVER", "MailReceiverPasswd")));
		values.add(getValue("MAIL_RECEIVER", "MailRcvPort"));
		values.add(getValue("MAIL_RECEIVER", "MailRcvProtocol"));
		values.add(getValue("MAIL_RECEIVER", "MailRcvServer"));
		return values;
	}
}
