/*
 * Drives the people screens (location service, nearby map and list, own and other users' pages,
 * follows, footprints, collections and profile edit) against the server through the inherited
 * helpers. Each test takes its own spot from spot() so that users created by other tests stay out
 * of range, builds users and server state through api, then works the screens and checks both the
 * views and the server's lists. names flattens a list answer to "a,b," for exact comparison, row
 * reads a list row after letting pending work run, and drag imitates a finger pulling a refresh
 * view.
 */
package com.dalderio.wowo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.SupportMapFragment;
import com.dalderio.wowo.activity.CollectActivity;
import com.dalderio.wowo.activity.FootprintActivity;
import com.dalderio.wowo.activity.FriendListActivity;
import com.dalderio.wowo.activity.LookForWowoActivity;
import com.dalderio.wowo.activity.MainActivity;
import com.dalderio.wowo.activity.MypageActivity;
import com.dalderio.wowo.activity.NearbyActivity;
import com.dalderio.wowo.activity.RoutePlanActivity;
import com.dalderio.wowo.service.LocationService;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PeopleTest extends AppTest {
	/**
	 * Number of spot() calls so far, shared by every test in this class.
	 */
	private static int spots;

	/** A place of its own for each test, far from the other tests' users: {latitude, longitude}. */
	private static double[] spot() {
		// Latitudes step 1.5° (about 167 km) from 40 and wrap after 12: calls give 40, 41.5, …
		// 56.5, then 40 again, always at longitude 88.
		return new double[] { 40 + 1.5 * (spots++ % 12), 88 };
	}

	/** A new user who shares the given position. */
	private static String[] sharing(double lat, double lng) throws Exception {
		String[] user = newUser();
		// get_user_location uploads the position for the new user.
		api("user/get_user_location", "user_id", user[0], "access_token", user[1], "latitude", "" + lat, "longitude", "" + lng);
		return user;
	}

	private static void follow(String[] user, String[] friend) throws Exception {
		api("friend/follow", "user_id", user[0], "access_token", user[1], "friend_id", friend[0]);
	}

	/** Names in the answer's list under key ("users" or "follows"). */
	@SuppressWarnings("unchecked")
	private static String names(Map<String, Object> answer, String key) {
		// Each name is followed by a comma, e.g. two users give "甲,乙,"; an empty list gives "".
		String names = "";
		for (Map<String, Object> item : (List<Map<String, Object>>) answer.get(key)) {
			names += item.get("name") + ",";
		}
		return names;
	}

	private static String nearby(String[] user, double[] at) throws Exception {
		// Asks with a range of 10 around the given point.
		return names(api("user/nearly_user", "user_id", user[0], "access_token", user[1], "latitude", "" + at[0], "longitude",
				"" + at[1], "range", "10"), "users");
	}

	private static String follows(String[] user) throws Exception {
		return names(api("friend/follow_list", "user_id", user[0], "access_token", user[1], "show_user_id", user[0]), "follows");
	}

	/** Records a campsite for the owner; returns its id. */
	private static String camp(String[] owner, String name) throws Exception {
		// Every camp from this helper lies at (41, 88).
		api("campsite/add_campsite", "user_id", owner[0], "access_token", owner[1], "name", name, "type", "1",
				"latitude", "41", "longitude", "88", "address", "湖边", "city", "喀什");
		return lastCamp(owner);
	}

	/** The home screen's own page. */
	private static MainActivity myPage() {
		MainActivity main = launch();
		click(main, R.id.btn_my_own);
		return main;
	}

	private static View row(Activity activity, int listId, int position) {
		settle();
		ListView list = (ListView) activity.findViewById(listId);
		// A ListView only has children for its visible rows, so the position is shifted by the
		// first visible one.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Logs in at the given spot and opens the nearby screen's list, as a user does from home. */
	private FriendListActivity friendList(double[] at) throws Exception {
		loggedIn();
		placeDevice(at[0], at[1], null, null);
		MainActivity main = launch();
		click(main, R.id.btn_nearby_friend);
		NearbyActivity nearby = next(main, NearbyActivity.class);
		click(nearby, R.id.btn_change_to_list);
		return next(nearby, FriendListActivity.class);
	}

	/** A finger drawn down (dy > 0) or up over the view, a second after the last one. */
	private static void drag(View view, float dy) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		long t = SystemClock.uptimeMillis();
		// Starts 10 px inside the edge the finger moves away from: the top for a pull down, the
		// bottom for a push up.
		float y = dy > 0 ? 10 : view.getHeight() - 10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		// Ten moves of dy/10 each; for dy 400 the finger goes from y = 10 to 410.
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y + dy * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, y + dy, 0));
		settle();
	}

	// ---- the jobs, one test each ----

	@Test
	public void theLocationServiceTakesThePositionBroadcastsItAndUploadsItEveryThreeMinutes() throws Exception {
		double[] at = spot();
		String[] me = loggedIn();
		MainActivity main = launch();
		// Launching home starts LocationService with its ACTION.
		Intent start = shadowOf(main).getNextStartedService();
		assertEquals(LocationService.ACTION, start.getAction());
		click(main, R.id.btn_look_for_wowo);
		LookForWowoActivity look = next(main, LookForWowoActivity.class);
		placeDevice(at[0], at[1], "新疆喀什", "喀什");
		// The statics are cleared so that the values checked after create come from this service.
		LocationService.latitude = LocationService.longitude = null;
		LocationService.isInChina = false;
		Robolectric.buildService(LocationService.class, start).create();
		settle();
		assertEquals(String.valueOf(at[0]), LocationService.latitude);
		assertEquals(String.valueOf(at[1]), LocationService.longitude);
		// The address makes isInChina true, and the already open map screen centres on the new
		// position.
		assertTrue(LocationService.isInChina);
		SupportMapFragment lookMap = (SupportMapFragment) look.getSupportFragmentManager().findFragmentById(R.id.bmapView);
		assertEquals(at[0], lookMap.getBaiduMap().getMapStatus().target.latitude, 1e-9);
		// Nothing is uploaded at first; only after three minutes of looper time does the server
		// hold the latitude.
		assertEquals("", profile(me[0], me[1]).get("latitude"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		settle();
		assertEquals(String.valueOf(at[0]), profile(me[0], me[1]).get("latitude"));
	}

	@Test
	public void aNearbyFriendShowsOnTheMapAndHerPopupOpensHerPageAndNavi() throws Exception {
		double[] at = spot();
		// The friend is 0.01° north, about 1.11 km away.
		String[] friend = sharing(at[0] + 0.01, at[1]);
		loggedIn();
		placeDevice(at[0], at[1], null, null);
		MainActivity main = launch();
		click(main, R.id.btn_nearby_friend);
		NearbyActivity nearby = next(main, NearbyActivity.class);
		MapView map = map(nearby);
		// The only map child is the friend's marker; tapping it adds the info window at index 1,
		// with her name and "刚刚".
		assertEquals(1, map.getChildCount());
		map.getChildAt(0).performClick();
		View info = map.getChildAt(1);
		assertEquals(friend[2], text(info, R.id.tv_username));
		assertEquals("刚刚", text(info, R.id.tv_date));
		info.performClick();
		MypageActivity page = next(nearby, MypageActivity.class);
		assertEquals(friend[2], text(page, R.id.tv_title));

		map.getChildAt(0).performClick();
		click(map.getChildAt(1), R.id.btn_navi);
		// With the app installed the tv_navi_baidu item starts it, with end_latitude set to the
		// friend's latitude; without its app the tv_navi_gaode item only toasts.
		install("com.baidu.BaiduMap");
		click(popup(), R.id.tv_navi_baidu);
		Intent navi = shadowOf(nearby).getNextStartedActivity();
		assertEquals("com.baidu.BaiduMap", navi.getPackage());
		assertEquals(at[0] + 0.01, navi.getDoubleExtra("end_latitude", 0), 1e-9);
		click(map.getChildAt(1), R.id.btn_navi);
		click(popup(), R.id.tv_navi_gaode);
		assertEquals("尚未安装高德地图.", toast());
	}

	@Test
	public void theFriendListShowsDistanceAndTimeRefreshesLoadsMoreAndOpensAPage() throws Exception {
		double[] at = spot();
		// far is 0.5° away (about 55.6 km), and ten more users are 1.11 km away.
		String[] far = sharing(at[0] + 0.5, at[1]);
		for (int i = 0; i < 10; i++) {
			sharing(at[0] + 0.01, at[1]);
		}
		FriendListActivity list = friendList(at);
		ListView lv = (ListView) list.findViewById(R.id.lv_friend);
		// The first page holds 10 rows, the nearest of them at 1.11千米.
		assertEquals(10, lv.getCount());
		assertEquals("1.11千米", text(row(list, R.id.lv_friend, 0), R.id.tv_user_address));
		assertEquals("刚刚", text(row(list, R.id.lv_friend, 0), R.id.tv_last_login_time));

		// nearest stands on the same spot, at distance 0, and comes first after the pull-down
		// refresh.
		String[] nearest = sharing(at[0], at[1]);
		View pull = list.findViewById(R.id.refresh_view);
		drag(pull, 400);
		assertEquals(nearest[2], text(row(list, R.id.lv_friend, 0), R.id.tv_user_name));
		// Scrolling to the end and pushing up loads the next page: 10 + nearest + far gives 12,
		// with far last at position 11.
		lv.setSelection(9);
		settle();
		drag(pull, -400);
		assertEquals(12, lv.getCount());
		lv.performItemClick(null, 11, 11);
		MypageActivity page = next(list, MypageActivity.class);
		assertEquals(far[2], text(page, R.id.tv_title));
	}

	@Test
	public void theOwnPageShowsProfileCountsAndCollectionsAndSavesTheShareToggle() throws Exception {
		double[] at = spot();
		String[] me = loggedIn();
		// The other user shares at the same spot, and me uploads a position so that the other's
		// nearby query can find me.
		String[] other = sharing(at[0], at[1]);
		api("user/get_user_location", "user_id", me[0], "access_token", me[1], "latitude", "" + at[0], "longitude", "" + at[1]);
		// One follower, one camp of my own and one collected camp give fans 1, follows 0,
		// footprints 1 and one collection.
		follow(other, me);
		camp(me, "湖边营地");
		String id = camp(other, "山顶营地");
		api("campsite/collect_campsite", "user_id", me[0], "access_token", me[1], "campsite_id", id);
		MainActivity main = myPage();
		assertEquals(me[2], text(main, R.id.tv_title));
		assertEquals("广东，深圳", text(main, R.id.tv_city));
		assertEquals("1", text(main, R.id.tv_fans_count));
		assertEquals("0", text(main, R.id.tv_follow_in_count));
		assertEquals("1", text(main, R.id.tv_footprint_count));
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gv_collect);
		assertEquals(1, grid.getCount());
		assertTrue(nearby(other, at).contains(me[2]));

		// btn_share hides me from others' nearby answers and shows btn_no_share; btn_no_share
		// reverses both.
		click(main, R.id.btn_share);
		assertTrue(shown(main.findViewById(R.id.btn_no_share)));
		assertFalse(nearby(other, at).contains(me[2]));
		click(main, R.id.btn_no_share);
		assertTrue(shown(main.findViewById(R.id.btn_share)));
		assertTrue(nearby(other, at).contains(me[2]));

		// Tapping the collected item shows that camp's detail inside main.
		grid.performItemClick(null, 0, 0);
		settle();
		assertEquals("山顶营地", text(main, R.id.tv_campsite_name));
	}

	@Test
	public void anotherUsersPageFollowsUnfollowsAndOffersTheRoute() throws Exception {
		double[] at = spot();
		String[] me = loggedIn();
		String[] fan = sharing(at[0] + 0.02, at[1]);
		// fan follows me and shares 0.02° north of the device.
		follow(fan, me);
		placeDevice(at[0], at[1], null, null);
		MainActivity main = myPage();
		// Opens my fans list and then fan's page, where fan has no fans yet; bind makes it 1 and
		// adds fan to my follows, and unbind reverses both.
		click(main, R.id.ll_fans);
		((ListView) main.findViewById(R.id.lv_follower)).performItemClick(null, 0, 0);
		settle();
		assertEquals(fan[2], text(main, R.id.tv_title));
		assertEquals("0", text(main, R.id.tv_fans_count));
		click(main, R.id.btn_bind);
		assertEquals("1", text(main, R.id.tv_fans_count));
		assertEquals(fan[2] + ",", follows(me));
		click(main, R.id.btn_unbind);
		assertEquals("0", text(main, R.id.tv_fans_count));
		assertEquals("", follows(me));

		// The route item starts RoutePlanActivity with fan's latitude as a string extra.
		click(main, R.id.btn_navigate);
		click(popup(), R.id.tv_navi_woxing);
		Intent route = shadowOf(main).getNextStartedActivity();
		assertEquals(RoutePlanActivity.class.getName(), route.getComponent().getClassName());
		assertEquals(String.valueOf(at[0] + 0.02), route.getStringExtra("latitude"));
	}

	@Test
	public void fansAndFollowsListThePeopleAndFollowOrUnfollowThemOnTheServer() throws Exception {
		String[] me = loggedIn();
		String[] idol = newUser();
		String[] fan = newUser();
		follow(fan, me);
		follow(me, idol);
		MainActivity main = myPage();
		click(main, R.id.ll_fans);
		View row = row(main, R.id.lv_follower, 0);
		assertEquals(fan[2], text(row, R.id.tv_user_name));
		click(row, R.id.btn_bind);
		// Following the fan from the fans row adds fan after idol in my follow list, and the row
		// switches to btn_unbind.
		assertEquals(idol[2] + "," + fan[2] + ",", follows(me));
		assertTrue(shown(row(main, R.id.lv_follower, 0).findViewById(R.id.btn_unbind)));

		click(main, R.id.btn_back);
		click(main, R.id.ll_follow_in_count);
		row = row(main, R.id.lv_follow_in, 0);
		assertEquals(idol[2], text(row, R.id.tv_user_name));
		// Unfollowing idol from the follow list leaves only fan, and the row switches to btn_bind.
		click(row, R.id.btn_unbind);
		assertEquals(fan[2] + ",", follows(me));
		assertTrue(shown(row(main, R.id.lv_follow_in, 0).findViewById(R.id.btn_bind)));
	}

	@Test
	public void footprintsAndCollectionsShowTheCampsitesAsMarkersThatOpenThem() throws Exception {
		String[] me = loggedIn();
		String mine = camp(me, "湖边营地");
		String[] other = newUser();
		String collected = camp(other, "山顶营地");
		api("campsite/collect_campsite", "user_id", me[0], "access_token", me[1], "campsite_id", collected);
		MainActivity main = myPage();
		click(main, R.id.btn_foot_print);
		// The footprint screen holds my own camp, and the collection screen holds the collected
		// one.
		openCampsiteOnMap(next(main, FootprintActivity.class), "我的足迹", "湖边营地", mine);
		click(main, R.id.btn_more);
		openCampsiteOnMap(next(main, CollectActivity.class), "我的收藏", "山顶营地", collected);
	}

	/** The map screen has the title and one marker, whose popup shows the campsite's name and opens it. */
	private static void openCampsiteOnMap(FragmentActivity shown, String title, String name, String id) {
		assertEquals(title, text(shown, R.id.tv_title));
		MapView map = map(shown);
		// The marker is child 0, and its window, a TextView, is child 1 once the marker is tapped.
		assertEquals(1, map.getChildCount());
		map.getChildAt(0).performClick();
		assertEquals(name, ((TextView) map.getChildAt(1)).getText().toString());
		map.getChildAt(1).performClick();
		Intent detail = shadowOf(shown).getNextStartedActivity();
		assertEquals(Integer.parseInt(id), detail.getIntExtra("campsite_id", 0));
	}

	@Test
	public void theProfileEditSavesNameCityAndDescriptionAndThePageShowsThem() throws Exception {
		String[] me = loggedIn();
		MainActivity main = myPage();
		click(main, R.id.btn_profile_edit);
		assertEquals(me[2], text(main, R.id.et_username));
		type(main, R.id.et_username, "新名" + me[0]);
		type(main, R.id.et_desc, "爱露营");
		click(main, R.id.et_city);
		// Confirming the city picker unchanged fills et_city with a text that contains a
		// full-width comma.
		click(popup(), R.id.btn_ok);
		String city = text(main, R.id.et_city);
		assertTrue(city.contains("，"));
		click(main, R.id.btn_save);
		assertEquals("新名" + me[0], text(main, R.id.tv_title));
		assertEquals(city, text(main, R.id.tv_city));
		assertEquals("爱露营", text(main, R.id.tv_description));
		// The server keeps the name, the city under address, and the description.
		Map<String, Object> saved = profile(me[0], me[1]);
		assertEquals("新名" + me[0], saved.get("name"));
		assertEquals(city, saved.get("address"));
		assertEquals("爱露营", saved.get("description"));
	}

	// ---- the rules and error branches these jobs rest on ----

	@Test
	public void withoutAPositionTheServiceReportsNothingAndWithoutAnAddressTheDeviceIsOutsideChina() throws Exception {
		loggedIn();
		// Created with no position and no intent, the service sets no latitude and sends no
		// broadcast.
		Robolectric.buildService(LocationService.class).create();
		settle();
		assertNull(LocationService.latitude);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());

		double[] at = spot();
		// Three seconds after a position without an address, isInChina is false and the location
		// broadcast has been sent.
		placeDevice(at[0], at[1], null, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(LocationService.isInChina);
		assertEquals("com.dalderio.wowo.broadcast.LocationBroadCast",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		MainActivity main = launch();
		click(main, R.id.btn_nearby_friend);
		NearbyActivity baidu = next(main, NearbyActivity.class);
		// Without play services the nearby screen shows the Baidu map with no switch button; once
		// the package is installed it shows the Google map with a button back.
		assertTrue(shown(baidu.findViewById(R.id.fl_baidu_map)));
		assertFalse(shown(baidu.findViewById(R.id.btn_change_to_google)));
		String[] friend = sharing(at[0] + 0.01, at[1]);
		install("com.google.android.gms");
		click(main, R.id.btn_nearby_friend);
		NearbyActivity google = next(main, NearbyActivity.class);
		assertTrue(shown(google.findViewById(R.id.fl_google_map)));
		assertTrue(shown(google.findViewById(R.id.btn_change_to_baidu)));
		View frame = google.getSupportFragmentManager().findFragmentById(R.id.map).getView();
		// In the fragment view's first group the marker is child 0 and its window child 1; tapping
		// the window starts a page with the friend's id as the string extra user_id.
		ViewGroup map = (ViewGroup) ((ViewGroup) frame).getChildAt(0);
		map.getChildAt(0).performClick();
		assertEquals(friend[2], text(map.getChildAt(1), R.id.tv_username));
		map.getChildAt(1).performClick();
		assertEquals(friend[0], shadowOf(google).getNextStartedActivity().getStringExtra("user_id"));
	}

	@Test
	public void nearbyShowsOnlySharingUsersWithinTheRangeAndNeedsTheOwnPosition() throws Exception {
		double[] at = spot();
		// With key_friend_range 10: near, 0.05° away (about 5.6 km), shows; the user 0.2° away
		// (about 22 km) does not; hidden is 1.1 km away but stays out after update_visible 0.
		String[] near = sharing(at[0] + 0.05, at[1]);
		sharing(at[0] + 0.2, at[1]);
		String[] hidden = sharing(at[0] + 0.01, at[1]);
		api("user/update_visible", "user_id", hidden[0], "access_token", hidden[1], "is_visible", "0");
		loggedIn();
		setting("key_friend_range", "10");
		placeDevice(at[0], at[1], null, null);
		MainActivity main = launch();
		click(main, R.id.btn_nearby_friend);
		MapView map = map(next(main, NearbyActivity.class));
		assertEquals(1, map.getChildCount());
		map.getChildAt(0).performClick();
		assertEquals(near[2], text(map.getChildAt(1), R.id.tv_username));

		// Without the user's own latitude, the nearby map has no markers.
		LocationService.latitude = null;
		click(main, R.id.btn_nearby_friend);
		assertEquals(0, map(next(main, NearbyActivity.class)).getChildCount());
	}

	@Test
	public void withoutTheBaiduMapAppNaviOffersItsDownloadAndGaodeOpensWhenInstalled() throws Exception {
		double[] at = spot();
		sharing(at[0] + 0.01, at[1]);
		FriendListActivity list = friendList(at);
		// Without the app, the tv_navi_baidu item asks first, and BUTTON_POSITIVE (-1) opens a
		// download page.
		click(row(list, R.id.lv_friend, 0), R.id.btn_navi);
		click(popup(), R.id.tv_navi_baidu);
		ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
		settle();
		assertEquals("https://map.baidu.com/", shadowOf(list).getNextStartedActivity().getDataString());
		// Once com.autonavi.minimap is installed, the tv_navi_gaode item starts it with an
		// androidamap navi URI.
		install("com.autonavi.minimap");
		click(row(list, R.id.lv_friend, 0), R.id.btn_navi);
		click(popup(), R.id.tv_navi_gaode);
		Intent gaode = shadowOf(list).getNextStartedActivity();
		assertEquals("com.autonavi.minimap", gaode.getPackage());
		assertTrue(gaode.getDataString().startsWith("androidamap://navi?"));
	}

	@Test
	public void aPageOfAUserWhoHidesOrHasNotSentHerPositionHasNoRouteAndTitlesHerFootprintsWithHerName() throws Exception {
		String[] me = loggedIn();
		String[] fresh = newUser(); // shares, but the server has no position of hers yet
		String[] fan = newUser();
		// fan hides her position with update_visible 0.
		api("user/update_visible", "user_id", fan[0], "access_token", fan[1], "is_visible", "0");
		follow(fresh, me);
		follow(fan, me);
		MainActivity main = myPage();
		// The first pass opens the fans list at row 0 and the second goes back and opens row 1;
		// each page lacks profile edit, and each navigate adds exactly one toast with the
		// no-position message.
		for (int i = 0; i < 2; i++) {
			click(main, i == 0 ? R.id.ll_fans : R.id.btn_back);
			((ListView) main.findViewById(R.id.lv_follower)).performItemClick(null, i, i);
			settle();
			assertFalse(shown(main.findViewById(R.id.btn_profile_edit)));
			click(main, R.id.btn_navigate);
			assertEquals(i + 1, ShadowToast.shownToastCount());
			assertEquals("该窝友没有共享当前位置", toast());
		}
		// The footprint title uses the name of the last user whose page was opened.
		click(main, R.id.ll_footprint);
		assertEquals(fan[2] + "的足迹", text(next(main, FootprintActivity.class), R.id.tv_title));
	}

	@Test
	public void theProfileEditRejectsAnEmptyALongAndATakenName() throws Exception {
		String[] me = loggedIn();
		String[] other = newUser();
		MainActivity main = myPage();
		click(main, R.id.btn_profile_edit);
		// An empty name, a 13-character name (one over 12) and another user's name are each
		// refused with their own toast, the edit view stays open, and the server keeps the old
		// name.
		String[][] cases = { { "", "请输入用户名" }, { "一二三四五六七八九十一二三", "用户名不能超过12个字" }, { other[2], "该用户名已被使用" } };
		for (String[] c : cases) {
			type(main, R.id.et_username, c[0]);
			click(main, R.id.btn_save);
			assertEquals(c[1], toast());
			assertTrue(shown(main.findViewById(R.id.et_username)));
		}
		assertEquals(me[2], profile(me[0], me[1]).get("name"));
	}
}
