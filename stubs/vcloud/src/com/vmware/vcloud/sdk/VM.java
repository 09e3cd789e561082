// Stand-in for the vCloud Director Java SDK (not served): only what EgvCloudDiscovery calls, over the vCloud REST API.
package com.vmware.vcloud.sdk;

import com.vmware.vcloud.api.rest.schema.NetworkConnectionType;
import com.vmware.vcloud.api.rest.schema.VmType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;

/** A VM of a vApp: identity and its NIC addresses. */
public class VM {
	private final Element vm;

	VM(Element vm) {
		this.vm = vm;
	}

	public VmType getResource() {
		return new VmType(vm);
	}

	/** NIC index to IP address, for the NICs that have one. */
	public HashMap getIpAddressesById() {
		HashMap ips = new HashMap();
		for (Element nic : VcloudClient.elements(vm, "NetworkConnection")) {
			String ip = VcloudClient.text(nic, "IpAddress");
			if (ip != null) {
				ips.put(Integer.valueOf(VcloudClient.text(nic, "NetworkConnectionIndex")), ip);
			}
		}
		return ips;
	}

	public List getNetworkConnections() {
		List list = new ArrayList();
		for (Element nic : VcloudClient.elements(vm, "NetworkConnection")) {
			list.add(new NetworkConnectionType(nic));
		}
		return list;
	}
}
