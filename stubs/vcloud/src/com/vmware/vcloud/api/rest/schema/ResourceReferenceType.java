// Stand-in for the vCloud Director Java SDK (not served): only what EgvCloudDiscovery calls, over the vCloud REST API.
package com.vmware.vcloud.api.rest.schema;

import org.w3c.dom.Element;

/** A link to a VDC resource entity (e.g. a vApp). */
public class ResourceReferenceType extends ReferenceType {
	public ResourceReferenceType(Element e) {
		super(e);
	}
}
