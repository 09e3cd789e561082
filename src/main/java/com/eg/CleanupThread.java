/*
 * Closes JDBC connections on a background thread that starts itself from its constructor. For each
 * listed connection that is not a key in the used or free map, it creates a CloseDBConnsThread and
 * polls its isDone flag, interrupting it if it does not finish in time. The list constructor marks
 * the thread as a daemon, but the single-connection constructor does not. EgConfigInfo.todie stops
 * the work before or between connections.
 */
package com.eg;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class CleanupThread extends Thread
{	
	public ArrayList list;

	public static int threadCount = 0;

	public static int maxthreadsToCloseConns = 50;

	public static String cleanupSync = new String("Cleanup");

	
	public ConcurrentHashMap used = null;
	public ConcurrentHashMap free = null;
	
	public CleanupThread(ArrayList list,ConcurrentHashMap used,ConcurrentHashMap free)
	{
		this.used=used;
		this.free=free;
		this.list = list;
		setName("CleanupThread");
		setDaemon(true);
		start();
	}
	
	public CleanupThread(Connection conn,ConcurrentHashMap used,ConcurrentHashMap free)
	{
		this.used=used;
		this.free=free;
		this.list = new ArrayList();
		this.list.add(conn);
		setName("CleanupThread");
		start();
	}

	public void run()
	{
		if(EgConfigInfo.todie)
		{
			return;
		}
		
		if(list == null || list.size() == 0)
				return;
			for(int i=0; i < list.size(); i ++)
			{
				if(EgConfigInfo.todie)
				{
					return;
				}
				Connection conn = (Connection) list.get(i);
				// connections still held by the pool are left alone
				if(used != null && used.containsKey(conn))
				  continue;
				
				if(free != null && free.containsKey(conn))
				  continue;

				try
				{
					// The total wait is 20 ms, then 25 sleeps of 50 ms and 75 of 100 ms, which is
					// about 8.77 seconds before an interrupt is sent.
					CloseDBConnsThread c = new CloseDBConnsThread(conn);
					try{ Thread.sleep(20); }catch(Exception e){}
					boolean finished = false;
					
					if(!c.isDone)
					{
						int count=0;
						for(int j=0; j < 100; j++)
						{
							
							try{ 
								if(count++ < 25)
									Thread.sleep(50); 
								else
									Thread.sleep(100);
								
								}catch(Exception e){}

							if(c.isDone)
								break;
						}
						finished = c.isDone;
					}
					else
						finished = true;
					
					if(!finished)
					{
						try{  c.interrupt(); } catch(Exception e){}
					}
				}
				catch(Exception e){}	
				
			}	
	}

}
