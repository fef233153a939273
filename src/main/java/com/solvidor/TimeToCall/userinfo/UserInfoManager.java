/*
 * Passes user info requests to AccountManager2. When onUserInfo is called with the result, it maps
 * the SignInResponse to a UserInfoError and sends UserInfoFinished to each registered listener.
 * The copy-on-write list lets a listener add or remove itself while being notified.
 */
package com.solvidor.TimeToCall.userinfo;

import com.solvidor.account.AccountManager2;
import com.solvidor.account.response.SignInResponse;

import java.util.concurrent.CopyOnWriteArrayList;

/** User info requests for listeners; the request itself is AccountManager2's. */
public class UserInfoManager {

	private static final UserInfoManager instance = new UserInfoManager();

	private final CopyOnWriteArrayList<UserInfoListener> listeners = new CopyOnWriteArrayList<UserInfoListener>();

	public static UserInfoManager getInstance() {
		return instance;
	}

	public void addListener(UserInfoListener listener) {
		// addIfAbsent prevents one listener from being notified twice for a single result.
		listeners.addIfAbsent(listener);
	}

	public void removeListener(UserInfoListener listener) {
		listeners.remove(listener);
	}

	public void requestUserInfo() {
		AccountManager2.getInstance().requestUserInfo();
	}

	/** Called by AccountManager2 when a user info request finishes. */
	public void onUserInfo(SignInResponse response) {
		UserInfoError error;
		switch (response) {
		case NoError:
			error = UserInfoError.NoError;
			break;
		case NetworkError:
			error = UserInfoError.NetworkError;
			break;
		// Any other response becomes GeneralError.
		default:
			error = UserInfoError.GeneralError;
			break;
		}
		for (UserInfoListener listener : listeners) {
			listener.onNotify(UserInfoEvent.UserInfoFinished, error);
		}
	}
}
