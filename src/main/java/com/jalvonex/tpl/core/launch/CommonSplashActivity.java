/*
 * The app's start screen. On the first launch it shows the guide pages (the drawables guide1,
 * guide2, ... in a pager with page dots), and the last page's enter button goes on. Then it shows
 * the splash advertisement if one is online now, for the splash time with a countdown; a tap on
 * it opens its jump link in a UrlDialog, whose close ends the splash. With no advertisement the
 * screen stays for the splash time. The end of the splash calls onSplashFinished, once.
 * Subclasses call setSplashTime (seconds) before super.onCreate.
 */
package com.jalvonex.tpl.core.launch;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvonex.tpl.core.CoreFacade;
import com.jalvonex.tpl.core.R;
import com.jalvonex.tpl.core.ResultCallback;
import com.jalvonex.tpl.core.launch.adapter.GuidePagerAdapter;
import com.jalvonex.tpl.core.launch.adapter.IndicatorView;
import com.jalvonex.tpl.core.launch.web.UrlDialog;
import com.jalvonex.tpl.core.model.Advertisement;
import com.jalvonex.tpl.core.utils.LaunchPrefs;
import com.mob.tools.gui.MobViewPager;
import com.mob.tools.utils.ResHelper;

public abstract class CommonSplashActivity extends Activity {
	private int splashTime = 3;
	private int secondsLeft;
	private boolean splashFinished;
	private final Handler handler = new Handler();
	private TextView countdownView;

	protected void setSplashTime(int seconds) {
		splashTime = seconds;
	}

	/** The splash has ended: the subclass opens the next screen. */
	protected abstract void onSplashFinished();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_fac_splash);
		countdownView = (TextView) findViewById(R.id.app_fac_splash_countdown_tv);
		if (LaunchPrefs.isGuideShown()) {
			showAdvertisement();
		} else {
			showGuide();
		}
	}

	private void showGuide() {
		int pageCount = 0;
		while (ResHelper.getBitmapRes(this, "guide" + (pageCount + 1)) != 0) {
			pageCount++;
		}
		final ViewGroup guide = (ViewGroup) findViewById(R.id.app_fac_splash_guide_fl);
		final View enter = findViewById(R.id.app_fac_splash_enter_tv);
		IndicatorView indicator = new IndicatorView(this);
		// the dots hide themselves if drawn before they know the page count
		indicator.setScreenCount(pageCount);
		guide.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ResHelper.dipToPx(this, 26), Gravity.BOTTOM));
		final int lastPage = pageCount;
		GuidePagerAdapter adapter = new GuidePagerAdapter(this, pageCount);
		adapter.setIndicator(indicator);
		adapter.setPageListener(new GuidePagerAdapter.PageChangeListener() {
			public void onPageSelected(int currentItem) {
				enter.setVisibility(currentItem == lastPage ? View.VISIBLE : View.GONE);
			}
		});
		enter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LaunchPrefs.setGuideShown(true);
				guide.setVisibility(View.GONE);
				showAdvertisement();
			}
		});
		((MobViewPager) findViewById(R.id.app_fac_splash_guide_vp)).setAdapter(adapter);
		guide.setVisibility(View.VISIBLE);
	}

	private void showAdvertisement() {
		CoreFacade.fetchAdvertisement(new ResultCallback<Advertisement>() {
			public void onResult(Advertisement ad) {
				if (ad != null) {
					showAd(ad);
				}
				startCountdown(ad != null);
			}

			public void onError(Throwable error) {
				startCountdown(false);
			}
		});
	}

	private void showAd(final Advertisement ad) {
		ImageView adView = (ImageView) findViewById(R.id.app_fac_splash_ad_iv);
		adView.setVisibility(View.VISIBLE);
		Glide.with(this).load(ad.imageUrl).into(adView);
		adView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!TextUtils.isEmpty(ad.jumpLink) && !splashFinished) {
					handler.removeCallbacksAndMessages(null);
					UrlDialog dialog = new UrlDialog();
					dialog.setUrl(ad.jumpLink);
					dialog.setCloseListener(new UrlDialog.DismissListener() {
						public void onClose() {
							finishSplash();
						}
					});
					dialog.show(CommonSplashActivity.this, null);
				}
			}
		});
	}

	/** Waits the splash time, showing the seconds left if asked, then ends the splash. */
	private void startCountdown(final boolean showCountdown) {
		secondsLeft = splashTime;
		handler.post(new Runnable() {
			public void run() {
				if (secondsLeft <= 0) {
					finishSplash();
					return;
				}
				if (showCountdown) {
					countdownView.setText(getString(R.string.app_fac_splash_countdown, secondsLeft));
					countdownView.setVisibility(View.VISIBLE);
				}
				secondsLeft--;
				handler.postDelayed(this, 1000);
			}
		});
	}

	private void finishSplash() {
		if (!splashFinished) {
			splashFinished = true;
			handler.removeCallbacksAndMessages(null);
			onSplashFinished();
		}
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
