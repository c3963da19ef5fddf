/*
 * Robolectric checks on MainActivity, run through its launcher intent and judged by what shadows
 * record and by the messages the com.quicksdk classes log under the QuickSDK tag. Permission state
 * decides whether SDK initialisation runs at start. The login dialog leads to the game page for
 * the typed account, and the page's `android` bridge reaches payment, role upload and logout. The
 * helpers build on one another: launch starts the activity, loggedIn taps the login button and
 * confirms account 42, and callPage calls a bridge method off the main thread and then drains the
 * main looper before any assertion.
 */
package com.game.quick;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.entity.UserInfo;
import com.zalnetor.yiyou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The activity is expected to request this array, in this order, with request code 1; granting
	 * both before launch lets init run with no request at all.
	 */
	private static final String[] PERMISSIONS = {READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE};
	/**
	 * Sdk.init logs this line for the product code and key the activity is expected to pass, so
	 * finding it in the QuickSDK log shows that initialisation happened.
	 */
	private static final String INIT = "init demo_product_code / demo_product_key";

	/** Starts the activity that the manifest's launcher intent names, as a home screen does. */
	@SuppressWarnings("unchecked")
	static ActivityController<MainActivity> launch(boolean granted) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		if (granted) {
			// Granting before the build matters because the activity checks permissions during
			// setup; when granted is false, the grant state the shadow application already holds
			// is left as it is.
			shadowOf(app).grantPermissions(PERMISSIONS);
		}
		// Resolving through the package manager requires the manifest to declare a launcher
		// activity; with none, this gives null and the next line throws.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The cast is unchecked, so a launcher naming some other activity fails with
		// ClassCastException only where a caller takes the result as MainActivity.
		Class<MainActivity> launched = (Class<MainActivity>) Class.forName(intent.getComponent().getClassName());
		// setup() runs create, start, post-create, resume and visible, so any permission request
		// and any SDK call made during start have already happened when this returns.
		return Robolectric.buildActivity(launched, intent).setup();
	}

	/**
	 * Callers rely on two results: the page is loaded for user_id=42, and the latest dialog is
	 * this first login dialog.
	 */
	private static MainActivity loggedIn() throws Exception {
		MainActivity activity = launch(true).get();
		activity.findViewById(R.id.gameLoginBtn).performClick();
		answerLogin("42", AlertDialog.BUTTON_POSITIVE);
		return activity;
	}

	/**
	 * Assumes the newest dialog's custom view is an EditText, as in User.login's dialog; any other
	 * view throws ClassCastException.
	 */
	private static void answerLogin(String account, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(account);
		click(dialog, button);
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs the work that button handlers posted to the main looper, so assertions see the
		// resulting view changes.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static WebView webView(Activity activity) {
		return activity.findViewById(R.id.root_web_view);
	}

	/** Calls a method of the page's `android` object, as the game's script does: on a thread of its own. */
	private static void callPage(Activity activity, String name, String... args) throws Exception {
		// This is the object the activity registered under the name android; if it is null, the
		// loop below throws a NullPointerException.
		Object bridge = shadowOf(webView(activity)).getJavascriptInterface("android");
		Exception[] thrown = new Exception[1];
		// Uses a thread of its own because WebView calls interface methods off the UI thread, so
		// any view work the bridge does must be posted and is seen only after the idle below.
		Thread javaBridge = new Thread(() -> {
			// Every public method with this name is called, overloads included; the args must
			// match in count and type, or invoke throws IllegalArgumentException.
			for (Method method : bridge.getClass().getMethods()) {
				if (method.getName().equals(name)) {
					method.setAccessible(true);
					try {
						method.invoke(bridge, (Object[]) args);
					} catch (Exception e) {
						// Only the last failure is kept; an exception thrown inside the bridge
						// method arrives wrapped in InvocationTargetException.
						thrown[0] = e;
					}
				}
			}
		}, "JavaBridge");
		javaBridge.start();
		// join ensures the call has finished and that its write to thrown is visible here before
		// the looper is drained.
		javaBridge.join();
		if (thrown[0] != null) {
			throw thrown[0];
		}
		// Reached only when the call succeeded; it runs the UI work the bridge posted, such as
		// opening a new login dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Messages come back in the order they were logged; most tests use contains, but the lifecycle
	 * test compares the whole ordered list.
	 */
	private static List<String> sdkLog() {
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QuickSDK")) {
			lines.add(item.msg);
		}
		return lines;
	}

	/**
	 * Shared checks after a logout: the web view is gone, the last URL loaded is empty, and the
	 * newest dialog is a different one from the first login.
	 */
	private static void assertGameHiddenAndLoginOpened(Activity activity, AlertDialog previousLogin) {
		assertEquals(View.GONE, webView(activity).getVisibility());
		assertEquals("", shadowOf(webView(activity)).getLastLoadedUrl());
		assertNotSame(previousLogin, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void startShowsTheLoginScreenAndAsksForPermissions() throws Exception {
		// Set to true first, so the false asserted below proves the activity cleared the flag
		// during start rather than never setting it.
		QuickSDK.getInstance().setIsLandScape(true);
		MainActivity activity = launch(false).get();

		assertNotNull(shadowOf(webView(activity)).getJavascriptInterface("android"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gameLoginBtn).getVisibility());
		assertEquals(R.drawable.bg, shadowOf(activity.findViewById(R.id.mainActivity).getBackground()).getCreatedFromResId());
		assertFalse(QuickSDK.getInstance().isLandScape());
		PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(1, request.requestCode);
		assertArrayEquals(PERMISSIONS, request.requestedPermissions);
		// Nothing was granted, so init must wait until the permission request is answered.
		assertFalse(sdkLog().contains(INIT));
	}

	@Test
	public void permissionsGrantedAtStartOrOnRequestInitTheSdk() throws Exception {
		MainActivity granted = launch(true).get();
		// Both permissions are already held, so no request is made and init runs at once.
		assertNull(shadowOf(granted).getLastRequestedPermission());
		assertTrue(sdkLog().contains(INIT));
		assertNull("manual login waits for the button", ShadowAlertDialog.getLatestAlertDialog());

		ShadowLog.clear();
		// Takes back what the first launch granted, so the second launch has to ask.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
		MainActivity asked = launch(false).get();
		assertFalse(sdkLog().contains(INIT));
		// Only the first permission is granted, yet init is expected to run, so answering the
		// request is what starts initialisation, not having every grant.
		asked.onRequestPermissionsResult(1, PERMISSIONS,
				new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
		assertTrue(sdkLog().contains(INIT));
	}

	@Test
	public void initSuccessLogsInAtOnceWithAutoLoginAndFailureToasts() throws Exception {
		MainActivity activity = launch(true).get();
		// The field is private, so it is set by reflection; with it true, a successful init is
		// expected to open the login dialog straight away.
		Field autoLogin = MainActivity.class.getDeclaredField("isAutoLogin");
		autoLogin.setAccessible(true);
		autoLogin.set(activity, true);

		// With a non-empty code and key, Sdk.init calls the registered InitNotifier.onSuccess on
		// this thread, so the dialog already exists when the call returns.
		Sdk.getInstance().init(activity, "code", "key");
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

		// An empty product code makes Sdk.init call onFailed("1", ...); the toast text shows how
		// the activity joins the code and the message.
		Sdk.getInstance().init(activity, "", "key");
		assertEquals("SDK init failed msg: 1 | product code and key are required", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginShowsTheGamePageForTheAccount() throws Exception {
		MainActivity activity = loggedIn();

		assertEquals(View.GONE, activity.findViewById(R.id.gameLoginBtn).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.gameBg).getVisibility());
		assertEquals(View.VISIBLE, webView(activity).getVisibility());
		// The URL is the page base with the signed-in UID as user_id, here 42 from loggedIn.
		assertEquals("http://localhost:8080/?user_id=42", shadowOf(webView(activity)).getLastLoadedUrl());
	}

	@Test
	public void cancelledOrFailedLoginShowsTheButtonAgain() throws Exception {
		MainActivity activity = loggedIn();
		View button = activity.findViewById(R.id.gameLoginBtn);

		button.performClick();
		// Cancel reaches LoginNotifier.onCancel; the button is expected to show again, with the
		// game hidden and an empty last URL.
		answerLogin("", AlertDialog.BUTTON_NEGATIVE);
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals(View.GONE, webView(activity).getVisibility());
		assertEquals("", shadowOf(webView(activity)).getLastLoadedUrl());

		button.performClick();
		// The login handler trims a single space to empty, so it reports failure code 1 instead of
		// signing in.
		answerLogin(" ", AlertDialog.BUTTON_POSITIVE);
		assertEquals("SDK login failed msg: 1 | account is empty", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pagePaysForGoodsPricedByCost() throws Exception {
		MainActivity activity = loggedIn();

		// Arguments come in the page's order: goods name, cost, order id, role id, role name,
		// server id, level. The expected line shows cost 6 used as goods ID, price and amount, a
		// count of 1, and the order id sent again as extras.
		callPage(activity, "pay", "Gems", "6", "order-1", "r1", "Hero", "s1", "10");
		assertTrue(sdkLog().contains(
				"pay order-1 goods 6 Gems x1 price 6 amount 6 extras order-1 role r1 Hero level 10 server s1"));

		ShadowLog.clear();
		// A cost that is not an integer, such as 6.5, must fail before any SDK log line is
		// written; callPage rethrows the reflective wrapper.
		InvocationTargetException thrown = assertThrows(InvocationTargetException.class,
				() -> callPage(activity, "pay", "Gems", "6.5", "order-2", "r1", "Hero", "s1", "10"));
		assertTrue(thrown.getCause() instanceof NumberFormatException);
		assertTrue(sdkLog().isEmpty());
	}

	@Test
	public void pageUploadsTheRoleAsCreatedOrUpdated() throws Exception {
		MainActivity activity = loggedIn();

		// The first argument picks the kind of upload: 2 is expected to report the role as created
		// and 3 as updated; the second argument is the level.
		callPage(activity, "upload", "2", "5", "r1", "Hero", "s1");
		callPage(activity, "upload", "3", "6", "r1", "Hero", "s1");
		assertTrue(sdkLog().contains("role created r1 Hero level 5 server s1"));
		assertTrue(sdkLog().contains("role updated r1 Hero level 6 server s1"));
	}

	@Test
	public void pageLogoutHidesTheGameAndOpensLogin() throws Exception {
		MainActivity activity = loggedIn();
		AlertDialog firstLogin = ShadowAlertDialog.getLatestAlertDialog();

		callPage(activity, "logout");
		// User.logout logs the UID from the last successful login, 42 here, and then forgets it.
		assertTrue(sdkLog().contains("logout 42"));
		assertGameHiddenAndLoginOpened(activity, firstLogin);
	}

	@Test
	public void sdkLogoutNoticeHidesTheGameOnTheUiThread() throws Exception {
		MainActivity activity = loggedIn();
		AlertDialog firstLogin = ShadowAlertDialog.getLatestAlertDialog();

		// Sends the logout notice from a thread other than the main one; the view state is right
		// only after idle(), because the handler is expected to post its view work to the UI
		// thread.
		Thread sdkThread = new Thread(() -> QuickSDK.getInstance().getLogoutNotifier().onSuccess());
		sdkThread.start();
		sdkThread.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertGameHiddenAndLoginOpened(activity, firstLogin);
	}

	@Test
	public void switchedAccountLoadsItsGameAndNoUserLogsInAgain() throws Exception {
		MainActivity activity = loggedIn();
		AlertDialog firstLogin = ShadowAlertDialog.getLatestAlertDialog();

		// Calls the notifier the activity registered on the QuickSDK singleton; a non-null user
		// loads that UID's page with no new login.
		QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(new UserInfo("7"));
		assertEquals("http://localhost:8080/?user_id=7", shadowOf(webView(activity)).getLastLoadedUrl());

		// A null user is expected to open a fresh login dialog instead of loading a page.
		QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(null);
		assertNotSame(firstLogin, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void backAsksBeforeExitingThroughTheSdk() throws Exception {
		MainActivity activity = loggedIn();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		// Back is expected to return false and show a confirmation dialog instead of finishing.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出", shadowOf(dialog).getTitle().toString());
		assertEquals("是否退出游戏?", shadowOf(dialog).getMessage().toString());
		// The negative button only closes the dialog; the activity keeps running.
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// Confirming is expected to exit through Sdk.exit, whose ExitNotifier.onSuccess leads to
		// finish() and an empty page URL.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		assertEquals("", shadowOf(webView(activity)).getLastLoadedUrl());
	}

	@Test
	public void lifecycleReachesTheSdkAndTheReceiverIsPaired() throws Exception {
		ActivityController<MainActivity> controller = launch(true);
		Application app = RuntimeEnvironment.getApplication();
		// get(0) assumes the activity's receiver is the only one registered, or at least the
		// first; its filter must include the connectivity change action.
		assertTrue(shadowOf(app).getRegisteredReceivers().get(0).getIntentFilter()
				.hasAction("android.net.conn.CONNECTIVITY_CHANGE"));

		Intent request = new Intent("pick");
		// The result comes back with request code 5 and RESULT_OK, whose value -1 shows up in the
		// expected log line.
		controller.get().startActivityForResult(request, 5);
		shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, null);
		controller.newIntent(new Intent()).pause().stop().restart().resume().pause().stop().destroy();
		// The expected list ties each lifecycle callback to exactly one SDK log line, in order;
		// onCreate comes before init, so the activity passes onCreate to the SDK before it
		// initialises.
		assertEquals(List.of("onCreate", INIT, "onStart", "onResume", "onActivityResult 5 -1", "onNewIntent",
				"onPause", "onStop", "onRestart", "onStart", "onResume", "onPause", "onStop", "onDestroy"), sdkLog());
		// After destroy the receiver must have been unregistered, so register and unregister stay
		// paired.
		assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
	}
}
