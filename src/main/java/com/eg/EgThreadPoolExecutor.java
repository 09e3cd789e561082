/*
 * Provides one shared ThreadPoolExecutor and resizes it by queue depth while it runs. The sizing
 * getExecutor must be called first: it builds the instance under a class lock with daemon threads
 * named DD-DataInsertThread, a bounded queue and a rejection handler that only logs. The boolean
 * overload just returns that instance, or null before then. Each task start passes through
 * beforeExecute, which periodically maps the queue length to one of four core/max tiers held in
 * static tables and applies it, guarded by a static lock.
 */
package com.eg;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Class extending ThreadPoolExecutor and overriding before and after execute methods
 */
public class EgThreadPoolExecutor extends ThreadPoolExecutor {

    /**
     * Lock ensuring only one thread at a time adjusts the pool sizes.
     */
    private static final ReentrantLock  lockObj         = new ReentrantLock();
    
    /**
     * A ThreadPoolExecutor instance.
     */
    private static volatile EgThreadPoolExecutor executor        = null;
    
    /**
     * Configuration keys used to control the ThreadPoolExecutor's max and core pool size.
     */
    private static final String[] configKeys   = {"Default","Above500","Above750","Above1000"};
    
    /**
     * Map containing the core and max pool size for each configKeys entry.
     */
    private static final HashMap<String, int[]> configMap       = new HashMap<String, int[]>();
    
    /**
     * {@link String} used for storing the current configKeys key. 
     */
    private static String       currentConfig   = configKeys[0];
    
    /**
     * Per-instance count of task starts since the last resize check; reset to 0 once it passes 50.
     */
    private int 				counter;

static {
		// Each entry is {core, max}. Default keeps a wide max of 128, and each other tier sets max
		// two above core.
		configMap.put(configKeys[0], new int[] { 10, 128 });
		configMap.put(configKeys[1], new int[] { 22, 24 });
		configMap.put(configKeys[2], new int[] { 46, 48 });
		configMap.put(configKeys[3], new int[] { 62, 64 });
	}

	

	private EgThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
	}
	
	/**
	 * Ignores its argument and returns null until the sizing overload has run.
	 */
	public static EgThreadPoolExecutor getExecutor(boolean osAllowed) 
	{
		return executor;		
	}
	
	public static EgThreadPoolExecutor getExecutor (int corePoolSize, int maximumPoolSize,
			int queueSize, long keepAliveTime) {
		// Double-checked creation: the volatile field lets the unsynchronised first check see a
		// fully built instance, and the second check inside the lock stops two threads from both
		// creating one.
		if (executor == null) {
			boolean isLogEnabled = MultiThreadDDConfigTask.isMultiThreadDDLogEnabled();
			synchronized (EgThreadPoolExecutor.class) {
				if (executor == null) {
					// Bounded queue: once it is full and the pool is at its maximum, submissions
					// go to the rejection handler.
					BlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(queueSize);
					
					EgThreadPoolExecutor created = new EgThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.MILLISECONDS, queue);
					if(isLogEnabled) {
						MultiThreadDDLogger.logToErrorFile("INFO", "EgThreadPoolExecutor", "**********************************************************************************************************************************************");
						MultiThreadDDLogger.logToErrorFile("INFO", "EgThreadPoolExecutor", "                                       EgThreadPoolExecutor is created with the following properties                                           "); 
						MultiThreadDDLogger.logToErrorFile("INFO", "EgThreadPoolExecutor",  "**********************************************************************************************************************************************");
						// The queue is still empty here, so remainingCapacity equals queueSize.
						MultiThreadDDLogger.logToErrorFile("INFO", "EgThreadPoolExecutor", "CorePool Size :"+corePoolSize+" Max.Pool Size : "+maximumPoolSize+" KeepAlive Time :"+ keepAliveTime +" ms & Queue Size :" +queue.remainingCapacity());
						MultiThreadDDLogger.logToErrorFile("INFO", "EgThreadPoolExecutor", "***********************************************************************************************************************************************");
						
					}
					created.setThreadFactory(new ThreadFactory() {
						public Thread newThread(Runnable r) {
							Thread thread = new Thread(r);
							thread.setName("DD-DataInsertThread");
							thread.setDaemon(true);
							return thread;
						}
					});
					// The handler only prints and logs pool state; the rejected task is neither
					// run nor requeued, so it is dropped.
					created.setRejectedExecutionHandler(new RejectedExecutionHandler() {
						public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
							System.err.println("EgThreadPoolExecutor : DDDataPacket got rejected");
							boolean isLogEnabled = MultiThreadDDConfigTask.isMultiThreadDDLogEnabled();
							if(isLogEnabled) {
								MultiThreadDDLogger.logToErrorFile("ERROR", "EgThreadPoolExecutor", "DDDataPacket got rejected");
							}
							int activeCount = threadPoolExecutor.getActiveCount();
							int remainCapacity = threadPoolExecutor.getQueue().remainingCapacity();
							boolean isShutdown = threadPoolExecutor.isShutdown();
							if(isLogEnabled) {
								MultiThreadDDLogger.logToErrorFile("ERROR", "EgThreadPoolExecutor", "ActiveCount  :"+activeCount+" remainCapacity :"+remainCapacity+" isShutdown "+isShutdown);
							}
						}
					});
					// Published only after the factory and handler are set, so callers never see a
					// half-configured executor.
					executor = created;
				}
			}
		}
		return executor;
	}
    
    /**
     * Every 50 tasks, sets the core and max pool size according to the
     * number of tasks waiting in the queue.
     */
    protected void beforeExecute(Thread t, Runnable r)
	{
    	    			// While another worker holds the lock, including during its 5-second sleep
    	    			// below, this start is neither counted nor checked.
    	    			if(lockObj.isLocked())
    	    			{
    	    				return;
    	    			}
    	    			
    	    			boolean isChanged = false;
    	    			counter++;
    	    			// The check runs on the 51st counted start, and counting then restarts
    	    			// from 0.
    	    			if(counter>50){
    	    				counter = 0;
    	    				try
    	    				{
    	    					// tryLock rather than lock, so a worker that loses the race just
    	    					// skips this round.
    	    					if(lockObj.tryLock()){
	    	    					String currentConfig="";
	    	    					// Tiers by waiting tasks: over 1000 gives 62/64, over 750
	    	    					// gives 46/48, over 500 gives 22/24, otherwise 10/128. E.g.
	    	    					// 800 queued selects Above750 and sets core 46, max 48.
	    	    					int queueSize = executor.getQueue().size();
	    	    					if(queueSize > 1000){
	    								currentConfig = configKeys[3];
	    								// The local currentConfig shadows the static one, which is
	    								// reached through this. The != reference comparison works
	    								// because both values are elements of configKeys, and the
	    								// pool is resized only when the tier changes.
	    								if(this.currentConfig != currentConfig){
	    									this.currentConfig = currentConfig;
	    									int[] config = configMap.get(this.currentConfig);
	    									executor.setCorePoolSize(config[0]);
	    									executor.setMaximumPoolSize(config[1]);
	    									isChanged = true;
	    								}
	    							}
	    							else if(queueSize > 750){
	    								currentConfig = configKeys[2];
	    								if(this.currentConfig != currentConfig){
	    									this.currentConfig = currentConfig;
	    									 int[] config = configMap.get(this.currentConfig);
	    									executor.setCorePoolSize(config[0]);
	    									executor.setMaximumPoolSize(config[1]);
	    									isChanged = true;
	    								}
	    							}else if(queueSize > 500){
	    								currentConfig = configKeys[1];
	    								if(this.currentConfig != currentConfig){
	    									this.currentConfig = currentConfig;
	    									int[] config = configMap.get(this.currentConfig);
	    									executor.setCorePoolSize(config[0]);
	    									executor.setMaximumPoolSize(config[1]);
	    									isChanged = true;
	    								}
	    							}else{
	    								currentConfig = configKeys[0];
	    								if(this.currentConfig != currentConfig){
	    									this.currentConfig = currentConfig;
	    									int[] config = configMap.get(this.currentConfig);
	    									executor.setCorePoolSize(config[0]);
	    									executor.setMaximumPoolSize(config[1]);
	    									System.out.println("SET_SET");
	    									isChanged = true;
	    								}
	    							}
    						
    						
    	    					}
    	    				} catch (Exception e) {
    	    					e.printStackTrace();
    	    				}finally{
    	    					// After any change, this worker sleeps 5 seconds before running
    	    					// its task, then raises max back to 128, so a tier's lower max
    	    					// lasts only that window. The lock is released only after the
    	    					// sleep.
    	    					if(isChanged){
	    	    					try {
	    	    						Thread.sleep(5000);
	    	    						executor.setMaximumPoolSize(128);
	    	    					} catch (Exception e) {
	    	    					}
    	    					}
    	    					// Unlocks only if tryLock succeeded in this call.
    	    					if(lockObj.isHeldByCurrentThread()){
    	    						lockObj.unlock();
    	    					}
    	    				}
		    				
    	    			}
		    		super.beforeExecute(t, r);
	}
    /**
     * Function can used to perform the action after the execution of the thread is completed.
     */
    protected void afterExecute(Runnable arg0, Throwable arg1) 
    {
    	super.afterExecute(arg0, arg1);
    }
    

    	/**
    	 * Empty, and because it is spelled shutDown it does not override
    	 * ThreadPoolExecutor.shutdown, so calling it leaves the pool running.
    	 */
    	public void shutDown() {
    	}
}
