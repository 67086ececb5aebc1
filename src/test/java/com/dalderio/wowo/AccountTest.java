/*
 * Drives the login screen through registration, name/password, QQ and Weibo logins, password
 * recovery, settings ranges, logout and a session taken over elsewhere. Each check covers both the
 * screens and the server's records. Tests reach a screen by launching home and building whatever
 * activity it started next, clicking views and reading the latest toast through AppTest helpers.
 * Server accounts come from newUser, so every test works with fresh names.
 */
package com.dalderio.wowo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.baidu.mapapi.map.SupportMapFragment;
import com.dalderio.wowo.activity.LoginActivity;
import com.dalderio.wowo.activity.LookForWowoActivity;
import com.dalderio.wowo.activity.MainActivity;
import com.dalderio.wowo.activity.NearbyActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Register, log in (name, QQ, Weibo), find password, settings, log out, session taken over. */
public class AccountTest extends AppTest {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static String str(int id) {
		return app().getString(id);
	}

	/**
	 * With no saved login, the launched home screen starts LoginActivity, and this builds that
	 * activity.
	 */
	private static LoginActivity loginScreen() {
		return next(launch(), LoginActivity.class);
	}

	/** The home screen that the login screen opened. */
	private static MainActivity home(Activity login) {
		// The login screen must finish itself after starting home; a visible look-for button
		// confirms the home layout is up.
		assertTrue(login.isFinishing());
		MainActivity main = next(login, MainActivity.class);
		assertTrue(main.findViewById(R.id.btn_look_for_wowo).isShown());
		return main;
	}

	/** Taps a number picker's up (next value) or down button. */
	private static void turn(View root, int pickerId, boolean up) {
		// Child 0 is used as the increment button and child 2 as the decrement one, with the text
		// field between them. settle lets the picker's listeners update the popup.
		NumberPicker picker = (NumberPicker) root.findViewById(pickerId);
		picker.getChildAt(up ? 0 : 2).performClick();
		settle();
	}

	@Test
	public void registerSavesTheLoginOpensHomeAndTheAccountLogsInOnTheServer() throws Exception {
		LoginActivity login = loginScreen();
		click(login, R.id.btn_to_regist);
		// Taking nanoTime modulo 100000 keeps the name short while making repeats across runs
		// unlikely.
		String name = "reg" + System.nanoTime() % 100000;
		type(login, R.id.et_username, name);
		type(login, R.id.et_password, "secret9");
		click(login, R.id.et_city);
		View city = popup();
		// The province picker has 34 entries. From the default picks, two increments on the first
		// picker and one on the second select the pair shown below.
		assertEquals(34, ((NumberPicker) city.findViewById(R.id.country)).getDisplayedValues().length);
		turn(city, R.id.country, true);
		turn(city, R.id.country, true);
		turn(city, R.id.city, true);
		click(city, R.id.btn_ok);
		assertEquals("河北省，唐山", text(login, R.id.et_city));
		type(login, R.id.et_email, name + "@example.com");
		click(login, R.id.btn_regist);

		home(login);
		assertEquals("true", setting("key_is_login"));
		assertEquals(name, setting("key_user_name"));
		// The chosen place must reach the server as the profile's address, not only the form.
		assertEquals("河北省，唐山", profile(setting("key_user_id"), setting("key_access_token")).get("address"));
		// This comes last because a new server login for this account takes over the app's
		// session, as the final test shows; here it only proves that the password and user id
		// match.
		Map<String, Object> r = api("user/login", "name", name, "password", "secret9", "sns_type", "0");
		assertEquals(setting("key_user_id"), r.get("user_id"));
	}

	/** Fills the registration form, taps register and returns the toast. */
	private static String regist(Activity login, String name, String password, String email) {
		type(login, R.id.et_username, name);
		type(login, R.id.et_password, password);
		type(login, R.id.et_email, email);
		click(login, R.id.btn_regist);
		return toast();
	}

	@Test
	public void registerShowsEachCheckAndTheServersErrorAndOpensTheUserRule() throws Exception {
		LoginActivity login = loginScreen();
		click(login, R.id.btn_to_regist);
		// Each call fixes the previous fault, so the toasts show the order of the checks. A
		// 13-character name is too long while 12 passes, and a 5-character password fails while 6
		// passes. The place is checked next, then the email.
		assertEquals(str(R.string.username_is_null), regist(login, "", "secret9", "a@b.cn"));
		assertEquals(str(R.string.username_length_too_long), regist(login, "abcdefghijklm", "secret9", "a@b.cn"));
		assertEquals(str(R.string.pwd_is_null), regist(login, "abcdefghijkl", "", "a@b.cn"));
		assertEquals(str(R.string.pwd_length_wrong), regist(login, "ab", "12345", "a@b.cn"));
		assertEquals(str(R.string.address_is_null), regist(login, "ab", "123456", "a@b.cn"));
		click(login, R.id.et_city);
		click(popup(), R.id.btn_ok);
		assertEquals(str(R.string.email_is_null), regist(login, "ab", "123456", ""));
		assertEquals(str(R.string.email_is_wrong), regist(login, "ab", "123456", "a@b"));
		String taken = newUser()[2];
		// The server's duplicate-name message becomes the toast text as is, and the screen stays
		// open without saving a login.
		assertEquals("该用户名已被使用", regist(login, taken, "123456", "q" + taken + "@b.cn"));
		assertFalse(login.isFinishing());
		assertEquals("", setting("key_is_login"));

		// The rule link opens the rule text inside the container; back returns to the form so the
		// city picker can be checked.
		click(login, R.id.tv_rule2);
		assertNotNull(withText(login.findViewById(R.id.container), str(R.string.user_rule_content)));
		click(login, R.id.btn_back);
		click(login, R.id.et_city);
		for (int id : new int[] { R.id.country, R.id.city }) {
			List<String> shown = Arrays.asList(((NumberPicker) popup().findViewById(id)).getDisplayedValues());
			// No picker may list the same name twice: a set of the shown values must have the same
			// size as the list.
			assertEquals(new HashSet<String>(shown).size(), shown.size());
		}
	}

	@Test
	public void logInWithNameAndPasswordOpensHomeAndTheAppStartsThereAgain() throws Exception {
		String[] user = newUser();
		LoginActivity login = loginScreen();
		type(login, R.id.et_username, user[2]);
		type(login, R.id.et_password, "secret1");
		click(login, R.id.btn_submit);
		home(login);
		// The saved id must be the one registration returned, and its token must read that user's
		// page.
		assertEquals(user[0], setting("key_user_id"));
		assertEquals(user[2], profile(user[0], setting("key_access_token")).get("name"));

		// A second launch with the saved login stays on home instead of starting the login screen.
		MainActivity again = launch();
		assertFalse(again.isFinishing());
		assertTrue(again.findViewById(R.id.btn_look_for_wowo).isShown());
	}

	@Test
	public void logInShowsEmptyFieldsAndAWrongPasswordAndStays() throws Exception {
		String[] user = newUser();
		LoginActivity login = loginScreen();
		click(login, R.id.btn_submit);
		assertEquals(str(R.string.username_is_null), toast());
		type(login, R.id.et_username, user[2]);
		click(login, R.id.btn_submit);
		assertEquals(str(R.string.pwd_is_null), toast());
		type(login, R.id.et_password, "wrong11");
		click(login, R.id.btn_submit);
		assertEquals("用户名或密码错误", toast());
		assertFalse(login.isFinishing());
		assertEquals("", setting("key_is_login"));

		// a server that answers with an error page, nothing, or JSON without a status
		for (String body : new String[] { "<html>502 Bad Gateway</html>", "", "{}" }) {
			// Port 0 lets the system pick a free port. The app is pointed there through the
			// wowo.server property, which startServer resets for the next test.
			HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			broken.createContext("/", exchange -> {
				// A length of -1 sends headers with no body; each of these three answers must end
				// in the connection-failed toast.
				exchange.sendResponseHeaders(200, body.isEmpty() ? -1 : body.getBytes().length);
				exchange.getResponseBody().write(body.getBytes());
				exchange.close();
			});
			broken.start();
			System.setProperty("wowo.server", "http://127.0.0.1:" + broken.getAddress().getPort());
			click(login, R.id.btn_submit);
			broken.stop(0);
			assertEquals(str(R.string.net_connect_failed), toast());
			assertFalse(login.isFinishing());
		}
	}

	@Test
	public void logInWithQQAndWeiboAsTheDevicesAccounts() throws Exception {
		String qq = "qq" + System.nanoTime() % 100000, weibo = newUser()[2]; // a nickname that a registered user has too
		// The two buttons log in with the accounts added to the shadow AccountManager under the QQ
		// and Weibo types.
		AccountManager accounts = AccountManager.get(app());
		shadowOf(accounts).addAccount(new Account(qq, "com.tencent.mobileqq"));
		shadowOf(accounts).addAccount(new Account(weibo, "com.sina.weibo"));
		String[] ids = new String[2];
		for (int i = 0; i < 2; i++) {
			LoginActivity login = loginScreen();
			// The button with id btn_weixin_login is the Weibo one, as the Weibo name checked
			// below shows.
			click(login, i == 0 ? R.id.btn_qq_login : R.id.btn_weixin_login);
			home(login);
			assertEquals(i == 0 ? qq : weibo, setting("key_user_name"));
			// The server must keep the nickname as the new user's name.
			assertEquals(i == 0 ? qq : weibo, profile(setting("key_user_id"), setting("key_access_token")).get("name"));
			ids[i] = setting("key_user_id");
			// Clearing the login flag makes the next loginScreen show the login form again.
			setting("key_is_login", "");
		}
		// The Weibo login shares its name with a registered user yet must get its own id.
		assertFalse(ids[0].equals(ids[1]));
		LoginActivity login = loginScreen();
		click(login, R.id.btn_qq_login);
		home(login);
		// Logging in again with the same QQ account returns the first user instead of creating
		// another.
		assertEquals(ids[0], setting("key_user_id"));
	}

	@Test
	public void logInWithQQOrWeiboWithoutAnAccountShowsTheFailure() {
		LoginActivity login = loginScreen();
		click(login, R.id.btn_qq_login);
		assertEquals("QQ登陆失败。", toast());
		click(login, R.id.btn_weixin_login);
		assertEquals("新浪微博登陆失败。", toast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void findPasswordForARegisteredEmailGivesANewPasswordThatLogsIn() throws Exception {
		String[] user = newUser();
		LoginActivity login = loginScreen();
		click(login, R.id.btn_to_forget);
		type(login, R.id.et_email, user[2] + "@example.com");
		// System.out is swapped only around the click, and the finally block restores it so a
		// failing click does not leave it captured.
		PrintStream out = System.out;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		System.setOut(new PrintStream(console, true, "UTF-8"));
		try {
			click(login, R.id.btn_submit);
		} finally {
			System.setOut(out);
		}
		assertEquals(str(R.string.find_in_email), toast());
		assertTrue(login.findViewById(R.id.btn_qq_login).isShown());
		// The new password is read from the 'email: password' line printed during the click.
		Matcher printed = Pattern.compile(user[2] + "@example.com: (\\S+)").matcher(console.toString("UTF-8"));
		assertTrue(printed.find());
		type(login, R.id.et_username, user[2]);
		type(login, R.id.et_password, "secret1");
		click(login, R.id.btn_submit);
		assertEquals("用户名或密码错误", toast());
		type(login, R.id.et_password, printed.group(1));
		click(login, R.id.btn_submit);
		home(login);
	}

	@Test
	public void findPasswordChecksTheEmailAndShowsTheServersError() {
		LoginActivity login = loginScreen();
		click(login, R.id.btn_to_forget);
		// Empty, malformed and unregistered addresses each give their own toast; the last address
		// uses nanoTime so that it is not registered.
		String[][] cases = { { "", str(R.string.email_is_null) }, { "a@b", str(R.string.email_is_wrong) },
				{ "nobody" + System.nanoTime() + "@example.com", "该邮箱尚未注册" } };
		for (String[] c : cases) {
			type(login, R.id.et_email, c[0]);
			click(login, R.id.btn_submit);
			assertEquals(c[1], toast());
		}
		assertTrue(login.findViewById(R.id.et_email).isShown());
	}

	/** Marker views on the Baidu map of the screen. */
	private static int markers(FragmentActivity activity) {
		// The same lookup as AppTest.map, through the fragment holding the Baidu map.
		ViewGroup map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.bmapView))
				.getMapView();
		int count = 0;
		for (int i = 0; i < map.getChildCount(); i++) {
			View child = map.getChildAt(i);
			// ImageViews laid out at wrap-content width count as markers; other children of the
			// map view do not.
			count += child instanceof ImageView && child.getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT ? 1 : 0;
		}
		return count;
	}

	@Test
	public void settingsRangesAreWhatTheSearchesSend() throws Exception {
		loggedIn();
		// One degree of latitude is about 111 km, so the points below lie due north: campsites at
		// roughly 150 and 300 km, users at roughly 30 and 80 km.
		double lat = 47.3, lng = 123.7;
		placeDevice(lat, lng, null, null);
		String[] other = newUser();
		for (double d : new double[] { 1.35, 2.7 }) {
			api("campsite/add_campsite", "user_id", other[0], "access_token", other[1], "name", "c" + d, "type", "0",
					"latitude", String.valueOf(lat + d), "longitude", String.valueOf(lng));
		}
		for (double d : new double[] { 0.27, 0.72 }) {
			String[] u = newUser();
			api("user/get_user_location", "user_id", u[0], "access_token", u[1], "latitude", String.valueOf(lat + d),
					"longitude", String.valueOf(lng));
		}
		MainActivity main = launch();
		click(main, R.id.btn_my_own);
		click(main, R.id.btn_setting);
		// The defaults of 500 and 100 km would include every point placed above.
		assertEquals("500km", text(main, R.id.tv_wowo_range));
		assertEquals("100km", text(main, R.id.tv_friend_range));
		click(main, R.id.rl_wowo_range);
		// One decrement steps 500 to 200 and 100 to 50, as the texts and saved settings below
		// confirm.
		turn(popup(), R.id.range, false);
		click(popup(), R.id.btn_ok);
		click(main, R.id.rl_friend_range);
		turn(popup(), R.id.range, false);
		click(popup(), R.id.btn_ok);
		assertEquals("200km", text(main, R.id.tv_wowo_range));
		assertEquals("50km", text(main, R.id.tv_friend_range));
		assertEquals("200", setting("key_wowo_range"));
		assertEquals("50", setting("key_friend_range"));

		click(main, R.id.btn_back);
		click(main, R.id.btn_back);
		click(main, R.id.btn_look_for_wowo);
		// Only the 150 km campsite is within 200 km and only the 30 km user is within 50 km, so
		// each map shows one marker.
		assertEquals(1, markers(next(main, LookForWowoActivity.class)));
		click(main, R.id.btn_nearby_friend);
		assertEquals(1, markers(next(main, NearbyActivity.class)));
	}

	@Test
	public void settingsOpenTheUserRuleAndLogOutToTheLoginScreen() throws Exception {
		loggedIn();
		MainActivity main = launch();
		click(main, R.id.btn_my_own);
		click(main, R.id.btn_setting);
		click(main, R.id.btn_user_rule);
		assertNotNull(withText(main.findViewById(R.id.container), str(R.string.user_rule_content)));
		click(main, R.id.btn_back);
		click(main, R.id.btn_logout);
		// Logout clears the saved flag and id, closes home and opens the login form.
		assertEquals("", setting("key_is_login"));
		assertEquals("", setting("key_user_id"));
		assertTrue(main.isFinishing());
		assertTrue(next(main, LoginActivity.class).findViewById(R.id.btn_submit).isShown());
	}

	@Test
	public void aRequestAnsweredWithTheOtherDeviceTextLogsOutToTheLoginScreen() throws Exception {
		// loggedIn saves the token from registration, without any login by the app.
		String[] me = loggedIn();
		// The test expects this fresh server login for the same account to make the saved token
		// stale, so the home screen's first request gets the other-device answer and logs out.
		api("user/login", "name", me[2], "password", "secret1", "sns_type", "0");
		MainActivity main = launch();
		assertEquals(str(R.string.other_device_login), toast());
		assertTrue(main.isFinishing());
		assertEquals("", setting("key_is_login"));
		assertTrue(next(main, LoginActivity.class).findViewById(R.id.btn_submit).isShown());
	}
}
