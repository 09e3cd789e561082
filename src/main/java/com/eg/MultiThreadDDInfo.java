/*
 * Tracks success and failure counts of DD insert queries and uses them to flip
 * UseMultiThreadedDDInsertion in eg_services.ini between no and yes. The detailed updateStatistics
 * decides the mode from the calling thread's name and adds one outcome to this instance's pending
 * list for that mode. The no-argument updateStatistics merges the pending counts into the static
 * queryDDMap, rereads thresholds when the ini changes and computes percentages. It may then
 * rewrite the key and reload the MultiThreadDD settings, and it clears the map once the configured
 * period has passed. Each count list holds total, success and failure at indexes 0, 1 and 2.
 */
package com.eg;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Collects success and failure counts of DD insert queries, separately for
 * executor pool threads (multi thread) and other threads (single thread).
 *
 * If the failure percentage of multi thread inserts reaches the configured
 * FailureQueryRatePercentage, UseMultiThreadedDDInsertion in eg_services.ini is
 * set to no and inserts switch over to single thread. If the failure
 * percentage of single thread inserts stays zero, the key is set back to yes
 * and inserts switch over to multi thread.
 */

public class MultiThreadDDInfo {
	/**
	 * Keys "multithread" and "singlethread" map to count lists, "timestamp" to the start of the
	 * current clear period in milliseconds, and "iniLastmodified" to the ini modification time
	 * last seen; getFailureSuccessResultMap exposes it.
	 */
	private static final ConcurrentHashMap queryDDMap = new ConcurrentHashMap();
	/**
	 * Counts not yet merged; mergeStatisticsHashMap sets these to null after cloning them, and
	 * updateStatistics recreates them with three zeros on the next record.
	 */
	private ArrayList singleThreadDetailsList = null;
	private ArrayList multiThreadDetailsList = null;

	/**
	 * Tables whose duplicate-key failures are counted as successes.
	 */
	private static final ArrayList excludeTableList = new ArrayList();
	private static final String servicesIni = EgInstallInfo.getInstallDir() + "/manager/config/eg_services.ini";
	private static final String multiDDSubject = "MULTITHREAD_DD_INSERT_SETTINGS";
	private static final String multiDDKeyword = "UseMultiThreadedDDInsertion";
	/**
	 * Set after a multi-to-single switch so that further failing pool threads do not rewrite the
	 * ini again; a single-to-multi switch clears it.
	 */
	private static boolean isFailure = false;

	/*
	 * scheduler clear time in second
	 * eg_services.ini'key:ClearSucessFailureStatistics value & default value
	 * is 300 second (5 min)
	 */
	private static long hashMapClearSecond;

	/*
	 * failure query rate percentage cross then insert switch over from multi to single
	 * default value is 30
	 */
	private static int failurePercentLimit;


	static {
		// Entries are upper case because they are matched against tableName.toUpperCase().
		excludeTableList.add("BTM_SQL_QUERIES");
		excludeTableList.add("EXTERNAL_SERVICE_DETAILS");
		excludeTableList.add("BTM_EXN_MASTER");
		excludeTableList.add("BTM_EXN_STACKTRACE");
		excludeTableList.add("BTM_EXN_DETAILS");
		excludeTableList.add("BTM_SQL_DETAILS");
		excludeTableList.add("BTM_USER_EXPERIENCE");
		excludeTableList.add("BUSINESSTRANSTEST_DDD");
		excludeTableList.add("KBUSINESSTRANSTEST_DDD");
	}

	/**
	 * Both lists start as total 0, success 0 and failure 0.
	 */
	private MultiThreadDDInfo() {
		multiThreadDetailsList = new ArrayList();
		multiThreadDetailsList.add(0);
		multiThreadDetailsList.add(0);
		multiThreadDetailsList.add(0);

		singleThreadDetailsList = new ArrayList();
		singleThreadDetailsList.add(0);
		singleThreadDetailsList.add(0);
		singleThreadDetailsList.add(0);
	}

	/**
	 * new String gives a distinct object rather than the shared interned literal, so only this
	 * class can lock on it.
	 */
	private static final String SWITCH_SYNC = new String("Switch"); // sync object
	/**
	 * Set to failurePercentLimit on a multi-to-single switch, to the measured percentage at each
	 * clear made from a non-pool thread, and to 0 at each clear made from a pool thread. The
	 * switch back to multithread requires 0, so after a switch to single it waits for a clear
	 * period whose single-thread failure rate rounds to zero.
	 */
	private static AtomicInteger preSingleFailurePercent = new AtomicInteger(0);
	private static final MultiThreadDDInfo instance = new MultiThreadDDInfo();

	public static MultiThreadDDInfo getInstance() {
		return instance;
	}

	/**
	 * Guards clearStatistics; a caller that finds it held skips clearing instead of waiting.
	 */
	private final ReentrantLock lock = new ReentrantLock();

	/**
	 * uCount 1 counts as a success and 0 as a failure; any other value raises only the total.
	 */
	public void updateStatistics(String dbCategory, int uCount, String threadIdInfo, String threadStack,
			String tableName, String strQuery, String className, String methodName, int timeTaken) {
		boolean logDDInfoDebugEnabled = MultiThreadDDConfigTask.isMultiThreadDDLogEnabled();

		try {

			// For example, a failure on BTM_SQL_DETAILS whose text contains "unique constraint" is
			// counted as a success. A null threadStack or tableName throws, and the catch below
			// drops that record.
			if ((threadStack.indexOf("PRIMARY KEY constraint") != -1
					|| threadStack.indexOf("Cannot insert duplicate key in object") != -1
					|| threadStack.indexOf("unique constraint") != -1) && excludeTableList.indexOf(tableName.toUpperCase()) != -1) {
				uCount = 1;
			}

			// The mode comes from the thread name, not from MultiThreadDD's current setting, so a
			// pool thread that finishes after a switch still counts as multithread.
			if (isMultiThreadMode()) {
				if (multiThreadDetailsList == null) {
					multiThreadDetailsList = new ArrayList();
					multiThreadDetailsList.add(0);
					multiThreadDetailsList.add(0);
					multiThreadDetailsList.add(0);
				}

				statisticsCount(multiThreadDetailsList, uCount, logDDInfoDebugEnabled);

			} else {
				if (singleThreadDetailsList == null) {
					singleThreadDetailsList = new ArrayList();
					singleThreadDetailsList.add(0);
					singleThreadDetailsList.add(0);
					singleThreadDetailsList.add(0);
				}

				statisticsCount(singleThreadDetailsList, uCount, logDDInfoDebugEnabled);
			}

		} catch (Exception excep) {
			if (logDDInfoDebugEnabled) {
				MultiThreadDDLogger.logToErrorFile("ERROR", "Dbinfo", excep.getMessage());
			}
		}
	}

	/**
	 * Raises the outcome slot and then the total: a failure on 5, 4, 1 gives 6, 4, 2.
	 */
	private void statisticsCount(ArrayList dataList, int uCount, boolean logDDInfoDebugEnabled) {
		try {
			if (uCount == 1) {
				// success
				incrementSummaryDetails(dataList, 1);
			} else if (uCount == 0) {
				// failure
				incrementSummaryDetails(dataList, 2);
			}
			incrementSummaryDetails(dataList, 0);

		} catch (Exception excep) {
			if (logDDInfoDebugEnabled) {
				MultiThreadDDLogger.logToErrorFile("ERROR", "Dbinfo", excep.getMessage());
			}
		}
	}

	/**
	 * Clones the pending list for the calling thread's mode and sets the pending list to null. It
	 * then adds the clone index by index into the list stored in queryDDMap, or stores the clone
	 * itself when that list is absent or empty. Only the calling mode's list is merged on each
	 * call.
	 */
	private void mergeStatisticsHashMap(boolean isRunningAsMultiThread, boolean logDDInfoDebugEnabled) {
		try {
			if (isRunningAsMultiThread) {

				Object mObject = null;

				ArrayList dataList = (multiThreadDetailsList != null) ? (ArrayList) multiThreadDetailsList.clone()
						: new ArrayList();

				multiThreadDetailsList = null;

				if (dataList.size() > 0) {
					mObject = queryDDMap.get("multithread");
					ArrayList multiDataList = (mObject != null) ? (ArrayList) mObject : null;

					// The list is empty after clearStatistics, so the first merge of a new period
					// takes the snapshot as is.
					if (multiDataList == null || multiDataList.size() == 0) {
						multiDataList = dataList;
					} else {
						multiDataList.set(0, ((Integer) multiDataList.get(0)).intValue()
								+ ((Integer) dataList.get(0)).intValue());
						multiDataList.set(1, ((Integer) multiDataList.get(1)).intValue()
								+ ((Integer) dataList.get(1)).intValue());
						multiDataList.set(2, ((Integer) multiDataList.get(2)).intValue()
								+ ((Integer) dataList.get(2)).intValue());

					}

					queryDDMap.put("multithread", multiDataList);
				}

			} else {
				Object sObject = null;

				ArrayList dataList = (singleThreadDetailsList != null) ? (ArrayList) singleThreadDetailsList.clone()
						: new ArrayList();
				singleThreadDetailsList = null;

				if (dataList.size() > 0) {
					sObject = queryDDMap.get("singlethread");
					ArrayList singleDataList = (sObject != null) ? (ArrayList) sObject : null;
					if (singleDataList == null || singleDataList.size() == 0) {
						singleDataList = dataList;
					} else {
						singleDataList.set(0, ((Integer) singleDataList.get(0)).intValue()
								+ ((Integer) dataList.get(0)).intValue());
						singleDataList.set(1, ((Integer) singleDataList.get(1)).intValue()
								+ ((Integer) dataList.get(1)).intValue());
						singleDataList.set(2, ((Integer) singleDataList.get(2)).intValue()
								+ ((Integer) dataList.get(2)).intValue());

					}

					queryDDMap.put("singlethread", singleDataList);
				}

			}
		} catch (Exception excep) {
			if (logDDInfoDebugEnabled) {
				MultiThreadDDLogger.logToErrorFile("ERROR", "Dbinfo", excep.getMessage());
			}
		}
	}

	/**
	 * The first call records the modification time and reads the thresholds; later calls reread
	 * them only when the file's modification time has increased.
	 */
	private void checkForUpdateEgServiceIni(boolean logDDInfoDebugEnabled) {
		try {
			long mLastModified = IniFile.getLastModified(servicesIni);
			if (queryDDMap.get("iniLastmodified") == null) {
				queryDDMap.put("iniLastmodified", mLastModified);
				readEgServiceIni(logDDInfoDebugEnabled);
			}

			long LastModified = (Long) (queryDDMap.get("iniLastmodified"));

			if (mLastModified > LastModified) {
				if (logDDInfoDebugEnabled) {
					MultiThreadDDLogger.logToErrorFile("INFO", "Dbinfo",
							"Change exists on eg_service.ini & Last Modified : " + mLastModified);
				}

				readEgServiceIni(logDDInfoDebugEnabled);
				queryDDMap.put("iniLastmodified", mLastModified);
			}

		} catch (Exception e) {
			if (logDDInfoDebugEnabled) {
				MultiThreadDDLogger.logToErrorFile("ERROR", "Dbinfo", e.getMessage());
			}
		}
	}

	/**
	 * A missing or non-numeric value falls back to 300 seconds or 30 percent through stringToLong
	 * and stringToInt.
	 */
	private void readEgServiceIni(boolean logDDInfoDebugEnabled) {
		try {
			IniFile servicesIni = new IniFile(MultiThreadDDInfo.servicesIni);

			String hashClearStr = servicesIni.getValue(multiDDSubject, "ClearSucessFailureStatistics");
			hashMapClearSecond = stringToLong(hashClearStr, 300);

			String failurePercentStr = servicesIni.getValue(multiDDSubject, "FailureQueryRatePercentage");
			failurePercentLimit = stringToInt(failurePercentStr, 30);

		} catch (Exception excep) {
			if (logDDInfoDebugEnabled) {
				MultiThreadDDLogger.logToErrorFile("ERROR", "Dbinfo", excep.getMessage());
			}
		}
	}

	/**
	 * Steps run in order: start the period timestamp, merge pending counts, refresh thresholds,
	 * compute percentages, possibly switch mode, then possibly clear.
	 */
	public void updateStatistics() {
		boolean logDDInfoDebugEnabled = MultiThreadDDConfigTask.isMultiThreadDDLogEnabled();
		
		double querySuccessCount = 0, queryFailCount = 0, totalQueryCount = 0;
		
		int successPercent = 0, failurePercent = 0;
		

		try {
			Object timestampObj = queryDDMap.get("timestamp");

			// The first call starts the first clear period.
			if (timestampObj == null) {
				queryDDMap.put("timestamp", System.currentTimeMillis());
			}

			boolean isRunningAsMultiThread = isMultiThreadMode();

			mergeStatisticsHashMap(isRunningAsMultiThread, logDDInfoDebugEnabled);
			// Must run before the switch test, because failurePercentLimit and hashMapClearSecond
			// stay 0 until the first read.
			checkForUpdateEgServiceIni(logDDInfoDebugEnabled);

			String threadType = (isRunningAsMultiThread) ? "multithread" : "singlethread";

			Object objArrdata = queryDDMap.get(threadType);
			ArrayList sumarryList = (objArrdata != null) ? ((ArrayList) objArrdata) : null;
					
			if(sumarryList != null && sumarryList.size() > 0) {
				// Counts are converted through their string form into doubles so that the
				// divisions below are not integer divisions.
				totalQueryCount = Double.valueOf(sumarryList.get(0) + "");
				querySuccessCount = Double.valueOf(sumarryList.get(1) + "");
				queryFailCount = Double.valueOf(sumarryList.get(2) + "");
				
				// Total 200 with 130 successes and 70 failures gives 65 and 35 percent, enough to
				// switch at the default 30. One failure in 300 is 0.33 percent, which rounds to 0
				// and counts as zero.
				if(totalQueryCount > 0) {
					successPercent = (int)Math.round(((querySuccessCount / totalQueryCount) * 100)); 
					failurePercent = (int)Math.round(((queryFailCount / totalQueryCount) * 100)); 
				}
				
				if (logDDInfoDebugEnabled) {
					
					MultiThreadDDLogger.logToErrorFile("INFO", "Dbinfo - THREAD :::",
							getThreadName() + " Is from Executor Pool? " + isRunningAsMultiThread);

					StringBuilder debugMessage = new StringBuilder();
					String modeName = (threadType.equals("multithread")) ? "MULTI THREAD" : "SINGLE THREAD";
					
					debugMessage.append("MODE Type  - ").append(modeName);
					debugMessage.append("\tTotal :").append(totalQueryCount);
					debugMessage.append("\tSuccess :").append(querySuccessCount).append(" (").append(successPercent).append("%)");
					debugMessage.append("\tFailure :").append(queryFailCount).append(" (").append(failurePercent).append("%)");
					
					MultiThreadDDLogger.logToErrorFile("INFO", "Dbinfo - UpdateStatistics",
							debugMessage.toString());
				}
			}

			MultiThreadDD multiThreadDDInfo = MultiThreadDD.getInstance("Dbinfo");

			/*
			 * if failure percent cross defined provided failurePercentLimit, switch over
			 * from multi thread to single thread on services.ini file.
			 * the switch over is happens only if pre thread mode is multi thread
			 */
			if (failurePercent >= failurePercentLimit && isRunningAsMultiThread) {
				
				// The switch needs a pool thread and isFailure is checked twice, so among pool
				// threads racing past the first check only the first one switches.
				if (!isFailure) {
					synchronized (SWITCH_SYNC) {
						if (!isFailure) {
							try {
								// A nonzero value, unless the limit is 0, keeps the
								// single-to-multi branch from firing until a later clear from a
								// non-pool thread records zero.
								preSingleFailurePercent.set(failurePercentLimit);
							} catch (Exception ex) {
								// do nothing
							}
							// The ini is written first so that getMultiThreadSettings reads "no"
							// and drops the executor.
							updateEgServiceIni(multiDDSubject, multiDDKeyword, "no");
							multiThreadDDInfo.getMultiThreadSettings(new IniFile(servicesIni));
							// Set only after the reload, so threads waiting on the lock see true
							// and skip.
							isFailure = true;
							if (logDDInfoDebugEnabled) {
								MultiThreadDDLogger.logToErrorFile("INFO", "Dbinfo - updateStatistics",
										"FAILURE % is crossing " + failurePercentLimit
												+ "% & above. Switching MODE from MULTI to SINGLE Thread - "
												+ getThreadName());
								
								if(multiThreadDDInfo.getExecutor() != null) {
									MultiThreadDDLogger.logToErrorFile("INFO", "Dbinfo - updateStatistics",
											"Executor Object " + multiThreadDDInfo.getExecutor().toString());
								}else {
									MultiThreadDDLogger.logToErrorFile("INFO", "Dbinfo - updateStatistics",
											"Executor Object is NULL");
								}
								
							}
						}
					}
				}
			}
			/*
			 * if failure percent is zero, no executor exists and the failure percent
			 * recorded at the last statistics clear was zero, switch over from single
			 * thread to multi thread on services.ini file.
			 * the switch over is happens only if pre thread mode is single thread
			 */

			else if (failurePercent == 0 && 
					isRunningAsMultiThread == false && 
					multiThreadDDInfo.getExecutor() == null && 
					preSingleFailurePercent.get() == 0) {
				
				synchronized (SWITCH_SYNC) {
					// Rechecked under the lock so that only the first of several racing threads
					// rewrites the ini.
					if (multiThreadDDInfo.getExecutor() == null) {
						updateEgServiceIni(multiDDSubject, multiDDKeyword, "yes");
						multiThreadDDInfo.getMultiThreadSettings(new IniFile(servicesIni));
						// Re-arms the multi-to-single switch.
						isFailure = false;
						if (logDDInfoDebugEnabled) {
							MultiThreadDDLogger.logToErrorFile("INFO", "Dbinfo - updateStatistics",
									"FAILURE % is ZERO. Switching MODE from SINGLE to MULTI Thread  - "
											+ getThreadName());
						}
					}
				}
			}

			if (lock.isLocked()) {
				return;
			}
			lock.lock();
			try {
				// The computed failurePercent is passed on so that a clear from a non-pool thread
				// can store it in preSingleFailurePercent.
				clearStatistics(isRunningAsMultiThread, failurePercent, logDDInfoDebugEnabled, threadType);
			} catch (Exception excep) {
				if (logDDInfoDebugEnabled) {
					MultiThreadDDLogger.logToErrorFile("ERROR", "Dbinfo", excep.getMessage());
				}
			} finally {
				lock.unlock();

			}
		} catch (Exception e) {
			if (logDDInfoDebugEnabled) {
				MultiThreadDDLogger.logToErrorFile("ERROR", "Dbinfo", e.getMessage());
			}
		}
	}

	/**
	 * Elapsed time is whole seconds: a start of 1000000 ms and a now of 1300500 ms gives 300,
	 * which clears at the default 300.
	 */
	private void clearStatistics(boolean isRunningAsMultiThread, int inFailurePercent, boolean logDDInfoDebugEnabled,
			String threadType) {
		long prevTimestamp = (Long) queryDDMap.get("timestamp");
		long currentTimeStamp = System.currentTimeMillis(); 
		long spendTime = (currentTimeStamp - prevTimestamp) / 1000; 
				
		if (spendTime >= hashMapClearSecond) {
			if(isRunningAsMultiThread == false) {
				preSingleFailurePercent.set(inFailurePercent);
			}else {
				preSingleFailurePercent.set(0);
			}
			

			Object sObject = queryDDMap.get("singlethread");
			Object mObject = queryDDMap.get("multithread");

			ArrayList singleList = (sObject != null) ? (ArrayList) sObject : null;
			ArrayList multiList = (mObject != null) ? (ArrayList) mObject : null;

			if (singleList != null && singleList.size() > 0) {
				// Replaced with an empty list rather than removed; the next merge treats an empty
				// list as absent.
				ArrayList singleLists = new ArrayList();
				queryDDMap.put("singlethread", singleLists);

				if (logDDInfoDebugEnabled) {
					MultiThreadDDLogger.logToErrorFile("INFO", "Dbinfo - Clearing",
							"statistics data for " + threadType + " & Failure % during last time is "
									+ preSingleFailurePercent.get());
				}
			}

			if (multiList != null && multiList.size() > 0) {
				ArrayList multiLists = new ArrayList();
				queryDDMap.put("multithread", multiLists);

				if (logDDInfoDebugEnabled) {
					MultiThreadDDLogger.logToErrorFile("INFO", "Dbinfo - Clearing",
							"statistics data for " + threadType + " & Failure % during last time is "
									+ preSingleFailurePercent.get());
				}
			}

			// The period restarts only when a clear happens.
			queryDDMap.put("timestamp", currentTimeStamp);
		}
	}

	/**
	 * If the slot cannot be read as an int, for example a null that fails to unbox, the slot is
	 * set to 1.
	 */
	private void incrementSummaryDetails(ArrayList dataList, Integer index) {

		try {
			int sum = ((int) dataList.get(index)) + 1;
			dataList.set(index, sum);
		} catch (Exception excep) {
			dataList.set(index, 1);
		}
	}

	private void nullCheckeStack(ArrayList dataList, Integer index, String threadStack) {
		try {
			String stack = (String) dataList.get(index);
			StringBuffer mStack = new StringBuffer();
			mStack.append(stack);
			mStack.append("\r\n");
			mStack.append(threadStack);
			dataList.set(index, mStack.toString());

		} catch (Exception excep) {
			dataList.set(index, threadStack);
		}
	}

	/**
	 * The instance from EgConfigFilesSync is released in finally even when the save fails; a
	 * failure only prints its stack trace, and the caller carries on with its reload.
	 */
	private void updateEgServiceIni(String sectionName,
	                                String field,
	                                String value) {

		IniFile egServiceIni = EgConfigFilesSync.getInstance(servicesIni);

		try {
			egServiceIni.setValue(sectionName, field, value);
			egServiceIni.saveFile();
		} catch (Exception excep) {

			excep.printStackTrace();
		}

		finally {
			EgConfigFilesSync.releaseInstance(egServiceIni);
		}

	}

	/**
	 * Leading and trailing spaces are trimmed; a null or non-numeric string returns the default.
	 */
	private int stringToInt(String str, int defaulInt) {
		int value = 0;

		try {
			value = Integer.parseInt(str.trim());
		} catch (Exception excep) {
			value = defaulInt;
		}

		return value;

	}

	private long stringToLong(String str, long defaulInt) {
		long value = 0;

		try {
			value = Long.parseLong(str.trim());
		} catch (Exception excep) {
			value = defaulInt;
		}

		return value;

	}

	/**
	 * Formats the thread as "name (id)" for log lines and for the mode test.
	 */
	private String getThreadName() {
		StringBuilder mThreadName = new StringBuilder();

		mThreadName.append(Thread.currentThread().getName()).append(" (").append(Thread.currentThread().getId())
				.append(")");

		return mThreadName.toString();

	}

	private boolean isMultiThreadMode() {
		String thName = getThreadName();

		boolean MThreadMode = false;

		// Pool threads are recognised only by "DD-DataInsertThread" in their name.
		if (thName.indexOf("DD-DataInsertThread") != -1) {

			MThreadMode = true;
		}

		return MThreadMode;

	}

	/**
	 * Returns the exception's full printed stack trace as one string.
	 */
	public String eStack(Exception excep) {
		StringWriter sWriter = new StringWriter();
		PrintWriter pWriter = new PrintWriter(sWriter);
		excep.printStackTrace(pWriter);
		String eStack = sWriter.toString();
		return eStack;
	}

	/**
	 * Returns the shared map itself, so callers see and can change the live counts.
	 */
	public static ConcurrentHashMap getFailureSuccessResultMap() {
		return queryDDMap;
	}

}
