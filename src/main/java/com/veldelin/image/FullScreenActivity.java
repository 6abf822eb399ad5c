/*
 * Splash screen shown full screen without a title bar. It places the logo a third of the way down
 * the free vertical space and starts loading settings and the type list. After two seconds it
 * opens MainTabActivity and finishes. The logo margin needs the measured logo height, so it is
 * first set in a one-time global layout listener and set again on each configuration change.
 */
package com.veldelin.image;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veldelin.image.util.Tools;

public class FullScreenActivity extends Activity {
	private ImageView mLogo;
	
	Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.full_screen_page);
		mLogo = (ImageView) findViewById(R.id.image_logo);
		mLogo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed on the first layout, so the margin is computed once, after the logo has
				// a measured height.
				mLogo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				initLogoPosition();
			}
		});
		
		// Posted on mHandler so that onDestroy can cancel it.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(FullScreenActivity.this, MainTabActivity.class);
				FullScreenActivity.this.startActivity(intent);
				FullScreenActivity.this.finish();
			}
		}, 2000);
		
		MoreTab.initAllSettings(this);
		preloadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Left within the two seconds: the tabs are not opened.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		initLogoPosition();
	}
	
	private void initLogoPosition() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLogo.getLayoutParams();
		// The top margin is a third of the height left over by the logo; a 1200 px screen and a
		// 300 px logo give (1200 - 300) / 3 = 300.
		params.topMargin = (Tools.getScreenHeight(this) - mLogo.getMeasuredHeight()) / 3;
		
		mLogo.setLayoutParams(params);
	}
	
	private void preloadData() {
		// Starts loading the type list with a listener that does nothing, so neither success nor
		// error is acted on here.
		VeldelinConfig.getVeldelinData().loadTypeListAsync(this.getApplicationContext(), false, 
				new VeldelinData.OnLoadCompleteListener() {
			@Override
			public void onError() {
			}
			
			@Override
			public void onDataLoaded(Object object) {
			}
		});
 	}
}
