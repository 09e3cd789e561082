package com.eg;

import java.util.ArrayList;
import java.util.LinkedList;

/** Display helpers over the component inventory (EgDiscInfo). */
public class EgDiscInfoHelper {

	/**
	 * For a Host_system component, the display names of the managed component types running on
	 * its host (compName up to the first ':'), joined with ","; "" for any other type or a host
	 * with no managed component.
	 */
	public String getCompTypeForHostSystem(String compType, String compName, String[] items, boolean isToolTip,
			EgMappingInfo mappingInfo, LinkedList commPathlist) {
		if (!"Host_system".equals(compType) || compName == null) return "";
		// "web1:80" gives host "web1"; a name without ':' is used whole.
		String host = compName.indexOf(':') >= 0 ? compName.substring(0, compName.indexOf(':')) : compName;
		EgDiscInfo discInfo = new EgDiscInfo("manager");
		StringBuffer types = new StringBuffer();
		for (String type : discInfo.getManagedComponentTypes()) {
			// Host_system itself is left out of its own list.
			if (type.equals(compType)) continue;
			ArrayList oneType = new ArrayList();
			oneType.add(type);
			// The management file is read again for each type.
			if (discInfo.getAllHostsOfTypes(oneType).contains(host)) {
				if (types.length() > 0) types.append(",");
				types.append(mappingInfo.getComponentTypeDescription(type));
			}
		}
		return types.toString();
	}
}
