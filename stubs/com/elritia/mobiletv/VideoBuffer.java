// Stand-in for the live video player screen: plays nothing; reads the extras its callers put
// and shows the channel name and the stream it would play.
package com.elritia.mobiletv;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VideoBuffer extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setTextSize(20);
		title.setText(getIntent().getStringExtra("tvName"));
		layout.addView(title);
		TextView stream = new TextView(this);
		stream.setText(getIntent().getStringExtra("liveLink"));
		layout.addView(stream);
		setContentView(layout);
	}
}
