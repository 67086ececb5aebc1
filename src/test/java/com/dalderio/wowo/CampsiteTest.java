/*
 * Drives the app's campsite screens end to end under Robolectric, against a server reached through
 * the inherited api and HTTP helpers. Each test logs in, places the device, opens screens through
 * their real buttons, then checks both the views and what the server stores. A screen started for
 * a result is built by hand from the intent its caller started, and its result is handed back with
 * receiveResult, because nothing carries results between activities here. The MediaScan shadow
 * records the file a camera request names so that picture can write a PNG there, and CloudPhotos
 * stands in for an album whose rows carry no file path. markers reads a map by tapping each marker
 * ImageView and reading its info window.
 */
package com.dalderio.wowo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.dalderio.wowo.activity.LookForWowoActivity;
import com.dalderio.wowo.activity.MainActivity;
import com.dalderio.wowo.activity.PostDetailActivity;
import com.dalderio.wowo.activity.RecordPostActivity;
import com.dalderio.wowo.activity.RoutePlanActivity;
import com.dalderio.wowo.activity.SearchAddressActivity;
import com.dalderio.wowo.activity.WowoListActivity;
import com.dalderio.wowo.custom.GuideDialog;
import com.dalderio.wowo.http.HttpUtils;
import com.dalderio.wowo.service.LocationService;
import com.dalderio.wowo.utils.XZip;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Home, record, look for, detail, edit and delete a campsite on the app's own screens. */
@Config(shadows = CampsiteTest.MediaScan.class)
public class CampsiteTest extends AppTest {

	// ---- the jobs ----

	@Test
	public void homeShowsTheGuideOnceAdsAndSendsThePositionOnReturn() throws Exception {
		// me holds the user id, token and name at indexes 0, 1 and 2, as the api calls and
		// expected names below use them.
		String[] me = loggedIn();
		placeDevice(22.5, 114.0, null, null);
		MainActivity main = launch();
		// The guide dialog appears on the first launch, and tapping its picture stores "OK" under
		// key_guide_top; the last loop relies on this to prove the guide was never shown again.
		Dialog guide = ShadowDialog.getLatestDialog();
		assertTrue(guide.isShowing());
		guide.findViewById(R.id.iv_guide).performClick();
		assertEquals("OK", setting("key_guide_top"));
		ViewGroup ads = main.findViewById(R.id.ll_ad);
		// The home banner holds three ads and loads their images asynchronously, so settle is
		// repeated up to 300 times until the second ad's drawable appears.
		assertEquals(3, ads.getChildCount());
		ImageView ad = ads.getChildAt(1).findViewById(R.id.iv_ad);
		for (int i = 0; i < 300 && ad.getDrawable() == null; i++) {
			settle();
		}
		assertNotNull(ad.getDrawable());
		ad.performClick();
		settle();
		WebView web = main.findViewById(R.id.webview);
		assertEquals("http://127.0.0.1:" + server.getPort() + "/ads/ad2.html", shadowOf(web).getLastLoadedUrl());
		// The position reaches the server only when the user comes back from the ad page: latitude
		// is empty before btn_back and "22.5" after it.
		assertEquals("", profile(me[0], me[1]).get("latitude"));
		click(main, R.id.btn_back);
		assertEquals("22.5", profile(me[0], me[1]).get("latitude"));
		click(main, R.id.btn_more);
		ads = main.findViewById(R.id.ad_list);
		// btn_more lists four ads, and row i opens ad(i+1).html, e.g. row 0 loads ads/ad1.html.
		assertEquals(4, ads.getChildCount());
		for (int i = 0; i < 4; i++) {
			ad = ads.getChildAt(i).findViewById(R.id.iv_ad);
			for (int j = 0; j < 300 && ad.getDrawable() == null; j++) {
				settle();
			}
			assertNotNull(ad.getDrawable());
		}
		for (int i = 0; i < 4; i++) {
			click(((ViewGroup) main.findViewById(R.id.ad_list)).getChildAt(i), R.id.iv_ad);
			web = main.findViewById(R.id.webview);
			assertEquals("http://127.0.0.1:" + server.getPort() + "/ads/ad" + (i + 1) + ".html", shadowOf(web).getLastLoadedUrl());
			click(main, R.id.btn_back);
		}
		click(main, R.id.btn_back);
		// Every dialog shown across the returns to home is either the first guide or not a
		// GuideDialog, so the guide was shown once.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertTrue(dialog == guide || !(dialog instanceof GuideDialog));
		}
	}

	@Test
	public void aWowoRecordedFromHomeIsOnTheServerWithItsPicturesAndOnTheMap() throws Exception {
		String[] me = loggedIn();
		placeDevice(31.23, 121.47, "上海市黄浦区南京东路1号", "上海市");
		setting("key_wowo_range", "20");
		MainActivity main = launch();
		click(main, R.id.btn_record);
		// The default name joins the user name, the type word and the type's count plus one in
		// three digits; key_wowo_count starts unset, so 001, and after saving it reads "1".
		assertEquals(me[2] + "发现窝窝001", text(main, R.id.et_camp_name));
		assertEquals("上海市黄浦区南京东路1号", text(main, R.id.tv_address));
		// Slot 0 gets an album picture and slot 1 a camera picture, so the grid then shows two
		// pictures not made from a resource (-1) and the add button in slot 2.
		picture(main, 0, false);
		picture(main, 1, true);
		ViewGroup pics = main.findViewById(R.id.gv_type_icon);
		for (int i = 0; i < 3; i++) {
			assertEquals(i < 2 ? -1 : R.drawable.btn_add_pic, shadowOf(((ImageView) pics.getChildAt(i)).getDrawable()).getCreatedFromResId());
		}
		// Ticks two facilities, the minimum that saving accepts; the server later reports
		// is_can_park and is_has_water as "1" and is_can_tent as "0".
		facilities(main, 0, 4);
		type(main, R.id.et_desc, "湖边草地");
		click(main, R.id.btn_search_address);
		Intent request = started(main);
		SearchAddressActivity search = build(SearchAddressActivity.class, request);
		// Addresses are cleared before the second placement, and the check on tv_address shows
		// that the search then answers with the second place.
		TestGeocoder.addresses.clear();
		placeDevice(31.25, 121.49, "上海市虹口区外滩2号", "上海市");
		type(search, R.id.et_address, "外滩2号");
		click(search, R.id.btn_search_address);
		assertEquals("上海市虹口区外滩2号", text(search, R.id.tv_address));
		click(search, R.id.btn_ok);
		// The search screen's own result intent is passed to main, which then shows the chosen
		// address.
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		settle();
		assertEquals("上海市虹口区外滩2号", text(main, R.id.tv_address));
		// Saving returns to the home view, where btn_record is found again; for images, fields
		// reports the number of pictures the server holds, 2 here.
		click(main, R.id.btn_next);
		assertNotNull(main.findViewById(R.id.btn_record));
		assertEquals("1", setting("key_wowo_count"));
		assertEquals(List.of(me[2] + "发现窝窝001", "湖边草地", "上海市虹口区外滩2号", "31.25", "1", "1", "0", 2),
				fields(me, lastCamp(me), "name", "description", "address", "latitude", "is_can_park", "is_has_water", "is_can_tent", "images"));
		// The saved camp lies inside the 20 km range around the device, so it is the map's only
		// marker.
		click(main, R.id.btn_look_for_wowo);
		LookForWowoActivity look = next(main, LookForWowoActivity.class);
		assertEquals(List.of(me[2] + "发现窝窝001"), markers(look, null));
	}

	@Test
	public void aPlaceRecordedFromTheMapsRecordButtonShowsOnTheMapOnReturn() throws Exception {
		String[] me = loggedIn();
		placeDevice(39.9, 116.4, "北京市东城区景山前街4号", "北京市");
		// With key_attraction_count at 4, choosing rg_type_2 names the place 005 and saving stores
		// 5; the server keeps the type as "1".
		setting("key_attraction_count", "4");
		setting("key_wowo_range", "20");
		LookForWowoActivity look = look();
		assertEquals(List.of(), markers(look, null));
		click(look, R.id.btn_record_camp);
		Intent request = started(look);
		RecordPostActivity record = build(RecordPostActivity.class, request);
		record.findViewById(R.id.rg_type_2).performClick();
		assertEquals(me[2] + "发现景点005", text(record, R.id.et_camp_name));
		picture(record, 0, true);
		click(record, R.id.btn_next);
		// A recording started from the map finishes its own screen instead of going back to home.
		assertTrue(record.isFinishing());
		assertEquals("5", setting("key_attraction_count"));
		assertEquals(List.of("1", "北京市东城区景山前街4号", "39.9", 1), fields(me, lastCamp(me), "type", "address", "latitude", "images"));
		// Until the map receives RESULT_OK it still shows no marker; the result makes it load the
		// new place.
		shadowOf(look).receiveResult(request, Activity.RESULT_OK, null);
		settle();
		assertEquals(List.of(me[2] + "发现景点005"), markers(look, null));
	}

	@Test
	public void lookForCampsitesOnTheMapByTypeCityCenterAndList() throws Exception {
		String[] owner = newUser();
		// Three types are used: 0 for the two wowo camps, 3 for 楼外楼, which radio_food alone shows,
		// and 2 for 乐山客栈.
		String lake = camp(owner, 0, "西湖窝窝", 30.25, 120.15, 1);
		camp(owner, 3, "楼外楼", 30.26, 120.14, 0);
		camp(owner, 0, "远处窝窝", 30.25, 121.2, 0);
		camp(owner, 2, "乐山客栈", 29.56, 103.77, 0);
		loggedIn();
		placeDevice(30.25, 120.16, null, null);
		// Within 50 km of (30.25, 120.16): 西湖窝窝 is 0.01° of longitude away, 0.01 × 111.3 km × cos
		// 30.25° ≈ 0.96 km as tv_dis shows; 楼外楼 is about 2 km away; 远处窝窝 at 121.2 lies about 100
		// km east, and 乐山客栈 farther, so both are left out.
		setting("key_wowo_range", "50");
		LookForWowoActivity look = look();
		assertEquals(List.of("西湖窝窝", "楼外楼"), markers(look, null));
		click(look, R.id.btn_change_to_list);
		WowoListActivity list = next(look, WowoListActivity.class);
		ListView items = list.findViewById(R.id.lv_wowo);
		assertEquals("西湖窝窝", text(items.getChildAt(0), R.id.tv_wowo_name));
		assertEquals("0.96千米", text(items.getChildAt(0), R.id.tv_dis));
		assertEquals("楼外楼", text(items.getChildAt(1), R.id.tv_wowo_name));
		assertEquals(2, items.getCount());
		// 新窝窝 is added after the map loaded, and the type buttons still leave it out, so switching
		// type reuses the camps already loaded; btn_current below does fetch it.
		camp(owner, 0, "新窝窝", 30.25, 120.16, 0);
		click(look, R.id.radio_food);
		assertEquals(List.of("楼外楼"), markers(look, null));
		click(look, R.id.radio_all);
		assertEquals(List.of("西湖窝窝", "楼外楼"), markers(look, null));
		click(look, R.id.btn_search_city);
		ListView cities = look.findViewById(R.id.city_list);
		View letters = look.findViewById(R.id.cityLetterListView);
		// A touch at 11.5/26 of the letter bar's height lands in the middle of the twelfth of 26
		// equal bands, the letter under which 乐山 is listed; picking the city hides city_layout and
		// shows only the camps around it.
		letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, letters.getHeight() * 11.5f / 26, 0));
		settle();
		View leshan = withText(cities, "乐山");
		cities.performItemClick(leshan, cities.getPositionForView(leshan), 0);
		settle();
		assertFalse(shown(look, R.id.city_layout));
		assertEquals(List.of("乐山客栈"), markers(look, null));
		// Centring on 远处窝窝 and refreshing there shows that camp alone, since the others are about
		// 100 km away.
		mapCenter(look, 30.25, 121.2);
		click(look, R.id.btn_refresh_center);
		assertEquals(List.of("远处窝窝"), markers(look, null));
		click(look, R.id.btn_current);
		// Back at the device the three camps come nearest first: 0, 0.96 and about 2 km.
		assertEquals(List.of("新窝窝", "西湖窝窝", "楼外楼"), markers(look, null));
		// Tapping the info window of 西湖窝窝 starts the detail screen for a result, with the campsite
		// id as an int extra.
		markers(look, "西湖窝窝");
		Intent detail = started(look);
		assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(Integer.parseInt(lake), detail.getIntExtra("campsite_id", 0));
	}

	@Test
	public void campsiteDetailShowsItAndTakesCollectCommentScoreShareNavigateAndAuthor() throws Exception {
		String[] owner = newUser();
		// The owner's camp has two pictures, and three comments are added through the API before
		// the screen opens.
		String id = camp(owner, 0, "千岛湖窝窝", 29.6, 119.0, 2);
		for (int i = 1; i <= 3; i++) {
			api("campsite/add_comment", "user_id", owner[0], "access_token", owner[1], "campsite_id", id, "comment", "旧评论" + i);
		}
		loggedIn();
		placeDevice(30.0, 119.5, null, null);
		PostDetailActivity detail = detail(id);
		assertEquals("千岛湖窝窝", text(detail, R.id.tv_campsite_name));
		assertEquals("窝窝", text(detail, R.id.tv_title));
		assertEquals("千岛湖窝窝路1号", text(detail, R.id.tv_address));
		assertTrue(text(detail, R.id.tv_time).startsWith(owner[2] + "发现于20"));
		assertEquals(R.drawable.btn_p1_on, bg(detail, R.id.cb_can_park));
		assertEquals(2, ((ViewPager) detail.findViewById(R.id.vp_pics)).getAdapter().getCount());
		assertTrue(shown(detail, R.id.page1));
		assertFalse(shown(detail, R.id.page2));
		((ViewPager) detail.findViewById(R.id.vp_pics)).setCurrentItem(1);
		assertEquals(R.drawable.page_now, shadowOf(((ImageView) detail.findViewById(R.id.page1)).getDrawable()).getCreatedFromResId());
		// Collecting and uncollecting move the count between 1 and 0, both on the visible button
		// and on the server; the count shows on btn_collect_cancel while collected and on
		// btn_collect otherwise.
		click(detail, R.id.btn_collect);
		assertEquals("1", text(detail, R.id.btn_collect_cancel));
		assertEquals("1", detail(owner, id).get("user_collect_count"));
		click(detail, R.id.btn_collect_cancel);
		assertEquals("0", text(detail, R.id.btn_collect));
		assertEquals("0", detail(owner, id).get("user_collect_count"));
		click(detail, R.id.btn_comment);
		type(detail, R.id.et_comment, "风景很好");
		click(detail, R.id.btn_send_message);
		// The comment count becomes 4, while the preview keeps three rows, newest first.
		assertEquals("4", text(detail, R.id.btn_comment));
		ViewGroup comments = detail.findViewById(R.id.ll_comment);
		assertEquals(3, comments.getChildCount());
		assertEquals("风景很好", text(comments.getChildAt(0), R.id.tv_comment));
		((RatingBar) detail.findViewById(R.id.rb_give_score)).setRating(4);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(4f, ((RatingBar) detail.findViewById(R.id.rb_score)).getRating(), 0);
		assertEquals("4.0", detail(owner, id).get("score"));
		click(detail, R.id.btn_share);
		// Share starts a chooser whose wrapped EXTRA_INTENT text ends with the camp's share path
		// and id.
		Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/user/share?campsite_id=" + id));
		// Both map apps are installed so that each navigation item starts something instead of a
		// toast or dialog.
		install("com.baidu.BaiduMap");
		install("com.autonavi.minimap");
		navigate(detail, R.id.tv_navi_woxing);
		RoutePlanActivity route = next(detail, RoutePlanActivity.class);
		// The route screen's map shows two marker icons.
		assertEquals(2, icons(map(route)).size());
		navigate(detail, R.id.tv_navi_baidu);
		assertEquals("com.baidu.BaiduMap", shadowOf(detail).getNextStartedActivity().getPackage());
		navigate(detail, R.id.tv_navi_gaode);
		assertTrue(shadowOf(detail).getNextStartedActivity().getDataString().startsWith("androidamap://navi?"));
		click(detail, R.id.btn_more);
		ListView all = detail.findViewById(R.id.lv_comment);
		// The full comment list holds all four, with the oldest last at index 3.
		assertEquals(4, all.getCount());
		assertEquals("旧评论1", text(all.getChildAt(3), R.id.tv_comment));
		click(detail, R.id.btn_back);
		// btn_back closes the full list; tapping the owner's head then opens a page titled with
		// the owner's name.
		click(detail, R.id.iv_user_head);
		assertEquals(owner[2], text(detail, R.id.tv_title));
	}

	@Test
	public void theOwnerEditsTheCampsiteAndSeesTheChangeOnReturn() throws Exception {
		String[] me = loggedIn();
		// The camp belongs to the logged-in user, so the detail offers btn_edit.
		String id = camp(me, 0, "旧名字", 28.2, 112.9, 1);
		PostDetailActivity detail = detail(id);
		click(detail, R.id.btn_edit);
		assertEquals("旧名字", text(detail, R.id.et_camp_name));
		assertEquals("旧名字路1号", text(detail, R.id.tv_address));
		type(detail, R.id.et_camp_name, "新名字");
		type(detail, R.id.et_desc, "有小溪");
		// Position 2 ends as is_can_tent "1", and cb_parking ends as is_park_payment "1".
		facilities(detail, 2);
		detail.findViewById(R.id.cb_parking).performClick();
		click(detail, R.id.btn_search_address);
		Intent request = started(detail);
		// The address screen's answer is built by hand with string extras for address, city,
		// latitude and longitude.
		Intent found = new Intent().putExtra("address", "长沙市岳麓山").putExtra("city", "长沙市")
				.putExtra("latitude", "28.18").putExtra("longitude", "112.93");
		shadowOf(detail).receiveResult(request, Activity.RESULT_OK, found);
		settle();
		// Saving returns to the detail view showing the new name and address, and the server holds
		// the other fields.
		click(detail, R.id.btn_next);
		assertEquals("新名字", text(detail, R.id.tv_campsite_name));
		assertEquals("长沙市岳麓山", text(detail, R.id.tv_address));
		assertEquals(List.of("有小溪", "1", "1", "28.18"), fields(me, id, "description", "is_can_tent", "is_park_payment", "latitude"));

		// the screen is built again (a configuration change or a restored process) while the edit page shows
		ActivityController<PostDetailActivity> again = Robolectric.buildActivity(PostDetailActivity.class,
				new Intent(detail, PostDetailActivity.class).putExtra("campsite_id", Integer.parseInt(id))).setup();
		settle();
		click(again.get(), R.id.btn_edit);
		// The edit page is open when the activity is recreated; the rebuilt screen must still show
		// the saved name.
		again.recreate();
		settle();
		assertEquals("新名字", text(again.get(), R.id.tv_campsite_name));
	}

	@Test
	public void theOwnerDeletesTheCampsiteFromTheMapAfterConfirming() throws Exception {
		String[] me = loggedIn();
		// Two camps 0.01° apart, both inside the 5 km range: 游乐场 of type 4 and x of type 2, added
		// without pictures.
		camp(me, 4, "游乐场", 26.0, 119.3, 0);
		api("campsite/add_campsite", "user_id", me[0], "access_token", me[1], "name", "x", "type", "2",
				"latitude", "26.01", "longitude", "119.3", "is_default_name", "1");
		placeDevice(26.0, 119.3, null, null);
		setting("key_wowo_range", "5");
		LookForWowoActivity look = look();
		markers(look, "游乐场");
		Intent request = started(look);
		PostDetailActivity detail = build(PostDetailActivity.class, request);
		click(detail, R.id.btn_delete);
		// Cancelling keeps the screen open; only the confirmed second attempt deletes and finishes
		// it.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(detail.isFinishing());
		click(detail, R.id.btn_delete);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(detail.isFinishing());
		assertEquals("1", setting("key_stay_count"));
		assertEquals("0", setting("key_enterainment_count"));
		// The detail's own result code is forwarded, so the map reloads and only x remains.
		shadowOf(look).receiveResult(request, shadowOf(detail).getResultCode(), null);
		settle();
		assertEquals(List.of("x"), markers(look, null));
	}

	// ---- the rules and error branches ----

	@Test
	public void recordingNamesByTypeCountAndNeedsAPictureTwoFacilitiesAndAValidLogin() throws Exception {
		String[] me = loggedIn();
		// left before the device has a position: the location client stops with the screen
		Robolectric.buildActivity(RecordPostActivity.class).setup().pause().stop().destroy();
		// After ten seconds of looper time nothing is scheduled on the main looper (ZERO), so the
		// destroyed screen left no location work running.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

		placeDevice(23.1, 113.3, "广州市越秀区1号", "广州市");
		// key_food_count 11 gives the food name 012 once rg_type_4 is chosen.
		setting("key_food_count", "11");
		MainActivity main = launch();
		click(main, R.id.btn_record);
		// The cloud provider's row has a null DATA path, so the picked picture cannot be read and
		// the screen toasts "Picture not found".
		Robolectric.setupContentProvider(CloudPhotos.class, "cloud");
		AbsListView grid = main.findViewById(R.id.gv_type_icon);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		click(popup(), R.id.tv_take_from_album);
		shadowOf(main).receiveResult(started(main), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://cloud/1")));
		settle();
		assertEquals("Picture not found", toast());
		main.findViewById(R.id.rg_type_4).performClick();
		assertEquals(me[2] + "发现用餐012", text(main, R.id.et_camp_name));
		main.findViewById(R.id.rg_type_1).performClick();
		// Going back to rg_type_1 gives 001 again, since key_wowo_count is unset.
		assertEquals(me[2] + "发现窝窝001", text(main, R.id.et_camp_name));
		// With no picture yet, saving is refused with picture_at_last_one.
		click(main, R.id.btn_next);
		assertEquals(main.getString(R.string.picture_at_last_one), toast());
		picture(main, 0, true);
		// Position 2 is tapped twice and ends unticked, leaving only position 1, so the
		// two-facility rule refuses.
		facilities(main, 1, 2, 2);
		click(main, R.id.btn_next);
		assertEquals("请至少选择两个窝窝功能。", toast());
		type(main, R.id.et_camp_name, "我的营地");
		main.findViewById(R.id.rg_type_3).performClick();
		// Once a name has been typed, changing the type keeps it.
		assertEquals("我的营地", text(main, R.id.et_camp_name));
		// Logging the same user in again through the API issues a new token, so the screen's old
		// token is refused: other_device_login is toasted, key_is_login is cleared, and the server
		// holds no campsite for the user.
		String token = (String) api("user/login", "name", me[2], "password", "secret1").get("access_token");
		click(main, R.id.btn_next);
		assertEquals(main.getString(R.string.other_device_login), toast());
		assertEquals("", setting("key_is_login"));
		assertEquals(0, ((List<?>) api("user/get_user_campsite", "user_id", me[0], "access_token", token, "show_user_id",
				me[0]).get("campsites")).size());
	}

	@Test
	public void theMapFollowsPlayServicesOutsideChinaAndOffersGoogleOnlyWithThem() throws Exception {
		loggedIn();
		placeDevice(48.85, 2.35, null, null);
		// Outside China and without the play services package, the map stays on the Baidu view and
		// neither switch button shows.
		LocationService.isInChina = false;
		LookForWowoActivity look = look();
		assertTrue(shown(look, R.id.fl_baidu_map));
		assertFalse(shown(look, R.id.btn_change_to_google) || shown(look, R.id.btn_change_to_baidu));
		// In China the switch button shows; without play services it only raises the
		// google_service_not_avilable alert and keeps the Baidu map.
		LocationService.isInChina = true;
		look = look();
		click(look, R.id.btn_change_to_google);
		assertEquals(look.getString(R.string.google_service_not_avilable),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(shown(look, R.id.fl_baidu_map));
		// With the package installed, the switch moves the screen to the Google map.
		install("com.google.android.gms");
		look = look();
		click(look, R.id.btn_change_to_google);
		assertTrue(shown(look, R.id.fl_google_map));
		assertFalse(shown(look, R.id.fl_baidu_map));
		// Outside China with play services, the Google map is the default and a button leads back
		// to Baidu.
		LocationService.isInChina = false;
		String id = camp(newUser(), 2, "巴黎旅馆", 48.86, 2.35, 0);
		look = look();
		assertTrue(shown(look, R.id.fl_google_map) && shown(look, R.id.btn_change_to_baidu));
		// The first child of the fragment view's first group is the camp's marker; tapping it
		// shows a window with the camp's name, and tapping that starts the detail for that id.
		ViewGroup google = (ViewGroup) look.getSupportFragmentManager().findFragmentById(R.id.map).getView();
		((ViewGroup) google.getChildAt(0)).getChildAt(0).performClick();
		withText(google, "巴黎旅馆").performClick();
		assertEquals(Integer.parseInt(id), started(look).getIntExtra("campsite_id", 0));
	}

	@Test
	public void onlyTheOwnerEditsWithANameAndTwoWowoFacilitiesAndOthersScoreOnce() throws Exception {
		String[] owner = loggedIn();
		// camp() saves the camp with two facilities, park and water.
		String id = camp(owner, 0, "双功能", 25.0, 102.7, 0);
		PostDetailActivity mine = detail(id);
		assertTrue(shown(mine, R.id.btn_edit) && shown(mine, R.id.btn_delete));
		// The owner cannot score their own camp.
		assertFalse(shown(mine, R.id.rb_give_score));
		click(mine, R.id.btn_edit);
		type(mine, R.id.et_camp_name, "");
		click(mine, R.id.btn_next);
		assertEquals(mine.getString(R.string.camp_name_is_null), toast());
		type(mine, R.id.et_camp_name, "单功能");
		// Tapping position 4 unticks one of the camp's two facilities, leaving one, so saving is
		// refused and the server name stays.
		facilities(mine, 4);
		click(mine, R.id.btn_next);
		assertEquals("请至少选择两个窝窝功能。", toast());
		assertEquals("双功能", detail(owner, id).get("name"));
		// The second loggedIn switches to another user, who sees neither the edit nor the delete
		// button.
		loggedIn();
		PostDetailActivity other = detail(id);
		assertFalse(shown(other, R.id.btn_edit) || shown(other, R.id.btn_delete));
		RatingBar give = other.findViewById(R.id.rb_give_score);
		give.setRating(2);
		// Declining the score dialog resets the bar to 0.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(0f, give.getRating(), 0);
		give.setRating(3);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("3.0", detail(owner, id).get("score"));
		// A later touch on the bar is refused with has_give_score and the rating stays 3; a fresh
		// detail shows it as an indicator at 3.
		give.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(other.getString(R.string.has_give_score), toast());
		assertEquals(3f, give.getRating(), 0);
		give = detail(id).findViewById(R.id.rb_give_score);
		assertTrue(give.isIndicator());
		assertEquals(3f, give.getRating(), 0);
	}

	@Test
	public void detailRefusesAnEmptyCommentAndNavigationWithoutPositionOrMapApps() throws Exception {
		String[] owner = newUser();
		// The camp belongs to another user, and the current user has no position yet.
		String id = camp(owner, 0, "草原", 40.0, 111.0, 0);
		loggedIn();
		PostDetailActivity detail = detail(id);
		click(detail, R.id.btn_comment);
		click(detail, R.id.btn_send_message);
		assertEquals(detail.getString(R.string.comment_is_null), toast());
		assertEquals("0", detail(owner, id).get("comment_count"));
		// Each of the three navigation items toasts the no-position message and starts nothing.
		for (int item : new int[] { R.id.tv_navi_woxing, R.id.tv_navi_baidu, R.id.tv_navi_gaode }) {
			navigate(detail, item);
			assertEquals("没有获取到当前位置...", toast());
		}
		assertNull(shadowOf(detail).getNextStartedActivity());
		placeDevice(40.1, 111.1, null, null);
		// With a position but no map apps installed, the tv_navi_gaode item toasts, while the
		// tv_navi_baidu item asks first and, on confirm, starts an ACTION_VIEW with no package.
		navigate(detail, R.id.tv_navi_gaode);
		assertEquals("尚未安装高德地图.", toast());
		navigate(detail, R.id.tv_navi_baidu);
		answer(AlertDialog.BUTTON_POSITIVE);
		Intent download = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertNull(download.getPackage());

		System.setProperty("wowo.server", "http://127.0.0.1:1"); // the detail never comes
		PostDetailActivity offline = build(PostDetailActivity.class, new Intent(detail, PostDetailActivity.class)
				.putExtra("campsite_id", Integer.parseInt(id)));
		// The detail never loaded, so these buttons do nothing: btn_more stays shown and no popup
		// window is showing.
		for (int button : new int[] { R.id.btn_more, R.id.iv_user_head, R.id.btn_navigate }) {
			click(offline, button);
		}
		assertTrue(shown(offline, R.id.btn_more));
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	// ---- helpers ----

	/** The device's media store, which Android asks to scan the file that a camera is to write (targetSdk < 30). */
	@Implements(MediaStore.class)
	public static class MediaScan {
		/**
		 * Path of the file last passed to scanFile; picture writes the camera's PNG there.
		 */
		static String scanned;

		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File file) {
			scanned = file.getPath();
			return Uri.parse("content://media/external/images/media/1");
		}
	}

	/** An album whose pictures have no file path, as a cloud album's have. */
	public static class CloudPhotos extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Whatever the URI, the answer is one row whose DATA column is null.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { null });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Opens the map screen from home, as a user would.
	 */
	private LookForWowoActivity look() {
		MainActivity main = launch();
		click(main, R.id.btn_look_for_wowo);
		return next(main, LookForWowoActivity.class);
	}

	/** The detail screen as the map and the list open it, after the launcher. */
	private PostDetailActivity detail(String id) {
		launch();
		return build(PostDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class)
				.putExtra("campsite_id", Integer.parseInt(id)));
	}

	/**
	 * getNextStartedActivityForResult consumes what it returns, so each call yields the next
	 * activity started for a result.
	 */
	private static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	/** Pans the map so that its centre is at the given place. */
	private static void mapCenter(LookForWowoActivity look, double lat, double lng) {
		((SupportMapFragment) look.getSupportFragmentManager().findFragmentById(R.id.bmapView)).getBaiduMap()
				.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(lat, lng)).build()));
	}

	/**
	 * The server's detail of the campsite, asked for as the given user.
	 */
	private static Map<String, Object> detail(String[] me, String id) throws Exception {
		return api("campsite/get_campsite", "user_id", me[0], "access_token", me[1], "campsite_id", id);
	}

	/** The given fields of the campsite on the server (the number of its pictures for images). */
	private static List<Object> fields(String[] me, String id, String... keys) throws Exception {
		// images is replaced by its size; every other key is returned as the server sent it.
		Map<String, Object> camp = detail(me, id);
		List<Object> values = new ArrayList<Object>();
		for (String key : keys) {
			values.add(key.equals("images") ? ((List<?>) camp.get(key)).size() : camp.get(key));
		}
		return values;
	}

	/** Records a campsite through the server API, its pictures zipped by XZip; returns its id. */
	private static String camp(String[] me, int type, String name, double lat, double lng, int pictures) throws Exception {
		HashMap<String, String> p = new HashMap<String, String>();
		// Flattened as key, value pairs; the address is the name plus 路1号, e.g. 千岛湖窝窝路1号, which
		// the detail tests expect.
		String[] kv = { "user_id", me[0], "access_token", me[1], "name", name, "type", String.valueOf(type), "latitude",
				String.valueOf(lat), "longitude", String.valueOf(lng), "address", name + "路1号", "city", "某市",
				"is_default_name", "0", "is_can_park", "1", "is_has_water", "1" };
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		ArrayList<File> files = new ArrayList<File>();
		// With zero pictures an empty list is still zipped and sent.
		for (int i = 0; i < pictures; i++) {
			files.add(png(File.createTempFile("pic", ".png")));
		}
		File zip = File.createTempFile("camp", ".zip");
		XZip.zipFiles(files, zip);
		// The zip goes as the image_zip part of the upload, and the new id is read back through
		// lastCamp.
		HttpUtils.sendHttpClientUpload("http://203.0.113.10/campsite/add_campsite", p, "image_zip", zip);
		return lastCamp(me);
	}

	private static File png(File file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		// A 40×30 ARGB bitmap written as PNG; PNG is lossless, so the quality of 100 has no
		// effect.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Taps a picture slot, then the camera or the album answers with a picture a while later. */
	private static void picture(Activity activity, int slot, boolean camera) throws Exception {
		// External storage is reported as mounted before the slot is tapped.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AbsListView grid = activity.findViewById(R.id.gv_type_icon);
		// Tapping a slot opens a popup offering the camera or the album; the request's action
		// shows which one was started.
		grid.performItemClick(grid.getChildAt(slot), slot, slot);
		click(popup(), camera ? R.id.tv_take_photo : R.id.tv_take_from_album);
		Intent request = started(activity);
		assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, request.getAction());
		// For the camera the PNG is written where scanFile recorded and the result carries no
		// intent; for the album a temp file is written and passed as the result's data URI.
		File file = png(camera ? new File(MediaScan.scanned) : File.createTempFile("album", ".png"));
		// Two seconds of looper time pass before the answer arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(file)));
		settle();
	}

	/**
	 * Each tap toggles a facility, so a position given twice ends unticked.
	 */
	private static void facilities(Activity activity, int... positions) {
		ViewGroup grid = activity.findViewById(R.id.gv_post_icon);
		for (int position : positions) {
			grid.getChildAt(position).findViewById(R.id.post_icon).performClick();
		}
	}

	/**
	 * Taps the given button of the latest alert and lets the resulting work run.
	 */
	private static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		settle();
	}

	private static void navigate(Activity detail, int item) {
		click(detail, R.id.btn_navigate);
		click(popup(), item);
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).isShown();
	}

	private static int bg(Activity activity, int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/**
	 * Only ImageView children of the map count as markers; the info window a tap adds is not one.
	 */
	private static List<ImageView> icons(MapView map) {
		List<ImageView> icons = new ArrayList<ImageView>();
		for (int i = 0; i < map.getChildCount(); i++) {
			if (map.getChildAt(i) instanceof ImageView) {
				icons.add((ImageView) map.getChildAt(i));
			}
		}
		return icons;
	}

	/** Taps each marker on the map and reads its info window; taps the window of the one titled open. */
	private static List<String> markers(FragmentActivity look, String open) {
		MapView map = map(look);
		List<String> titles = new ArrayList<String>();
		// Titles are collected in the map's child order; with open null every marker is read and
		// none is opened.
		for (ImageView icon : icons(map)) {
			icon.performClick();
			titles.add(text(map, R.id.tv_location));
			// Stops after tapping the window of the marker titled open, so the next started intent
			// belongs to that camp.
			if (titles.contains(open)) {
				withText(map, open).performClick();
				break;
			}
		}
		return titles;
	}
}
