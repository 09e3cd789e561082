// Stand-in for the vCloud Director Java SDK (not served): only what EgvCloudDiscovery calls, over the vCloud REST API.
package com.vmware.vcloud.sdk;

/** Page size and filter of a query. */
public class QueryParams {
	private Integer pageSize = Integer.valueOf(25);
	private Filter filter;

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	Integer getPageSize() {
		return pageSize;
	}

	Filter getFilter() {
		return filter;
	}
}
