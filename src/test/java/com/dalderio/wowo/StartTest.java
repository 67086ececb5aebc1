/*
 * Checks where the launcher lands. With no saved login, the launcher finishes and hands over to
 * the login screen, whose fields and buttons must all be visible. After loggedIn(), it shows the
 * home buttons itself and starts the location service.
 */
package com.dalderio.wowo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dalderio.wowo.activity.LoginActivity;
import com.dalderio.wowo.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

	@Test
	public void withoutLoginTheLauncherShowsTheLoginScreen() {
		// Pins the manifest's launcher to MainActivity, so both tests start from the same screen.
		assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.dalderio.wowo").getComponent().getClassName());
		Activity main = launch();
		// Finishing shows that the launcher handed over rather than staying as the shown screen.
		assertTrue(main.isFinishing());
		LoginActivity login = next(main, LoginActivity.class);
		for (int id : new int[] { R.id.et_username, R.id.et_password, R.id.btn_submit, R.id.btn_to_regist,
				R.id.btn_to_forget, R.id.btn_qq_login, R.id.btn_weixin_login }) {
			assertTrue(login.findViewById(id).isShown());
		}
	}

	@Test
	public void withSavedLoginTheLauncherShowsTheHomeScreen() throws Exception {
		loggedIn();
		Activity main = launch();
		for (int id : new int[] { R.id.btn_record, R.id.btn_look_for_wowo, R.id.btn_nearby_friend, R.id.btn_my_own,
				R.id.btn_grab_post, R.id.btn_more, R.id.btn_create_hero, R.id.btn_activity_notice }) {
			assertTrue(main.findViewById(id).isShown());
		}
		// The service is matched by its intent's action, not by a component class.
		assertEquals("com.dalderio.wowo.service.LocationService",
				shadowOf(main).getNextStartedService().getAction());
	}
}
