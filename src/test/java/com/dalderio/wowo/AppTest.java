/*
 * Base class for the Robolectric tests. It starts the WowoServer once per test JVM, points the app
 * at it before each test, makes AsyncTasks run inline and replaces the geocoder with a list the
 * test fills. Helpers click and type on views and then drain the main looper with settle, so
 * results are visible at once. Others build the activity a screen started, read saved settings,
 * and call the server's API to create users and inspect records.
 */
package com.dalderio.wowo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.SupportMapFragment;
import com.dalderio.wowo.activity.MainActivity;
import com.dalderio.wowo.data.SystemSetting;
import com.dalderio.wowo.http.HttpUtils;
import com.dalderio.wowo.server.WowoServer;
import com.dalderio.wowo.service.LocationService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Base of the app's tests: the server stand-in on 127.0.0.1, a device position and address, and helpers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.TestGeocoder.class)
public abstract class AppTest {
	/**
	 * Static, so one server serves every test in the JVM; it is created lazily in startServer.
	 */
	protected static WowoServer server;
	/**
	 * Counts newUser calls; together with nanoTime it keeps generated names distinct.
	 */
	private static int users;

	/** The device's geocoder answers with the addresses a test gives it. */
	@Implements(Geocoder.class)
	public static class TestGeocoder {
		/**
		 * Every overload ignores its arguments and answers with this list, which is replaced with
		 * an empty one before each test.
		 */
		static List<Address> addresses = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			return addresses;
		}

		@Implementation
		protected void getFromLocation(double latitude, double longitude, int max, Geocoder.GeocodeListener listener) {
			listener.onGeocode(addresses);
		}

		@Implementation
		protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
			listener.onGeocode(addresses);
		}
	}

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = WowoServer.start(0);
		}
		// Rebuilt for every test from the server's port, which undoes any test that pointed the
		// app elsewhere.
		System.setProperty("wowo.server", "http://127.0.0.1:" + server.getPort());
		// AsyncTask work then runs synchronously on the thread that executes it, so settle sees
		// its results.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		TestGeocoder.addresses = new ArrayList<Address>();
		// Clears the static position that placeDevice sets, so no test inherits another's
		// location; isInChina is reset to true.
		LocationService.latitude = null;
		LocationService.longitude = null;
		LocationService.isInChina = true;
	}

	/** Puts the device at the given position; with an address line, the geocoder knows it there. */
	protected void placeDevice(double latitude, double longitude, String addressLine, String city) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService("location");
		// The shadow LocationManager reports this fix as the GPS provider's last known location.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		// Without an address line the geocoder list stays empty, so lookups find no address.
		if (addressLine != null) {
			Address address = new Address(Locale.CHINA);
			address.setAddressLine(0, addressLine);
			address.setLocality(city);
			address.setLatitude(latitude);
			address.setLongitude(longitude);
			TestGeocoder.addresses.add(address);
		}
		// The same position is also set as strings on LocationService's static fields.
		LocationService.latitude = String.valueOf(latitude);
		LocationService.longitude = String.valueOf(longitude);
	}

	/** Runs the main looper until nothing is pending (AsyncTasks run at once: see startServer). */
	protected static void settle() {
		// One idle only runs what is already pending. Several rounds with short sleeps catch work
		// queued by earlier work, or by other threads after a round ends.
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(10);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Rethrown unchecked so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	protected static void click(View root, int id) {
		root.findViewById(id).performClick();
		settle();
	}

	/**
	 * This only sets the text; nothing runs until the next click settles.
	 */
	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * This is the latest toast of the whole test, so after an action that shows none, the previous
	 * toast is returned.
	 */
	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static boolean shown(View view) {
		return view.isShown();
	}

	protected static String setting(String key) {
		return new SystemSetting(RuntimeEnvironment.getApplication()).getValue(key);
	}

	protected static void setting(String key, String value) {
		new SystemSetting(RuntimeEnvironment.getApplication()).setValue(key, value);
	}

	/** The launcher's activity, as the device starts it. */
	protected static MainActivity launch() {
		// The package's launch intent gives MainActivity the same intent the launcher would.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.dalderio.wowo");
		// setup runs create, start and resume before the looper is drained.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		settle();
		return main;
	}

	/** The content of the popup window shown last. */
	protected static View popup() {
		// This reads only the most recently shown popup, so a second popup must be read after it
		// opens.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	protected static MapView map(FragmentActivity activity) {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.bmapView)).getMapView();
	}

	protected static void install(String name) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		// Registers the package name with the shadow package manager so the app sees it as
		// installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Calls the server like the app does and returns the JSON answer. */
	@SuppressWarnings("unchecked")
	protected static Map<String, Object> api(String path, String... keyValues) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		// Arguments alternate key and value; an odd count fails at the last key.
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		String body = HttpUtils.sendHttpClientPost("http://203.0.113.10/" + path, params, "UTF-8");
		// Gson maps the JSON object to a Map, so numbers arrive as Double and callers cast only
		// the fields the server sends as strings.
		return new Gson().fromJson(body, Map.class);
	}

	/** Registers a new user on the server; returns {user_id, access_token, name}. */
	protected static String[] newUser() throws Exception {
		// The third call, for example, gives u3_ followed by nanoTime modulo 100000.
		String name = "u" + (++users) + "_" + (System.nanoTime() % 100000);
		// Every generated user has the password secret1, which the tests log in with.
		Map<String, Object> r = api("user/regist", "name", name, "password", "secret1", "address", "广东，深圳",
				"email", name + "@example.com", "device_type", "2");
		return new String[] { (String) r.get("user_id"), (String) r.get("access_token"), name };
	}

	/** Saves a login for the user as LoginActivity.loginSuccess does; returns the user. */
	protected static String[] loggedIn() throws Exception {
		String[] user = newUser();
		SystemSetting setting = new SystemSetting(RuntimeEnvironment.getApplication());
		setting.setValue("key_is_login", "true");
		setting.setValue("key_user_id", user[0]);
		setting.setValue("key_access_token", user[1]);
		setting.setValue("key_user_name", user[2]);
		// The static fields are set too, so screens built next read the user without any login
		// flow.
		WoxingApplication.userId = user[0];
		WoxingApplication.accessToken = user[1];
		WoxingApplication.userName = user[2];
		return user;
	}

	/** The activity the given one started last, built and shown. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each started activity
		// is built only once.
		return build(type, shadowOf(from).getNextStartedActivity());
	}

	protected static <T extends Activity> T build(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** The user's own page on the server. */
	@SuppressWarnings("unchecked")
	protected static Map<String, Object> profile(String userId, String token) throws Exception {
		// Asks for the user's own page and returns its nested user object.
		return (Map<String, Object>) api("user/mypage", "user_id", userId, "access_token", token, "show_user_id", userId)
				.get("user");
	}

	/** The id of the campsite the user recorded last. */
	@SuppressWarnings("unchecked")
	protected static String lastCamp(String[] me) throws Exception {
		List<Map<String, Object>> camps = (List<Map<String, Object>>) api("user/get_user_campsite", "user_id", me[0],
				"access_token", me[1], "show_user_id", me[0]).get("campsites");
		// The last list element is taken as the newest, so the user must have at least one
		// campsite.
		return (String) camps.get(camps.size() - 1).get("id");
	}

	/** Finds the first view under root that shows the given text. */
	protected static View withText(View root, String text) {
		// Depth-first, parent before children; returns null when no TextView under root shows
		// exactly that text.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = withText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
