/*
 * Holds the process-wide multithreaded insert configuration as a lazily created singleton.
 * getMultiThreadSettings reads the MULTITHREAD_DD_INSERT_SETTINGS keys from eg_services.ini under
 * the install directory. It then either builds a thread pool executor from the configured sizes or
 * resets everything to singlethreaded state. Callers read the executor, the two mode flags, the
 * supported test names and the queue capacity through getters, and setExecutor derives
 * isRunningMultiThreadMode from whether an executor was assigned. getExecutorTaskQueueInfo reports
 * queue and pool usage of the singleton's executor, with -1 placeholders while there is no
 * instance or executor.
 */
package com.eg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads the MULTITHREAD_DD_INSERT_SETTINGS section of eg_services.ini. If
 * UseMultiThreadedDDInsertion is yes (or true), inserts run in multithreaded
 * mode through a shared executor; otherwise they run in singlethreaded mode.
 */

public final class MultiThreadDD {
	/**
	 * Null in singlethreaded mode; every assignment goes through setExecutor so that
	 * isRunningMultiThreadMode stays in step with it.
	 */
	private EgThreadPoolExecutor executor = null;
	private boolean useExecutorForAllEgTest = false;
	private boolean uesExecutorForAPMTest = false;
	/**
	 * Raw list of the names split from MultiThreadSupportedTestNames; runSingleThreadMode replaces
	 * it with a fresh empty list.
	 */
	private ArrayList multiThreadSupportedTestNames = new ArrayList();
	/**
	 * Created on the first getInstance call; getExecutorTaskQueueInfo reads it directly and
	 * reports placeholders while it is still null.
	 */
	private static MultiThreadDD instance = null;

	private boolean isRunningMultiThreadMode = false;
	/**
	 * Kept apart from the executor because it is the denominator of queueUsedPercent.
	 */
	private int taskQueueCapacity;
	
	public void getMultiThreadSettings(IniFile serviceIni) {
		boolean logDDInfoEnabled = MultiThreadDDConfigTask.isMultiThreadDDLogEnabled();
		IniFile servicesIni = new IniFile((EgInstallInfo.getInstallDir() + "/manager/config/eg_services.ini"));
		try {
			String subject = "MULTITHREAD_DD_INSERT_SETTINGS";
			String keyword1 = "UseMultiThreadedDDInsertion";

			boolean multiThreadDDEnabled = false;

			// Only "yes" or "true", in any case, enables multithreading; any other value,
			// including an empty one, selects singlethreaded mode.
			String strMultiThreadDDEnabled = servicesIni.getValue(subject, keyword1).trim();

			if (strMultiThreadDDEnabled != null && (strMultiThreadDDEnabled.equalsIgnoreCase("yes")
					|| strMultiThreadDDEnabled.equalsIgnoreCase("true"))) {
				multiThreadDDEnabled = true;
			}

			if (!multiThreadDDEnabled) {

				runSingleThreadMode();

				System.out
						.println("[MultiThreadDD] ************** SingleThread Mode is RUNNING ************** !!!");
				if (logDDInfoEnabled) {
					MultiThreadDDLogger.logToErrorFile("INFO", "MultiThreadDD",
							" ************** SingleThread Mode is RUNNING ************** !!!");
				}

				// Returning here leaves the pool keys unread and the stored queue capacity
				// unchanged.
				return;
			}

			String keyword2 = "MultiThreadForAllTest";
			String keyword3 = "MultiThreadSupportedTestNames";

			String str2 = servicesIni.getValue(subject, keyword2).trim();
			String str3 = servicesIni.getValue(subject, keyword3).trim();

			// Defaults kept for any key whose value is null or empty.
			int cPoolSize = 10;
			int mPoolSize = 128;
			int qCapacity = 1000000;
			long kAliveTime = 5000L;

			String cPoolSize_Str = servicesIni.getValue(subject, "CorePoolSize");
			String mPoolSize_str = servicesIni.getValue(subject, "MaxPoolSize");
			String qCapacity_str = servicesIni.getValue(subject, "QueueCapacity");
			String kAliveTime_str = servicesIni.getValue(subject, "KeepAliveTime");

			// One try covers all four parses, so the first bad value stops the rest:
			// CorePoolSize=20, MaxPoolSize=abc, QueueCapacity=500 gives 20, 128 and 1000000.
			// Values are not trimmed, and parseInt rejects surrounding spaces.
			try {
				if (cPoolSize_Str != null && cPoolSize_Str.length() > 0) {
					cPoolSize = Integer.parseInt(cPoolSize_Str);
				}
				if (mPoolSize_str != null && mPoolSize_str.length() > 0) {
					mPoolSize = Integer.parseInt(mPoolSize_str);
				}
				if (qCapacity_str != null && qCapacity_str.length() > 0) {
					qCapacity = Integer.parseInt(qCapacity_str);
				}
				if(kAliveTime_str != null && kAliveTime_str.length() > 0) {
					kAliveTime = Long.parseLong(kAliveTime_str);
				}

			} catch (Exception excep) {
				excep.printStackTrace();
			}
			setTaskQueueCapacity(qCapacity);

			boolean useExecutor = false;

			if (str2 != null && (str2.equalsIgnoreCase("yes") || str2.equalsIgnoreCase("true"))) {
				useExecutor = true;
			}

			if (str3 != null) {
				// Splits on commas only, so surrounding spaces stay part of each name: "a, b"
				// yields "a" and " b".
				String[] multiThreadSupportedList = str3.split(",");
				if (multiThreadSupportedList != null && multiThreadSupportedList.length > 0) {
					// Names are appended to the list already held.
					multiThreadSupportedTestNames.addAll(Arrays.asList(multiThreadSupportedList));
				}
			}
			
			if(multiThreadDDEnabled) {
				// multiThreadDDEnabled is always true here because the disabled case returned
				// above.
				executor = EgThreadPoolExecutor.getExecutor(cPoolSize, mPoolSize, qCapacity, kAliveTime);
			}
			

			// Exactly one flag ends up true: yes or true for MultiThreadForAllTest selects the
			// executor for all tests, and any other value selects it for APM tests only.
			useExecutorForAllEgTest = multiThreadDDEnabled && useExecutor;
			uesExecutorForAPMTest = multiThreadDDEnabled && !useExecutor;

			// Besides storing the executor, this sets isRunningMultiThreadMode to true when the
			// executor is non-null.
			setExecutor(executor);
			setUesExecutorForAPMTest(uesExecutorForAPMTest);
			setUseExecutorForAllEgTest(useExecutorForAllEgTest);
			setMultiThreadSupportedTestNames(multiThreadSupportedTestNames);

			System.out
					.println("[MultiThreadDD] ************** MultiThread Mode is RUNNING **************!!!");
			if (logDDInfoEnabled) {
				MultiThreadDDLogger.logToErrorFile("INFO", "MultiThreadDD",
						"************** MultiThread Mode is RUNNING ************** !!!");
				MultiThreadDDLogger.logToErrorFile("INFO", "MultiThreadDD",
						"Executor Reference :" + executor + " !!!");
			}

		} catch (Exception ex) {
			// Any exception escaping the block above drops back to singlethreaded state through
			// runSingleThreadMode.
			ex.printStackTrace();

			runSingleThreadMode();
			System.out
					.println("[MultiThreadDD] - Due to Exception, ************** SingleThread Mode is RUNNING  **************!!!");
			if (logDDInfoEnabled) {
				MultiThreadDDLogger.logToErrorFile("INFO", "MultiThreadDD",
						" Due to Exception, ************** SingleThread Mode is RUNNING  **************!!!");
			}
			return;

		}
	}

	/**
	 * Resets all shared mode state, so the getters report no executor, both flags false and an
	 * empty test list.
	 */
	private void runSingleThreadMode() {
		executor = null;
		useExecutorForAllEgTest = false;
		uesExecutorForAPMTest = false;
		multiThreadSupportedTestNames = new ArrayList();

		setExecutor(null);
		setUesExecutorForAPMTest(uesExecutorForAPMTest);
		setUseExecutorForAllEgTest(useExecutorForAllEgTest);
		setMultiThreadSupportedTestNames(multiThreadSupportedTestNames);
		
	}

	/**
	 * Does no work; the source argument is not stored, and the fields keep their defaults until
	 * getMultiThreadSettings runs.
	 */
	private MultiThreadDD(String source) {
	}

	public EgThreadPoolExecutor getExecutor() {
		return executor;
	}

	private void setExecutor(EgThreadPoolExecutor thisExecutor) {
		executor = thisExecutor;

		if (executor != null) {
			isRunningMultiThreadMode = true;
			System.out.println("[MultiThreadDD] - ThreadPoolExecutor Assigned as " + executor);
		} else {
			isRunningMultiThreadMode = false;
			System.out.println(
					"[MultiThreadDD] - ThreadPoolExecutor Assigned as NULL, as running as SingleThread Mode !!!");
		}
	}

	public boolean isRunningMultiThreadMode() {
		return isRunningMultiThreadMode;
	}

	public boolean getUseExecutorForAllEgTest() {
		return useExecutorForAllEgTest;
	}

	private void setUseExecutorForAllEgTest(boolean useExecutorForAllEgTest) {
		this.useExecutorForAllEgTest = useExecutorForAllEgTest;
	}

	public boolean getUesExecutorForAPMTest() {
		return uesExecutorForAPMTest;
	}

	private void setUesExecutorForAPMTest(boolean uesExecutorForAPMTest) {
		this.uesExecutorForAPMTest = uesExecutorForAPMTest;
	}

	public ArrayList getMultiThreadSupportedTestNames() {
		return multiThreadSupportedTestNames;
	}

	private void setMultiThreadSupportedTestNames(ArrayList multiThreadSupportedTestNames) {
		this.multiThreadSupportedTestNames = multiThreadSupportedTestNames;
	}

	/**
	 * The null test is repeated inside the class lock so that threads that pass the first test
	 * together do not each construct an instance.
	 */
	public static MultiThreadDD getInstance(String source) {
		if (instance == null) {
			synchronized (MultiThreadDD.class) {
				if (instance == null) {
					instance = new MultiThreadDD(source);
				}
			}
		}

		return instance;
	}

	public int getTaskQueueCapacity() {
		return taskQueueCapacity;
	}

	public void setTaskQueueCapacity(int taskQueueCapacity) {
		this.taskQueueCapacity = taskQueueCapacity;
	}
	
	/**
	 * Returns a new map on each call, filled first with -1 for every key and overwritten only when
	 * an executor exists.
	 */
	public static ConcurrentHashMap getExecutorTaskQueueInfo() {
		ConcurrentHashMap taskExecutorDetails = new ConcurrentHashMap();
		taskExecutorDetails.put("queueCapacity", -1);
		taskExecutorDetails.put("queueCurrentsize", -1);
		taskExecutorDetails.put("queueUsedPercent", -1);
		taskExecutorDetails.put("poolCoreSize", -1);
		taskExecutorDetails.put("poolMaxSize", -1);
		taskExecutorDetails.put("poolActiveCount", -1);
		taskExecutorDetails.put("poolUsedPercent", -1);
		
		if(instance != null && instance.getExecutor() != null) {
			int taskQueueCapacity = instance.getTaskQueueCapacity();
			int poolCoreSize = instance.getExecutor().getCorePoolSize();
			int queueCurrentsize = instance.getExecutor().getQueue().size();
			int poolMaxSize = instance.getExecutor().getMaximumPoolSize();
			int poolActiveCount = instance.getExecutor().getActiveCount();
			
			double queueUsedPercent = 0;
			double poolUsedPercent = 0;
			
			// Percentages are computed only for positive counts, so an idle executor reports 0.0.
			// For example, 250000 queued against a capacity of 1000000 gives 25.0, and 32 active
			// threads of a maximum of 128 gives 25.0.
			if(queueCurrentsize > 0) {
				queueUsedPercent = (queueCurrentsize * 100.0) / taskQueueCapacity;
			}
			
			if(poolActiveCount > 0) {
				poolUsedPercent = (poolActiveCount * 100.0) / poolMaxSize;
			}
			
			taskExecutorDetails.put("queueCapacity", taskQueueCapacity);
			taskExecutorDetails.put("queueCurrentsize", queueCurrentsize);
			// The used-percent values become Doubles here, while the -1 placeholders are Integers,
			// so readers must accept both types.
			taskExecutorDetails.put("queueUsedPercent", queueUsedPercent);
			taskExecutorDetails.put("poolCoreSize", poolCoreSize);
			taskExecutorDetails.put("poolMaxSize", poolMaxSize);
			taskExecutorDetails.put("poolActiveCount", poolActiveCount);
			taskExecutorDetails.put("poolUsedPercent", poolUsedPercent);
		}
		
		return taskExecutorDetails;
	}

}
