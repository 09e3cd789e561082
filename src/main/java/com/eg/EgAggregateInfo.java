package com.eg;

import java.util.Arrays;
import java.util.Vector;

/**
 * Aggregate component types from eg_aggregate.ini, one section per aggregate type, named
 * Agg_<component type>.
 */
public class EgAggregateInfo extends EgConfigInfo {
	private String aggregateFile;

	public EgAggregateInfo(String entity) {
		super(entity);
		aggregateFile = getAggregateFile(entity);
	}

	public Vector getAggregateTypes() {
		Vector types = new Vector();
		// The file is parsed anew on every call. Only sections whose names start with "Agg_",
		// matched case-sensitively, are returned.
		String[] sections = new IniFile(aggregateFile).getSubjects();
		if (sections != null) {
			for (String section : sections) {
				if (section.startsWith("Agg_")) types.add(section);
			}
		}
		return types;
	}
}
