/*
 * Shows the login screen and turns each of its buttons into one login or navigation path. The
 * submit button validates the typed name and password, then posts them with sns_type "0". The QQ
 * and Weibo buttons first authorize through their managers and fetch the user's nickname and
 * avatar from that provider. They then hand these to snsLogin, which posts to the same login
 * endpoint with sns_type "1" or "2". Every successful path ends in LoginActivity.loginSuccess, so
 * this fragment must be hosted by LoginActivity. One shared progress dialog is shown once a
 * provider authorizes and is dismissed when the provider or the server answers.
 */
package com.dalderio.wowo.fragment.login;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.dalderio.wowo.R;
import com.dalderio.wowo.activity.LoginActivity;
import com.dalderio.wowo.entity.response.LoginResponse;
import com.dalderio.wowo.entity.response.Response;
import com.dalderio.wowo.fragment.BaseFragment;
import com.dalderio.wowo.http.HttpManager;
import com.dalderio.wowo.sns.QQManager;
import com.dalderio.wowo.sns.WeiboManager;
import com.dalderio.wowo.utils.DialogUtil;
import com.dalderio.wowo.utils.ToastUtil;
import com.dalderio.wowo.utils.Tools;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginFragment extends BaseFragment{
	private EditText mUsernameText, mPasswordText;
	private Button mLoginButton;
	private ImageButton mForgetButton, mTenSecondRegitButton, mQQLoginButton , 
	mWeiboLoginButton;
	
	/**
	 * Recreated on every QQ button click, while mWeiboManager is built once and reused.
	 */
	private QQManager mQQManager;
	private WeiboManager mWeiboManager;
	
	/**
	 * Created lazily by whichever provider authorizes first and then shared by both. snsLogin
	 * dismisses it without a null check; that works because snsLogin is called only from callbacks
	 * that run after authSuccess has shown the dialog.
	 */
	private ProgressDialog dialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login, null);
		
		mUsernameText = (EditText) view.findViewById(R.id.et_username);
		mPasswordText = (EditText) view.findViewById(R.id.et_password);
		mLoginButton = (Button) view.findViewById(R.id.btn_submit);
		mTenSecondRegitButton = (ImageButton) view.findViewById(R.id.btn_to_regist);
		mForgetButton = (ImageButton) view.findViewById(R.id.btn_to_forget);
		mQQLoginButton = (ImageButton) view.findViewById(R.id.btn_qq_login);
		// The Weibo button is found under btn_weixin_login, and onClick matches that same id for
		// the Weibo path.
		mWeiboLoginButton = (ImageButton) view.findViewById(R.id.btn_weixin_login);
		
		// The fragment itself is the listener for all five buttons; onClick dispatches on the view
		// id.
		mLoginButton.setOnClickListener(this);
		mTenSecondRegitButton.setOnClickListener(this);
		mForgetButton.setOnClickListener(this);
		mQQLoginButton.setOnClickListener(this);
		mWeiboLoginButton.setOnClickListener(this);
		
		return view;
	}
	
	/**
	 * Checks only that both fields are non-empty, username first. On the first empty field it
	 * shows a toast and returns false, so when both are empty only the username message appears.
	 */
	private boolean checkParams(String username, String password){
		boolean result = false;
		if (TextUtils.isEmpty(username)) {
			ToastUtil.showShortToast(mActivity, getString(R.string.username_is_null));
		}else if (TextUtils.isEmpty(password)) {
			ToastUtil.showShortToast(mActivity, getString(R.string.pwd_is_null));
		}else {
			result = true;
		}
		return result;
		
	}
	
	
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_submit:
			Tools.hideKeyBord(mActivity);
			// Final because the response callback passes this typed name to loginSuccess, rather
			// than a name from the server.
			final String username = mUsernameText.getText().toString();
			String password = mPasswordText.getText().toString();
			if (checkParams(username, password)) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("name", username);
				params.put("password", password);
				// "0" marks a password login; snsLogin sends "1" for QQ and "2" for Weibo to the
				// same endpoint.
				params.put("sns_type", "0");
				new HttpManager(mActivity, true, false)
						.post("https://203.0.113.1/user/login", params, LoginResponse.class,
								new HttpManager.HttpListener() {

									@Override
									public void onSuccess(Response response) {
										// The cast holds because post was given
										// LoginResponse.class as the response type.
										LoginResponse loginResponse = (LoginResponse) response;
										LoginActivity loginActivity = (LoginActivity) mActivity;
										loginActivity.loginSuccess(loginResponse.getUser_id(), 
												username, loginResponse.getIcon(), 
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
			
		case R.id.btn_to_regist:
			Tools.hideKeyBord(mActivity);
			mActivity.replaceContent(new RegistFragment(), true);
			break;
			
		case R.id.btn_to_forget:
			Tools.hideKeyBord(mActivity);
			mActivity.replaceContent(new FindPasswordFragment(), true);
			break;
			
		case R.id.btn_qq_login:
			mQQManager = new QQManager(mActivity, new QQManager.QQLoginListener() {
				
				@Override
				public void authSuccess() {
					// Reuses one dialog across repeated attempts and across both providers.
					if (dialog == null) {
						dialog = DialogUtil.getDialog(mActivity);
					}
					dialog.show();
					// The token comes from the static QQManager.mQQAuth rather than from this
					// listener, and the same field later supplies the open id sent to snsLogin.
					UserInfo mInfo = new UserInfo(mActivity, QQManager.mQQAuth.getQQToken());
					mInfo.getUserInfo(new IUiListener() {
						public void onCancel() {
							dialog.dismiss();
						}

						public void onComplete(Object value) {
							JSONObject response = (JSONObject) value;
							// Missing fields fall back to empty strings, so snsLogin gets non-null
							// name and icon values on this path.
							String nickname = response.optString("nickname", "");
							String profileImage = response.optString("figureurl_2", "");
							snsLogin(QQManager.mQQAuth.getQQToken().getOpenId(), "1", nickname, profileImage);
						}

						public void onError(UiError e) {
							dialog.dismiss();
							ToastUtil.showShortToast(mActivity, "QQ登陆失败。");
						}
					});
				}
				
				@Override
				public void authFailed() {
					// Only a toast here: the dialog has not been shown yet when authorization
					// itself fails.
					ToastUtil.showShortToast(mActivity, "QQ登陆失败。");
				}
			});
			mQQManager.qqLogin();
			break;
			
		case R.id.btn_weixin_login:
			// Built only on the first click; later clicks reuse the same manager and listener.
			if (mWeiboManager == null) {
				mWeiboManager = new WeiboManager(mActivity, new WeiboManager.WeiboLoginListener() {
					
					@Override
					public void authSuccess() {
						if (dialog == null) {
							dialog = DialogUtil.getDialog(mActivity);
						}
						dialog.show();
						// 获取用户信息接口
						UsersAPI mUsersAPI = new UsersAPI(WeiboManager.mAccessToken);
						// The user lookup needs the uid as a long, while snsLogin is given the
						// original string form.
						long uid = Long.parseLong(WeiboManager.mAccessToken.getUid());
						mUsersAPI.show(uid, new RequestListener() {
							
							@Override
							public void onWeiboException(WeiboException exception) {
								dialog.dismiss();
								ToastUtil.showShortToast(mActivity, exception.toString());
							}
							
							@Override
							public void onComplete(String response) {
								// The large avatar becomes the icon sent to the server and passed
								// to loginSuccess.
								User user = User.parse(response);
								snsLogin(WeiboManager.mAccessToken.getUid(), "2", user.name, user.avatar_large);
							}
						});
					}
					
					@Override
					public void authFailed() {
						ToastUtil.showShortToast(mActivity, "新浪微博登陆失败。");
					}
				});
			}
			mWeiboManager.weiboLogin();
			break;

		default:
			break;
		}
		
	}

	/**
	 * Shared by both third-party paths. It sends the provider's user id and type, and on success
	 * logs in with the provider's nickname and avatar rather than a name or icon from the
	 * response.
	 */
	private void snsLogin(final String snsId, String snsType, final String nickname, final String userImage) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sns_id", snsId);
		params.put("sns_type", snsType);
		params.put("name", nickname);
		params.put("icon", userImage);
		new HttpManager(mActivity, false, false)
				.post("https://203.0.113.1/user/login", params, LoginResponse.class,
						new HttpManager.HttpListener() {

							@Override
							public void onSuccess(Response response) {
								// Dismissed before the status check, so the dialog closes on both
								// the OK branch and the error branch.
								dialog.dismiss();
								final LoginResponse loginResponse = (LoginResponse) response;
								// Any status other than exactly "OK" shows the server's error
								// message instead of logging in.
								if (loginResponse.getStatus().equals("OK")) {
									LoginActivity activity = (LoginActivity) mActivity;
									activity.loginSuccess(loginResponse.getUser_id(), nickname, userImage, loginResponse.getAccess_token(),
											loginResponse.getWowo_count(), loginResponse.getAttraction_count(), loginResponse.getStay_count(),
											loginResponse.getFood_count(), loginResponse.getEnterainment_count());
								}else {
									ToastUtil.showShortToast(mActivity, response.getError_msg());
								}
							}
						});
	}
	
}
