// Stand-in for the vCloud Director Java SDK (not served): only what EgvCloudDiscovery calls, over the vCloud REST API.
package com.vmware.vcloud.api.rest.schema;

import com.vmware.vcloud.sdk.VcloudClient;

import org.w3c.dom.Element;

/** A link to another API resource (href and name attributes). */
public class ReferenceType {
	protected final Element e;

	public ReferenceType(Element e) {
		this.e = e;
	}

	public String getHref() {
		return VcloudClient.attr(e, "href");
	}

	public String getName() {
		return VcloudClient.attr(e, "name");
	}
}
