// Stand-in for the vCloud Director Java SDK (not served): only what EgvCloudDiscovery calls, over the vCloud REST API.
package com.vmware.vcloud.api.rest.schema;

import com.vmware.vcloud.sdk.VcloudClient;

import org.w3c.dom.Element;

/** One AdminVMRecord of an adminVM query. */
public class QueryResultAdminVMRecordType {
	private final Element e;

	public QueryResultAdminVMRecordType(Element e) {
		this.e = e;
	}

	public String getVc() {
		return VcloudClient.attr(e, "vc");
	}

	public String getGuestOs() {
		return VcloudClient.attr(e, "guestOs");
	}

	public String getHostName() {
		return VcloudClient.attr(e, "hostName");
	}
}
