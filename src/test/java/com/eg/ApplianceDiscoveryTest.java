package com.eg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

/** XtremIO XMS (stubs/xtremio, :18445) and RabbitMQ cluster (stubs/rabbitmq, management API :15672) discovery. */
public class ApplianceDiscoveryTest {

	/**
	 * Arguments alternate key, value. An odd count throws ArrayIndexOutOfBoundsException.
	 */
	private static Hashtable map(Object... kv) {
		Hashtable h = new Hashtable();
		for (int i = 0; i < kv.length; i += 2) h.put(kv[i], kv[i + 1]);
		return h;
	}

	@Test
	public void xtremIoClustersComeWithTheRestApiVersion() {
		// The result is the REST version first, then the clusters, each keyed and valued by its
		// name.
		assertEquals(Arrays.asList(Double.valueOf(2.1), map("xbrick-01", "xbrick-01", "xbrick-02", "xbrick-02")),
				new EMCXIOClusterDiscovery("127.0.0.1:18445", "admin", "xmspass", "false").executeAPIRequest());
	}

	@Test
	public void xtremIoFailuresGiveVersionOneWithoutClustersOrNothing() {
		// a refused login leaves the REST version at 1: no clusters are asked for
		assertEquals(Arrays.asList(Double.valueOf(1.0), new Hashtable()),
				new EMCXIOClusterDiscovery("127.0.0.1:18445", "admin", "wrong", "no").executeAPIRequest());
		// Nothing listens on port 1, so the list is empty, without even a version.
		assertEquals(new ArrayList(), new EMCXIOClusterDiscovery("127.0.0.1:1", "admin", "xmspass", "false").executeAPIRequest());
	}

	@Test
	public void rabbitMqClusterNodesAreKeyedByHost() {
		assertEquals(map("127.0.0.1", "127.0.0.1", "127.0.0.2", "127.0.0.2"),
				new RabbitMQNodeDiscovery("127.0.0.1", "15672", "egmon", "rmqpass", "false").executeAPIRequest());
	}

	@Test
	public void rabbitMqRefusedLoginGivesNull() {
		// (an unreachable host gives null too, but only after the code's two-minute watchdog)
		assertNull(new RabbitMQNodeDiscovery("127.0.0.1", "15672", "egmon", "wrong", "false").executeAPIRequest());
	}
}
