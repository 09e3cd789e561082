// Stand-in for the vCloud Director Java SDK (not served): only what EgvCloudDiscovery calls, over the vCloud REST API.
package com.vmware.vcloud.sdk.constants;

/** vCloud API versions the client asks for. */
public enum Version {
	/**
	 * Only one version; the SDK lists more.
	 */
	V5_5("5.5");

	private final String value;

	Version(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}
}
