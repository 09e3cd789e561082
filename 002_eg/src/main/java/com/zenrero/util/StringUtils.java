package com.zenrero.util;

import com.eg.EgUtils;
import com.eg.IniFile;

import java.util.ArrayList;

/** String helpers. */
public class StringUtils {

	/** True for null or blank text. */
	public static boolean isNull(String value) {
		return EgUtils.isNull(value);
	}

	/** The elements joined with "," (callers split the result on ","). */
	public static String getString(ArrayList list) {
		StringBuilder joined = new StringBuilder();
		for (int i = 0; list != null && i < list.size(); i++) {
			if (i > 0) joined.append(",");
			joined.append(list.get(i));
		}
		return joined.toString();
	}

	public static String replace(String source, String oldText, String newText) {
		return IniFile.replace(source, oldText, newText);
	}
}
