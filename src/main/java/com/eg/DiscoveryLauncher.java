package com.eg;

/**
 * Starts one discovery as the manager does: creates com.eg.<first argument> by name and calls
 * startTest with the other arguments joined into the flag string, e.g.
 * DiscoveryLauncher CiscoRouterDiscovery -timeout 2000 -server Cisco_router -hostIp 127.0.0.1
 * -hostName 127.0.0.1 -port NULL -snmpCommunity public
 */
public class DiscoveryLauncher {
	public static void main(String[] args) throws Exception {
		// The class must live in com.eg and have a no-argument constructor; running with no
		// arguments throws here.
		Object discovery = Class.forName("com.eg." + args[0]).getDeclaredConstructor().newInstance();
		String flags = String.join(" ", java.util.Arrays.copyOfRange(args, 1, args.length));
		// Exceptions thrown inside startTest arrive wrapped in InvocationTargetException.
		String[] lines = (String[]) discovery.getClass().getMethod("startTest", String.class).invoke(discovery, flags);
		if (lines == null || lines.length == 0) System.out.println("nothing came back");
		else for (String line : lines) System.out.println(line);
	}
}
