package com.veldelin.image;

import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The WeChat callback activity is registered for WeChat to call and runs on its base. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	@Test
	public void exportedAndHandledByTheWechatBase() throws Exception {
		// setup() runs create through resume, so a finish() called in onCreate already shows here.
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		ActivityInfo info = entry.getPackageManager().getActivityInfo(
				new ComponentName(entry, WXEntryActivity.class), 0);
		// WeChat opens this activity from its own app, and that only works when the manifest
		// exports it.
		assertTrue(info.exported);
		// Nothing to answer without a WeChat client: the callback closes at once.
		assertTrue(entry.isFinishing());
	}
}
