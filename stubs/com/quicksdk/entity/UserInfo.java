/* Stand-in for the com.quicksdk sign-in and billing SDK, which no registry serves (see README). */
package com.quicksdk.entity;

public class UserInfo {
	private final String uid;

	public UserInfo(String uid) {
		this.uid = uid;
	}

	public String getUID() {
		return uid;
	}

	@Override
	public String toString() {
		return "UserInfo{uid=" + uid + "}";
	}
}
