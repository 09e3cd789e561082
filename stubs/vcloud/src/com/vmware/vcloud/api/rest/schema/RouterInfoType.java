// Stand-in for the vCloud Director Java SDK (not served): only what EgvCloudDiscovery calls, over the vCloud REST API.
package com.vmware.vcloud.api.rest.schema;

import com.vmware.vcloud.sdk.VcloudClient;

import org.w3c.dom.Element;

/** The router of a fenced vApp network. */
public class RouterInfoType {
	private final Element e;

	public RouterInfoType(Element e) {
		this.e = e;
	}

	public String getExternalIp() {
		return VcloudClient.text(e, "ExternalIp");
	}
}
