// Stand-in for the vCloud Director Java SDK (not served): only what EgvCloudDiscovery calls, over the vCloud REST API.
package com.vmware.vcloud.api.rest.schema;

import org.w3c.dom.Element;

/** A link to an organisation. */
public class OrganizationReferenceType extends ReferenceType {
	public OrganizationReferenceType(Element e) {
		super(e);
	}
}
