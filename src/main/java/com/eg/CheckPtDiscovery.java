/*
 * Parses a fixed-order option string, then checks each requested port of the host through a
 * HelperThread and builds one discovery row for each port whose check reports success. startTest
 * sets the timeOut, serverType, hostIp and portNos fields before calling doesSocketExist, which
 * reads timeOut, so parsing must finish first. doesSocketExist polls the helper's done and status
 * flags on a growing sleep schedule capped by timeOut, waiting through suspendForPeriod. main runs
 * one sample command and prints the lines returned.
 */
package com.eg;

import java.util.StringTokenizer;

public class CheckPtDiscovery
{
	String hostName;

	String serverType;

	String hostIp;

	int[] portNos;

	public static void main(String args[])
	{
		CheckPtDiscovery ct = new CheckPtDiscovery();
		String cmdString = "-timeout 2000 -server Atg_server -hostIp 192.168.10.7 -hostName 192.168.10.7 -port 8840";

		String output[] = ct.startTest(cmdString);
		for (int n = 0; n < output.length; n++)
		{
			System.out.println(output[n]);
		}
	}

	String output[];

	HelperThread ph;

	int timeOut;

	EgDateInfo dateInfo = new EgDateInfo();

	/**
	 * Tokens must come in the exact order -timeout, -server, -hostIp, -hostName, -port, each
	 * followed by its value. A wrong flag prints a message and yields null. Too few tokens makes
	 * nextToken throw NoSuchElementException, and a non-numeric timeout or port makes parseInt
	 * throw NumberFormatException.
	 */
	public String[] startTest(String cmdString)
	{

		StringTokenizer st = new StringTokenizer(cmdString, " ");
		if ((st.nextToken()).equals("-timeout")) // 1
		{
			timeOut = Integer.parseInt(st.nextToken()); // 2
			if ((st.nextToken()).equals("-server")) // 3
			{
				serverType = new String(st.nextToken()); // 4
				if ((new String(st.nextToken())).equals("-hostIp")) // 5
				{
					hostIp = new String(st.nextToken()); // 6
					if ((new String(st.nextToken())).equals("-hostName")) // 7
					{
						// The host name goes into a local variable, so only the output rows carry
						// it and the hostName field is not set here.
						String hostName = new String(st.nextToken()); // 8
						if ((new String(st.nextToken())).equals("-port")) // 9
						{
							String port = st.nextToken();
							// A port of NULL, in any letter case, skips probing and returns only
							// the format header.
							if (port.equalsIgnoreCase("NULL"))
							{
								output = new String[1];
								output[0] = "Format:name=serverType,hostIp,hostName";
								return output;
							}
							if (port.indexOf(":") != -1)
							{
								// Several ports are colon-separated: "8840:8841" gives portNos
								// {8840, 8841} and an output array of three entries.
								StringTokenizer stp = new StringTokenizer(port, ":");
								portNos = new int[stp.countTokens()];
								for (int i = 0; i < portNos.length; i++)
								{
									portNos[i] = Integer.parseInt(stp.nextToken().trim()); // 10
								}
							}
							else
							{
								portNos = new int[1];
								portNos[0] = Integer.parseInt(port.trim());
							}
							// Entry 0 is the header and entry i+1 belongs to portNos[i]; that
							// entry is null when the port's check fails, so callers must skip
							// nulls.
							output = new String[portNos.length + 1];
							output[0] = "Format:name=serverType,hostIp,hostName,portNo,isPassive";
							for (int i = 0; i < portNos.length; i++)
							{
								if (doesSocketExist(hostIp, portNos[i]))
									output[i + 1] = new String(serverType + ":" + hostName + ":NULL="
											+ serverType + "," + hostIp + "," + hostName + ",NULL," + "no");
								else
									output[i + 1] = null;
							} // for loop for portNos

							return output;
						}
						else
						{
							System.out.println("please pass the proper argument");
						}// end of case "-port"
					}
					else
					{
						System.out.println("please pass the proper argument");
					}// end of case "-hostName"
				}
				else
				{
					System.out.println("please pass the proper argument");
				}// end of case "-hostIp"
			}
			else
			{
				System.out.println("please pass the proper argument");
			}// end of case "-server"
		}
		else
		{
			System.out.println("please pass the proper argument");
		}// end of case "-timeout"
		return null;
	}

	// Polls the helper thread with doubling sleep intervals until it is done or the timeout elapses
	public boolean doesSocketExist(String hostIp, int port)
	{
		ph = new HelperThread(hostIp, port, timeOut);
		long period = 5;
		long totalSlept = 0;
		do
		{
			suspendForPeriod(period);
			if (ph.done)
				return ph.status;
			totalSlept += period;
			if (totalSlept >= timeOut)
			{
				ph.interrupt();
				Thread.currentThread();
				Thread.yield();
				ph = null;
				return false;
			}
			// With timeOut 2000 the waits are 5, 10, 20, 40, 80, 160, 320 and 640 ms, totalling
			// 1275. The next period of 1280 exceeds the 725 ms left, so it is trimmed to 725. That
			// brings the total to exactly 2000, and the probe ends with false.
			period *= 2;
			if ((timeOut - totalSlept) < period)
			{
				period = timeOut - totalSlept;
			}
		} while (period > 0);
		ph.interrupt();
		Thread.currentThread();
		Thread.yield();
		ph = null;
		return false;
	}

	/**
	 * Any exception from sleep, an interrupt included, is swallowed. A wait may therefore end
	 * early while the caller still adds the full period to its total.
	 */
	private void suspendForPeriod(long period)
	{
		try
		{
			Thread.sleep(period);
		}
		catch (Exception ex)
		{
		}
	}
}
