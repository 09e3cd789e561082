// Stand-in for the vCloud Director Java SDK (not served): only what EgvCloudDiscovery calls, over the vCloud REST API.
package com.vmware.vcloud.sdk;

import java.util.List;

/** The records of one query page. */
public class RecordResult {
	private final List records;

	RecordResult(List records) {
		this.records = records;
	}

	public List getRecords() {
		return records;
	}
}
