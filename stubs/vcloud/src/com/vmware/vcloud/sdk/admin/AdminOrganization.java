// Stand-in for the vCloud Director Java SDK (not served): only what EgvCloudDiscovery calls, over the vCloud REST API.
package com.vmware.vcloud.sdk.admin;

import com.vmware.vcloud.api.rest.schema.ReferenceType;
import com.vmware.vcloud.sdk.VcloudClient;

import java.util.HashMap;

import org.w3c.dom.Element;

/** An organisation as the admin sees it: its VDCs. */
public class AdminOrganization {
	private final Element org;

	private AdminOrganization(Element org) {
		this.org = org;
	}

	public static AdminOrganization getAdminOrgByReference(VcloudClient client, ReferenceType ref) throws Exception {
		return new AdminOrganization(client.get(ref.getHref()));
	}

	public HashMap getAdminVdcRefsByName() {
		HashMap map = new HashMap();
		for (Element e : VcloudClient.elements(VcloudClient.element(org, "Vdcs"), "Vdc")) {
			map.put(VcloudClient.attr(e, "name"), new ReferenceType(e));
		}
		return map;
	}
}
