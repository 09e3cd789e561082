package com.eg;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/** Counterpart of EgURLEncoder: decodes x-www-form-urlencoded text with the given encoding. */
public class EgURLDecoder {

	public static String decode(String s, String enc) throws UnsupportedEncodingException {
		return URLDecoder.decode(s, enc);
	}
}
