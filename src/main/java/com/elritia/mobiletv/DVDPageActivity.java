package com.elritia.mobiletv;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.elritia.mobiletv.widget.DVDInfo;

/**
 * The old DVD screen's detail page: the chosen video, handed over in dvd_data.
 */
public class DVDPageActivity extends Activity {
	public static DVDInfo dvd_data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dvd_item);
		if (dvd_data != null) {
			((TextView) findViewById(R.id.dvd_item_name)).setText(dvd_data.getName());
			((TextView) findViewById(R.id.dvd_item_type)).setText(dvd_data.getType());
			((TextView) findViewById(R.id.left_score)).setText(dvd_data.getScore());
		}
	}
}
