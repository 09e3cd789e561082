// Stand-in for the vCloud Director Java SDK (not served): only what EgvCloudDiscovery calls, over the vCloud REST API.
package com.vmware.vcloud.sdk;

import com.vmware.vcloud.api.rest.schema.QueryResultAdminVMRecordType;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/** The records of one query page, and the link to the next page when the server gives one. */
public class RecordResult {
	private final VcloudClient client;
	private final List records = new ArrayList();
	private String nextPage;

	RecordResult(VcloudClient client, Element root) {
		this.client = client;
		for (Element e : VcloudClient.elements(root, "AdminVMRecord")) {
			records.add(new QueryResultAdminVMRecordType(e));
		}
		for (Element link : VcloudClient.elements(root, "Link")) {
			if ("nextPage".equals(link.getAttribute("rel"))) {
				nextPage = link.getAttribute("href");
			}
		}
	}

	public List getRecords() {
		return records;
	}

	public boolean hasNextPage() {
		return nextPage != null;
	}

	public RecordResult getNextPage() throws Exception {
		return new RecordResult(client, client.get(nextPage));
	}
}
