package com.eg;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * SMS alerts through the HTTP gateway set in [SMS_SETTINGS] SmsGatewayUrl of the manager's
 * eg_services.ini: each message is a form POST of "to" and "text".
 */
public class EgSms {
	private static String gatewayUrl() {
		// Read on every call, so a changed ini applies to the next message. Trimming makes a blank
		// value count as unset.
		return new EgServicesInfo("manager").getValue("SMS_SETTINGS", "SmsGatewayUrl").trim();
	}

	/** Whether a gateway is set. */
	public static boolean checkSettings() {
		return gatewayUrl().length() > 0;
	}

	/** Sends one SMS; true when the gateway accepts it. */
	public static boolean send(String to, String text) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(gatewayUrl()).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			// 30000 ms gives 30 seconds each for connecting and for reading the reply.
			con.setConnectTimeout(30000);
			con.setReadTimeout(30000);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = con.getOutputStream()) {
				out.write(("to=" + URLEncoder.encode(to, "UTF-8") + "&text=" + URLEncoder.encode(text, "UTF-8")).getBytes("UTF-8"));
			}
			// Any 2xx status counts as accepted. Other codes return false without logging.
			int code = con.getResponseCode();
			con.disconnect();
			return code >= 200 && code < 300;
		} catch (Exception e) {
			// Every failure is logged and answered with false, including an empty gateway URL that
			// cannot be parsed.
			new EgConfigInfo("manager").logToErrorFile("EgSms", "Failed to send SMS to " + to + ": " + e);
			return false;
		}
	}
}
