package com.eg;

import zenrero.EgDbAdapterUI;

import java.util.ArrayList;

/** Hands out the UI database adapters: an idle one when there is one, otherwise a new one. */
public class EgDbAdapterTypeUI {
	private static final ArrayList<EgDbAdapterUI> idle = new ArrayList<EgDbAdapterUI>();

	public static synchronized EgDbAdapterUI getObject() {
		// Reuse is last-in first-out, and the idle list has no upper bound.
		return idle.isEmpty() ? new EgDbAdapterUI() : idle.remove(idle.size() - 1);
	}

	public static synchronized void releaseObject(EgDbAdapterUI adapter) {
		// Null and an adapter already idle (by equals) are ignored, so double release cannot hand
		// one adapter out twice.
		if (adapter != null && !idle.contains(adapter))
			idle.add(adapter);
	}
}
