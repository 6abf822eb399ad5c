package com.sytarix.share;

import android.net.Uri;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Reads the values an OAuth callback URL carries.
 */
public class SNSConfig {

	/**
	 * The key=value pairs of the url's query and fragment, decoded.
	 */
	public static Bundle parseUrl(String url) {
		Bundle values = new Bundle();
		Uri uri = Uri.parse(url);
		putPairs(values, uri.getEncodedQuery());
		// The fragment is read after the query, so for a key in both, the fragment's value wins.
		putPairs(values, uri.getEncodedFragment());
		return values;
	}

	private static void putPairs(Bundle values, String pairs) {
		if (pairs == null)
			return;
		try {
			for (String pair : pairs.split("&")) {
				int index = pair.indexOf('=');
				// A pair with no '=' or an empty key is skipped. "a=" stores an empty string.
				if (index > 0) {
					values.putString(URLDecoder.decode(pair.substring(0, index), "UTF-8"),
							URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
