/*
 * Runs form-encoded POST requests and file uploads on AsyncTask background threads and delivers
 * results on the main thread. post() and upload() store the caller's listener in a field shared by
 * every task of this instance, then start a task. In each task, onPreExecute checks connectivity
 * and shows the optional progress dialog, doInBackground calls HttpUtils, and onPostExecute
 * dismisses the dialog and dispatches the reply. POST replies are parsed with Gson into a Response
 * and routed by status; upload replies go to the listener as raw strings.
 */
package com.dalderio.wowo.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dalderio.wowo.R;
import com.dalderio.wowo.activity.BaseActivity;
import com.dalderio.wowo.entity.response.Response;
import com.dalderio.wowo.utils.ToastUtil;
import com.dalderio.wowo.utils.Tools;

import java.io.File;
import java.util.HashMap;

public class HttpManager {

	private Context mContext;
	
	private boolean showDialog;
	
	/**
	 * Defaults to true; only the three-argument constructor can turn it off, which also disables
	 * the forced logout in PostTask.
	 */
	private boolean checkAccessToken = true;
	
	private HttpListener mHttpListener;
	
	private ProgressDialog mDialog;
	
	private HttpLoadListener httpLoadListener;	

	public HttpManager(Context context) {
		mContext = context;
	}

	/**
	 * Always shows a progress dialog with the given message, and access-token checking stays on.
	 */
	public HttpManager(Context context, String tip) {
		mContext = context;
		showDialog = true;
		if (showDialog) {
			if (mDialog == null) {
				mDialog = new ProgressDialog(mContext);
				mDialog.setCanceledOnTouchOutside(false);
				mDialog.setMessage(tip);
			}
		}
	}

	public HttpManager(Context context, boolean showDLG, boolean checkToken) {
		mContext = context;
		showDialog = showDLG;
		checkAccessToken = checkToken;
		if (showDialog) {
			if (mDialog == null) {
				mDialog = new ProgressDialog(mContext);
				mDialog.setCanceledOnTouchOutside(false);
				mDialog.setMessage(mContext.getString(R.string.loading));
			}
		}
	}

	/**
	 * classz must be Response or a subclass, because onPostExecute casts the parsed object to
	 * Response. A later post on the same instance replaces mHttpListener, so an unfinished earlier
	 * task reports to the newer listener.
	 */
	public <T> void post(String url, HashMap<String, String> params,
			Class<T> classz, HttpListener listener) {
		this.mHttpListener = listener;
		PostTask<T> task = new PostTask<T>(url, params, classz);
		task.execute();
	}

	class PostTask<T> extends AsyncTask<String, Void, String> {
		private String url;
		private HashMap<String, String> mParams;
		private Class<T> classz;
		private Gson gson;

		public PostTask(String url, HashMap<String, String> params,
				Class<T> classz) {
			this.url = url;
			this.mParams = params;
			this.classz = classz;
			gson = new Gson();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (Tools.isNetworkConnected(mContext)) {
				if (showDialog && mDialog != null) {
					mDialog.show();
				}
			} else {
				ToastUtil.showShortToast(mContext, mContext.getString(R.string.net_not_available));
				// A task cancelled here never reaches onPostExecute, so the listener hears nothing
				// when the device is offline.
				cancel(true);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// Any exception leaves result null, which onPostExecute handles the same way as a
				// reply it cannot parse.
				result = HttpUtils.sendHttpClientPost(url, mParams, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (showDialog && mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			Response response = null;
			try {
				// Gson returns null for a null string, so a failed request reaches the failure
				// branch below instead of throwing.
				response = (Response) gson.fromJson(result, classz);
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
			if (response != null && response.getStatus() != null) {
				if (response.getStatus().equals("OK")) {
					if (mHttpListener != null) {
						mHttpListener.onSuccess(response);
					}
				} else {
					// Any status other than OK shows the server's error_msg, and the listener is
					// not called.
					Toast.makeText(mContext, response.getError_msg(), Toast.LENGTH_SHORT)
							.show();
					if (checkAccessToken
							&& mContext.getString(R.string.other_device_login).equals(
									response.getError_msg())) {
						// This cast needs mContext to be a BaseActivity whenever checkAccessToken
						// is true; LocationService, which uses the application context, passes
						// false.
						BaseActivity activity = (BaseActivity) mContext;
						activity.Logout();
					}
				}
			} else {
				// Callers built without a dialog get no toast on failure.
				if (showDialog) {
					Toast.makeText(mContext, mContext.getString(R.string.net_connect_failed), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	public void upload(String url,HashMap<String, String> params,String fileparamName,File file, HttpLoadListener httpListener) {
		this.httpLoadListener = httpListener;
		UploadTask task = new UploadTask(url, params,fileparamName, file);
		task.execute();
	}
	
	class UploadTask extends AsyncTask<String, Void, String> {
		private String url;
		private HashMap<String, String> mParams;
		private String fileParam;
		private File file;

		public UploadTask(String url, HashMap<String, String> params,String fileparam, File file) {
			this.url = url;
			this.mParams = params;
			this.fileParam = fileparam;
			this.file = file;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (Tools.isNetworkConnected(mContext)) {
				if (showDialog && mDialog != null)
					mDialog.show();
			} else {
				ToastUtil.showShortToast(mContext, mContext.getString(R.string.net_not_available));
				cancel(true);
			}
			// isCancelled() is true here when the connectivity check above failed, so onStart is
			// skipped for a task that will never run.
			if(httpLoadListener!=null && !isCancelled()){
				httpLoadListener.onStart();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = HttpUtils.sendHttpClientUpload(url, mParams, fileParam, file);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
					// Unlike PostTask, the dialog is dismissed regardless of showDialog. A null
					// result shows a fixed toast and skips the listener.
					if (mDialog != null) {
						mDialog.dismiss();
					}
					if(result!=null){
						if(httpLoadListener!=null)
							httpLoadListener.onSuccess(result);
					}else{
						Toast.makeText(mContext, "Upload failed!", Toast.LENGTH_SHORT)
						.show();
					}
		}
	}	

	public interface HttpListener {
		void onSuccess(Response response);
	}

	public interface HttpLoadListener {
		void onLoading(int count);
		void onStart();
		void onSuccess(String s);
	}

}
