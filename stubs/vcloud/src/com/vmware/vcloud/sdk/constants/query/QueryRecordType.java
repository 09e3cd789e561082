// Stand-in for the vCloud Director Java SDK (not served): only what EgvCloudDiscovery calls, over the vCloud REST API.
package com.vmware.vcloud.sdk.constants.query;

/** How the value is written in a query URL. */
public enum QueryRecordType {
	/**
	 * Only one record type; the SDK has more.
	 */
	ADMINVM("adminVM");

	private final String value;

	QueryRecordType(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}
}
