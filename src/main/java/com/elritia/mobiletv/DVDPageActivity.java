package com.elritia.mobiletv;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.elritia.mobiletv.adapter.DVDPagaAdapter;
import com.elritia.mobiletv.common.ManifestMetaData;
import com.elritia.mobiletv.entity.DVDSegmentInfo;
import com.elritia.mobiletv.widget.DVDInfo;
import com.elritia.mobiletv.widget.DVDSegmentItem;
import com.elritia.mobiletv.xmlparser.DVDSegmentFactory;

import java.util.ArrayList;

/**
 * The old DVD screen's detail page: the chosen video, handed over in dvd_data, and its segments
 * from the server, each with its play button.
 */
public class DVDPageActivity extends Activity {
	public static DVDInfo dvd_data;

	private ListView segmentList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dvdpage);
		segmentList = (ListView) findViewById(R.id.dvdpage_list);
		if (dvd_data != null) {
			((TextView) findViewById(R.id.dvd_item_name)).setText(dvd_data.getName());
			((TextView) findViewById(R.id.dvd_item_type)).setText(dvd_data.getType());
			String score = dvd_data.getScore();
			if (score != null) {
				// the first character and the third, as the list row shows them around the fixed "."
				((TextView) findViewById(R.id.left_score)).setText(score.length() > 0 ? score.substring(0, 1) : "");
				((TextView) findViewById(R.id.right_score)).setText(score.length() > 2 ? score.substring(2, 3) : "");
			}
			new LoadSegments().execute(ManifestMetaData.getString(this, "SERVER_BASE")
					+ "p/dvd_segment_list?dvdUuid=" + dvd_data.getUuid() + "&cfFlag=WTV");
		}
	}

	/** Fetches the video's segments off the UI thread, then lists them, one DVDSegmentItem each. */
	private class LoadSegments extends AsyncTask<String, Void, ArrayList<DVDSegmentInfo>> {
		@Override
		protected ArrayList<DVDSegmentInfo> doInBackground(String... params) {
			DVDSegmentFactory factory = new DVDSegmentFactory();
			return factory.exitsURL(params[0]) ? factory.getList() : null;
		}

		@Override
		protected void onPostExecute(ArrayList<DVDSegmentInfo> segments) {
			ArrayList<DVDSegmentItem> items = new ArrayList<DVDSegmentItem>();
			for (int i = 0; segments != null && i < segments.size(); i++) {
				DVDSegmentItem item = new DVDSegmentItem(DVDPageActivity.this);
				item.setData(segments.get(i));
				items.add(item);
			}
			segmentList.setAdapter(new DVDPagaAdapter(DVDPageActivity.this, items));
		}
	}
}
