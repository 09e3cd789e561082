package com.eg;

import java.util.ArrayList;

/**
 * Per-user exclusions for alarm mails, traps and trouble tickets, from
 * manager/config/eg_TroubleTicketFilter.ini:
 *   [ExcludedComponentTypes] <user>=Type1,Type2
 *   [ExcludedComponents]     <user>=Type:host:port,Type:host:NULL
 */
public class EgTTFilterInfo {
	/**
	 * A new IniFile is built on every call, so this class caches nothing between lookups.
	 */
	private IniFile filterIni() {
		return new IniFile(EgConfigInfo.egMgrConfigDir + "eg_TroubleTicketFilter.ini");
	}

	/** The component types whose alarms the user does not get. */
	public ArrayList getExcludedCompTypesForUser(String user) {
		return EgUtils.egTokenizer(filterIni().getValue("ExcludedComponentTypes", user), ",", false, true, true);
	}

	/**
	 * The user's excluded components of compType, as "type:host:port". With allTypes true, type
	 * null or blank gives the excluded components of every type.
	 */
	public ArrayList getExcludedCompNamesForType(String user, String compType, boolean allTypes) {
		ArrayList excluded = new ArrayList();
		ArrayList all = EgUtils.egTokenizer(filterIni().getValue("ExcludedComponents", user), ",", false, true, true);
		for (Object entry : all) {
			String comp = (String) entry;
			// The ':' after compType keeps "Web" from matching "WebServer:h:80". With allTypes
			// true and a non-blank compType, the type filter still applies.
			if ((allTypes && EgUtils.isNull(compType)) || comp.startsWith(compType + ":")) excluded.add(comp);
		}
		return excluded;
	}
}
