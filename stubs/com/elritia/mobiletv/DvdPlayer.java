// Stand-in for the DVD segment player screen: plays nothing; reads the extras its callers put
// and shows the name and the stream it would play.
package com.elritia.mobiletv;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DvdPlayer extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setTextSize(20);
		title.setText(getIntent().getStringExtra("name"));
		layout.addView(title);
		TextView stream = new TextView(this);
		stream.setText(getIntent().getStringExtra("url"));
		layout.addView(stream);
		setContentView(layout);
	}
}
