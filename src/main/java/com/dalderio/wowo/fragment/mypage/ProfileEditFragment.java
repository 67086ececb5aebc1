/*
 * Profile editing screen built from a MypageResponse. It pre-fills name, city and description,
 * lets the user pick a province and city from a popup, and posts the three values. The province
 * list and city map are read from a local SQLite file the first time the city field is tapped,
 * then reused. On a successful save the new name is stored in both WoxingApplication and
 * SystemSetting under key_user_name before the screen pops. canBack decides whether the back
 * button is shown at all.
 */
package com.dalderio.wowo.fragment.mypage;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalderio.wowo.R;
import com.dalderio.wowo.WoxingApplication;
import com.dalderio.wowo.custom.CityBelongPopupWindow;
import com.dalderio.wowo.data.SystemSetting;
import com.dalderio.wowo.db.DBManager;
import com.dalderio.wowo.entity.User;
import com.dalderio.wowo.entity.response.MypageResponse;
import com.dalderio.wowo.entity.response.Response;
import com.dalderio.wowo.fragment.BaseFragment;
import com.dalderio.wowo.fragment.login.RegistFragment;
import com.dalderio.wowo.http.HttpManager;
import com.dalderio.wowo.utils.ToastUtil;
import com.dalderio.wowo.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class ProfileEditFragment extends BaseFragment {

	private MypageResponse mypageResponse;
	private boolean mCanBack;
	private EditText mUsernameText, mDescText;
	private TextView mCityText;
	private CityBelongPopupWindow mPopupWindow;
	/**
	 * Stays empty until loadCitys runs; emptiness is the signal to load, so a database with no
	 * provinces triggers a reload on every tap.
	 */
	private ArrayList<String> mProvinces = new ArrayList<String>();
	private Map<String, List<String>> mCityMap = new HashMap<String, List<String>>();

	public ProfileEditFragment(MypageResponse mypageResponse, boolean canBack) {
		this.mypageResponse = mypageResponse;
		this.mCanBack = canBack;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.profile_edit, null);
		View backButton = view.findViewById(R.id.btn_back);
		mUsernameText = (EditText) view.findViewById(R.id.et_username);
		mCityText = (TextView) view.findViewById(R.id.et_city);
		mDescText = (EditText) view.findViewById(R.id.et_desc);

		// With canBack false the on-screen back button is gone, leaving a successful save as its
		// way off this screen.
		backButton.setVisibility(mCanBack ? View.VISIBLE : View.GONE);
		backButton.setOnClickListener(this);
		mCityText.setOnClickListener(this);
		view.findViewById(R.id.btn_save).setOnClickListener(this);

		User user = mypageResponse.getUser();
		mUsernameText.setText(user.getName());
		mCityText.setText(user.getAddress());
		mDescText.setText(user.getDescription());
		return view;
	}

	private void loadCitys() {
		// DBManager is opened and closed first, then the wxtx.db file under DB_PATH is opened
		// directly for RegistFragment's query helpers.
		DBManager dbManager = new DBManager(mActivity);
		dbManager.openDateBase();
		dbManager.closeDatabase();
		SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/wxtx.db", null);
		// This RegistFragment is never attached; it is created only to use its getProvinces and
		// getCitys methods.
		RegistFragment regist = new RegistFragment();
		mProvinces = regist.getProvinces(database);
		mCityMap = regist.getCitys(database);
		// Closed right after both reads, since only the returned collections are kept.
		database.close();
	}

	private void saveProfile() {
		final String name = mUsernameText.getText().toString();
		if (TextUtils.isEmpty(name)) {
			ToastUtil.showShortToast(mActivity, getString(R.string.username_is_null));
		} else if (name.length() > 12) {
			ToastUtil.showShortToast(mActivity, getString(R.string.username_length_too_long));
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("user_id", WoxingApplication.userId);
			params.put("access_token", WoxingApplication.accessToken);
			params.put("name", name);
			// The city is sent as displayed, which after a popup pick is the province and city
			// joined by the full-width comma set in the callback.
			params.put("address", mCityText.getText().toString());
			params.put("description", mDescText.getText().toString());
			new HttpManager(mActivity, true, true).post("https://203.0.113.10/user/update_profile", params,
					Response.class, new HttpManager.HttpListener() {

						@Override
						public void onSuccess(Response response) {
							// Only the name is stored locally; the city and description are not
							// written to WoxingApplication or SystemSetting.
							WoxingApplication.userName = name;
							new SystemSetting(mActivity).setValue("key_user_name", name);
							mActivity.removeContent();
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			Tools.hideKeyBord(mActivity);
			mActivity.removeContent();
			break;
		// The city popup receives this fragment as a listener, so its cancel button arrives here.
		case R.id.btn_cancel:
			mPopupWindow.dismiss();
			break;
		case R.id.et_city:
			Tools.hideKeyBord(mActivity);
			if (mProvinces.isEmpty()) {
				loadCitys();
			}
			// A fresh popup is built on each tap, and its callback writes the chosen pair into the
			// city field.
			mPopupWindow = new CityBelongPopupWindow(mActivity, this, mProvinces, mCityMap, new CityBelongPopupWindow.CityListener() {

				@Override
				public void cityCallBack(String province, String city) {
					mCityText.setText(province + "，" + city);
				}
			});
			// Anchored to the activity's main view, at the bottom and centred horizontally.
			mPopupWindow.showAtLocation(mActivity.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.btn_save:
			Tools.hideKeyBord(mActivity);
			saveProfile();
			break;
		}
	}
}
