/* Stand-in for the com.quicksdk sign-in and billing SDK, which no registry serves (see README). */
package com.quicksdk.notifier;

public interface PayNotifier {
	void onSuccess(String sdkOrderId, String cpOrderId, String extras);
	void onCancel(String cpOrderId);
	void onFailed(String cpOrderId, String message, String trace);
}
