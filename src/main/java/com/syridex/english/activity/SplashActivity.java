/*
 * Splash screen that restores the cached profile, fetches a fresh one, and then opens the main
 * screen no sooner than 2500 ms after creation. Along the way it decides whether the main screen
 * must show the identity-choice dialog and passes that decision as an intent extra.
 */
package com.syridex.english.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syridex.api.ApiRequest;
import com.syridex.api.ApiUrls;
import com.syridex.common.storage.SpUtils;
import com.syridex.core.BaseApp;
import com.syridex.core.bean.Selfinfo;
import com.syridex.english.R;
import com.syridex.rx.ApiObserver;
import com.umeng.analytics.MobclickAgent;

/**
 * 欢迎界面
 */
public class SplashActivity extends Activity {
	private static final long SPLASH_DELAY_MS = 2500;
	/**
	 * True when there is no cached profile, when the cache parses to null, or when the cached
	 * profile did not auto sign up; a fetched auto-signed-up profile clears it.
	 */
	private boolean showChooseIdentity;
	private Handler handler;
	private long startTime;

	public SplashActivity() {
		// The handler is bound to the thread that constructs the activity, and onDestroy clears
		// its pending start.
		handler = new Handler();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		// Recorded before loading so the minimum delay counts from creation and not from the
		// response.
		startTime = SystemClock.elapsedRealtime();
		loadProfile();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 使用本地信息, 进入相应模式(学生/游客)
	 */
	private void loadProfile() {
		String selfinfo = SpUtils.getInstance().get("selfinfo", null);
		if (selfinfo == null) {
			showChooseIdentity = true;
		} else {
			BaseApp.selfinfo = new Gson().fromJson(selfinfo, Selfinfo.class);
			if (BaseApp.selfinfo != null) {
				showChooseIdentity = !BaseApp.selfinfo.auto_signup;
			} else {
				showChooseIdentity = true;
			}
		}
		// 拉取服务器信息
		ApiRequest.create(7, ApiUrls.STUDENT_API).setShowLoading(false).setType(new TypeToken<Selfinfo>() {
		}.getType()).setParams("action", "stu_profile").subscribe(new ApiObserver() {
			@Override
			public void onNext(final Object o) {
				handleProfile((Selfinfo) o);
			}

			public void handleProfile(final Selfinfo profile) {
				super.onNext(profile);
				// A fetched auto-signed-up profile suppresses the prompt. Otherwise the local
				// decision stands.
				if (profile.auto_signup) {
					showChooseIdentity = false;
				}
				BaseApp.selfinfo = profile;
				proceedToMain();
			}

			@Override
			public void onError(Throwable e) {
				showChooseIdentity = true;
				proceedToMain();
			}

			@Override
			public void onComplete() {
				showChooseIdentity = true;
				proceedToMain();
			}
		});
	}

	/**
	 * 进入主界面
	 */
	private void proceedToMain() {
		// Example: created at 10000 ms with the response at 11000 ms, the start is posted 10000 +
		// 2500 - 11000 = 1500 ms later; a response at 13000 ms is past the 2500 ms minimum, so it
		// starts at once.
		final long now = SystemClock.elapsedRealtime();
		if (now - startTime > SPLASH_DELAY_MS) {
			startMainActivity();
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startMainActivity();
				}
			}, startTime + SPLASH_DELAY_MS - now);
		}
	}

	/**
	 * 打开主界面
	 */
	private void startMainActivity() {
		Intent intent = new Intent(this, HimiMainActivity.class);
		intent.putExtra("extra_show_choose_identity", showChooseIdentity);
		startActivity(intent);
		// Finishing removes the splash screen from the back stack, so pressing back on the main
		// screen does not return to it.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// A null token removes every pending callback, so a delayed start cannot fire after
			// the splash screen is destroyed.
			handler.removeCallbacksAndMessages(null);
		}
	}
}
