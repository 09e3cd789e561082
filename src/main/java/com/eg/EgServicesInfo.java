package com.eg;

import java.util.ArrayList;

/**
 * Service settings of the manager (or agent) from eg_services.ini. Read through IniFile, which
 * reloads the file when it changes.
 */
public class EgServicesInfo extends EgConfigInfo {
	private static final String miscSection = "MISC_ARGS";

	private String servicesFile;

	public EgServicesInfo(String entity) {
		super(entity);
		servicesFile = getServicesFile(entity);
	}

	/**
	 * Trimmed, so a value of only spaces counts as unset.
	 */
	private String setting(String section, String key) {
		return getValue(section, key).trim();
	}

	/**
	 * Unparsable, zero or negative values give defaultValue, so a setting can never turn a period
	 * off.
	 */
	private long number(String key, long defaultValue) {
		try {
			long value = Long.parseLong(setting(miscSection, key));
			return value > 0 ? value : defaultValue;
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/** [MISC_ARGS] AutoIpNameCheck=yes: agent names given as IP addresses are matched to their nick names too. */
	public boolean autoIpNameCheck() {
		String value = setting(miscSection, "AutoIpNameCheck");
		return value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true");
	}

	/** [MISC_ARGS] IniSyncPeriod, in seconds (default 120): how long a held ini file lock counts as alive. Returned in ms. */
	public long getIniSyncPeriod() {
		// For example, IniSyncPeriod=30 gives 30000, while unset, 0 or "abc" gives 120000.
		return number("IniSyncPeriod", 120) * 1000;
	}

	/** [MISC_ARGS] IniSyncSleep, in ms (default 75): how long a thread waiting for an ini file lock sleeps between tries. */
	public long getIniSyncSleep() {
		return number("IniSyncSleep", 75);
	}

	/**
	 * The value of key in section, "" when either is missing.
	 */
	public String getValue(String section, String key) {
		// A new IniFile is made on every read.
		return new IniFile(servicesFile).getValue(section, key);
	}

	/**
	 * The mailbox that is logged into before mails are sent, from [MAIL_RECEIVER]:
	 * user, password (stored encrypted), port, protocol (pop3, pop3s, imap or imaps) and host,
	 * in that order. Empty when no receiver host is set.
	 */
	public ArrayList getMailReceiverValues() {
		ArrayList values = new ArrayList();
		// Callers read the values by position, so the order below must not change. An empty list
		// means no receiver is set.
		if (getValue("MAIL_RECEIVER", "MailRcvServer").length() == 0)
			return values;
		values.add(getValue("MAIL_RECEIVER", "MailReceiver"));
		values.add(EgCrypt.decrypt(getValue("MAIL_RECEIVER", "MailReceiverPasswd")));
		values.add(getValue("MAIL_RECEIVER", "MailRcvPort"));
		values.add(getValue("MAIL_RECEIVER", "MailRcvProtocol"));
		values.add(getValue("MAIL_RECEIVER", "MailRcvServer"));
		return values;
	}

	/** [MISC_ARGS] PD4MLExec=yes: the report renderer's error output goes to manager/logs/Pd4mlExec_log. */
	public boolean isPD4MLExec() {
		String value = setting(miscSection, "PD4MLExec");
		return value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true");
	}

	/** [MISC_ARGS] LdapReadTimeout, in ms: how long an LDAP read may wait for the directory; "0" (unset) waits without limit. */
	public String getLdapReadTimeout() {
		// Negative values also fall back, so "-5" gives "0".
		return String.valueOf(number("LdapReadTimeout", 0));
	}

	private static final String mailSection = "MAIL_SERVER";

	/**
	 * Only "yes" or "true", in any case, count as set. Anything else, unset included, is false.
	 */
	private boolean flag(String section, String key) {
		String value = setting(section, key);
		return value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true");
	}

	/** [SNMP_TRAP] SnmpTrapEnabled=yes: alarms are sent as SNMP traps. */
	public boolean getTrapInfo() {
		return flag("SNMP_TRAP", "SnmpTrapEnabled");
	}

	/** True when [SNMP_MANAGERS] names at least one trap receiver. */
	public boolean getMultipleTrapInfo() {
		// Builds the whole receiver table on each call.
		return !getMultipleTrap().isEmpty();
	}

	/**
	 * The trap receivers of [SNMP_MANAGERS]: host to
	 * port#eghash#version(v1|v2|v3)#eghash#community#eghash#engineId#eghash#user#eghash#authPass#eghash#
	 * authType(md5|sha)#eghash#encrypt(yes|no)#eghash#encryptType(des|aes)#eghash#encryptPass#eghash#
	 * alarm types (a ':' list such as HIGH:MEDIUM:LOW:NORMAL). Engine id and passwords are stored
	 * EgCrypt-encoded. Never null.
	 */
	public java.util.Hashtable getMultipleTrap() {
		java.util.Hashtable receivers = new java.util.Hashtable();
		IniFile ini = new IniFile(servicesFile);
		String[] hosts = ini.getVariables("SNMP_MANAGERS");
		// A null variable list is treated as no receivers.
		for (int i = 0; hosts != null && i < hosts.length; i++) {
			String value = ini.getValue("SNMP_MANAGERS", hosts[i]);
			// Receivers with an empty value are left out. Names and values are trimmed, so of two
			// names differing only in spaces, the one read last is kept.
			if (value != null && value.trim().length() > 0) receivers.put(hosts[i].trim(), value.trim());
		}
		return receivers;
	}

	/** [MISC_ARGS] CustomizableProblemAlertDescription=yes: alarm texts come from the custom alert texts. */
	public boolean isCustomizableProblemAlertDescriptionEnabled() {
		return flag(miscSection, "CustomizableProblemAlertDescription");
	}

	/** The trap receiver hosts, as named in [SNMP_MANAGERS]. */
	public ArrayList getMulitipleIp() {
		// The order follows the Hashtable, not the file.
		return new ArrayList(getMultipleTrap().keySet());
	}

	/** [SNMP_TRAP] AllowMeasureInSnmpTraps=yes: trap messages name the measure as well as the test. */
	public boolean allowMeasureInSnmpTraps() {
		return flag("SNMP_TRAP", "AllowMeasureInSnmpTraps");
	}

	/** [SNMP_TRAP] UseAgentIpAsSource=yes: traps carry the monitored host's address as their source. */
	public boolean needSnmpAgentIp() {
		return flag("SNMP_TRAP", "UseAgentIpAsSource");
	}

	/** [SNMP_TRAP] UseManagerAsSource=yes: traps carry this manager's name as their source. */
	public boolean isManagerSnmpSource() {
		return flag("SNMP_TRAP", "UseManagerAsSource");
	}

	/** Nothing to reload: every getter reads the file through IniFile, which reloads it when it changes. */
	public void checkForUpdate() {
	}

	/** As autoIpNameCheck(), giving defaultValue when [MISC_ARGS] AutoIpNameCheck is unset. */
	public boolean autoIpNameCheck(boolean defaultValue) {
		// Only an unset key gives defaultValue, so "no" gives false.
		if (setting(miscSection, "AutoIpNameCheck").length() == 0) return defaultValue;
		return autoIpNameCheck();
	}

	/** [MISC_ARGS] SslMgrRestart=yes: the watchdog restarts a manager that serves only HTTPS too. */
	public boolean getSslMgrRestart() {
		return flag(miscSection, "SslMgrRestart");
	}

	/** [MISC_ARGS] ManagerOs: the manager's operating system in capitals, e.g. LINUX or WINDOWS 2019. */
	public String getManagerOs() {
		return setting(miscSection, "ManagerOs");
	}

	/** [MAIL_SERVER] MailHost: the SMTP server alerts go through. */
	public String getMailHostAdds() {
		return setting(mailSection, "MailHost");
	}

	/** [MAIL_SERVER] MailPort. */
	public String getMailHostPort() {
		return setting(mailSection, "MailPort");
	}

	/** [MAIL_SERVER] MailProtocol: SMTP, SMTP-TLS or SMTP-SSL. */
	public String getMailHostProtocol() {
		return setting(mailSection, "MailProtocol");
	}

	/** [MAIL_SERVER] MailUser: the account alerts are sent with. */
	public String getMonitorMailUser() {
		return setting(mailSection, "MailUser");
	}

	/** [MAIL_SERVER] MailPasswd, stored encrypted; returned in plain text. */
	public String getMonitorMailPasswd() {
		String password = setting(mailSection, "MailPasswd");
		// An empty password is returned as is, without decrypting.
		return password.length() == 0 ? password : EgCrypt.decrypt(password);
	}

	/** [MAIL_SERVER] MonitorMailId: comma list of the administrators' mail ids (entries without '@' are SMS numbers). */
	public String getMonitorMailAdds() {
		return setting(mailSection, "MonitorMailId");
	}

	/** [MAIL_SERVER] SendStatusToMultipleUsers=yes: manager status alerts go to the list below instead. */
	public boolean sendAgentManagerStatusToMultipleUsers() {
		return flag(mailSection, "SendStatusToMultipleUsers");
	}

	/** [MAIL_SERVER] StatusMailIds: comma list of the ids that get manager status alerts. */
	public String getMailIDstoSendAgentManagertatus() {
		return setting(mailSection, "StatusMailIds");
	}
}
