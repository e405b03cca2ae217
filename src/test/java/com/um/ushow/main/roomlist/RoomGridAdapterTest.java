package com.um.ushow.main.roomlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.youshow.R;
import com.um.ushow.main.data.Room;
import com.um.ushow.main.data.RoomListParser;
import com.um.ushow.main.file.ImageDecoder;
import com.um.ushow.main.file.Listener;
import com.um.ushow.main.response.ApiResponse;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RoomGridAdapterTest {

	private static String room(int id, String name, int status) {
		return "{\"users\":" + (id * 10) + ",\"roomid\":" + id + ",\"nickname\":\"" + name
				+ "\",\"anchorlevel\":1,\"rpic\":\"\",\"status\":" + status + ",\"icon\":\"\"}";
	}

	private static Object parse(ImageDecoder decoder, String reply) throws Exception {
		decoder.onStart(false);
		return decoder.parseResponse(ByteBuffer.wrap(reply.getBytes("UTF-8")), "UTF-8");
	}

	@Test
	public void roomListReplyBecomesRowsOfThree() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String reply = "{\"errcode\":0,\"ret\":0,\"msg\":\"ok\",\"data\":{\"stype\":3,\"roominfo\":["
				+ room(1, "A", 1) + "," + room(2, "B", 0) + "," + room(3, "C", 0) + "," + room(4, "D", 1) + "]}}";
		RoomListParser parser = ((ApiResponse) parse(new ImageDecoder(null, context, RoomListParser.class), reply))
				.getRoomListParser();
		RoomGridAdapter adapter = new RoomGridAdapter(context, null, new ArrayList<Room>(Arrays.asList(parser.room)));
		adapter.applyParser(parser);

		assertEquals(2, adapter.getCount());
		LinearLayout first = (LinearLayout) adapter.getView(0, null, new FrameLayout(context));
		assertEquals("A", ((TextView) first.getChildAt(0).findViewById(R.id.tv_anchor_name)).getText().toString());
		assertEquals("10", ((TextView) first.getChildAt(0).findViewById(R.id.tv_room_rank)).getText().toString());
		assertEquals(View.VISIBLE, first.getChildAt(0).findViewById(R.id.iv_live).getVisibility());
		assertEquals(View.GONE, first.getChildAt(1).findViewById(R.id.iv_live).getVisibility());
		assertEquals("C", ((TextView) first.getChildAt(2).findViewById(R.id.tv_anchor_name)).getText().toString());
		LinearLayout last = (LinearLayout) adapter.getView(1, null, new FrameLayout(context));
		assertEquals("D", ((TextView) last.getChildAt(0).findViewById(R.id.tv_anchor_name)).getText().toString());
		assertEquals(View.INVISIBLE, last.getChildAt(1).getVisibility());
	}

	@Test
	public void replyWithErrorCodeOneIsNotPassedOn() throws Exception {
		final ArrayList<ApiResponse> results = new ArrayList<ApiResponse>();
		ImageDecoder decoder = new ImageDecoder(new Listener() {
			@Override
			public void onResult(ApiResponse data, int requestId) {
				results.add(data);
			}

			@Override
			public void onTimeout() {
			}
		}, RuntimeEnvironment.getApplication(), RoomListParser.class);
		decoder.onSuccess(parse(decoder, "{\"errcode\":1,\"ret\":0,\"msg\":\"busy\"}"), 7);
		assertEquals(0, results.size());
		decoder.onSuccess(parse(decoder, "{\"errcode\":0,\"ret\":0,\"msg\":\"ok\"}"), 7);
		assertEquals(1, results.size());
		assertNull(results.get(0).getRoomListParser());
	}
}
