// Stand-in for the vCloud Director Java SDK (not served): only what EgvCloudDiscovery calls, over the vCloud REST API.
package com.vmware.vcloud.api.rest.schema;

import com.vmware.vcloud.sdk.VcloudClient;

import org.w3c.dom.Element;

/** A Vm element: name and id (urn:vcloud:vm:...). */
public class VmType {
	private final Element e;

	public VmType(Element e) {
		this.e = e;
	}

	public String getName() {
		return VcloudClient.attr(e, "name");
	}

	public String getId() {
		return VcloudClient.attr(e, "id");
	}
}
