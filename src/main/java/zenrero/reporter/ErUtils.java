package zenrero.reporter;

import com.eg.EgInstallInfo;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

/** Report helpers. */
public class ErUtils {

	/** Prefix of the temporary files the report renderer (ErPDFCreationBean) leaves in <install>/tmp. */
	static final String TEMP_PREFIX = "ErPDF";

	/** The value rounded half up to the given places, as plain text with a '.' point ("12.35"). */
	public static String round(double value, int places) {
		// NaN and the infinities have no BigDecimal form, so they come back as "NaN" or
		// "Infinity".
		if (Double.isNaN(value) || Double.isInfinite(value)) return String.valueOf(value);
		// valueOf uses the double's shortest decimal text, so round(2.675, 2) gives "2.68".
		// toPlainString avoids exponents: round(1234, -1) gives "1230".
		return BigDecimal.valueOf(value).setScale(places, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/**
	 * The name=value pairs of a query string ("a=1&b=2&b=3"), values left as written (not URL-decoded).
	 * A name given once maps to its String value, a name given more than once to a String[] of its
	 * values in order. Pairs without '=' are skipped.
	 */
	public static HashMap parseQueryString(String query) {
		HashMap map = new HashMap();
		if (query == null) return map;
		// Empty tokens are skipped, so "a=1&&b=2" yields two pairs. "=1" yields the name "".
		StringTokenizer st = new StringTokenizer(query, "&");
		while (st.hasMoreTokens()) {
			String pair = st.nextToken();
			// Splits at the first '=', so "a=b=c" maps a to "b=c".
			int eq = pair.indexOf('=');
			if (eq < 0) continue;
			String name = pair.substring(0, eq), value = pair.substring(eq + 1);
			Object old = map.get(name);
			if (old == null) {
				map.put(name, value);
			} else if (old instanceof String) {
				// The second occurrence turns the value into an array. Each further one copies it
				// into an array one longer.
				map.put(name, new String[] { (String) old, value });
			} else {
				String[] values = (String[]) old, more = new String[values.length + 1];
				System.arraycopy(values, 0, more, 0, values.length);
				more[values.length] = value;
				map.put(name, more);
			}
		}
		return map;
	}

	/** The query string of a map made by parseQueryString: name=value pairs joined by '&', a String[] giving one pair per value. */
	public static String prepareQueryString(HashMap map) {
		StringBuilder query = new StringBuilder();
		// HashMap order, so pairs come out in no set order. Nothing is URL-encoded.
		for (Iterator it = map.keySet().iterator(); it.hasNext();) {
			String name = (String) it.next();
			Object value = map.get(name);
			// A non-array value is written with String.valueOf, so null becomes "null".
			String[] values = value instanceof String[] ? (String[]) value : new String[] { String.valueOf(value) };
			for (int i = 0; i < values.length; i++) {
				if (query.length() > 0) query.append('&');
				query.append(name).append('=').append(values[i]);
			}
		}
		return query.toString();
	}

	/** Deletes the renderer's temporary files (ErPDF*) from <install>/tmp. */
	public static void deleteAllTempFile() {
		File[] files = new File(EgInstallInfo.getInstallDir(), "tmp").listFiles();
		// listFiles gives null when tmp is missing.
		if (files == null) return;
		// Only regular files are removed, and a failed delete is ignored.
		for (int i = 0; i < files.length; i++)
			if (files[i].isFile() && files[i].getName().startsWith(TEMP_PREFIX)) files[i].delete();
	}
}
