package com.eg;

/**
 * Super-manager start-up values from the licence. No licence reader is part of this code, so no
 * licence can be read and the most restrictive value is answered.
 */
public class EgSmInit {
	/** How many managers the licence lets report to the super manager: 0 without a readable licence. */
	public static int getmanagerCount() {
		// Zero is the most restrictive answer, so no manager may report to the super manager.
		return 0;
	}
}
