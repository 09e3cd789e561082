package com.zenrero.ini;

import com.eg.EgConfigInfo;
import com.eg.IniFile;

/** User interface settings from manager/config/eg_ui.ini. */
public class IniUI {
	/**
	 * Created once with the class; getDefaultLanguage still builds a new IniFile on each call.
	 */
	private static final IniUI instance = new IniUI();

	public static IniUI getInstance() {
		return instance;
	}

	/** [DEFAULT_LANGUAGE] defaultLanguage, the language alarm texts are written in; "" when unset. */
	public String getDefaultLanguage() {
		return new IniFile(EgConfigInfo.egMgrConfigDir + "eg_ui.ini").getValue("DEFAULT_LANGUAGE", "defaultLanguage").trim();
	}
}
