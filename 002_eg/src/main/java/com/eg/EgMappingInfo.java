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

	private String text(String section, String measure) {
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
				if (key instanceof String && value instanceof String) alert = alert.replace((String) key, (String) value);
			}
		}
		return alert;
	}

	public Object getCustomMeasureAlert(String measure) {
		return text("CUSTOM_MEASUREMENT_ALERTS", measure);
	}
}
