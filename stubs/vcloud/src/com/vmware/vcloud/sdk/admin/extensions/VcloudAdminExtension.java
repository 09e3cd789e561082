// Stand-in for the vCloud Director Java SDK (not served): only what EgvCloudDiscovery calls, over the vCloud REST API.
package com.vmware.vcloud.sdk.admin.extensions;

import com.vmware.vcloud.api.rest.schema.ReferenceType;
import com.vmware.vcloud.sdk.VcloudClient;

import java.util.HashMap;

import org.w3c.dom.Element;

/** The admin extension (/api/admin/extension): the registered vCenters. */
public class VcloudAdminExtension {
	private final VcloudClient client;
	private final Element extension;

	public VcloudAdminExtension(VcloudClient client, Element extension) {
		this.client = client;
		this.extension = extension;
	}

	public HashMap getVMWVimServerRefsByName() throws Exception {
		Element refs = client.get(VcloudClient.attr(VcloudClient.element(extension, "VimServerReferences"), "href"));
		HashMap map = new HashMap();
		for (Element e : VcloudClient.elements(refs, "VimServerReference")) {
			map.put(VcloudClient.attr(e, "name"), new ReferenceType(e));
		}
		return map;
	}
}
