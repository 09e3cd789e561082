package zenrero.reporter;

import java.math.BigDecimal;

/** Report helpers. */
public class ErUtils {

	/** The value rounded half up to the given places, as plain text with a '.' point ("12.35"). */
	public static String round(double value, int places) {
		if (Double.isNaN(value) || Double.isInfinite(value)) return String.valueOf(value);
		return BigDecimal.valueOf(value).setScale(places, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
