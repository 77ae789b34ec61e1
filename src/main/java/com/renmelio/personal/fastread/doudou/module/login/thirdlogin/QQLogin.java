/*
 * Runs QQ sign-in as a short-lived activity. The static login method starts it. onCreate either
 * starts Tencent authorisation or, when the session is still valid, requests the profile directly.
 * QQUserInfoListener stores nickname and avatar, then hands the openid and access token to
 * BindHelper.bind. Error and cancel paths finish the activity, and a BindEvent at high priority
 * dismisses the loading dialog and finishes too.
 */
package com.renmelio.personal.fastread.doudou.module.login.thirdlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.common.business.event.BindEvent;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.util.StorageUtils;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.common.fastread.doudou.common.view.LoadingDialog;
import com.renmelio.personal.fastread.doudou.R;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class QQLogin extends Activity {


	Tencent mTencent;
	QQLoginListener mQQLoginListener;

	LoadingDialog mLoadingDialog;

	/**
	 * Time of the last accepted call, shared by every caller. A call within 500 ms of it is
	 * dropped, so a double tap opens only one activity.
	 */
	private static long sClickTime;
	public static void login(final Context context) {
		if(!isQQClientAvailable(context)){
			ToastUtil.showMessage(context,"请安装腾讯QQ客户端");
			return;
		}
		// When a user is already logged in the call does nothing and shows no message.
		if(MMKVUserManager.getInstance().isUserLogin()){
			return;
		}
		long time = System.currentTimeMillis();
		if (time - sClickTime < 500)
			return;
		sClickTime = time;
		context.startActivity(new Intent(context, QQLogin.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLoadingDialog = new LoadingDialog(this, "正在加载中");
		mTencent = Tencent.createInstance(getString(R.string.qq_app_id), this);
		// With a valid session the authorisation prompt is skipped, and the loading dialog is
		// shown only on the prompt path.
		if (!mTencent.isSessionValid()) {
			mLoadingDialog.show();
			// The listener is kept in a field because onActivityResult must hand that same
			// instance to Tencent.onActivityResultData.
			mTencent.login(this, "get_simple_userinfo", mQQLoginListener = new QQLoginListener());
		}
		else {
			getQQUserInfo();
		}
		EventBus.getDefault().register(this);
	}

	/**
	 * Priority 100 places this ahead of default-priority BindEvent subscribers delivered on the
	 * same thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN, priority = 100)
	public void handleBindEvent(BindEvent event) {
		mLoadingDialog.dismiss();
		finish();
	}

	@Override
	protected void onDestroy() {
		// Dismissed here as well because several paths call finish without closing the dialog.
		mLoadingDialog.dismiss();
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// mQQLoginListener is still null here when onCreate took the valid-session path.
		Tencent.onActivityResultData(requestCode, resultCode, data, mQQLoginListener);
	}

	private void getQQUserInfo() {
		// Without a valid session nothing is requested and the activity is not finished on this
		// path.
		if (mTencent == null || !mTencent.isSessionValid())
			return;
		UserInfo userInfo = new UserInfo(this, mTencent.getQQToken());
		userInfo.getUserInfo(new QQUserInfoListener());
	}

	class QQLoginListener implements IUiListener {//授权结果监听

		@Override
		public void onComplete(Object o) {
			JSONObject jsonObj = (JSONObject) o;
			// An empty result object counts as failure; it is logged and the activity finishes.
			if (jsonObj != null && jsonObj.length() == 0) {
				Log.i("jdoe", "QQ login failed");
				finish();
				return;
			}
			// The token and openid must be set on mTencent first, because getQQUserInfo checks the
			// session and builds its request from getQQToken.
			initOpenidAndToken(jsonObj);
			getQQUserInfo();
		}

		@Override
		public void onError(UiError uiError) {
			Log.i("jdoe", "QQ login failed,code:"+uiError.errorMessage);
			finish();
		}


		@Override
		public void onCancel() {
			finish();
		}
		/**
		 * 设置openid和token
		 */
		private void initOpenidAndToken(JSONObject jsonObject) {
			// If any of the three keys is missing, the exception is only printed. The token and
			// openid then stay unset, and getQQUserInfo may return without a request.
			try {
				String openid = jsonObject.getString("openid");
				String access_token = jsonObject.getString("access_token");
				String expires_in = jsonObject.getString("expires_in");
				mTencent.setAccessToken(access_token, expires_in);
				mTencent.setOpenId(openid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	class QQUserInfoListener implements com.tencent.tauth.IUiListener {

		@Override
		public void onComplete(Object response) {
			JSONObject jo = (JSONObject) response;
			// An empty profile object finishes the activity without binding.
			if (jo != null && jo.length() == 0) {
				finish();
				return;
			}
			String imageUrl,nickName;

			// Prefers figureurl_qq_2 and falls back to figureurl_2 when it is empty or missing;
			// optString returns "" for absent keys.
			imageUrl = jo.optString("figureurl_qq_2");
			if(TextUtils.isEmpty(imageUrl))imageUrl= jo.optString("figureurl_2");
			nickName = jo.optString("nickname");

			Log.i("jdoe","imageUrl:"+imageUrl+",nickname:"+nickName);
			// Stored before the bind request, so nickname and avatar stay saved even if binding
			// then fails.
			StorageUtils.setPreference(Xutils.getContext(), "config", "nick_name",nickName);
			StorageUtils.setPreference(Xutils.getContext(), "config", "header_img",imageUrl);

			// The bind uses the openid and token held by mTencent, not fields from this response.
			// finish follows at once, so the BindEvent result may arrive after the activity has
			// closed.
			BindRequestParams params = new BindRequestParams();
			params.openid = mTencent.getOpenId();
			params.access_token = mTencent.getAccessToken();
			params.type = "QQ";
			BindHelper.bind(params);
			finish();
		}

		@Override
		public void onError(UiError uiError) {
			finish();
			ToastUtil.showMessage(QQLogin.this, "uiError" + uiError.errorMessage);
		}

		@Override
		public void onCancel() {
			finish();
		}
	}

	public static boolean isQQClientAvailable(Context context) {
		// Scans every installed package for the QQ package name. Returns false when the list is
		// null or nothing matches.
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mobileqq")) {
					return true;
				}
			}
		}
		return false;
	}

    @Override
    protected void onResume() {
        super.onResume();
        // The Umeng page is named by the class's simple name, and onPause ends that same page.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }
}
