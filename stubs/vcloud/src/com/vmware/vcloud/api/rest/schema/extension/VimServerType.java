// Stand-in for the vCloud Director Java SDK (not served): only what EgvCloudDiscovery calls, over the vCloud REST API.
package com.vmware.vcloud.api.rest.schema.extension;

import com.vmware.vcloud.sdk.VcloudClient;

import org.w3c.dom.Element;

/** A VimServer document: href, name and the vCenter's URL. */
public class VimServerType {
	private final Element e;

	public VimServerType(Element e) {
		this.e = e;
	}

	public String getHref() {
		return VcloudClient.attr(e, "href");
	}

	public String getName() {
		return VcloudClient.attr(e, "name");
	}

	public String getUrl() {
		return VcloudClient.text(e, "Url");
	}
}
