package zenrero.reporter;

import com.eg.EgConfigInfo;
import com.eg.EgUtils;
import com.eg.IniFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Zones as the manager keeps them in manager/config/eg_zones.ini: [USER_ZONES] <user> = the
 * user's zones (comma list); [ZONE_COMPONENTS] <zone> = the zone's components, each
 * <type>:<host>:<port>, comma separated.
 */
public class ErComponentsUtils {
	private String user;
	/**
	 * The ini is opened when the object is built, and every call below reads from that same
	 * IniFile.
	 */
	private IniFile zonesIni = new IniFile(EgConfigInfo.egMgrConfigDir + "eg_zones.ini");

	public ErComponentsUtils(String user) {
		this.user = user;
	}

	public List getUserZones() {
		return EgUtils.egTokenizer(zonesIni.getValue("USER_ZONES", user), ",", false, true, true);
	}

	/** The zone's component list as stored; the flag (sub-zones too) has nothing to add here, zones being flat. */
	public String getZoneComponents(String zone, boolean withSubZones) {
		return zonesIni.getValue("ZONE_COMPONENTS", zone);
	}

	/** The component list split into its <type>:<host>:<port> entries (form 2). */
	public ArrayList getTypeModifyComponents(String zoneData, int form) {
		// The list is split on ",", with empty tokens dropped, duplicates removed and tokens
		// trimmed.
		return EgUtils.egTokenizer(zoneData, ",", false, true, true);
	}
}
