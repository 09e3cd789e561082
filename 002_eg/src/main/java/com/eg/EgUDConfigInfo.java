package com.eg;

/** Settings of the user-data jobs; dbType is the key of the manager database in eg_db.ini. */
public class EgUDConfigInfo {
	public static String dbType = EgConfigInfo.dbType;

	public EgUDConfigInfo(String entity) {
	}
}
