/* Stand-in for the com.quicksdk sign-in and billing SDK, which no registry serves (see README). */
package com.quicksdk.notifier;

public interface InitNotifier {
	void onSuccess();
	void onFailed(String code, String message);
}
