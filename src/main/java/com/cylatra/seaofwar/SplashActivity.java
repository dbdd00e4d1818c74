/*
 * Shows an asset image once per process, fading it in and then out, and hands off to
 * TDMainActivity after two seconds. Another activity calls showSplash, which replaces that caller
 * with this activity only the first time it is called. onCreate builds the view, loads the image
 * and schedules MSG_STOP_SPLASH on a SafeHandler built with this activity. handleMessage answers
 * that message by calling onSplashStop, which starts the main activity with the same intent filter
 * and finishes this one.
 */
package com.cylatra.seaofwar;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.utils.SafeHandler;

import java.io.IOException;
import java.io.InputStream;

public class SplashActivity extends Activity implements Handler.Callback{
	/**
	 * Static, so it outlives activity instances within the process; once cleared, showSplash never
	 * redirects again until the process restarts.
	 */
	private static boolean mShowSplashActivity = true;
	// UI
	private ImageView mImgSplash = null;
	
	private SafeHandler mHandler = null;
	/**
	 * In milliseconds; this matches the 1000 ms fade-in plus the fade-out that starts at 1000 ms
	 * in setSplash, so the handoff comes as the image finishes fading.
	 */
	private final int SPLASH_DURATION = 2000;
	private final int MSG_STOP_SPLASH = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mHandler = new SafeHandler(this);
		initViewContent();
		setSplash("splash_images/0.png", Color.BLACK);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_STOP_SPLASH), SPLASH_DURATION);
	}

    /**
     * 初始化布局内容
     */
    private void initViewContent() {
        RelativeLayout parentView = new RelativeLayout(this);
        setContentView(parentView, new ViewGroup.LayoutParams(  //填充所有空白的区域
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mImgSplash = new ImageView(this);
        parentView.addView(mImgSplash, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The image view fills the root layout, and FIT_CENTER keeps the whole image visible,
        // which can leave bands at the edges.
        mImgSplash.setScaleType(ImageView.ScaleType.FIT_CENTER);  //完整居中
    }

    /**
     * 设置欢迎画面图片和背景颜色
     */
	private void setSplash(String splashName, int bgColor) {
		AssetManager am = getResources().getAssets();
		InputStream is;
		try {
			is = am.open(splashName);
			Bitmap bm = BitmapFactory.decodeStream(is);
			is.close();
			
			mImgSplash.setImageBitmap(bm);
			// The background takes the image's top-left pixel, so any bands left by FIT_CENTER
			// blend with the image's edge.
			mImgSplash.setBackgroundColor(bm.getPixel(0, 0));

			Animation aniFadeIn = new AlphaAnimation(0.1f, 1.0f);
			aniFadeIn.setDuration(1000);

			Animation aniFadeOut = new AlphaAnimation(1.0f, 0.1f);
			aniFadeOut.setDuration(1000);
			aniFadeOut.setStartOffset(1000);

			AnimationSet aniSet = new AnimationSet(true);
			aniSet.addAnimation(aniFadeIn);
			aniSet.addAnimation(aniFadeOut);
			// The fade-out's start offset makes the set run from 0 to 1000 ms up and from 1000 to
			// 2000 ms down; fillAfter keeps the view at 0.1 alpha afterwards instead of letting it
			// snap back.
			aniSet.setFillAfter(true);
			mImgSplash.setAnimation(aniSet);

			aniSet.startNow();
		} catch (IOException e) {
			// An unreadable asset leaves the view blank, but the delayed message was already
			// scheduled, so the handoff still happens.
			e.printStackTrace();
		}
	}

	public void onSplashStop() {
		// cloneFilter keeps the action, data, type, categories and component but drops extras;
		// setClass then replaces the component.
		Intent intent = getIntent(this);
		intent.setClass(this, TDMainActivity.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back from the main activity does
		// not return here.
		finish();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_STOP_SPLASH: {
				onSplashStop();
				return true;
			}
		}

		// Any other message returns false, which leaves it to the handler's default handling.
		return false;
	}

	/**
	 * 显示欢迎画面
	 */
	public static boolean showSplash(Activity activity) {
		// Returns true when it redirected, meaning the caller has been finished and should stop
		// its own setup. Only the first call while the flag is set redirects; every later call
		// returns false.
		boolean bSplashed = false;

		if (mShowSplashActivity) {
			mShowSplashActivity = false;

			Intent intent = getIntent(activity);
			intent.setClass(activity, SplashActivity.class);

			activity.startActivity(intent);
			activity.finish();

			bSplashed = true;
		}

		return bSplashed;
	}

	private static Intent getIntent(Activity activity) {
		Intent oldIntent = activity.getIntent();

		Intent intent;
		if (oldIntent != null) {
			// Falls back to an empty Intent when the activity has none.
			intent = oldIntent.cloneFilter();
		} else {
			intent = new Intent();
		}

		return intent;
	}
}
