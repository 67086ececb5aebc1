/*
 * Password-recovery screen. The entered email is checked first for being empty, then for format
 * with RegistFragment.isEmail, and each failure shows a short toast. A valid address is posted on
 * its own, with no user id or token, and on success a toast tells the user to check their mail and
 * the screen pops. Both buttons hide the keyboard first.
 */
package com.dalderio.wowo.fragment.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dalderio.wowo.R;
import com.dalderio.wowo.entity.response.Response;
import com.dalderio.wowo.fragment.BaseFragment;
import com.dalderio.wowo.http.HttpManager;
import com.dalderio.wowo.utils.ToastUtil;
import com.dalderio.wowo.utils.Tools;

import java.util.HashMap;

public class FindPasswordFragment extends BaseFragment {

	private ImageButton mBackButton;
	private EditText mEmailText;
	private Button mSubmitButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.find_password, null);
		mBackButton = (ImageButton) view.findViewById(R.id.btn_back);
		mEmailText = (EditText) view.findViewById(R.id.et_email);
		mSubmitButton = (Button) view.findViewById(R.id.btn_submit);

		mBackButton.setOnClickListener(this);
		mSubmitButton.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// The keyboard is hidden before popping so it does not stay open over the previous
			// screen.
			Tools.hideKeyBord(mActivity);
			mActivity.removeContent();
			break;
		case R.id.btn_submit:
			Tools.hideKeyBord(mActivity);
			String email = mEmailText.getText().toString();
			// TextUtils.isEmpty treats null and "" as empty but does not trim, so a value of only
			// spaces goes on to the format check.
			if (TextUtils.isEmpty(email)) {
				ToastUtil.showShortToast(mActivity, getString(R.string.email_is_null));
			} else if (!RegistFragment.isEmail(email)) {
				ToastUtil.showShortToast(mActivity, getString(R.string.email_is_wrong));
			} else {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("email", email);
				// Only the email is sent; this request carries no user id or access token.
				new HttpManager(mActivity, true, false).post("https://203.0.113.10/user/find_password", params,
						Response.class, new HttpManager.HttpListener() {

							@Override
							public void onSuccess(Response response) {
								ToastUtil.showShortToast(mActivity, getString(R.string.find_in_email));
								mActivity.removeContent();
							}
						});
			}
			break;
		}
	}
}
