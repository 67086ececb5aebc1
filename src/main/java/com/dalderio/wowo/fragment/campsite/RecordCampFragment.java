/*
 * Lets the user record a new place: a name, a description, one of five category types, facility
 * toggles for type 0, up to five photos and a location, all uploaded together in one request.
 * onCreateView binds the views and the type and parking listeners. onActivityCreated wires the
 * photo grid, the facility grid, a one-shot location fix and the first-visit guide dialog. Photos
 * come back through onActivityResult, are cropped to a square, saved in the app temp directory and
 * kept in mImageList by grid slot. onClick checks the form, zips the photos and uploads, and
 * per-type counters in SystemSetting number the generated names.
 */
package com.dalderio.wowo.fragment.campsite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.dalderio.wowo.R;
import com.dalderio.wowo.WoxingApplication;
import com.dalderio.wowo.activity.SearchAddressActivity;
import com.dalderio.wowo.adapter.PostBtnAdapter;
import com.dalderio.wowo.adapter.PostPicAdapter;
import com.dalderio.wowo.custom.GuideDialog;
import com.dalderio.wowo.custom.NoScrollGridView;
import com.dalderio.wowo.custom.SelectPicPopupWindow;
import com.dalderio.wowo.data.Constant;
import com.dalderio.wowo.data.Screen;
import com.dalderio.wowo.data.SystemSetting;
import com.dalderio.wowo.entity.response.Response;
import com.dalderio.wowo.fragment.BaseFragment;
import com.dalderio.wowo.http.HttpManager;
import com.dalderio.wowo.utils.AddressUtil;
import com.dalderio.wowo.utils.BaiduMapUtils;
import com.dalderio.wowo.utils.FileUtils;
import com.dalderio.wowo.utils.GoogleMapUtils;
import com.dalderio.wowo.utils.ImageUtil;
import com.dalderio.wowo.utils.ToastUtil;
import com.dalderio.wowo.utils.XZip;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The ValidFragment lint check is silenced because the fragment declares a constructor that takes
 * an argument.
 */
@SuppressLint("ValidFragment")
public class RecordCampFragment extends BaseFragment {

	public RecordCampFragment() {
	}

	/**
	 * isFromActivity decides whether back and a successful upload finish the host activity (with
	 * RESULT_OK on success) or only call removeContent on it.
	 */
	public RecordCampFragment(boolean isFromActivity) {
		this.isFromActivity = isFromActivity;
	}

	private ImageButton mBackButton;
	private ImageButton mNextButton;
	private EditText mCampNameText;
	private EditText mCampDescriptionText;
	private RadioGroup mTypeRadioGroup;
	private NoScrollGridView postPicGridView;
	private NoScrollGridView mPostBtnGrid;
	private CheckBox mParkPaymentCheckbox;
	private TextView mAddressText;
	private ImageButton mSearchAddressButton;

	/**
	 * Category index 0–4 set by the radio group; it picks the Constant.typeMap label and the
	 * counter key, and only 0 shows the facility grid and sends facility flags.
	 */
	private int type = 0;
	/**
	 * Grid slot tapped last; the picture that comes back from the camera or album is stored under
	 * this key.
	 */
	private int selectPicPosition;
	private PostPicAdapter mPostPicAdapter;
	/**
	 * Maps grid slot to the path of a saved picture in the temp directory; the same map is handed
	 * to mPostPicAdapter and read in slot order 0–4 when zipping.
	 */
	private HashMap<Integer, String> mImageList = new HashMap<Integer, String>();
	private boolean isFromActivity = false;

	/**
	 * File the camera app writes into; set by camera(), then read and deleted in
	 * handleCameraResult.
	 */
	private String photoPath;

	/**
	 * Facility flags hold 0 or 1 and are sent as strings; isParkPayment follows the checkbox, the
	 * rest follow positions of the facility grid.
	 */
	private int isCanPark;
	private int isParkPayment;
	private int isHasWater;
	private int isHasElectric;
	private int isHasToilet;
	private int isCanTent;
	private int isCanTrailer;
	private int isCanFishing;
	private int isCanSwiming;
	private int isCanCooking;
	private int isHasMarkets;
	/**
	 * Number of facility buttons currently checked, raised and lowered by the grid listener; a
	 * type 0 upload needs at least 2.
	 */
	private int buttonCount;
	/**
	 * True when the name field holds a generated name; sent as is_default_name and decides whether
	 * the type counter advances after a successful upload.
	 */
	private boolean isSystemCampName;
	/**
	 * Coordinates kept as strings; filled by the location fix or the address search, and an empty
	 * latitude blocks the upload.
	 */
	private String longitude;
	private String latitude;
	private String address, city;

	private SelectPicPopupWindow popupWindow;

	/**
	 * Request codes that onActivityResult uses to route the three kinds of result.
	 */
	private static final int ALBUM_CHOOSE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int SEARCH_ADDRESS_REQUEST_CODE = 2;
	/**
	 * Non-null while a location fix is pending; set to null after the first fix, or stopped and
	 * cleared in onDestroy.
	 */
	public LocationClient mLocationClient = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.record_camp, null);
		mBackButton = (ImageButton) view.findViewById(R.id.btn_back);
		mNextButton = (ImageButton) view.findViewById(R.id.btn_next);
		mCampNameText = (EditText) view.findViewById(R.id.et_camp_name);
		mCampDescriptionText = (EditText) view.findViewById(R.id.et_desc);
		mTypeRadioGroup = (RadioGroup) view.findViewById(R.id.rg_type);
		postPicGridView = (NoScrollGridView) view.findViewById(R.id.gv_type_icon);
		mPostBtnGrid = (NoScrollGridView) view.findViewById(R.id.gv_post_icon);
		mParkPaymentCheckbox = (CheckBox) view.findViewById(R.id.cb_parking);
		mAddressText = (TextView) view.findViewById(R.id.tv_address);
		mSearchAddressButton = (ImageButton) view.findViewById(R.id.btn_search_address);

		mSearchAddressButton.setOnClickListener(this);
		mBackButton.setOnClickListener(this);
		mNextButton.setOnClickListener(this);
		mParkPaymentCheckbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// 有停车费
							isParkPayment = 1;
						} else {
							// 没有停车费
							isParkPayment = 0;
						}
					}
				});
		// Each choice regenerates the default name from that type's counter; facility flags set
		// earlier stay in their fields but are only sent when type is 0.
		mTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rg_type_1:
					// 选择是露营类
					type = 0;
					resetCampName();
					mPostBtnGrid.setVisibility(View.VISIBLE);
					break;
				case R.id.rg_type_2:
					// 选择是旅游类
					type = 1;
					resetCampName();
					mPostBtnGrid.setVisibility(View.GONE);
					break;
				case R.id.rg_type_3:
					// 选择是住宿类
					type = 2;
					resetCampName();
					mPostBtnGrid.setVisibility(View.GONE);
					break;
				case R.id.rg_type_4:
					// 选择是用餐类
					type = 3;
					resetCampName();
					mPostBtnGrid.setVisibility(View.GONE);
					break;
				case R.id.rg_type_5:
					// 选择是娱乐类
					type = 4;
					resetCampName();
					mPostBtnGrid.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		});
		return view;
	}
	
	/**
	 * Pads to at least three integer digits with the default locale's format, e.g. 7 gives "007"
	 * and 42 gives "042".
	 */
	private String formateNumber(int count){
		NumberFormat n = NumberFormat.getInstance();
		n.setMinimumIntegerDigits(3);
		return n.format(count);
	}

	/**
	 * Builds the default name from the user name, a fixed suffix, the type label and the stored
	 * counter plus one. Stored "4" gives count 5 and the ending "005"; no stored value gives
	 * "001". Nothing is written here, so repeated calls give the same number until saveSystemData
	 * stores it.
	 */
	private void resetCampName() {
		SystemSetting setting = new SystemSetting(mActivity);
		String username = WoxingApplication.userName + "发现";
		StringBuilder str = new StringBuilder();
		str.append(username).append(Constant.typeMap.get(type));
		String countStr;
		int count = 0;
		switch (type) {
		case 0:
			// 窝窝
			countStr = setting.getValue("key_wowo_count");
			if (!TextUtils.isEmpty(countStr)) {
				count = Integer.parseInt(countStr);
				count++;
			} else {
				count = 1;
			}
			break;
		case 1:
			// 景点
			countStr = setting.getValue("key_attraction_count");
			if (!TextUtils.isEmpty(countStr)) {
				count = Integer.parseInt(countStr);
				count++;
			} else {
				count = 1;
			}
			break;
		case 2:
			// 住宿
			countStr = setting.getValue("key_stay_count");
			if (!TextUtils.isEmpty(countStr)) {
				count = Integer.parseInt(countStr);
				count++;
			} else {
				count = 1;
			}
			break;
		case 3:
			// 用餐
			countStr = setting.getValue("key_food_count");
			if (!TextUtils.isEmpty(countStr)) {
				count = Integer.parseInt(countStr);
				count++;
			} else {
				count = 1;
			}
			break;
		case 4:
			// 娱乐
			countStr = setting.getValue("key_enterainment_count");
			if (!TextUtils.isEmpty(countStr)) {
				count = Integer.parseInt(countStr);
				count++;
			} else {
				count = 1;
			}
			break;
		}
		str.append(formateNumber(count));
		String systemName = str.toString();
		// The field counts as generated, and is replaced, when it is empty or still contains the
		// user-name prefix; any other text is kept as the user's own name, so a type switch
		// rewrites an earlier generated name but keeps a typed one.
		String nameFromUser = mCampNameText.getText().toString();
		if (TextUtils.isEmpty(nameFromUser)) {
			mCampNameText.setText(systemName);
			isSystemCampName = true;
		} else if (nameFromUser.contains(username)) {
			mCampNameText.setText(systemName);
			isSystemCampName = true;
		} else {
			mCampNameText.setText(nameFromUser);
			isSystemCampName = false;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is created once and reused if the view is rebuilt, so pictures already in
		// mImageList stay shown.
		if (mPostPicAdapter == null) {
			mPostPicAdapter = new PostPicAdapter(mActivity, mImageList);
		}
		// Sets the first generated name for the default type 0 now that the name field exists.
		resetCampName();

		postPicGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The slot is stored before the popup opens so addPic knows which entry to
				// replace; the popup's buttons report back to onClick because this fragment is
				// passed in as its listener.
				selectPicPosition = position;

				popupWindow = new SelectPicPopupWindow(mActivity,
						RecordCampFragment.this, false);
				popupWindow.showAtLocation(mActivity.findViewById(R.id.main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			}
		});

		// Positions 0–9 of the facility grid map to the flags below; each toggle adjusts
		// buttonCount so the upload check never has to recount.
		PostBtnAdapter postBtnAdapter = new PostBtnAdapter(mActivity, null);
		postBtnAdapter.setCheckedListener(new PostBtnAdapter.CheckedListener() {

			@Override
			public void onChecked(int checkedPosition, boolean isChecked) {
				switch (checkedPosition) {
				case 0:
					if (isChecked) {
						isCanPark = 1;
						buttonCount++;
					} else {
						isCanPark = 0;
						buttonCount--;
					}
					break;
				case 1:
					if (isChecked) {
						isCanTrailer = 1;
						buttonCount++;
					} else {
						isCanTrailer = 0;
						buttonCount--;
					}
					break;
				case 2:
					if (isChecked) {
						isCanTent = 1;
						buttonCount++;
					} else {
						isCanTent = 0;
						buttonCount--;
					}
					break;
				case 3:
					if (isChecked) {
						isHasToilet = 1;
						buttonCount++;
					} else {
						isHasToilet = 0;
						buttonCount--;
					}
					break;
				case 4:
					if (isChecked) {
						isHasWater = 1;
						buttonCount++;
					} else {
						isHasWater = 0;
						buttonCount--;
					}
					break;
				case 5:
					if (isChecked) {
						isHasElectric = 1;
						buttonCount++;
					} else {
						isHasElectric = 0;
						buttonCount--;
					}
					break;
				case 6:
					if (isChecked) {
						isCanCooking = 1;
						buttonCount++;
					} else {
						isCanCooking = 0;
						buttonCount--;
					}
					break;
				case 7:
					if (isChecked) {
						isHasMarkets = 1;
						buttonCount++;
					} else {
						isHasMarkets = 0;
						buttonCount--;
					}
					break;
				case 8:
					if (isChecked) {
						isCanFishing = 1;
						buttonCount++;
					} else {
						isCanFishing = 0;
						buttonCount--;
					}
					break;
				case 9:
					if (isChecked) {
						isCanSwiming = 1;
						buttonCount++;
					} else {
						isCanSwiming = 0;
						buttonCount--;
					}
					break;

				}

			}
		});

		mPostBtnGrid.setAdapter(postBtnAdapter);
		postPicGridView.setAdapter(mPostPicAdapter);

		// A fix is requested only when none is pending. The callback stops and drops the client on
		// the first non-null fix, so only one fix is used; Baidu's address is taken when present,
		// otherwise GoogleAddressTask looks one up from the coordinates just stored.
		if(mLocationClient == null){
			mLocationClient = BaiduMapUtils.getInstance().getLocationClient(mActivity, new BDLocationListener() {
				
				@Override
				public void onReceiveLocation(BDLocation location) {
					if(location != null){
						mLocationClient.stop();
						mLocationClient = null;
						longitude = String.valueOf(location.getLongitude());
						latitude = String.valueOf(location.getLatitude());
						// 验证address
						if (!TextUtils.isEmpty(location.getAddrStr())) {
							address = location.getAddrStr();
							city = location.getCity();
							mAddressText.setText(address);
						} else {
							new GoogleAddressTask().execute();
						}
					}
				}
			});
			mLocationClient.start();
		}
		
		// The guide keeps showing on each visit until its dismiss listener stores a marker; any
		// non-empty value counts as shown.
		final SystemSetting setting = new SystemSetting(mActivity);
		String value = setting.getValue("key_guide_record");
		if (TextUtils.isEmpty(value)) {
			// 首次进入记录页面
			new GuideDialog(mActivity, R.drawable.guide_record,
					new GuideDialog.GuideDismissListener() {

						@Override
						public void onDialogDissmiss() {
							// 设置引导已显示标记
							setting.setValue("key_guide_record", "OK");
						}
					}).show();
		}
	}

	@Override
	public void onClick(View v) {

		// Handles the header buttons here and the popup's entries, which share this listener.
		switch (v.getId()) {
		case R.id.btn_back:
			if (isFromActivity)
				mActivity.finish();
			else
				mActivity.removeContent();
			break;
		case R.id.btn_search_address:
			startActivityForResult(new Intent(getActivity(),
					SearchAddressActivity.class),
					SEARCH_ADDRESS_REQUEST_CODE);
			break;
		// The name is regenerated first so is_default_name matches the text sent. Checks run in
		// order: name, at least one picture, two facilities for type 0, then location; the first
		// failure shows a toast and stops before anything is zipped or sent.
		case R.id.btn_next:
			// 当点击下一步时，重新设置营地名字
			resetCampName();
			// 上传营地数据
			String campName = mCampNameText.getText().toString();
			if (TextUtils.isEmpty(campName)) {
				ToastUtil.showShortToast(mActivity,
						mActivity.getString(R.string.camp_name_is_null));
				break;
			}
			if (mImageList == null || mImageList.size() == 0) {
				ToastUtil.showShortToast(mActivity,
						mActivity.getString(R.string.picture_at_last_one));
				break;
			}
			if (type == 0 && buttonCount < 2) {
				ToastUtil.showShortToast(mActivity, "请至少选择两个窝窝功能。");
				break;
			}
			String description = mCampDescriptionText.getText().toString();

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("user_id", WoxingApplication.userId);
			map.put("access_token", WoxingApplication.accessToken);
			map.put("name", campName);
			if (!TextUtils.isEmpty(description)) {
				map.put("description", description);
			}
			if (isSystemCampName)
				map.put("is_default_name", "1");
			else
				map.put("is_default_name", "0");

			map.put("type", String.valueOf(type));
			map.put("is_park_payment", String.valueOf(isParkPayment));
			if(type == 0){
				map.put("is_can_park", String.valueOf(isCanPark));
				map.put("is_can_trailer", String.valueOf(isCanTrailer));
				map.put("is_has_water", String.valueOf(isHasWater));
				map.put("is_has_electric", String.valueOf(isHasElectric));
				map.put("is_has_toilet", String.valueOf(isHasToilet));
				map.put("is_can_cooking", String.valueOf(isCanCooking));
				map.put("is_has_markets", String.valueOf(isHasMarkets));
				map.put("is_can_fishing", String.valueOf(isCanFishing));
				map.put("is_can_swimming", String.valueOf(isCanSwiming));
				map.put("is_can_tent", String.valueOf(isCanTent));
			}
			// Location is checked only after the other fields are gathered; without it the map is
			// dropped and nothing is sent.
			if (TextUtils.isEmpty(latitude)) {
				ToastUtil.showShortToast(mActivity, "没有获取到当前位置...");
				break;
			}
			map.put("latitude", latitude);
			map.put("longitude", longitude);

			if (!TextUtils.isEmpty(address))
				map.put("address", address);
			if (!TextUtils.isEmpty(city))
				map.put("city", city);
			
			String suffix = ".zip";
			ArrayList<File> files = new ArrayList<File>();
			// Only slots 0–4 are read, in ascending order, so the archive holds the pictures in
			// grid order.
			for(int i = 0; i < 5; i++){
				if(mImageList.containsKey(i)){
					files.add(new File(mImageList.get(i)));
				}
			}
			
			// The archive is named after the user id in the temp directory, so each upload
			// overwrites the previous archive.
			String filePath = WoxingApplication.TMP_DIR + WoxingApplication.userId + suffix;
			XZip.zipFiles(files, new File(filePath));
			File file = new File(filePath);

			HttpManager manager = new HttpManager(mActivity, true, true);

			// Sends the form fields together with the zip as the part named image_zip.
			manager.upload("https://203.0.113.10/campsite/add_campsite", map, "image_zip", file,
					new HttpManager.HttpLoadListener() {

						@Override
						public void onSuccess(String response) {
							Gson gson = new Gson();
							Response jsonResponse = null;
							try {
								jsonResponse = gson.fromJson(
										response, Response.class);
							} catch (Exception e) {
								ToastUtil.showShortToast(mActivity, "upload failed!");
								return;
							}
							// A body that doesn't parse and one without a status both end in the
							// same failure toast.
							if (jsonResponse == null || jsonResponse.getStatus() == null) {
								ToastUtil.showShortToast(mActivity, "upload failed!");
								return;
							}
							// On OK the counter advances only for a generated name, so the next
							// default name gets the next number; then the screen closes the same
							// way as the back button.
							if (jsonResponse.getStatus().equals("OK")) {
								// 成功上传
								if(isSystemCampName)
									saveSystemData();
								if (isFromActivity) {
									// 来自主动开启
									mActivity.setResult(Activity.RESULT_OK);
									mActivity.finish();
								} else
									// 来自营地页面
									mActivity.removeContent();
							} else {
								ToastUtil.showShortToast(mActivity,
										jsonResponse.getError_msg());
								// When the server's message equals the other_device_login string,
								// the user is also logged out.
								if (getString(R.string.other_device_login).equals(
										jsonResponse.getError_msg())) {
									mActivity.Logout();
								}
							}
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(int progress) {
						}
					});

			break;
		// popupWindow is set by the photo-grid click, which is the only place these popup entries
		// come from; it is dismissed before the picker starts.
		case R.id.tv_take_photo:
			popupWindow.dismiss();
			camera();
			break;
		case R.id.tv_take_from_album:
			popupWindow.dismiss();
			selectFromAlbum();
			break;
		case R.id.tv_cancel:
			popupWindow.dismiss();
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops a fix still pending so its callback can't touch this fragment after it is
		// destroyed.
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
	}

	/**
	 * Stores the counter plus one for the current type, the same number resetCampName showed;
	 * stored "4" becomes "5", matching the "005" just uploaded.
	 */
	private void saveSystemData(){
		SystemSetting setting = new SystemSetting(mActivity);
		String countStr;
		int count;
		switch (type) {
		case 0:
			// 窝窝
			countStr = setting.getValue("key_wowo_count");
			if (!TextUtils.isEmpty(countStr)) {
				count = Integer.parseInt(countStr);
				count++;
			} else {
				count = 1;
			}
			setting.setValue("key_wowo_count", String.valueOf(count));
			break;
		case 1:
			// 景点
			countStr = setting.getValue("key_attraction_count");
			if (!TextUtils.isEmpty(countStr)) {
				count = Integer.parseInt(countStr);
				count++;
			} else {
				count = 1;
			}
			setting.setValue("key_attraction_count", String.valueOf(count));
			break;
		case 2:
			// 住宿
			countStr = setting.getValue("key_stay_count");
			if (!TextUtils.isEmpty(countStr)) {
				count = Integer.parseInt(countStr);
				count++;
			} else {
				count = 1;
			}
			setting.setValue("key_stay_count", String.valueOf(count));
			break;
		case 3:
			// 用餐
			countStr = setting.getValue("key_food_count");
			if (!TextUtils.isEmpty(countStr)) {
				count = Integer.parseInt(countStr);
				count++;
			} else {
				count = 1;
			}
			setting.setValue("key_food_count", String.valueOf(count));
			break;
		case 4:
			// 娱乐
			countStr = setting.getValue("key_enterainment_count");
			if (!TextUtils.isEmpty(countStr)) {
				count = Integer.parseInt(countStr);
				count++;
			} else {
				count = 1;
			}
			setting.setValue("key_enterainment_count", String.valueOf(count));
			break;
		}
	}

	/**
	 * The chosen image comes back through onActivityResult under ALBUM_CHOOSE_REQUEST_CODE.
	 */
	private void selectFromAlbum() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, ALBUM_CHOOSE_REQUEST_CODE);
	}

	/**
	 * Creates an empty timestamp-named file in the temp directory and passes its file Uri as
	 * EXTRA_OUTPUT, so the photo lands at photoPath rather than in the result intent;
	 * handleCameraResult therefore ignores data.
	 */
	public void camera() {
		Intent intentByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		photoPath = WoxingApplication.TMP_DIR + System.currentTimeMillis()
				+ ".jpg"; // 照片保存路径
		File file = new File(photoPath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Uri imageUri = Uri.fromFile(file);
		intentByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri); // 将拍取的照片保存到指定URI
		startActivityForResult(intentByCamera, CAMERA_REQUEST_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so the tapped slot keeps its earlier picture.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case ALBUM_CHOOSE_REQUEST_CODE:
				handleSelectorResult(data, resultCode);
				break;
			case CAMERA_REQUEST_CODE:
				handleCameraResult(data, resultCode);
				break;
			case SEARCH_ADDRESS_REQUEST_CODE:
				// A search result is taken only with a non-empty address, and then replaces all
				// four location fields, overriding the automatic fix.
				if(data != null && !TextUtils.isEmpty(data.getStringExtra("address"))){
					address = data.getStringExtra("address");
					city = data.getStringExtra("city");
					latitude = data.getStringExtra("latitude");
					longitude = data.getStringExtra("longitude");
					mAddressText.setText(address);
				}
				break;
			}
		}
	}

	/**
	 * Turns the picked Uri into a file path: a Uri with an authority is queried for the DATA
	 * column, any other Uri gives its own path. The image is cropped to a square of screen width,
	 * saved under a new timestamp name that keeps the extension, both bitmaps are recycled, and
	 * the copy is added to the selected slot.
	 */
	private void handleSelectorResult(Intent data, int resultCode) {
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		Bitmap originalbitmap = null;
		Bitmap newBitmap = null;
		String filename;
		Uri uri = data.getData();
		String path = null;
		if (!TextUtils.isEmpty(uri.getAuthority())) {
			Cursor cursor = getActivity().getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					null);
			if (null == cursor) {
				Toast.makeText(getActivity(), "Picture not found",
						Toast.LENGTH_SHORT).show();
				return;
			}
			cursor.moveToFirst();
			path = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.Media.DATA));
			cursor.close();
		} else {
			path = uri.getPath();
		}
		if (path == null) {
			Toast.makeText(getActivity(), "Picture not found",
					Toast.LENGTH_SHORT).show();
			return;
		}
		originalbitmap = ImageUtil.getBitmapFromFile(path);
		newBitmap = ThumbnailUtils.extractThumbnail(originalbitmap,
				Screen.screenWidth, Screen.screenWidth,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		// Without a dot in the path the copy is saved as png; "/a/IMG_1.jpg" gives "jpg".
		String suffix = "png";
		if (path.contains(".")) {
			suffix = path.substring(path.lastIndexOf('.') + 1, path.length());
		}
		filename = System.currentTimeMillis() + "." + suffix;
		saveBitmap2SD(newBitmap, WoxingApplication.TMP_DIR, filename);
		if (originalbitmap != null) {
			originalbitmap.recycle();
		}
		if (newBitmap != null) {
			newBitmap.recycle();
		}
		addPic(WoxingApplication.TMP_DIR + filename);

	}

	/**
	 * A picture is added only if its file exists, so a save that wrote nothing (unmounted storage
	 * or a null bitmap) shows a toast instead. The entry at the selected slot is replaced and the
	 * adapter is given the updated map.
	 */
	private void addPic(String path) {
		if (!new File(path).exists()) {
			ToastUtil.showShortToast(mActivity, "Picture not saved");
			return;
		}
		if (mImageList.containsKey(selectPicPosition))
			mImageList.remove(selectPicPosition);
		mImageList.put(selectPicPosition, path);
		mPostPicAdapter.refreshAdapter(mImageList);
	}

	/**
	 * 保存bitmap到sd卡中
	 * 
	 * @param bitmap
	 * @param dir
	 * @param name
	 */
	private void saveBitmap2SD(Bitmap bitmap, String dir, String name) {
		// Writes only while external storage is mounted and returns silently otherwise; addPic
		// then finds no file. A name ending ".png" gives PNG, any other name JPEG at quality 75,
		// which PNG ignores.
		if (bitmap == null)
			return;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File file = new File(dir + "/" + name);

			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG
						: Bitmap.CompressFormat.JPEG, 75, out); // 75为JPEG的压缩质量
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Decodes photoPath at screen width in RGB_565, crops it square, rotates it by its EXIF
	 * orientation, saves the result under a new name and deletes the original capture.
	 */
	private void handleCameraResult(Intent data, int resultCode) {

		Bitmap bitmap = ImageUtil.getBitmapFromFile(photoPath,
				Screen.screenWidth, Screen.screenWidth, Bitmap.Config.RGB_565);
		Bitmap newBitmap = ThumbnailUtils.extractThumbnail(bitmap,
				Screen.screenWidth, Screen.screenWidth,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		if (bitmap != null) {
			bitmap.recycle();
		}
		Bitmap rotateBitmap = ImageUtil.rotate(
				newBitmap,
				ImageUtil.getExifOrientation(photoPath));
		// rotate can return the same bitmap when no turn is needed; recycling newBitmap then would
		// destroy the bitmap about to be saved.
		if (rotateBitmap != newBitmap)
			newBitmap.recycle();
		String suffix = photoPath.substring(photoPath.lastIndexOf('.') + 1,
				photoPath.length());
		String filename = System.currentTimeMillis() + "." + suffix;
		saveBitmap2SD(rotateBitmap, WoxingApplication.TMP_DIR, filename);
		if (rotateBitmap != null) {
			rotateBitmap.recycle();
		}
		FileUtils.delFile(photoPath);

		addPic(WoxingApplication.TMP_DIR + filename);

	}
	
	/**
	 * Runs when the Baidu fix has no address: the coordinates go through AddressUtil.bdToMars and
	 * are reverse geocoded off the main thread. A null result leaves address and city unset, so
	 * the upload omits them.
	 */
	private class GoogleAddressTask extends AsyncTask<String, String, Address> {

		@Override
		protected Address doInBackground(String... params) {
			LatLng ll = AddressUtil.bdToMars(Double.parseDouble(latitude), Double.parseDouble(longitude));
			return GoogleMapUtils.getInstance().getAddress(mActivity, ll.latitude, ll.longitude);
		}

		@Override
		protected void onPostExecute(Address result) {
			super.onPostExecute(result);
			if(result != null){
					String address1 = result.getAddressLine(0);
					String address2 = result.getAddressLine(1);
					String address3 = result.getAddressLine(2);
					// The first three address lines are joined with null ones skipped; lines "A",
					// "B" and null give "AB".
					address = (address1 != null ? address1 : "") + (address2 != null ? address2 : "")
							+ (address3 != null ? address3 : "");
					city = result.getLocality();
					mAddressText.setText(address);
			}
		}
		
	}
}
