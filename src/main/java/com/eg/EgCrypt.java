package com.eg;

/**
 * Encoding of stored passwords: each byte b at position j becomes the number 0x7c + 3*j - b,
 * the numbers written last byte first and joined by ":". A value without ":" is taken as plain
 * text. The same encoding that EMCXIOClusterDiscovery decrypts.
 */
public class EgCrypt {
	private static final int OFFSET = 0x7c;

	public static String encrypt(String plain) {
		if (plain == null) return null;
		// Bytes use the platform default charset, as decrypt does when rebuilding the string.
		byte[] bytes = plain.getBytes();
		StringBuilder out = new StringBuilder();
		for (int j = bytes.length - 1; j >= 0; j--) {
			out.append(OFFSET + 3 * j - (bytes[j] & 0xff));
			if (j > 0) out.append(':');
		}
		return out.toString();
	}

	public static String decrypt(String str) {
		// Null, a value shorter than two characters, or one without ':' comes back unchanged. So a
		// one-byte password is never decoded: "a" encodes to "27" (0x7c + 0 - 97), and
		// decrypt("27") returns "27".
		if (str == null || str.length() < 2 || str.indexOf(':') == -1) return str;
		String[] tokens = str.split(":", -1);
		int n = tokens.length;
		byte[] bytes = new byte[n];
		for (int i = 0; i < n; i++) {
			int j = n - 1 - i;
			try {
				bytes[j] = (byte) (OFFSET + 3 * j - Integer.parseInt(tokens[i].trim()));
			} catch (NumberFormatException e) {
				// A token that is not a number returns the whole input unchanged, not a partial
				// decode.
				return str;
			}
		}
		return new String(bytes);
	}
}
