/* Stand-in for the com.quicksdk sign-in and billing SDK, which no registry serves (see README). */
package com.quicksdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.LoginNotifier;

/** Signs a player in with an account typed into a dialog. */
public class User {
	private static final User INSTANCE = new User();

	private UserInfo user;

	public static User getInstance() {
		return INSTANCE;
	}

	/** Shows the login dialog on the UI thread; the page's bridge calls this from another one. */
	public void login(final Activity activity) {
		activity.runOnUiThread(() -> {
			final EditText account = new EditText(activity);
			account.setHint("account");
			new AlertDialog.Builder(activity).setTitle("Login").setView(account).setCancelable(false)
					.setPositiveButton("OK", (dialog, which) -> {
						LoginNotifier notifier = QuickSDK.getInstance().getLoginNotifier();
						String uid = account.getText().toString().trim();
						if (TextUtils.isEmpty(uid)) {
							notifier.onFailed("1", "account is empty");
						} else {
							user = new UserInfo(uid);
							notifier.onSuccess(user);
						}
					})
					.setNegativeButton("Cancel", (dialog, which) -> QuickSDK.getInstance().getLoginNotifier().onCancel())
					.show();
		});
	}

	public void logout(Activity activity) {
		Log.i(Sdk.TAG, "logout " + (user == null ? "" : user.getUID()));
		user = null;
	}

	public void setGameRoleInfo(Activity activity, GameRoleInfo role, boolean isCreate) {
		Log.i(Sdk.TAG, (isCreate ? "role created " : "role updated ") + role.getGameRoleID() + " "
				+ role.getGameRoleName() + " level " + role.getGameUserLevel() + " server " + role.getServerID());
	}
}
