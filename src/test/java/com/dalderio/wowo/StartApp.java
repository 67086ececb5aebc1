/*
 * Boots the app as a device would, under Robolectric: a local server is started, its address is
 * published in the wowo.server property, and the package's launch intent is followed from activity
 * to activity until one starts nothing more. The last activity's visible views are then printed as
 * an indented tree of ids and texts.
 */
package com.dalderio.wowo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalderio.wowo.server.WowoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start in its host: starts the server stand-in (port from -Dwowo.port, default 8080), points the app at
 * it, launches the manifest's launcher activity under Robolectric, follows the screens it opens and prints the one
 * that shows. Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		WowoServer server = WowoServer.start(Integer.parseInt(System.getProperty("wowo.port", "8080")));
		System.setProperty("wowo.server", "http://127.0.0.1:" + server.getPort());
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = null;
		// Each built activity may at once start another, as a launcher that forwards does. The
		// loop ends when getNextStartedActivity returns null, which leaves activity as the screen
		// that stayed.
		while (intent != null) {
			activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			AppTest.settle();
			intent = shadowOf(activity).getNextStartedActivity();
		}
		System.out.println("Server stand-in: http://127.0.0.1:" + server.getPort());
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "");
		server.stop();
	}

	/**
	 * Walks the tree depth-first and skips a hidden view with its whole subtree. A view is printed
	 * only if it has an id or is a TextView, and each level adds two spaces, e.g. a Button
	 * btn_submit with text OK prints as Button btn_submit "OK".
	 */
	private static void print(View view, String indent) {
		if (!view.isShown()) {
			return;
		}
		// Views without an id hold NO_ID (-1), so only positive ids are looked up by name.
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		if (id.length() > 0 || text.length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
