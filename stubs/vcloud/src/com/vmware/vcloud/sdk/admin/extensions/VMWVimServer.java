// Stand-in for the vCloud Director Java SDK (not served): only what EgvCloudDiscovery calls, over the vCloud REST API.
package com.vmware.vcloud.sdk.admin.extensions;

import com.vmware.vcloud.api.rest.schema.ReferenceType;
import com.vmware.vcloud.api.rest.schema.extension.VimServerType;
import com.vmware.vcloud.sdk.VcloudClient;

/** A registered vCenter, read from its href. */
public class VMWVimServer {
	private final VimServerType resource;

	private VMWVimServer(VimServerType resource) {
		this.resource = resource;
	}

	public static VMWVimServer getVMWVimServerByReference(VcloudClient client, ReferenceType ref) throws Exception {
		return new VMWVimServer(new VimServerType(client.get(ref.getHref())));
	}

	public VimServerType getResource() {
		return resource;
	}
}
