package com.zenrero.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/** List helpers. */
public class ListUtils {

	/** The elements of list, each once, in their first order. */
	public static List removeDuplicates(List list) {
		// Duplicates are found with equals and hashCode; a null element is kept once.
		return new ArrayList(new LinkedHashSet(list));
	}
}
