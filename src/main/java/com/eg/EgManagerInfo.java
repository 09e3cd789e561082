package com.eg;

/** What the alarm trap sender needs of another manager: the base URL its servlet names are appended to. */
public interface EgManagerInfo {
	/**
	 * EgManagerObject returns its url unchanged; nothing is appended or trimmed.
	 */
	String getURL();
}
