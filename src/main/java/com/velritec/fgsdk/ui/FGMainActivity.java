/*
 * An abstract full-screen, portrait activity that hosts a web game in an X5WebView and starts a
 * login flow as soon as it is created. onCreate fixes the setup order: the subclass supplies the
 * game URL and third-party login bean, the views are bound, the subclass's onOtherCreate and
 * FGSDKApi.onCreate run, and then startGame picks a login path from getLoginMode. Most lifecycle
 * callbacks are final and forward first to FGSDKApi and then to the matching onOther hook.
 * mHomeUrl acts as a template that an api_token is formatted into before the page loads. When a
 * page finishes loading, the boot panel is hidden, the finish listener is notified and the startup
 * dialog is closed.
 */
package com.velritec.fgsdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velritec.bean.TPLoginBean;
import com.velritec.fgsdk.R;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.e.eLogin;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.module.user.impl.UserListener;
import com.velritec.fgsdk.tencent.X5.X5WebView;
import com.velritec.fgsdk.ui.dialog.FGCustomDialogUtils;
import com.velritec.fgsdk.utils.LibSysUtils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONException;

public abstract class FGMainActivity extends Activity {

	/**
	 * Filled by initGameUrl from getGameUrl. Loads always pass it to LibSysUtils.FormatString
	 * together with an api_token rather than loading it as is.
	 */
	protected String mHomeUrl = "";

	private static final String TAG = "FGMainActivity";

	/**
	 * Overwritten in startGame by getLoginMode, which falls back to BOTH when the subclass returns
	 * null.
	 */
	private LoginMode lMode = LoginMode.BOTH;

	private UserListener mUserListener;

	/**
	 * Read only by the GUEST, THIRDPARTY and VELRITEC branches of startGame, so BOTH never shows
	 * the startup dialog. It must be set before onCreate reaches startGame.
	 */
	private boolean showStartDialog = true;

	private RelativeLayout boot_panel;

	private Button boot_reload_btn;

	/**
	 * Assigned in initView, so it is null until onCreate has passed that step.
	 */
	public X5WebView mWebView;

	/**
	 * Invoked from onPageFinished after every completed page load, not only the first one. It may
	 * stay null.
	 */
	private WebViewFinishListener listener;

	/**
	 * setWebViewFinishListener:设置页面加载完成的监听
	 * @param listener
	 */
	public void setWebViewFinishListener(WebViewFinishListener listener) {
		this.listener = listener;
	}

	public interface WebViewFinishListener {
		void onFinish();
	}

	public enum LoginMode {
		GUEST, THIRDPARTY, BOTH, VELRITEC
	}

	private FGCustomDialogUtils dialogUtils;

	/**
	 * getDialogUtils:获取提示框
	 * @return
	 */
	public FGCustomDialogUtils getDialogUtils() {
		return dialogUtils;
	}

	/**
	 * Set by initTParams before initView, so afterInitView receives it. When it is null, the BOTH
	 * branch of startGame starts no login at all.
	 */
	private TPLoginBean tpLoginBean;


	/**
	 * setShowStartDialog:设置启动时是否显示提示框
	 * @param flag
	 */
	protected void setShowStartDialog(boolean flag){
		showStartDialog = flag;
	}

	/**
	 * setUserListener:设置登录监听
	 * @param mUserListener
	 */
	protected void setUserListener(UserListener mUserListener){
		this.mUserListener = mUserListener;
	}

	@Override
	protected final void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置全屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 长亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.fg_activity_main);
		// 初始化游戏地址
		initGameUrl();
		// 初始化其他第三方数据
		initTParams();
		// 初始化View
		initView();
		initEntry();

		onOtherCreate(savedInstanceState);

		FGSDKApi.onCreate(this);
		startGame();
	}

	/**
	 * initEntry:初始化入口
	 */
	private void initEntry() {
		dialogUtils = new FGCustomDialogUtils(FGMainActivity.this);

	}

	/**
	 * initTParams:初始化第三方数据
	 */
	private final void initTParams() {
		tpLoginBean = getTPLoginBean();
	}

	/**
	 * getTPLoginBean:获取游戏方所需要的第三方参数
	 *
	 * @return
	 */
	protected abstract TPLoginBean getTPLoginBean();

	/**
	 * initGameUrl:初始化游戏地址
	 */
	private final void initGameUrl() {
		mHomeUrl = getGameUrl();
	}

	/**
	 * getGameUrl:获取游戏Url
	 *
	 * @return
	 */
	protected abstract String getGameUrl();

	/**
	 * onOtherCreate:其他新增对象进行初始化
	 */
	protected abstract void onOtherCreate(Bundle savedInstanceState);

	/**
	 * startGame:开始游戏的时候，进行登录
	 */
	private final void startGame() {
		dialogUtils = new FGCustomDialogUtils(FGMainActivity.this);
		lMode = getLoginMode();
		if (lMode == null) {
			lMode = LoginMode.BOTH;
		}

		// The startup dialog is a "game starting" message with a close option. For VELRITEC it
		// appears only when a listener exists.
		switch (lMode) {
		case GUEST:
			if (showStartDialog) {
				dialogUtils.showRunMThreadMessageDialogIncludeClose(FGMainActivity.this, "游戏启动中...");
			}
			FGSDKApi.login(eLogin.GUEST, null, mUserListener);
			break;
		case THIRDPARTY:
			if (showStartDialog) {
				dialogUtils.showRunMThreadMessageDialogIncludeClose(FGMainActivity.this, "游戏启动中...");
			}
			executeOtherLogin();
			break;
		case BOTH:
			// Example: a stored record with errno 1001 and an empty openid loads mHomeUrl
			// formatted with its api_token. The same record with a non-empty openid, a different
			// errno, or no record at all falls through to tpLogin with the bean's title,
			// resourceId and listener.
			RetRecord record = FGSDKApi.getUserRecord();
			if (record != null && record.getErrno() == 1001) {
				if (LibSysUtils.isEmpty(record.getData().optString("openid"))) {
					mWebView.loadUrl(LibSysUtils.FormatString(mHomeUrl,record.getData().optString("api_token")));
				} else {
					if (tpLoginBean != null) {
						FGSDKApi.tpLogin(tpLoginBean.getTitle(), tpLoginBean.getResourceId(), tpLoginBean.getListener(), dialogUtils);
					}
				}
			} else {
				if (tpLoginBean != null) {
					FGSDKApi.tpLogin(tpLoginBean.getTitle(), tpLoginBean.getResourceId(), tpLoginBean.getListener(), dialogUtils);
				}
			}

			break;
		case VELRITEC:
			// VELRITEC login needs a listener. Without one it only logs and no login starts.
			if (mUserListener == null) {
				Log.e(TAG, "五玩平台登陆必须传入UserListener");
			} else {
				if (showStartDialog) {
					dialogUtils.showRunMThreadMessageDialogIncludeClose(FGMainActivity.this, "游戏启动中...");
				}
				FGSDKApi.newLogin(mUserListener);
			}
			break;
		}
	}

	/**
	 * getLoginMode:获取游戏的登录模式
	 *
	 * @return
	 * @see LoginMode 不同的类型
	 */
	protected abstract LoginMode getLoginMode();

	/**
	 * onOtherResume:第三方当onResume时的监听
	 */
	protected abstract void onOtherResume();

	/**
	 * onOtherPause:第三方当onPause时的监听
	 */
	protected abstract void onOtherPause();

	/**
	 * onOtherStop:第三方当onStop时的监听
	 */
	protected abstract void onOtherStop();

	/**
	 * onOtherDestroy:第三方当onDestroy时的监听
	 */
	protected abstract void onOtherDestroy();

	/**
	 * onOtherStart:第三方当onStart时的监听
	 */
	protected abstract void onOtherStart();

	/**
	 * onOtherKeyUp:第三方当onKeyUp时的监听
	 * @param keyCode
	 * @param event
	 * @return
	 */
	protected abstract boolean onOtherKeyUp(int keyCode, KeyEvent event);

	/**
	 * onOtherKeyDown:第三方当onKeyDown时的监听
	 * @param keyCode
	 * @param event
	 * @return
	 */
	protected abstract boolean onOtherKeyDown(int keyCode, KeyEvent event);

	/**
	 * onOtherBackPressed:第三方当onBackPressed时的监听
	 */
	protected abstract void onOtherBackPressed();

	/**
	 * onOtherActivityResult:第三方当onActivityResult时的监听
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	protected abstract void onOtherActivityResult(int requestCode,
			int resultCode, Intent data);

	/**
	 * onOtherRestart:第三方当onRestart时的监听
	 */
	protected abstract void onOtherRestart();

	/**
	 * onOtherNewIntent:第三方当onNewIntent时的监听
	 * @param intent
	 */
	protected abstract void onOtherNewIntent(Intent intent);

	/**
	 * executeOtherLogin:需要登录时，若是第三方登录 则执行需要的登录逻辑
	 */
	protected abstract void executeOtherLogin();

	private static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	private static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	private void setStartImageSize() {
		ImageView startImage = (ImageView) findViewById(R.id.fg_startImage);
		ViewGroup.LayoutParams params = startImage
				.getLayoutParams();
		// The start image is sized to 60% of each screen dimension, truncated by the int cast. For
		// example, 1080x1920 pixels gives 648 wide and 1152 high.
		params.height = (int) (getScreenHeight(this) * 0.6);
		params.width = (int) (getScreenWidth(this) * 0.6);
		startImage.setLayoutParams(params);
	}

	/**
	 * Returning 0 keeps the image from the layout. Any other value is set as the start image
	 * resource in initView.
	 */
	protected int getBackgroundImageId() {
		return 0;
	}

	private final void initView() {
		if (getBackgroundImageId() != 0) {
			ImageView startImage = (ImageView) findViewById(R.id.fg_startImage);
			startImage.setImageResource(getBackgroundImageId());
		}

		boot_panel = (RelativeLayout) findViewById(R.id.fg_boot_panel);
		boot_reload_btn = (Button) findViewById(R.id.fg_boot_reload_btn);
		boot_reload_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The reload button repeats the login decision through checkPlatformLogin, not
				// through startGame.
				checkPlatformLogin();
			}
		});

		mWebView = (X5WebView) findViewById(R.id.fg_webView1);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs at the end of every page load. The check avoids setting GONE again once the
				// panel is already hidden.
				if (boot_panel.getVisibility() != View.GONE) {
					boot_panel.setVisibility(View.GONE);
				}
				if (listener != null) {
					listener.onFinish();
				}
				dialogUtils.closeDialog(FGMainActivity.this);
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient());
		afterInitView(tpLoginBean);
	}

	/**
	 * afterInitView:其他初始化完成后
	 */
	protected abstract void afterInitView(TPLoginBean loginBean);

	protected final X5WebView getX5WebView() {
		return mWebView;
	}

	/**
	 * webViewLoadUrl:加载指定地址
	 * @param url
	 */
	protected final void webViewLoadUrl(String url) {
		mWebView.loadUrl(url);
	}

	/**
	 * Uses the same test as the BOTH branch of startGame, but the fallback is executeOtherLogin
	 * instead of tpLogin. getString throws when api_token is missing; the exception is only
	 * printed, so nothing loads.
	 */
	private final void checkPlatformLogin() {
		RetRecord record = FGSDKApi.getUserRecord();
		if (record != null && record.getErrno() == 1001) {
			try {
				if (LibSysUtils.isEmpty(record.getData().optString("openid"))) {
					loadWebViewUrl(record.getData().getString("api_token"));
				} else {
					executeOtherLogin();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			executeOtherLogin();
		}
	}

	@Override
	protected final void onResume() {
		super.onResume();
		FGSDKApi.onResume(this);
		onOtherResume();
	}

	@Override
	protected final void onPause() {
		super.onPause();
		FGSDKApi.onPause(this);
		onOtherPause();
	}

	@Override
	protected final void onStop() {
		super.onStop();
		FGSDKApi.onStop(this);
		onOtherStop();
	}

	@Override
	protected final void onDestroy() {
		super.onDestroy();
		FGSDKApi.onDestroy(this);
		onOtherDestroy();
	}

	@Override
	protected final void onStart() {
		super.onStart();
		FGSDKApi.onStart(this);
		onOtherStart();
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		return onOtherKeyUp(keyCode, event);
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		return onOtherKeyDown(keyCode, event);
	}

	/**
	 * pay:充值
	 * @param payStr
	 */
	abstract public void pay(String payStr);

	/**
	 * showLogin:游戏框架显示登录
	 * @param json
	 */
	abstract public void showLogin(String json);

	@Override
	public final void onBackPressed() {
		// super runs first, which by default finishes the activity, so the hook runs while the
		// activity is finishing.
		super.onBackPressed();
		onOtherBackPressed();
	}

	@Override
	protected final void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The SDK sees each result before the subclass hook does.
		FGSDKApi.onActivityResult(this, requestCode, resultCode, data);
		onOtherActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected final void onRestart() {
		super.onRestart();
		FGSDKApi.onRestart(this);
		onOtherRestart();
	}

	@Override
	protected final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		FGSDKApi.onNewIntent(intent);
		onOtherNewIntent(intent);
	}

	/**
	 * 用api_token加载游戏地址
	 *
	 * @param code api_Token
	 */

	public final void loadWebViewUrl(String code) {
		// Loads mHomeUrl formatted with the given token. mWebView must already be bound, so this
		// is usable only after initView.
		mWebView.loadUrl(LibSysUtils.FormatString(mHomeUrl,code));
	}
}
