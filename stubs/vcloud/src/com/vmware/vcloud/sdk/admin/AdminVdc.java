// Stand-in for the vCloud Director Java SDK (not served): only what EgvCloudDiscovery calls, over the vCloud REST API.
package com.vmware.vcloud.sdk.admin;

import com.vmware.vcloud.api.rest.schema.ReferenceType;
import com.vmware.vcloud.api.rest.schema.ResourceReferenceType;
import com.vmware.vcloud.sdk.VcloudClient;

import java.util.HashMap;

import org.w3c.dom.Element;

/** A VDC as the admin sees it: its vApps. */
public class AdminVdc {
	private final Element vdc;

	private AdminVdc(Element vdc) {
		this.vdc = vdc;
	}

	public static AdminVdc getAdminVdcByReference(VcloudClient client, ReferenceType ref) throws Exception {
		return new AdminVdc(client.get(ref.getHref()));
	}

	public HashMap getVappRefsByName() {
		HashMap map = new HashMap();
		for (Element e : VcloudClient.elements(vdc, "ResourceEntity")) {
			String type = VcloudClient.attr(e, "type");
			if (type != null && type.indexOf("vApp+xml") >= 0) {
				map.put(VcloudClient.attr(e, "name"), new ResourceReferenceType(e));
			}
		}
		return map;
	}
}
