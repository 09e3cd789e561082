/*
 * Checks the multi-threaded insertion switch of MultiThreadDD. Settings from the ModelInstall
 * files turn the mode on, name the supported tests and set the queue capacity. Statistics recorded
 * on a pool thread with too high a failure rate must then turn the mode off, drop the executor and
 * write the setting back to eg_services.ini. The order of the steps matters, because the later
 * asserts depend on the state changed inside the task.
 */
package com.eg;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.Future;

import org.junit.BeforeClass;
import org.junit.Test;

public class MultiThreadDDTest {
	@BeforeClass
	public static void install() throws Exception {
		ModelInstall.write();
	}

	@Test
	public void insertPoolRunsTasksAndFailuresSwitchItOff() throws Exception {
		MultiThreadDD dd = MultiThreadDD.getInstance("test");
		// A null argument makes the settings come from the installed configuration files.
		dd.getMultiThreadSettings(null);
		assertTrue(dd.isRunningMultiThreadMode());
		assertTrue(dd.getUesExecutorForAPMTest());
		assertEquals(Arrays.asList("JavaTransactionTest", "PingTest"), dd.getMultiThreadSupportedTestNames());
		// The queue info is a map keyed by name; its capacity is 100 here.
		assertEquals(100, MultiThreadDD.getExecutorTaskQueueInfo().get("queueCapacity"));

		// Inserts on the pool threads: one succeeds, one fails (50 % is past the 30 % limit).
		Future<String> run = dd.getExecutor().submit(() -> {
			// The statistics are recorded from inside a pool thread, as real inserts would be.
			MultiThreadDDInfo stats = MultiThreadDDInfo.getInstance();
			stats.updateStatistics("db", 1, "", "", "PING_DDD", "insert", "T", "m", 1);
			stats.updateStatistics("db", 0, "", "timeout", "PING_DDD", "insert", "T", "m", 1);
			// The no-argument call evaluates the counts gathered so far: 1 failure in 2 inserts is
			// 50 %.
			stats.updateStatistics();
			return Thread.currentThread().getName();
		});
		// get waits for the task and rethrows anything it threw; the thread name shows it ran on
		// the pool.
		assertEquals("DD-DataInsertThread", run.get());
		assertFalse(dd.isRunningMultiThreadMode());
		// After switching off, no executor is handed out.
		assertNull(dd.getExecutor());
		String services = new String(Files.readAllBytes(Paths.get(ModelInstall.mgr + "eg_services.ini")));
		// The switch-off is written to eg_services.ini, so the mode stays off for later reads of
		// the file.
		assertTrue(services, services.contains("UseMultiThreadedDDInsertion=no"));
	}
}
