package com.zenrero;

/** A user's role: whether it gives access to every component. */
public class UserRole {
	/**
	 * Fixed at construction; no setter exists.
	 */
	private boolean allComponentAccess;

	public UserRole(boolean allComponentAccess) {
		this.allComponentAccess = allComponentAccess;
	}

	public boolean hasAllComponentAccess() {
		return allComponentAccess;
	}
}
