package com.eg;

/**
 * Settings of user-defined tests. testUpdateMgrFile lists the uploaded test, library and script
 * files with their times (see EgUDTest).
 */
public class EgUDConfigInfo extends EgConfigInfo {
	/**
	 * Joined with no separator added, so egMgrConfigDir must end with one.
	 */
	public String testUpdateMgrFile = egMgrConfigDir + "eg_udtests.ini";

	public EgUDConfigInfo(String entity) {
		super(entity);
	}
}
