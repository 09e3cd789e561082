// Stand-in for the vCloud Director Java SDK (not served): only what EgvCloudDiscovery calls, over the vCloud REST API.
package com.vmware.vcloud.sdk;

import com.vmware.vcloud.api.rest.schema.NetworkConfigSectionType;
import com.vmware.vcloud.api.rest.schema.ReferenceType;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/** A vApp as read from its href: network configuration and child VMs. */
public class Vapp {
	private final Element vapp;

	private Vapp(Element vapp) {
		this.vapp = vapp;
	}

	public static Vapp getVappByReference(VcloudClient client, ReferenceType ref) throws Exception {
		return new Vapp(client.get(ref.getHref()));
	}

	public NetworkConfigSectionType getNetworkConfigSection() {
		Element section = VcloudClient.element(vapp, "NetworkConfigSection");
		return section == null ? null : new NetworkConfigSectionType(section);
	}

	public List getChildrenVms() {
		List vms = new ArrayList();
		for (Element vm : VcloudClient.elements(VcloudClient.element(vapp, "Children"), "Vm")) {
			vms.add(new VM(vm));
		}
		return vms;
	}
}
