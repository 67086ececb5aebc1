/*
 * Wraps QQ login. The constructor creates a shared QQAuth for the app key. qqLogin reports success
 * at once if the session is still valid, and otherwise starts the SDK login. BaseUiListener turns
 * the SDK's complete, error and cancel callbacks into authSuccess or authFailed on the caller's
 * listener.
 */
package com.dalderio.wowo.sns;

import android.app.Activity;

import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.dalderio.wowo.utils.ToastUtil;

import org.json.JSONObject;

public class QQManager {

	public static final String APP_KEY = "YOUR_QQ_APP_ID";
	
	private Activity mActivity;
	
	/**
	 * Static, so each new QQManager replaces the instance seen by every other holder.
	 */
	public static QQAuth mQQAuth;
	
	private QQLoginListener mQQLoginListener;

	public QQManager(Activity activity, QQLoginListener qqLoginListener) {
		mActivity = activity;
		mQQLoginListener = qqLoginListener;
		mQQAuth = QQAuth.createInstance(APP_KEY, activity);
	}

	public void qqLogin(){
		if (mQQAuth == null) {
			ToastUtil.showShortToast(mActivity, "QQ登录失败");
		} else if (!mQQAuth.isSessionValid()) {
			BaseUiListener listener = new BaseUiListener();
			mQQAuth.login(mActivity, "all", listener);
		} else if (mQQLoginListener != null) {
			mQQLoginListener.authSuccess();
		}
	}
	
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			// Assumes the SDK delivers a JSONObject. Success is reported whether or not a nickname
			// was present.
			JSONObject jsonResponse = (JSONObject) response;
			if (jsonResponse.has("nickname")) {
				String nickname = null;
				try {
					nickname = jsonResponse.getString("nickname");
					ToastUtil.showShortToast(mActivity, nickname);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (mQQLoginListener != null) {
				mQQLoginListener.authSuccess();
			}
		}

		@Override
		public void onError(UiError uiError) {
			if (mQQLoginListener != null) {
				mQQLoginListener.authFailed();
			}
		}

		@Override
		public void onCancel() {
			if (mQQLoginListener != null) {
				mQQLoginListener.authFailed();
			}
		}
	}
	
	public interface QQLoginListener {
		void authSuccess();
		
		void authFailed();
	}
}
