/*
 * Scans HTML passed in as a string for a seven-digit PIN and turns the string obtained for it into
 * key/value pairs for an AuthorizeListener. If the helper's c() is true, the listener gets an
 * error and a() is called instead. Otherwise a page with no PIN is ignored. Once a PIN is found,
 * a() is called and the PIN is passed to h.a().b. Its result is parsed as ampersand-separated
 * key=value pairs into a Bundle for onComplete, and onError is raised when nothing usable comes
 * back.
 */
package cn.sharesdk.twitter;

import android.os.Bundle;

import cn.sharesdk.framework.AuthorizeListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JavaScriptInterface {
    private a authHelper;

    public JavaScriptInterface(a helper) {
        this.authHelper = helper;
    }

    public void getHTML(String html) {
        AuthorizeListener listener = this.authHelper.d();
        boolean isCanceled = this.authHelper.c();
        if (isCanceled) {
            if (listener != null) {
                listener.onError(new Throwable("error receive"));
            }
            this.authHelper.a();
        } else {
            // a seven-digit PIN followed by a closing tag
            Pattern pinCodePattern = Pattern.compile("[0-9]{7}</");
            Matcher matcher = pinCodePattern.matcher(html);
            // With no match this returns with no callback and without calling a().
            if (!matcher.find()) {
                return;
            }

            this.authHelper.a();
            String pinCode = matcher.group(0);
            // Drops the trailing "</" that the pattern also matches, so "1234567</" becomes
            // "1234567".
            pinCode = pinCode.substring(0, pinCode.length() - 2);
            if (pinCode != null && pinCode.length() > 0) {
                String result = h.a().b(pinCode);
                if (result != null && result.length() > 0) {
                    String[] vars = result.split("&");
                    Bundle pinBundle = new Bundle();

                    for (int i = 0; i < vars.length; ++i) {
                        String temp = vars[i];
                        if (temp != null) {
                            // Because split drops trailing empty strings, "k=" gives one part and
                            // is skipped. "a=b=c" stores only a to b.
                            String[] keyval = temp.split("=");
                            if (keyval.length >= 2) {
                                pinBundle.putString(keyval[0], keyval[1]);
                            }
                        }
                    }

                    // An empty Bundle means no pair survived parsing, so it counts as a failure.
                    if (pinBundle.size() <= 0) {
                        if (listener != null) {
                            listener.onError(new Throwable());
                        }
                    } else if (listener != null) {
                        listener.onComplete(pinBundle);
                    }

                } else {
                    if (listener != null) {
                        listener.onError(new Throwable());
                    }

                }
            } else {
                if (listener != null) {
                    listener.onError(new Throwable());
                }
            }
        }
    }
}
