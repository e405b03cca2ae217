// Stand-in for the danmaku video player screen: plays nothing; reads the extras its callers
// put and shows the title and the stream it would play.
package org.melvetor.danmaku.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class PlayerActivity extends Activity {

	private static final int FILE_LIVE = 1;
	private static final int FILE_MOVIE = 2;
	private static final int FILE_TELEPLAY = 3;
	private static final int FILE_PLAYBACK = 4;
	private static final int FILE_USER_URL = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setTextSize(20);
		title.setText(getIntent().getStringExtra("title"));
		layout.addView(title);
		TextView stream = new TextView(this);
		stream.setText(getStream(getIntent()));
		layout.addView(stream);
		setContentView(layout);
	}

	/** The stream the player would open, by the caller's file_type. */
	private String getStream(Intent intent) {
		ArrayList<String> playlist = intent.getStringArrayListExtra("playlist");
		if (playlist != null) {
			int selected = intent.getIntExtra("selected", 0);
			return selected < playlist.size() ? playlist.get(selected) : null;
		}
		switch (intent.getIntExtra("file_type", FILE_LIVE)) {
		case FILE_MOVIE:
		case FILE_TELEPLAY:
			return intent.getStringExtra("resolved_url");
		case FILE_PLAYBACK:
			String url = intent.getStringExtra("playback_url_hs");
			return url != null ? url : intent.getStringExtra("playback_url_cntv");
		case FILE_USER_URL:
			return intent.getStringExtra("user_define_url");
		default:
			// A live stream is named by its channel and the id of its link.
			return "channel " + intent.getExtras().get("channeI_id")
					+ ", link " + intent.getExtras().get("live_url_id");
		}
	}
}
