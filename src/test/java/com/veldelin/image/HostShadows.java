package com.veldelin.image;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part (registered in robolectric.properties): Robolectric's stock TabHost, TabSpec and
 * TabActivity (and ActivityGroup) shadows only record tabs, so these pass-through shadows let the framework's own code
 * run, and LocalActivityManager then creates, resumes and switches the tab activities (it asks
 * SdkSandboxActivityAuthority about each intent, which has no implementation here).
 */
public class HostShadows {
	/**
	 * An empty shadow replaces no method, so the framework's own TabHost code runs.
	 */
	@Implements(TabHost.class)
	public static class PassTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class PassTabSpec {
	}

	@Implements(ActivityGroup.class)
	public static class PassActivityGroup extends ShadowActivity {
	}

	/**
	 * Extends PassActivityGroup because TabActivity extends ActivityGroup.
	 */
	@Implements(TabActivity.class)
	public static class PassTabActivity extends PassActivityGroup {
	}

	/**
	 * This class is not in the public SDK, so it is named by string.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
			isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Every tab intent counts as an ordinary activity, so LocalActivityManager starts it
			// normally.
			return false;
		}
	}
}
