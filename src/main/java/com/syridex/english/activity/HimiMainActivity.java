/*
 * Main hub screen: it shows the user's avatar, star and diamond counts and keep-boat status, and
 * sends island taps and button taps to the feature activities. onCreate wires the views, shows a
 * random chat hint that hides itself after 15 seconds, and subscribes to bus events that update
 * the header; onDestroy disposes those subscriptions. onResume plays the main sound and either
 * shows the identity-choice dialog, once per intent flag, or runs the first-run guide. For
 * logged-in users it then checks in at most once per calendar day and reloads the keep-boat
 * status. The stored check-in reward state drives the bag animation and decides what a bag tap
 * does.
 */
package com.syridex.english.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.syridex.anime.activity.AnimeMenuActivity;
import com.syridex.api.ApiRequest;
import com.syridex.api.ApiUrls;
import com.syridex.common.storage.SpUtils;
import com.syridex.core.BaseApp;
import com.syridex.core.ToastUtils;
import com.syridex.core.activity.BaseActivity;
import com.syridex.core.activity.ChatActivity;
import com.syridex.core.activity.DailyRewardsActivity;
import com.syridex.core.activity.LoginActivity;
import com.syridex.core.activity.ProductsActivity;
import com.syridex.core.activity.RewardsActivity;
import com.syridex.core.activity.SettingsActivity;
import com.syridex.core.audio.AudioPlayer;
import com.syridex.core.bean.CheckInResult;
import com.syridex.core.prefs.UserPrefs;
import com.syridex.core.stat.StatUtils;
import com.syridex.core.util.ImageUtils;
import com.syridex.core.util.SoundUtils;
import com.syridex.english.R;
import com.syridex.english.bean.KeepBoatStatus;
import com.syridex.english.dialog.BagDialog;
import com.syridex.english.dialog.ChooseIdentityDialog;
import com.syridex.english.ui.widget.KeepStatusUI;
import com.syridex.english.ui.widget.MainIslandUi;
import com.syridex.games.activity.GameMainActivity;
import com.syridex.keep.activity.KeepMainActivity;
import com.syridex.lcx.activity.LCX_AudioActivity;
import com.syridex.phonics.activity.PhonicsMenuActivity;
import com.syridex.picbook.activity.DSN_BookShelfActivity;
import com.syridex.picbook.activity.JZ_BookShelfActivity;
import com.syridex.rx.ApiObserver;
import com.syridex.rx.RxBus;
import com.syridex.rx.RxUtils;
import com.syridex.rx.event.AvatarChangedEvent;
import com.syridex.rx.event.DiamondsChangedEvent;
import com.syridex.rx.event.LogoutEvent;
import com.syridex.rx.event.RewardsClaimedEvent;
import com.syridex.rx.event.StarsChangedEvent;
import com.syridex.rx.event.UserInfoChangedEvent;
import com.syridex.songs.activity.SongMenuActivity;
import com.syridex.wordcard.activity.WordCard_BookListActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class HimiMainActivity extends BaseActivity implements View.OnClickListener, MainIslandUi.OnIslandClickListener {
	private static final String MAIN_SOUND = "sound/main.mp3";
	private static final String WELCOME_SOUND = "sound/welcome.mp3";
	private MainIslandUi mainIsland;
	private TextView goldText;
	private TextView diamondText;
	private TextView chatText;
	private ImageView headImage;
	private ImageView auraImage;
	private ImageView getButton;
	private ImageView himiImage;
	private ImageView bonusImage;
	private ImageView arrowImage;
	private View bagView;
	private Timer tipTimer;
	private KeepStatusUI keepStatus;
	/**
	 * Formats today as an eight-digit year-month-day string, so two equal strings mean the same
	 * local calendar day; onResume compares the stored check-in date against it.
	 */
	private SimpleDateFormat dateFormat;
	/**
	 * Created in bindEvents; every bus subscription is added here so onDestroy can dispose each
	 * one.
	 */
	private List<Disposable> disposables;
	/**
	 * The most recently shown dialog (bag or identity choice); onDestroy dismisses it and a
	 * landscape change re-shows it.
	 */
	private Dialog dialog;

	// 两次退出应用最短间隔
	private static final int backPressInterval = 1000;
	// 上次退出应用时间
	private long lastBackPressTime;

	private static final String DEFAULT_AVATAR_URL = "https://img.cdn.example/doc/e8798cdb9fe93b559098177fc823e42f8eb83622_81cea6.png@300w_1x.png";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setLayout(R.layout.activity_main);
		initViews();
		showChatHint();
		bindEvents();
	}

	/**
	 * Asks the keep API for the plan status without a loading indicator or error display, so on
	 * failure the widget simply keeps its previous state.
	 */
	private void loadKeepBoatStatus() {
		ApiRequest.create(1, ApiUrls.KEEP_API).setShowLoading(false).setType(new TypeToken<KeepBoatStatus>() {
		}.getType()).setParams("action", "plan_status").subscribe(new ApiObserver() {
			@Override
			public void onNext(final Object o) {
				applyKeepBoatStatus((KeepBoatStatus) o);
			}

			public void applyKeepBoatStatus(final KeepBoatStatus keepBoatStatus) {
				// Guards the callback, which arrives asynchronously, against a widget that has not
				// been assigned.
				if (keepStatus != null) {
					keepStatus.setKeepBoatStatus(keepBoatStatus);
				}
			}
		}.setShowError(false));
	}

	/**
	 * Must run after initViews, because the handlers write to fields that initViews assigns. Only
	 * the logout subscription explicitly switches to the main thread.
	 */
	private void bindEvents() {
		disposables = new ArrayList<>();
		Disposable refreshSub = RxBus.getInstance().toObservable(UserInfoChangedEvent.class).subscribe(new Consumer<UserInfoChangedEvent>() {
			@Override
			public void accept(UserInfoChangedEvent event) throws Exception {
				refreshUserInfo();
			}
		});
		disposables.add(refreshSub);
		Disposable resetSub = RxBus.getInstance().toObservable(LogoutEvent.class)
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<LogoutEvent>() {
					@Override
					public void accept(final LogoutEvent event) throws Exception { // 清空用户信息
						resetUserInfo();
					}
				});
		disposables.add(resetSub);
		Disposable photoSub = RxBus.getInstance().toObservable(AvatarChangedEvent.class).subscribe(new Consumer<AvatarChangedEvent>() {
			@Override
			public void accept(AvatarChangedEvent event) throws Exception {
				// Looks up the same view by id that initViews stores in headImage.
				ImageUtils.load(BaseApp.selfinfo.getPhoto(), findViewById(R.id.iv_head));
			}
		});
		disposables.add(photoSub);

		Disposable bagSub = RxBus.getInstance().toObservable(RewardsClaimedEvent.class).subscribe(new Consumer<RewardsClaimedEvent>() {
			@Override
			public void accept(RewardsClaimedEvent event) throws Exception {
				clearBagAnimation();
			}
		});
		disposables.add(bagSub);

		Disposable goldSub = RxBus.getInstance().toObservable(StarsChangedEvent.class).subscribe(new Consumer<StarsChangedEvent>() {
			@Override
			public void accept(StarsChangedEvent event) throws Exception {
				goldText.setText(String.valueOf(BaseApp.selfinfo.getStars()));
			}
		});
		disposables.add(goldSub);

		Disposable diamondSub = RxBus.getInstance().toObservable(DiamondsChangedEvent.class).subscribe(new Consumer<DiamondsChangedEvent>() {
			@Override
			public void accept(DiamondsChangedEvent event) throws Exception {
				diamondText.setText(String.valueOf(BaseApp.selfinfo.getDiamonds()));
			}
		});
		disposables.add(diamondSub);
	}

	/**
	 * Binds every view field and click listener. Logged-out users get the default avatar and an
	 * all-zero keep status, and their count texts are left as the layout defines them.
	 */
	private void initViews() {
		keepStatus = (KeepStatusUI) findView(R.id.btn_keep);
		mainIsland = (MainIslandUi) findView(R.id.main_land);
		mainIsland.setIslandClickListener(this);

		findView(R.id.rl_head).setOnClickListener(this);
		findView(R.id.rl_gold).setOnClickListener(this);
		findView(R.id.rl_diamond).setOnClickListener(this);
		findView(R.id.btn_my_reward).setOnClickListener(this);
		findView(R.id.btn_keep).setOnClickListener(this);
		bagView = findView(R.id.bag);
		bagView.setOnClickListener(this);
		goldText = (TextView) findView(R.id.tv_gold);
		diamondText = (TextView) findView(R.id.tv_diamond);
		chatText = (TextView) findView(R.id.tv_chat);
		chatText.setOnClickListener(this);
		headImage = (ImageView) findView(R.id.iv_head);
		getButton = (ImageView) findView(R.id.btn_get);
		himiImage = (ImageView) findView(R.id.iv_himi);
		bonusImage = (ImageView) findView(R.id.iv_himi_bonus);
		getButton.setOnClickListener(this);
		bonusImage.setOnClickListener(this);
		himiImage.setOnClickListener(this);
		arrowImage = (ImageView) findView(R.id.iv_arrow);
		auraImage = (ImageView) findView(R.id.iv_aura);
		dateFormat = new SimpleDateFormat("yyyyMMdd");
		if (BaseApp.isLogin()) {
			diamondText.setText(String.valueOf(BaseApp.selfinfo.getDiamonds()));
			goldText.setText(String.valueOf(BaseApp.selfinfo.getStars()));
			ImageUtils.load(BaseApp.selfinfo.getPhoto(), headImage);
		} else {
			ImageUtils.load(DEFAULT_AVATAR_URL, headImage);
			keepStatus.setKeepBoatStatus(new KeepBoatStatus(0, 0));
		}
	}

	/**
	 * Re-reads the avatar, stars and diamonds from the global self info after a user-info change
	 * event.
	 */
	private void refreshUserInfo() {
		ImageUtils.load(BaseApp.selfinfo.getPhoto(), headImage);
		goldText.setText(String.valueOf(BaseApp.selfinfo.getStars()));
		diamondText.setText(String.valueOf(BaseApp.selfinfo.getDiamonds()));
	}

	/**
	 * Puts the header back into the logged-out look and stops any bag animation, because a
	 * logged-out user has no pending reward.
	 */
	private void resetUserInfo() {
		ImageUtils.load(DEFAULT_AVATAR_URL, headImage);
		goldText.setText("0");
		diamondText.setText("0");
		clearBagAnimation();
		keepStatus.setKeepBoatStatus(new KeepBoatStatus(0, 0));
	}

	/**
	 * Posts a check-in request. needShowRewards is true only when the bag tap triggers it, so the
	 * rewards screen opens after that check-in but not after the automatic one from onResume.
	 */
	private void checkIn(final boolean needShowRewards) {
		ApiRequest.create(2, ApiUrls.STUDENT_API).setShowLoading(false).setType(new TypeToken<CheckInResult>() {
		}.getType()).setParams("action", "checkin").subscribe(new ApiObserver() {
			@Override
			public void onNext(final Object o) {
				handleCheckIn((CheckInResult) o);
			}

			public void handleCheckIn(final CheckInResult result) {
				super.onNext(result);
				if (result.checkin_reward_state) {
					playBagAnimation();
				}

				// Storing today's date makes onResume skip the request until the formatted date
				// changes; the reward state is kept so the bag can be animated without another
				// request.
				if (BaseApp.isLogin()) {
					UserPrefs.getInstance().put("checkin_date", dateFormat.format(new Date()));
					UserPrefs.getInstance().put("checkin_rewards_state", result.checkin_reward_state);
				}
				if (needShowRewards) {
					startActivity(new Intent(getApplicationContext(), DailyRewardsActivity.class));
				}
			}
		}.setShowError(false));
	}

	private void playBagAnimation() {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_main_bag);
		bagView.startAnimation(animation);
	}

	/**
	 * Only a change into landscape matters here: a dialog that is showing is dismissed through the
	 * base helper and shown again so it lays out under the new configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (dialog != null && dialog.isShowing()) {
				dismissDialog(dialog);
				dialog.show();
			}

		}
	}

	private void clearBagAnimation() {
		bagView.clearAnimation();
	}

	/**
	 * Does nothing when the config or its text list is missing or empty. Otherwise it picks a
	 * random text; for example, with three texts nextInt yields 0, 1 or 2.
	 */
	private void showChatHint() {
		if (BaseApp.config == null || BaseApp.config.interactive_text == null
				|| BaseApp.config.interactive_text.size() == 0) {
			return;
		}
		chatText.setVisibility(View.VISIBLE);
		chatText.setText(
				BaseApp.config.interactive_text.get(new Random().nextInt(BaseApp.config.interactive_text.size())));
		// The timer task runs on a background thread, so hiding the hint after 15000 ms goes
		// through runOnUiThread.
		tipTimer = new Timer();
		tipTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						chatText.setVisibility(View.GONE);
					}
				});
			}
		}, 1000 * 15);
	}

	@Override
	public void onIslandClick(final int type) {
		switch (type) {
			case 1:
				StatUtils.onEvent(this, "island_songs");
				startActivity(new Intent(getApplicationContext(), SongMenuActivity.class));
				break;
			case 2:
				StatUtils.onEvent(this, "island_cartoon");
				startActivity(new Intent(getApplication(), AnimeMenuActivity.class));
				break;
			case 3:
				StatUtils.onEvent(this, "island_phonics_time");
				startActivity(new Intent(getApplication(), PhonicsMenuActivity.class));
				break;
			case 4:
				StatUtils.onEvent(this, "island_disneyland");
				startActivity(new Intent(this, DSN_BookShelfActivity.class));
				break;
			case 5:
				StatUtils.onEvent(this, "island_guided_reading");
				startActivity(new Intent(this, JZ_BookShelfActivity.class));
				break;
			case 6:
				StatUtils.onEvent(this, "island_words");
				startActivity(new Intent(this, WordCard_BookListActivity.class));
				break;
			case 7:
				StatUtils.onEvent(this, "island_storyword");
				startActivity(new Intent(this, LCX_AudioActivity.class));
				break;
			case 8:
				StatUtils.onEvent(this, "island_games");
				startActivity(new Intent(this, GameMainActivity.class));
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_head:
				// Logged-in users go to settings and everyone else goes to login.
				if (BaseApp.isLogin()) {
					startActivity(new Intent(this, SettingsActivity.class));
				} else {
					startActivity(new Intent(this, LoginActivity.class));
				}
				break;
			case R.id.rl_gold:
				break;
			case R.id.rl_diamond:
				// Only a logged-in user who did not auto sign up reaches the product store;
				// auto-signed-up and logged-out users are sent to login.
				if (BaseApp.isLogin() && !BaseApp.selfinfo.auto_signup) {
					startActivity(new Intent(this, ProductsActivity.class));
				} else {
					startActivity(new Intent(this, LoginActivity.class));
				}
				break;
			case R.id.btn_get:
			case R.id.iv_himi_bonus:
				startActivity(new Intent(this, DailyRewardsActivity.class));
				break;
			case R.id.btn_my_reward:
				startActivity(new Intent(this, RewardsActivity.class));
				break;
			case R.id.btn_keep:
				StatUtils.onEvent(this, "keep_list");
				// A visible aura means the first-run guide is on screen, so this tap is also
				// counted as following the guide.
				if (auraImage.getVisibility() == View.VISIBLE) {
					Map<String, String> params = new HashMap<>();
					params.put("keep_guide_index", "1");
					StatUtils.onEvent(this, "keep_guide_click", params);
				}
				startActivity(new Intent(this, KeepMainActivity.class));
				break;
			case R.id.bag:
				// Logged-out taps do nothing. Auto-signed-up users with no pending reward get the
				// bag dialog. Regular users with no pending reward check in first, and the rewards
				// screen opens when that check-in returns.
				if (BaseApp.isLogin()) {
					if (BaseApp.selfinfo.auto_signup) {
						if (!UserPrefs.getInstance().get("checkin_rewards_state", false)) {
							dialog = new BagDialog(this);
							dialog.show();
						} else {
							startActivity(new Intent(this, DailyRewardsActivity.class));
						}
					} else {
						if (UserPrefs.getInstance().get("checkin_rewards_state", false)) {
							startActivity(new Intent(this, DailyRewardsActivity.class));
						} else {
							checkIn(true);
						}
					}
				}
				break;
			case R.id.tv_chat:
				StatUtils.onEvent(this, "tap_bluefat");
				// With no break, the case falls through into iv_himi, so tapping the hint hides
				// it, stops its timer and opens the chat screen.
				chatText.setVisibility(View.GONE);
				tipTimer.cancel();
			case R.id.iv_himi:
				startActivity(new Intent(this, ChatActivity.class));
				break;
		}
	}

	/**
	 * Cancelling the timer stops its task from touching the hint after destruction. The shared
	 * audio player is stopped and released, and each bus subscription is disposed.
	 */
	@Override
	protected void onDestroy() {
		dismissDialog(dialog);
		if (tipTimer != null) {
			tipTimer.cancel();
		}
		super.onDestroy();
		// 释放音效资源
		AudioPlayer.getInstance().stopAll();
		AudioPlayer.getInstance().release();
		if (disposables != null) {
			for (Disposable disposable : disposables) {
				RxUtils.dispose(disposable);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets onResume read the identity flag from the newest launch
		// intent.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SoundUtils.play(MAIN_SOUND);
		// The splash screen sets this flag. It is cleared after the dialog is shown so later
		// resumes skip it, and cancelling the dialog closes the activity.
		if (getIntent().getBooleanExtra("extra_show_choose_identity", false)) {
			dialog = new ChooseIdentityDialog(this, new ChooseIdentityDialog.OnChooseListener() {
				@Override
				public void onChoose(boolean hasAccount) {
					// Choosing the account path auto-signs up when not logged in and then runs the
					// guide check; the other choice opens login.
					if (hasAccount) {
						if (!BaseApp.isLogin()) {
							ApiRequest.autoSignup();
						}
						checkGuide();
					} else {
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
					}
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			dialog.show();
			getIntent().putExtra("extra_show_choose_identity", false);
		} else {
			checkGuide();
		}
		if (BaseApp.isLogin()) {
			// A stored date different from today's formatted date, or no stored date at all,
			// triggers a silent check-in. Otherwise the stored reward state alone decides whether
			// the bag animates.
			if (!UserPrefs.getInstance().get("checkin_date", "").equals(dateFormat.format(new Date()))) {
				checkIn(false);
			} else {
				if (UserPrefs.getInstance().get("checkin_rewards_state", false)) {
					playBagAnimation();
				}
			}
			loadKeepBoatStatus();
		}
	}

	/**
	 * The guide shows only while the stored flag is false, and the flag is set right after the
	 * first showing, so it appears once unless that storage is cleared.
	 */
	private void checkGuide() {
		if (SpUtils.getInstance().get("guide_reading", false)) {
			hideGuide();
		} else {
			showGuide();
			SpUtils.getInstance().put("guide_reading", true);
		}
	}

	private void gotoLogin() {
		startActivity(new Intent(this, LoginActivity.class));
	}

	private void hideGuide() {
		arrowImage.clearAnimation();
		auraImage.clearAnimation();
		arrowImage.setVisibility(View.GONE);
		auraImage.setVisibility(View.GONE);
	}

	private void showGuide() {
		arrowImage.setVisibility(View.VISIBLE);
		auraImage.setVisibility(View.VISIBLE);
		playWelcomeSound();
		startGuideAnimation();
	}

	/**
	 * Pauses both sounds so they do not keep playing while another screen is in front.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// 暂停音效
		AudioPlayer.getInstance().pause(MAIN_SOUND);
		AudioPlayer.getInstance().pause(WELCOME_SOUND);
	}

	/**
	 * 播放指引音效
	 */
	private void playWelcomeSound() {
		AudioPlayer.getInstance().play(WELCOME_SOUND, false);
	}

	/**
	 * 开始箭头指向动画
	 */
	private void startGuideAnimation() {
		Animation arrowAnim = AnimationUtils.loadAnimation(this, R.anim.point);
		Animation auraAnim = AnimationUtils.loadAnimation(this, R.anim.splash);
		arrowImage.startAnimation(arrowAnim);
		auraImage.startAnimation(auraAnim);
	}

	@Override
	public void onBackPressed() {
		long now = System.currentTimeMillis();
		if (now - lastBackPressTime < backPressInterval) {
			finish();
		} else {
			ToastUtils.show("再按一次退出程序");
			lastBackPressTime = now;
		}
	}
}
