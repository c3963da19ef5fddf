/*
 * Hosts a web game in a WebView behind an SDK account login. onCreate reads its settings from
 * string resources, builds the views, and once phone-state and storage permissions are granted (at
 * once, or later in onRequestPermissionsResult) it registers the SDK notifiers through setQKEvent
 * and then calls init. A successful login loads the game URL with the user's UID, while logout or
 * a cancelled login hides and blanks the page and asks for login again. Page JavaScript reaches
 * payment, role reporting and logout through an object exposed as "android". Lifecycle callbacks
 * are forwarded to the SDK, and the back key starts the SDK exit flow.
 */
package com.game.quick;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalnetor.yiyou.R;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import java.util.Date;

public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * Inside the anonymous notifier and JavaScript classes, this means the inner object, so this
	 * field gives them the activity.
	 */
	private Activity mainActivity = this;
	/**
	 * Set only by loginSuccess and read only by checkLogin; logOut does not reset it.
	 */
	private boolean isLogin = false;

	private boolean sdkLoginBtnNeed = false;
	private ImageView imv; 
	private Context mContext;
	private WebView webView;

	private NetworkChangeReceiver networkChangeReceiver;
	private IntentFilter intentFilter;

	/**
	 * Boolean.valueOf(String) is true only for "true" in any letter case, so any other resource
	 * text means manual login. It is set before setQKEvent runs, so the comparisons in the
	 * callbacks never unbox null.
	 */
	private Boolean isAutoLogin;
	private String gameURL;
	private String productCode;
	private String productKey;
	private Button gameLoginbtn;
	private ImageView gameBgImageView;


	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Sdk.getInstance().onCreate(this);
		// getResId reads resources through this field, so it must be set before the layout lookup
		// on the next lines.
		mContext = this.getApplicationContext();

		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
		{
			WebView.setWebContentsDebuggingEnabled(true);
		}   

		// The layout is found by name at runtime; if no such layout exists, getIdentifier returns
		// 0 and setContentView fails.
		setContentView(getResId("my_activity_main", "layout"));

		// The button and WebView fields are null until initView runs, so the visibility changes
		// below depend on this order.
		initView();

		// With auto_login "true" the button is hidden and the InitNotifier starts login itself;
		// otherwise the user taps the button.
		isAutoLogin = Boolean.valueOf(getString(R.string.auto_login));
		gameURL  = getString(R.string.game_url);
		productCode  = getString(R.string.product_code);
		productKey  = getString(R.string.product_key);

		if(isAutoLogin)
		{
			gameLoginbtn.setVisibility(View.GONE);
		}
		else
		{
			gameLoginbtn.setVisibility(View.VISIBLE);
			findViewById(R.id.mainActivity).setBackgroundResource(R.drawable.bg);
		}

		QuickSDK.getInstance().setIsLandScape(Boolean.valueOf(getString(R.string.appOrientation)));

		try {
			// Init runs here only when both permissions are already held; otherwise the request
			// with code 0x01 is answered in onRequestPermissionsResult, which does the same two
			// steps.
			if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
					== PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
							== PackageManager.PERMISSION_GRANTED)) {
				// Notifiers are registered before init so that the init result reaches the
				// InitNotifier.
				setQKEvent();

				Sdk.getInstance().init(mainActivity, productCode, productKey);
			} else {
				//申请权限，第三个参数是请求码，申请结果的监听会用到 
				ActivityCompat.requestPermissions(MainActivity.this, new String[]{
						Manifest.permission.READ_PHONE_STATE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0x01);
			}

		}
		catch (Exception e)
		{
			// If the check throws, the code falls back to asking for the permissions.
			ActivityCompat.requestPermissions(MainActivity.this, new String[]{
					Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE},
					0x01);
		}

		//注册监听广播
		intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		networkChangeReceiver = new NetworkChangeReceiver();
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(networkChangeReceiver, intentFilter);
	}

	/**
	 * Registers every SDK result handler in one chain. It is called on each path that leads to Sdk
	 * init, just before init.
	 */
	private void setQKEvent()
	{
		QuickSDK.getInstance()
		.setInitNotifier(new InitNotifier() {
			@Override
			public void onSuccess() {

				if(isAutoLogin==true) {
					sdkLogin();
				}

			}

			@Override
			public void onFailed(String code, String msg) {
				Toast.makeText(getApplicationContext(), "SDK init failed msg: " + code + " | " + msg, Toast.LENGTH_SHORT).show();
			}
		}).setLoginNotifier(new LoginNotifier() {
			@Override
			public void onSuccess(UserInfo userInfo) {
				// A null user is ignored, so the screen stays as it was.
				if (userInfo != null) {
					Toast.makeText(MainActivity.this, userInfo.getUID(), Toast.LENGTH_LONG).show();
					loginSuccess(userInfo);
				}
			}

			@Override
			public void onCancel() {
				// In auto-login mode a cancel starts login again at once, so the user returns to
				// the SDK login until it succeeds or fails.
				loginCancel();
			}

			@Override
			public void onFailed(String code, String msg) {
				loginCancel();
				Toast.makeText(getApplicationContext(), "SDK login failed msg: " + code + " | " + msg, Toast.LENGTH_SHORT).show();
			}
		}).setLogoutNotifier(new LogoutNotifier() {
			@Override
			public void onSuccess() {
				// WebView must be used on the UI thread. After the page is cleared, login is
				// requested again.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						logOut();
						sdkLogin();
					}
				});
			}

			@Override
			public void onFailed(String code, String msg) {
				Toast.makeText(getApplicationContext(), "SDK logout failed msg: " + code + " | " + msg, Toast.LENGTH_SHORT).show();
			}
		}).setSwitchAccountNotifier(new SwitchAccountNotifier() {
			@Override
			public void onSuccess(UserInfo userInfo) {
				Toast.makeText(getApplicationContext(), "切换账号成功 新用户信息 msg: " + userInfo, Toast.LENGTH_SHORT).show();
				// A switch that yields no user falls back to a fresh login.
				if (userInfo != null) {
					loginSuccess(userInfo);
				}
				else {
					sdkLogin();
				}
			}

			@Override
			public void onFailed(String code, String msg) {
				Toast.makeText(getApplicationContext(), "SDK SwitchAccountNotifier failed msg: " + code + " | " + msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {
				Toast.makeText(getApplicationContext(), "切换账号取消  ", Toast.LENGTH_SHORT).show();

			}
		}).setPayNotifier(new PayNotifier() {
			@Override
			public void onSuccess(String arg0, String arg1, String arg2) {
			}

			@Override
			public void onFailed(String arg0, String arg1, String arg2) {
			}

			@Override
			public void onCancel(String arg0) {
			}
		}).setExitNotifier(new ExitNotifier() {
			@Override
			public void onSuccess() {
				// Blanks the page before the activity is finished.
				webView.loadUrl("");
				finish();
			}

			@Override
			public void onFailed(String code, String msg) {

			}
		});
	}

	/**
	 * Looks a resource up by name and type in the app's own package and returns 0 when none
	 * matches.
	 */
	public int getResId(String resourceName, String resourceType) {
		return mContext.getResources().getIdentifier(resourceName,
				resourceType, mContext.getPackageName());
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {

		gameLoginbtn = findViewById(R.id.gameLoginBtn);
		gameLoginbtn.setOnClickListener(this);
		gameBgImageView = findViewById(R.id.gameBg);
		webView = findViewById(R.id.root_web_view);
		WebSettings settings = webView.getSettings();
		// JavaScript and DOM storage let the game page run. Wide viewport with overview mode fits
		// the page to the screen width.
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDomStorageEnabled(true);
		settings.setDisplayZoomControls(true);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setEnableSmoothTransition(true);
		settings.setGeolocationEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setLoadWithOverviewMode(true);
		settings.setNeedInitialFocus(true); 
		settings.setSupportMultipleWindows(true);
		settings.setSupportZoom(true);
		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(true);
		// This setter exists only from API 17. It lets page media play without a tap.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			settings.setMediaPlaybackRequiresUserGesture(false);
		}

		// Safe browsing can only be set from API 26.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			settings.setSafeBrowsingEnabled(true);
		}

		webView.setLayerType(WebView.LAYER_TYPE_HARDWARE,null);
		// Page script calls these methods as window.android.pay, upload and logout. The WebView
		// runs them on its own thread, not the UI thread.
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void pay(String goodsName, String cost, String orderSign, String roleId, String roleName, String server, String roleLevel) {
				GameRoleInfo gameRoleInfo = new GameRoleInfo();
				gameRoleInfo.setServerID(server);
				gameRoleInfo.setServerName(server);
				gameRoleInfo.setGameRoleName(roleName);
				gameRoleInfo.setGameRoleID(roleId);
				gameRoleInfo.setGameUserLevel(roleLevel);
				gameRoleInfo.setVipLevel("0");
				gameRoleInfo.setGameBalance("0");
				gameRoleInfo.setPartyName("");
				// Seconds since the epoch as text, for example 12345678 ms becomes "12345".
				gameRoleInfo.setRoleCreateTime((new Date().getTime() / 1000) + "");

				OrderInfo orderInfo = new OrderInfo();
				// orderSign is sent both as the order ID and as the extra parameters.
				orderInfo.setCpOrderID(orderSign);
				orderInfo.setGoodsName(goodsName);
				orderInfo.setCount(1);
				orderInfo.setAmount(Integer.valueOf(cost));
				orderInfo.setGoodsID(cost);
				orderInfo.setGoodsDesc(goodsName);
				orderInfo.setPrice(Integer.valueOf(cost));
				orderInfo.setExtrasParams(orderSign);

				Log.e("ContentValues", "pay: start pay | " + server + " | " + roleName + " | " + roleId + " | " + roleLevel + " | " + goodsName + " | " + cost + " | " + orderSign);
				Payment.getInstance().pay(MainActivity.this, orderInfo, gameRoleInfo);
			}

			@JavascriptInterface
			public void upload(String dataType, String level, String roleId, String rolename, String serverID) {
				Log.w("", "upload-->" + rolename + "-->" + level);
				GameRoleInfo gameRoleInfo = new GameRoleInfo();
				gameRoleInfo.setServerID(serverID);               
				gameRoleInfo.setServerName(serverID);                        
				gameRoleInfo.setGameRoleName(rolename);                      
				gameRoleInfo.setGameRoleID(roleId);                       
				gameRoleInfo.setGameUserLevel(level);                    
				gameRoleInfo.setVipLevel("0");                                 
				gameRoleInfo.setGameBalance("0");                               
				gameRoleInfo.setGameUserLevel(level);                   
				gameRoleInfo.setPartyName("1");
				gameRoleInfo.setRoleCreateTime((new Date().getTime() / 1000) + "");  
				gameRoleInfo.setPartyId("1");
				gameRoleInfo.setGameRoleGender("1");
				gameRoleInfo.setGameRolePower("1");
				gameRoleInfo.setPartyRoleId("1");
				gameRoleInfo.setPartyRoleName("1");
				gameRoleInfo.setProfessionId("1");
				gameRoleInfo.setProfession("1");
				gameRoleInfo.setFriendlist("无");

				// Only "2" marks a newly created role; any other value is reported as an update.
				boolean isCreate = dataType.equals("2");
				User.getInstance().setGameRoleInfo(mainActivity, gameRoleInfo, isCreate);
			}

			@JavascriptInterface
			public void logout(){
				// The page is cleared and login requested here on the UI thread, whatever the SDK
				// logout notifier does.
				User.getInstance().logout(mainActivity);
				// WebView must be used on the UI thread, so the page is hidden from there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						logOut();
						sdkLogin();
					}
				});
			}
		}, "android");
	}

	@Override
	public void onClick(View v) {
		// Only the login button is handled; other views fall through the switch.
		switch (v.getId()) {

		case R.id.gameLoginBtn:
			sdkLogin();
			break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// An interrupted request delivers an empty result array
		int  permissionNum = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
		// Only the first result decides; that is READ_PHONE_STATE, the first permission in the
		// request.
		if (permissionNum == PackageManager.PERMISSION_GRANTED) 
		{
			setQKEvent();

			Sdk.getInstance().init(mainActivity, productCode, productKey);
		}
		else
		{
			// A refusal ends the process, so the game never runs without the permission.
			System.exit(0);
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Sdk.getInstance().onStart(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the exit flow and skips the superclass handler, so the activity is not
		// closed directly here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sdkLogout();
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Sdk.getInstance().onRestart(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Sdk.getInstance().onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Sdk.getInstance().onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Sdk.getInstance().onStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Sdk.getInstance().onDestroy(this);
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(networkChangeReceiver);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Sdk.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		Sdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}

	/**
	 * Asks for login only while no login has succeeded; sdkLogin below asks every time.
	 */
	private void checkLogin() {
		if (!isLogin) {
			User.getInstance().login(this);
		}
	}

	private void sdkLogin() {
		User.getInstance().login(this);
	}


	/**
	 * Manual mode goes back to the login button with a hidden, blank WebView; auto mode asks for
	 * login again.
	 */
	private void loginCancel() {
		if(isAutoLogin==false) {
			gameLoginbtn.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			webView.loadUrl("");
		}
		else
			sdkLogin();

	}

	/**
	 * Hides the button and background and shows the game. If game_url is G and the UID is 42, it
	 * loads G?user_id=42. A "?" is always added, so game_url must not already have a query.
	 */
	private void loginSuccess(UserInfo userInfo) {
		gameLoginbtn.setVisibility(View.GONE);
		gameBgImageView.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		webView.loadUrl(gameURL + "?user_id="
				+ userInfo.getUID());
		Toast.makeText(this, gameURL + "?user_id="
				+ userInfo.getUID(), Toast.LENGTH_LONG).show();
		isLogin = true;
	}

	/**
	 * Leaves the login button as it is; callers follow this with sdkLogin.
	 */
	private void logOut() {
		webView.loadUrl("");
		webView.setVisibility(View.GONE);
	}

	/**
	 * Uses the SDK's own exit dialog when it offers one; otherwise it asks for confirmation first.
	 * Both paths call Sdk exit, whose success handler finishes the activity.
	 */
	private void sdkLogout() {
		if (QuickSDK.getInstance().isShowExitDialog())
		{
			Sdk.getInstance().exit(mainActivity);
		}
		else
		{
			new AlertDialog.Builder(this).setTitle("退出").setMessage("是否退出游戏?")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Sdk.getInstance().exit(MainActivity.this);
				}
			}).setNegativeButton("取消", null).show();
		}
	}

	public void setUserInfo() {

	}

	@SuppressWarnings("deprecation")
	private void exitApp() {
		// Above API 7 it sends the user to the home screen and then ends the process; older
		// versions restart the package instead.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			System.exit(0);
		}
		else {
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(getPackageName());
		}
	}

	// Receives connectivity changes; currently ignores them
	class NetworkChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
}
