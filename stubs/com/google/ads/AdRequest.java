// Stand-in for the Google AdMob SDK (not available here): an ad request.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
	}

	private boolean testing;

	public void setTesting(boolean testing) {
		this.testing = testing;
	}
}
