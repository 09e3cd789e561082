// Stand-in for the vCloud Director Java SDK (not served): only what EgvCloudDiscovery calls, over the vCloud REST API.
package com.vmware.vcloud.sdk.admin;

import com.vmware.vcloud.api.rest.schema.OrganizationReferenceType;
import com.vmware.vcloud.sdk.VcloudClient;

import java.util.HashMap;

import org.w3c.dom.Element;

/** The system admin view (/api/admin). */
public class VcloudAdmin {
	private final Element admin;

	public VcloudAdmin(Element admin) {
		this.admin = admin;
	}

	public HashMap getAdminOrgRefsByName() {
		HashMap map = new HashMap();
		for (Element e : VcloudClient.elements(admin, "OrganizationReference")) {
			map.put(VcloudClient.attr(e, "name"), new OrganizationReferenceType(e));
		}
		return map;
	}
}
