// Stand-in for the vCloud Director Java SDK (not served): only what EgvCloudDiscovery calls, over the vCloud REST API.
package com.vmware.vcloud.sdk;

import com.vmware.vcloud.sdk.constants.query.QueryRecordType;

import java.net.URLEncoder;

/** The typed query service: the first page of id records. */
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
		return new RecordResult(client, client.get(href));
	}
}
