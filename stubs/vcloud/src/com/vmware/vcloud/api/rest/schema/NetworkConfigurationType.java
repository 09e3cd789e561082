// Stand-in for the vCloud Director Java SDK (not served): only what EgvCloudDiscovery calls, over the vCloud REST API.
package com.vmware.vcloud.api.rest.schema;

import com.vmware.vcloud.sdk.VcloudClient;

import org.w3c.dom.Element;

/** The Configuration of a vApp network. */
public class NetworkConfigurationType {
	private final Element e;

	public NetworkConfigurationType(Element e) {
		this.e = e;
	}

	public RouterInfoType getRouterInfo() {
		Element r = VcloudClient.element(e, "RouterInfo");
		return r == null ? null : new RouterInfoType(r);
	}
}
