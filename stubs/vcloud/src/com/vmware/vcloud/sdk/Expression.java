// Stand-in for the vCloud Director Java SDK (not served): only what EgvCloudDiscovery calls, over the vCloud REST API.
package com.vmware.vcloud.sdk;

import com.vmware.vcloud.sdk.constants.query.ExpressionType;
import com.vmware.vcloud.sdk.constants.query.QueryAdminVMField;

/** One query condition, written as field operator value (e.g. status!=UNRESOLVED). */
public class Expression {
	private final String text;

	public Expression(QueryAdminVMField field, String value, ExpressionType type) {
		text = field.value() + type.value() + value;
	}

	public String toString() {
		return text;
	}
}
