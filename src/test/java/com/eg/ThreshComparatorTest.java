/*
 * Checks that ThreshComparator sorts strings by the number after their last tilde, highest first,
 * with a string that has no tilde last.
 */
package com.eg;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ThreshComparatorTest {
	@Test
	public void ordersByTheNumberAfterTheLastTildeDescending() {
		ArrayList list = new ArrayList(Arrays.asList("plain", "a~1.2", "b~x~1.9", "c~10"));
		Collections.sort(list, new ThreshComparator());
		assertEquals(Arrays.asList("c~10", "b~x~1.9", "a~1.2", "plain"), list);
	}
}
