/*
 * Shows the registration form, registers a new account and logs the user in on success. When the
 * activity is created, it loads province names and a province-to-cities map from a bundled SQLite
 * database. These feed a city picker popup whose callback writes "province，city" into mBelongText;
 * that text is later sent as the address. The register button validates all four fields in a fixed
 * order and posts them, and a successful response goes to LoginActivity.loginSuccess with the
 * typed username. The remaining buttons go back, open the user-rules screen or close the picker.
 */
package com.dalderio.wowo.fragment.login;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalderio.wowo.R;
import com.dalderio.wowo.activity.LoginActivity;
import com.dalderio.wowo.custom.CityBelongPopupWindow;
import com.dalderio.wowo.db.DBManager;
import com.dalderio.wowo.entity.response.LoginResponse;
import com.dalderio.wowo.entity.response.Response;
import com.dalderio.wowo.fragment.BaseFragment;
import com.dalderio.wowo.fragment.mypage.UserRuleFragment;
import com.dalderio.wowo.http.HttpManager;
import com.dalderio.wowo.utils.ToastUtil;
import com.dalderio.wowo.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistFragment extends BaseFragment{

	private EditText mUsernameText, mPasswordText, mEmailText;
	private TextView mBelongText;
	private ImageButton mBackButton;
	private Button mRegistButton;
	private TextView mRuleText;

	private CityBelongPopupWindow popupWindow;
	/**
	 * Filled in place by getProvinces and handed to the city picker; both getters return these
	 * same field instances.
	 */
	private ArrayList<String> provinces = new ArrayList<String>();
	private Map<String, List<String>> cityMap = new HashMap<String, List<String>>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.regist, null);
		mBackButton = (ImageButton) view.findViewById(R.id.btn_back);
		mUsernameText = (EditText) view.findViewById(R.id.et_username);
		mPasswordText = (EditText) view.findViewById(R.id.et_password);
		mRegistButton = (Button) view.findViewById(R.id.btn_regist);
		mBelongText = (TextView) view.findViewById(R.id.et_city);
		mEmailText = (EditText) view.findViewById(R.id.et_email);
		mRuleText = (TextView) view.findViewById(R.id.tv_rule2);
		 
		mBackButton.setOnClickListener(this);
		mRegistButton.setOnClickListener(this);
		mBelongText.setOnClickListener(this);
		mRuleText.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// openDateBase and closeDatabase run before the file under DBManager.DB_PATH is opened
		// directly, so that step is finished before anything is read.
		DBManager dbManager = new DBManager(mActivity);  
        dbManager.openDateBase();
        dbManager.closeDatabase();
        SQLiteDatabase database = SQLiteDatabase.  
                openOrCreateDatabase(DBManager.DB_PATH + "/"  
                        + "wxtx.db", null);  
        // Clearing first matters because both getters append to these same fields; without it, a
        // second run would list each province and city twice.
        provinces.clear();
        cityMap.clear();
        // getProvinces returns the provinces field itself, so this assignment keeps the same list.
        provinces = getProvinces(database);
        cityMap = getCitys(database);
        // Both getters close their cursors, so the database can be closed once the data is in
        // memory.
        database.close();
	}
	
	/**
	 * Groups city names under their province name, keeping query order within each list: rows
	 * (A,P1),(B,P1),(C,P2) give {P1:[A,B], P2:[C]}. The left join keeps cities with no matching
	 * province; their province name is null and becomes a null key in the HashMap.
	 */
	public Map<String, List<String>> getCitys(SQLiteDatabase database) {
		Cursor cursor = database.rawQuery("select t_city.city_name, m_province.province_name from t_city left join m_province on t_city.province_id = m_province.province_id", null);
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			String cityName = cursor.getString(cursor.getColumnIndex("city_name"));
			String provinceName = cursor.getString(cursor.getColumnIndex("province_name"));
			if (cityMap.containsKey(provinceName)) {
				List<String> citys = cityMap.get(provinceName);
				citys.add(cityName);
			}else {
				List<String> citys = new ArrayList<String>();
				citys.add(cityName);
				cityMap.put(provinceName, citys);
			}
		}
		cursor.close();
		return cityMap;
	}

	/**
	 * Appends every province_name from m_province, in cursor order, to the provinces field without
	 * clearing it, and returns that same list.
	 */
	public ArrayList<String> getProvinces(SQLiteDatabase database) {
		Cursor cursor = database.rawQuery("select * from m_province", null);
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			provinces.add(cursor.getString(cursor.getColumnIndex("province_name")));
		}
		cursor.close();
		return provinces;
	}

	/**
	 * Runs the checks in order and toasts only the first failure. A 13-character username or a
	 * 5-character password is rejected, while 12 and 6 characters pass. The address is the text of
	 * mBelongText, which the city picker sets.
	 */
	private boolean checkParams(String username, String password, String address, String email){
		boolean result = false;
		if (TextUtils.isEmpty(username)) {
			ToastUtil.showShortToast(mActivity, getString(R.string.username_is_null));
		}else if (username.length() > 12) {
			ToastUtil.showShortToast(mActivity, getString(R.string.username_length_too_long));
		}else if (TextUtils.isEmpty(password)) {
			ToastUtil.showShortToast(mActivity, getString(R.string.pwd_is_null));
		}else if (password.length() < 6) {
			ToastUtil.showShortToast(mActivity, getString(R.string.pwd_length_wrong));
		}else if (TextUtils.isEmpty(address)) {
			ToastUtil.showShortToast(mActivity, getString(R.string.address_is_null));
		}else if (TextUtils.isEmpty(email)) {
			ToastUtil.showShortToast(mActivity, getString(R.string.email_is_null));
		}else if (!isEmail(email)) {
			ToastUtil.showShortToast(mActivity, getString(R.string.email_is_wrong));
		}else {
			result = true;
		}
		return result;
		
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_back:
			Tools.hideKeyBord(mActivity);
			mActivity.removeContent();
			break;
			
		// popupWindow is assigned only in the et_city case, so this branch expects the picker to
		// have been opened.
		case R.id.btn_cancel:
			popupWindow.dismiss();
			break;
			
		case R.id.et_city:
			Tools.hideKeyBord(mActivity);
			// A new popup is built on every click from the lists loaded in onActivityCreated, and
			// this fragment is passed to it as well.
			popupWindow = new CityBelongPopupWindow(mActivity, RegistFragment.this, provinces, cityMap, new CityBelongPopupWindow.CityListener() {
				
				@Override
				public void cityCallBack(String province, String city) {
					mBelongText.setText(province + "，" + city);
				}
			});
			// Anchored to the activity's R.id.main view, at the bottom and horizontally centered.
			popupWindow.showAtLocation(mActivity.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
			
		case R.id.btn_regist:
			Tools.hideKeyBord(mActivity);
			final String username = mUsernameText.getText().toString();
			String password = mPasswordText.getText().toString();
			String address = mBelongText.getText().toString();
			String email = mEmailText.getText().toString();
			if (checkParams(username, password, address, email)) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("name", username);
				params.put("password", password);
				// device_type is sent as "2" with every registration.
				params.put("device_type", "2");
				params.put("address", address);
				params.put("email", email);
				new HttpManager(mActivity, true, false)
						.post("https://203.0.113.1/user/regist", params, LoginResponse.class,
								new HttpManager.HttpListener() {

									@Override
									public void onSuccess(Response response) {
										LoginResponse loginResponse = (LoginResponse) response;
										LoginActivity loginActivity = (LoginActivity) mActivity;
										// Logs in with the typed username plus the server's icon,
										// token and counts, the same as password login.
										loginActivity.loginSuccess(loginResponse.getUser_id(), username, 
												loginResponse.getIcon(),
												loginResponse.getAccess_token(),
												loginResponse.getWowo_count(), 
												loginResponse.getAttraction_count(), 
												loginResponse.getStay_count(),
												loginResponse.getFood_count(),
												loginResponse.getEnterainment_count());
									}
								});
			}
			break;
			
		case R.id.tv_rule2:
			mActivity.replaceContent(new UserRuleFragment(), true);
			break;

		default:
			break;
		}
		
	}

	/**
	 * Accepts the whole string only if it fully matches the pattern; a partial match anywhere
	 * inside is not enough.
	 */
	public static boolean isEmail(String email){  
	    String str="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$";  
	    // The pattern is compiled anew on every call.
	    Pattern p = Pattern.compile(str);  
	    Matcher m = p.matcher(email);  
	    return m.matches();  
	}  
}
