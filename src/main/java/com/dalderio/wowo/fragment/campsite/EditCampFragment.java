/*
 * Edits an existing campsite: the form is prefilled from a CampsiteDetailResponse and submitted
 * back to the server. The constructor copies each facility flag from the response into int fields.
 * onActivityCreated fills the text fields, locks the type choice and builds a grid of facility
 * toggles whose callbacks rewrite those fields. A SearchAddressActivity round trip may replace the
 * address and coordinates. updateCampsite checks the name and, for type 0, the facility count,
 * then posts the fields and pops this screen once the server answers.
 */
package com.dalderio.wowo.fragment.campsite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalderio.wowo.R;
import com.dalderio.wowo.WoxingApplication;
import com.dalderio.wowo.activity.SearchAddressActivity;
import com.dalderio.wowo.adapter.PostBtnAdapter;
import com.dalderio.wowo.custom.NoScrollGridView;
import com.dalderio.wowo.entity.response.CampsiteDetailResponse;
import com.dalderio.wowo.entity.response.Response;
import com.dalderio.wowo.fragment.BaseFragment;
import com.dalderio.wowo.http.HttpManager;
import com.dalderio.wowo.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Flags are kept as 0 or 1 ints so updateCampsite can count them and send them with
 * String.valueOf.
 */
@SuppressLint("ValidFragment")
public class EditCampFragment extends BaseFragment {
	/**
	 * Routes the address search result in onActivityResult.
	 */
	private static final int SEARCH_ADDRESS_REQUEST_CODE = 0;
	private ImageButton mBackButton;
	private ImageButton mNextButton;
	private RadioGroup mTypeRadioGroup;
	private RadioButton mWowoButton;
	private RadioButton mAttractionButton;
	private RadioButton mStayButton;
	private RadioButton mFoodButton;
	private RadioButton mEnterainmentButton;
	private NoScrollGridView mPostBtnGrid;
	private EditText mCampNameText;
	private EditText mCampDescriptionText;
	private TextView mAddressText;
	private ImageButton mSearchAddressButton;
	private CheckBox mParkPaymentCheckbox;
	private CampsiteDetailResponse response;

	/**
	 * Working location, seeded from the response in onActivityCreated and replaced by the address
	 * search; updateCampsite sends these fields, not the response's.
	 */
	private String address;
	private String city;
	private String latitude;
	private String longitude;

	/**
	 * Facility flags mirror the server's 0 or 1 fields; grid toggles change them and
	 * updateCampsite counts and sends them.
	 */
	private int isParkPayment;
	private int isCanPark;
	private int isCanTrailer;
	private int isHasWater;
	private int isHasElectric;
	private int isHasToilet;
	private int isCanCooking;
	private int isHasMarkets;
	private int isCanFishing;
	/** 是否可游泳 */
	private int isCanSwiming;
	/** 是否可搭帐篷 */
	private int isCanTent;

	public EditCampFragment() {
	}

	public EditCampFragment(CampsiteDetailResponse response) {
		this.response = response;

		// Each getter must return a decimal integer string, because Integer.parseInt throws
		// NumberFormatException otherwise, for example on null or an empty value.
		isParkPayment = Integer.parseInt(response.getIs_park_payment());

		isCanPark = Integer.parseInt(response.getIs_can_park());
		isCanTrailer = Integer.parseInt(response.getIs_can_trailer());
		isHasWater = Integer.parseInt(response.getIs_has_water());
		isHasElectric = Integer.parseInt(response.getIs_has_electric());
		isHasToilet = Integer.parseInt(response.getIs_has_toilet());
		isCanCooking = Integer.parseInt(response.getIs_can_cooking());
		isHasMarkets = Integer.parseInt(response.getIs_has_markets());
		isCanFishing = Integer.parseInt(response.getIs_can_fishing());
		isCanSwiming = Integer.parseInt(response.getIs_can_swimming());
		isCanTent = Integer.parseInt(response.getIs_can_tent());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.edit_camp, null);
		mBackButton = (ImageButton) view.findViewById(R.id.btn_back);
		mNextButton = (ImageButton) view.findViewById(R.id.btn_next);
		mCampNameText = (EditText) view.findViewById(R.id.et_camp_name);
		mCampDescriptionText = (EditText) view.findViewById(R.id.et_desc);
		mTypeRadioGroup = (RadioGroup) view.findViewById(R.id.rg_type);
		mParkPaymentCheckbox = (CheckBox) view.findViewById(R.id.cb_parking);
		mWowoButton = (RadioButton) view.findViewById(R.id.rg_type_1);
		mAttractionButton = (RadioButton) view.findViewById(R.id.rg_type_2);
		mStayButton = (RadioButton) view.findViewById(R.id.rg_type_3);
		mFoodButton = (RadioButton) view.findViewById(R.id.rg_type_4);
		mEnterainmentButton = (RadioButton) view.findViewById(R.id.rg_type_5);
		mPostBtnGrid = (NoScrollGridView) view.findViewById(R.id.gv_post_icon);
		mAddressText = (TextView) view.findViewById(R.id.tv_address);
		mSearchAddressButton = (ImageButton) view.findViewById(R.id.btn_search_address);
		
		mSearchAddressButton.setOnClickListener(this);
		mBackButton.setOnClickListener(this);
		mNextButton.setOnClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mCampNameText.setText(response.getName());
		if (!TextUtils.isEmpty(response.getDescription())) {
			mCampDescriptionText.setText(response.getDescription());
		}
		if (!TextUtils.isEmpty(response.getAddress())) {
			mAddressText.setText(response.getAddress());
		}

		// only the wowo type (0) shows the facility grid
		switch (Integer.parseInt(response.getType())) {
		case 0:
			mTypeRadioGroup.check(R.id.rg_type_1);
			mPostBtnGrid.setVisibility(View.VISIBLE);
			break;
		case 1:
			mTypeRadioGroup.check(R.id.rg_type_2);
			mPostBtnGrid.setVisibility(View.GONE);
			break;
		case 2:
			mTypeRadioGroup.check(R.id.rg_type_3);
			mPostBtnGrid.setVisibility(View.GONE);
			break;
		case 3:
			mTypeRadioGroup.check(R.id.rg_type_4);
			mPostBtnGrid.setVisibility(View.GONE);
			break;
		case 4:
			mTypeRadioGroup.check(R.id.rg_type_5);
			mPostBtnGrid.setVisibility(View.GONE);
			break;
		}

		// Order matters: the onChecked switch below treats position n as the n-th flag added here
		// (0 park, 1 trailer, 2 tent, 3 toilet, 4 water, 5 electric, 6 cooking, 7 markets, 8
		// fishing, 9 swimming), so reordering one without the other mixes up the flags.
		List<Integer> checks = new ArrayList<Integer>();
		checks.add(Integer.parseInt(response.getIs_can_park()));
		checks.add(Integer.parseInt(response.getIs_can_trailer()));
		checks.add(Integer.parseInt(response.getIs_can_tent()));
		checks.add(Integer.parseInt(response.getIs_has_toilet()));
		checks.add(Integer.parseInt(response.getIs_has_water()));
		checks.add(Integer.parseInt(response.getIs_has_electric()));
		checks.add(Integer.parseInt(response.getIs_can_cooking()));
		checks.add(Integer.parseInt(response.getIs_has_markets()));
		checks.add(Integer.parseInt(response.getIs_can_fishing()));
		checks.add(Integer.parseInt(response.getIs_can_swimming()));
		PostBtnAdapter postBtnAdapter = new PostBtnAdapter(mActivity, checks);
		postBtnAdapter.setCheckedListener(new PostBtnAdapter.CheckedListener() {

			@Override
			public void onChecked(int position, boolean isChecked) {
				// Example: toggling position 2 off sets isCanTent to 0 while every other flag
				// keeps its value.
				switch (position) {
				case 0:
					if (isChecked)
						isCanPark = 1;
					else
						isCanPark = 0;
					break;
				case 1:
					if (isChecked)
						isCanTrailer = 1;
					else
						isCanTrailer = 0;
					break;
				case 2:
					if (isChecked)
						isCanTent = 1;
					else
						isCanTent = 0;
					break;
				case 3:
					if (isChecked)
						isHasToilet = 1;
					else
						isHasToilet = 0;
					break;
				case 4:
					if (isChecked)
						isHasWater = 1;
					else
						isHasWater = 0;
					break;
				case 5:
					if (isChecked)
						isHasElectric = 1;
					else
						isHasElectric = 0;
					break;
				case 6:
					if (isChecked)
						isCanCooking = 1;
					else
						isCanCooking = 0;
					break;
				case 7:
					if (isChecked)
						isHasMarkets = 1;
					else
						isHasMarkets = 0;
					break;
				case 8:
					if (isChecked)
						isCanFishing = 1;
					else
						isCanFishing = 0;
					break;
				case 9:
					if (isChecked)
						isCanSwiming = 1;
					else
						isCanSwiming = 0;
					break;
				}
			}
		});
		mPostBtnGrid.setAdapter(postBtnAdapter);

		// The type is fixed while editing: the buttons only display it, and updateCampsite sends
		// the response's type rather than the group's selection.
		mWowoButton.setEnabled(false);
		mAttractionButton.setEnabled(false);
		mStayButton.setEnabled(false);
		mFoodButton.setEnabled(false);
		mEnterainmentButton.setEnabled(false);

		// Any nonzero value checks the box; updateCampsite reads the box again at submit time.
		if (Integer.parseInt(response.getIs_park_payment()) == 0) {
			mParkPaymentCheckbox.setChecked(false);
		} else {
			mParkPaymentCheckbox.setChecked(true);
		}

		// The working location starts as the saved one, so saving without a search resends the
		// stored address and coordinates.
		address = response.getAddress();
		city = response.getCity();
		latitude = response.getLatitude();
		longitude = response.getLongitude();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case SEARCH_ADDRESS_REQUEST_CODE:
				// A cancelled search or a reply with an empty address leaves the current location
				// untouched; otherwise city and coordinates are taken along with the address
				// whatever their values.
				if (data != null
						&& !TextUtils.isEmpty(data.getStringExtra("address"))) {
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			mActivity.removeContent();
			break;
		case R.id.btn_search_address:
			Intent intent = new Intent(getActivity(),
					SearchAddressActivity.class);
			// The current location is passed along so the search can start from it.
			intent.putExtra("address", address);
			intent.putExtra("latitude", latitude);
			intent.putExtra("longitude", longitude);
			startActivityForResult(intent, SEARCH_ADDRESS_REQUEST_CODE);
			break;
		case R.id.btn_next:
			updateCampsite();
			break;
		}
	}

	/**
	 * Runs from the next button; each failed check shows a toast and sends no request.
	 */
	private void updateCampsite() {
		String campName = mCampNameText.getText().toString();
		if (TextUtils.isEmpty(campName)) {
			ToastUtil.showShortToast(mActivity,
					mActivity.getString(R.string.camp_name_is_null));
		} else {
			// Example for type 0: park and water on and all else off gives num 2 and the save goes
			// ahead; park alone gives 1, so a toast asks for more and the method returns.
			if (Integer.parseInt(response.getType()) == 0) {
				int num = 0;
				if (isCanPark == 1) {
					num++;
				}
				if (isCanTrailer == 1) {
					num++;
				}
				if (isHasWater == 1) {
					num++;
				}
				if (isHasElectric == 1) {
					num++;
				}
				if (isHasToilet == 1) {
					num++;
				}
				if (isCanCooking == 1) {
					num++;
				}
				if (isHasMarkets == 1) {
					num++;
				}
				if (isCanFishing == 1) {
					num++;
				}
				if (isCanSwiming == 1) {
					num++;
				}
				if (isCanTent == 1) {
					num++;
				}

				if (num < 2) {
					ToastUtil.showShortToast(mActivity, "请至少选择两个窝窝功能。");
					return;
				}
			}
			String description = mCampDescriptionText.getText().toString();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("campsite_id", response.getId());
			params.put("user_id", WoxingApplication.userId);
			params.put("access_token", WoxingApplication.accessToken);
			// Coordinates are always put, unlike address, city and description, which are left out
			// when empty.
			params.put("latitude", latitude);
			params.put("longitude", longitude);
			if (!TextUtils.isEmpty(address)) {
				params.put("address", address);
			}
			if (!TextUtils.isEmpty(city)) {
				params.put("city", city);
			}
			params.put("name", campName);
			if (!TextUtils.isEmpty(description)) {
				params.put("description", description);
			}
			params.put("type", response.getType());
			// is_park_payment follows the checkbox at this moment, overwriting the value copied in
			// the constructor.
			if (mParkPaymentCheckbox.isChecked()) {
				isParkPayment = 1;
			} else {
				isParkPayment = 0;
			}
			params.put("is_park_payment", String.valueOf(isParkPayment));
			// Facility flags are sent only for type 0, the only type that shows the grid.
			if (Integer.parseInt(response.getType()) == 0) {
				params.put("is_can_park", String.valueOf(isCanPark));
				params.put("is_can_trailer", String.valueOf(isCanTrailer));
				params.put("is_has_water", String.valueOf(isHasWater));
				params.put("is_has_electric", String.valueOf(isHasElectric));
				params.put("is_has_toilet", String.valueOf(isHasToilet));
				params.put("is_can_cooking", String.valueOf(isCanCooking));
				params.put("is_has_markets", String.valueOf(isHasMarkets));
				params.put("is_can_fishing", String.valueOf(isCanFishing));
				params.put("is_can_swimming", String.valueOf(isCanSwiming));
				params.put("is_can_tent", String.valueOf(isCanTent));
			}
			HttpManager httpManager = new HttpManager(mActivity, true, true);
			httpManager
					.post("https://203.0.113.1/campsite/update_campsite", params,
							Response.class, new HttpManager.HttpListener() {

								// The parameter shadows the field of the same name, so here
								// response is the server's reply; on success the screen is popped
								// off the host.
								@Override
								public void onSuccess(Response response) {
									mActivity.removeContent();
								}
							});
		}
	}
}
