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
		// A null list gives "".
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

	public static ArrayList egTokenizer(String value, String delimiter, boolean includeEmptyTokens, boolean uniqueness,
			boolean trimTokens) {
		return EgUtils.egTokenizer(value, delimiter, includeEmptyTokens, uniqueness, trimTokens);
	}

	/** SQL for a double-byte database: every string literal 'x' becomes the national literal N'x'. */
	public static String translateForDoubleByte(String sql) {
		if (sql == null) return null;
		StringBuilder out = new StringBuilder(sql.length() + 16);
		boolean inLiteral = false;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\'') {
				if (!inLiteral) {
					// A quote right after N or n already opens a national literal, so no second N
					// is added.
					char before = i > 0 ? sql.charAt(i - 1) : ' ';
					if (before != 'N' && before != 'n') out.append('N');
					inLiteral = true;
				} else if (i + 1 < sql.length() && sql.charAt(i + 1) == '\'') {
					out.append(c);
					i++;
				} else {
					inLiteral = false;
				}
			}
			out.append(c);
		}
		return out.toString();
	}

	/** The non-empty tokens of line between delimiters, untrimmed; null for a null line. */
	public static String[] getTokens(String line, String delimiter) {
		return EgUtils.getTokens(line, delimiter);
	}
}
