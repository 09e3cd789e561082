// Stand-in for the vCloud Director Java SDK (not served): only what EgvCloudDiscovery calls, over the vCloud REST API.
package com.vmware.vcloud.sdk;

import com.vmware.vcloud.api.rest.schema.QueryResultAdminVMRecordType;
import com.vmware.vcloud.sdk.constants.query.QueryRecordType;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/** The typed query service: one page of id records. */
public class QueryService {
	private final VcloudClient client;

	QueryService(VcloudClient client) {
		this.client = client;
	}

	public RecordResult queryIdRecords(QueryRecordType type, QueryParams params) throws Exception {
		String href = client.getUrl() + "/api/query?type=" + type.value() + "&format=idrecords&page=1&pageSize=" + params.getPageSize();
		if (params.getFilter() != null) {
			href += "&filter=" + URLEncoder.encode(params.getFilter().toString(), "UTF-8");
		}
		Element root = client.get(href);
		List records = new ArrayList();
		for (Element e : VcloudClient.elements(root, "AdminVMRecord")) {
			records.add(new QueryResultAdminVMRecordType(e));
		}
		return new RecordResult(records);
	}
}
