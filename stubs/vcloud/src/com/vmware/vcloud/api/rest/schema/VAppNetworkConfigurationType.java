// Stand-in for the vCloud Director Java SDK (not served): only what EgvCloudDiscovery calls, over the vCloud REST API.
package com.vmware.vcloud.api.rest.schema;

import com.vmware.vcloud.sdk.VcloudClient;

import org.w3c.dom.Element;

/** One NetworkConfig of a vApp. */
public class VAppNetworkConfigurationType {
	private final Element e;

	public VAppNetworkConfigurationType(Element e) {
		this.e = e;
	}

	public String getNetworkName() {
		return VcloudClient.attr(e, "networkName");
	}

	public NetworkConfigurationType getConfiguration() {
		Element c = VcloudClient.element(e, "Configuration");
		return c == null ? null : new NetworkConfigurationType(c);
	}
}
