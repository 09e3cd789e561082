package com.zenrero.monitor;

import com.eg.EgConfigInfo;
import com.eg.EgUtils;
import com.eg.IniFile;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * Which business services each component belongs to, from manager/config/eg_servicemapping.ini:
 *   [SERVICE_COMPONENTS] <service>=Type:host:port,Type:host:NULL
 */
public class EgServiceMappingBean {

	/** "Type:host:port" to the list of services using that component. */
	public Hashtable getServiceNamesForComponentMap() {
		Hashtable map = new Hashtable();
		IniFile ini = new IniFile(EgConfigInfo.egMgrConfigDir + "eg_servicemapping.ini");
		String[] services = ini.getVariables("SERVICE_COMPONENTS");
		// A null variable list ends the loop at once and yields an empty map.
		for (int i = 0; services != null && i < services.length; i++) {
			for (Object comp : EgUtils.egTokenizer(ini.getValue("SERVICE_COMPONENTS", services[i]), ",", false, true, true)) {
				ArrayList names = (ArrayList) map.get(comp);
				if (names == null) map.put(comp, names = new ArrayList());
				// A service listed twice for one component is kept once; services stay in
				// first-seen order.
				if (!names.contains(services[i])) names.add(services[i]);
			}
		}
		return map;
	}

	/** The services of the component ctype:comp (comp without a port gets ":NULL") joined with ","; "NONE" when there are none. */
	public String getServiceNamesForComponent(Hashtable map, String ctype, String comp, String site, LinkedList commPath,
			boolean isToolTip) {
		if (map == null || comp == null) return "NONE";
		// A component without a port is keyed as stored for portless entries, so ctype "Host" and
		// comp "srv1" give "Host:srv1:NULL".
		String key = ctype + ":" + (comp.indexOf(':') < 0 ? comp + ":NULL" : comp);
		ArrayList names = (ArrayList) map.get(key);
		if (names == null || names.isEmpty()) return "NONE";
		StringBuffer joined = new StringBuffer();
		for (Object name : names) {
			if (joined.length() > 0) joined.append(",");
			joined.append(name);
		}
		return joined.toString();
	}
}
