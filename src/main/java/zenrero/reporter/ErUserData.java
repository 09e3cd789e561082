package zenrero.reporter;

import com.zenrero.User;

/** The data of one monitor user; usr is the user (read from eg_users.ini). */
public class ErUserData {
	public User usr;

	/** withDetails is unused: the user's settings are read when asked for. */
	public ErUserData(String userId, boolean withDetails) {
		// withDetails has no effect, so every instance is built the same way.
		usr = new User(userId);
	}
}
