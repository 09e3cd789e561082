// Stand-in for the vCloud Director Java SDK (not served): only what EgvCloudDiscovery calls, over the vCloud REST API.
package com.vmware.vcloud.api.rest.schema;

import java.util.ArrayList;
import java.util.List;

import com.vmware.vcloud.sdk.VcloudClient;

import org.w3c.dom.Element;

/** The NetworkConfigSection of a vApp. */
public class NetworkConfigSectionType {
	private final Element e;

	public NetworkConfigSectionType(Element e) {
		this.e = e;
	}

	public List getNetworkConfig() {
		List list = new ArrayList();
		for (Element c : VcloudClient.elements(e, "NetworkConfig")) {
			list.add(new VAppNetworkConfigurationType(c));
		}
		return list;
	}
}
