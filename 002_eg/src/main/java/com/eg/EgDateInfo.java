package com.eg;

/**
 * Date helpers of the manager. EgUDTest only creates one; the members other callers use are
 * added with those callers.
 */
public class EgDateInfo {
	public EgDateInfo() {
	}
}
