/* Stand-in for the com.quicksdk sign-in and billing SDK, which no registry serves (see README). */
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

/** Billing is not part of this stand-in: every order is logged and answered unpaid. */
public class Payment {
	private static final Payment INSTANCE = new Payment();

	public static Payment getInstance() {
		return INSTANCE;
	}

	public void pay(Activity activity, OrderInfo order, GameRoleInfo role) {
		Log.i(Sdk.TAG, "pay " + order.getCpOrderID() + " goods " + order.getGoodsID() + " " + order.getGoodsName()
				+ " x" + order.getCount() + " price " + order.getPrice() + " amount " + order.getAmount()
				+ " extras " + order.getExtrasParams() + " role " + role.getGameRoleID() + " " + role.getGameRoleName()
				+ " level " + role.getGameUserLevel() + " server " + role.getServerID());
		QuickSDK.getInstance().getPayNotifier().onFailed(order.getCpOrderID(), "unpaid", "");
	}
}
