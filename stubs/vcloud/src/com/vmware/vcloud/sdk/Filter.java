// Stand-in for the vCloud Director Java SDK (not served): only what EgvCloudDiscovery calls, over the vCloud REST API.
package com.vmware.vcloud.sdk;

import com.vmware.vcloud.sdk.constants.query.FilterType;

import java.util.List;

/** A query filter: one expression, or filters joined by AND (;) in brackets. */
public class Filter {
	private final String text;

	public Filter(Expression expression) {
		text = expression.toString();
	}

	public Filter(List<Filter> filters, FilterType type) {
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < filters.size(); i++) {
			sb.append(i == 0 ? "" : type.value()).append(filters.get(i));
		}
		text = sb.append(")").toString();
	}

	public String toString() {
		return text;
	}
}
