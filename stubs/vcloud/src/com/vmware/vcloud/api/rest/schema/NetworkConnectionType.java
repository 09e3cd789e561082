// Stand-in for the vCloud Director Java SDK (not served): only what EgvCloudDiscovery calls, over the vCloud REST API.
package com.vmware.vcloud.api.rest.schema;

import com.vmware.vcloud.sdk.VcloudClient;

import org.w3c.dom.Element;

/** One NIC of a VM. */
public class NetworkConnectionType {
	private final Element e;

	public NetworkConnectionType(Element e) {
		this.e = e;
	}

	public String getIpAddress() {
		return VcloudClient.text(e, "IpAddress");
	}
}
