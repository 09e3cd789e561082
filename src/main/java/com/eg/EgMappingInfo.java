package com.eg;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Alarm texts in the user's language, from eg_mapping.ini in the manager's config directory:
 *   [MEASUREMENT_ALERTS:<language>]        <Test>:<Measure>=text, may use $variables
 *   [CUSTOM_MEASUREMENT_ALERTS:<language>] <Test>:<Measure>=text
 * A measure without a text gives "".
 */
public class EgMappingInfo {
	private String language;

	public EgMappingInfo(String language) {
		this.language = language;
	}

	/**
	 * The section is "<section>:<language>", e.g. "MEASUREMENT_ALERTS:en"; the language is used
	 * exactly as given.
	 */
	private String text(String section, String measure) {
		// The mapping file is opened anew on every lookup.
		IniFile mappingFile = new IniFile(EgConfigInfo.egMgrConfigDir + EgConfigInfo.egMappingConfigFile);
		return mappingFile.getValue(section + ":" + language, measure);
	}

	/** The alarm text of the measure with each $variable in vars that has a text value filled in. */
	public Object getMeasureAlert(String measure, Hashtable vars) {
		String alert = text("MEASUREMENT_ALERTS", measure);
		if (vars != null) {
			for (Enumeration keys = vars.keys(); keys.hasMoreElements();) {
				Object key = keys.nextElement();
				Object value = vars.get(key);
				// String.replace is literal, not a regex, and keys must include the '$'. Hashtable
				// order is unspecified, so overlapping keys such as "$test" and "$testName" can
				// give different results between runs.
				if (key instanceof String && value instanceof String) alert = alert.replace((String) key, (String) value);
			}
		}
		return alert;
	}

	public Object getCustomMeasureAlert(String measure) {
		return text("CUSTOM_MEASUREMENT_ALERTS", measure);
	}

	/** The display name set in [<section>:<language>], else the name itself. */
	private String description(String section, String name) {
		// A null name returns null without reading the file.
		String desc = name == null ? null : text(section, name);
		return desc == null || desc.length() == 0 ? name : desc;
	}

	/** [COMPONENT_TYPES:<language>] Type=display name. */
	public String getComponentTypeDescription(String componentType) {
		return description("COMPONENT_TYPES", componentType);
	}

	/** [LAYERS:<language>] Layer=display name. */
	public String getLayerDescription(String layer) {
		return description("LAYERS", layer);
	}

	/** [LABELS:<language>] severity (HIGH, MEDIUM, LOW, NORMAL, UNKNOWN)=display name. */
	public String getLabelDescription(String severity) {
		return description("LABELS", severity);
	}

	/** [TESTS:<language>] Test=display name. */
	public String getTestDescription(String test) {
		return description("TESTS", test);
	}

	/** [MEASURES:<language>] Test:Measure=display name; the measure itself when none is set. */
	public String getMeasureDescription(String test, String measure) {
		String desc = text("MEASURES", test + ":" + measure);
		return desc == null || desc.length() == 0 ? measure : desc;
	}

	/** The component type whose display name is description, else description itself. */
	public String getReverseComponentTypeDescription(String description) {
		IniFile mappingFile = new IniFile(EgConfigInfo.egMgrConfigDir + EgConfigInfo.egMappingConfigFile);
		String section = "COMPONENT_TYPES:" + language;
		String[] types = mappingFile.getVariables(section);
		for (int i = 0; types != null && i < types.length; i++) {
			// The first type in getVariables order wins when two share a display name; the match
			// is case-sensitive.
			if (mappingFile.getValue(section, types[i]).equals(description)) return types[i];
		}
		return description;
	}

	/**
	 * Fills the variables of a custom alert text: $componentName, $componentType, $site, $priority,
	 * $layer, $test, $info, $measure and $user.
	 */
	public String replaceMsg(String msg, String componentName, String componentType, String site, String priority, String layer,
			String test, String info, String measure, String user) {
		// Values are filled in this order, and later variables are also replaced inside values
		// already inserted: a componentName of "$user" ends up as the user.
		String[][] vars = { { "$componentName", componentName }, { "$componentType", componentType }, { "$site", site },
				{ "$priority", priority }, { "$layer", layer }, { "$test", test }, { "$info", info }, { "$measure", measure },
				{ "$user", user } };
		for (int i = 0; msg != null && i < vars.length; i++) {
			// A null value leaves its variable in the text as written.
			if (vars[i][1] != null) msg = msg.replace(vars[i][0], vars[i][1]);
		}
		return msg;
	}
}
