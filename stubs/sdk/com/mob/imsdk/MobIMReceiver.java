/* Stand-in for MobIM's com.mob.imsdk.MobIMReceiver: the IM session's events, heard on the main thread. */
package com.mob.imsdk;

public interface MobIMReceiver {
	/** An IM session has started for the signed-in account. */
	void onConnected();

	/** The session has ended; code MobIM.ERROR_LOGIN_ANOTHER_DEVICE: the account has signed in on another device. */
	void onDisconnected(int code);
}
