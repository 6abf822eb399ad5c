/*
 * Shows one image file full-screen. A gif whose file exists is loaded into the WebView as an img
 * tag so it animates. Anything else is decoded to a bitmap, and the page closes with a toast if
 * decoding fails.
 */
package com.veldelin.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.veldelin.image.util.Tools;

import java.io.File;

/**
 * One cached picture file at full size ("image_file_path"); a gif ("image_file_isgif") is shown
 * in the web view so it animates.
 */
public class ViewSingleImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_one_image);
		String path = getIntent().getStringExtra("image_file_path");
		ImageView image = (ImageView) findViewById(R.id.image);
		WebView webView = (WebView) findViewById(R.id.webView_image);
		// A gif whose file is missing falls through to the bitmap path, which then fails and
		// closes the page.
		if (getIntent().getBooleanExtra("image_file_isgif", false) && new File(path).exists()) {
			image.setVisibility(View.GONE);
			// width 100% fits the gif to the screen width, and the zero margin and black
			// background frame it.
			String data = "<body bgcolor='#000000' style='margin:0'><img width='100%' src='"
					+ Uri.fromFile(new File(path)) + "' /></body>";
			webView.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
			return;
		}
		webView.setVisibility(View.GONE);
		Bitmap bitmap = Tools.tryToDecodeImageFile(path, 1, true);
		// An image that cannot be decoded shows a toast and closes, so the page is never left
		// empty.
		if (bitmap == null) {
			Toast.makeText(this, R.string.decode_image_error, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		image.setImageBitmap(bitmap);
	}
}
