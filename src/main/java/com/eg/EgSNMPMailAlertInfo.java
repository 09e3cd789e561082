package com.eg;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Cuts an alarm down to what one user may receive by mail, SMS or trap. The user sees the
 * components assigned to them (comp_t, entries "Type#host:port"; empty means every component),
 * less the types and components excluded in eg_TroubleTicketFilter.ini (EgTTFilterInfo), less the
 * tests listed in [ExcludedTests] <user>=Test1,Test2.
 */
public class EgSNMPMailAlertInfo {

	/**
	 * ["true"] when nothing of the alarm is left for the user, else ["false", comp, items] with
	 * items ("site|info|test|measure|host" joined with ",") less the excluded tests. Never null.
	 */
	public ArrayList filterMailAlertsForUser(String user, String comp, String ctype, String layer, String items, Vector comp_t,
			Vector comp_t_real) {
		ArrayList result = new ArrayList();
		EgTTFilterInfo filterInfo = new EgTTFilterInfo();
		// A component without ':' gets ":NULL" to match "Type#host:port" entries: "web1" becomes
		// "web1:NULL". A null comp stays null.
		String compKey = comp != null && comp.indexOf(':') < 0 ? comp + ":NULL" : comp;
		boolean visible = comp_t == null || comp_t.isEmpty() || comp_t.contains(ctype + "#" + compKey);
		if (!visible || filterInfo.getExcludedCompTypesForUser(user).contains(ctype)
				|| filterInfo.getExcludedCompNamesForType(user, ctype, false).contains(ctype + ":" + compKey)) {
			result.add("true");
			return result;
		}
		ArrayList excludedTests = EgUtils.egTokenizer(
				new IniFile(EgConfigInfo.egMgrConfigDir + "eg_TroubleTicketFilter.ini").getValue("ExcludedTests", user), ",", false,
				true, true);
		StringBuffer kept = new StringBuffer();
		StringTokenizer st = new StringTokenizer(items == null ? "" : items, ",");
		while (st.hasMoreTokens()) {
			String item = st.nextToken();
			String[] fields = item.split("\\|", -1);
			// The test is the third field; an item with fewer than five fields is always kept.
			if (fields.length >= 5 && excludedTests.contains(fields[2])) continue;
			if (kept.length() > 0) kept.append(",");
			kept.append(item);
		}
		// Only when every item was excluded; null or empty items instead give "false" with an
		// empty list.
		if (kept.length() == 0 && items != null && items.length() > 0) {
			result.add("true");
			return result;
		}
		result.add("false");
		result.add(comp);
		result.add(kept.toString());
		return result;
	}
}
