/*
 * Picker dialog: one list row per string of extra_params, returning the 1-based number of the row
 * tapped. A null array gives an empty list.
 */
package com.veldelin.image;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog activity listing the options of extra_params under the title extra_title. A choice
 * returns RESULT_OK with option_id = row + 1; back cancels.
 */
public class OptionDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.option_dialog);
		setTitle(getIntent().getStringExtra("extra_title"));

		String[] options = getIntent().getStringArrayExtra("extra_params");
		LinearLayout container = (LinearLayout) findViewById(R.id.layout_option_container);
		// The null check is part of the loop condition, so a missing extra simply adds no rows.
		for (int i = 0; options != null && i < options.length; i++) {
			TextView row = (TextView) LayoutInflater.from(this).inflate(
					android.R.layout.simple_list_item_1, container, false);
			row.setText(options[i]);
			// The id is 1-based, e.g. the third row returns option_id 3; a final copy is kept
			// because the listener is created inside the loop.
			final int optionId = i + 1;
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(RESULT_OK, new Intent().putExtra("option_id", optionId));
					finish();
				}
			});
			container.addView(row);
		}
	}
}
