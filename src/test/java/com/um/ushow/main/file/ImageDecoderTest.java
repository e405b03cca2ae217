/*
 * Checks that ImageDecoder passes a parsed reply on to its Listener only when errcode is 0, and
 * that a reply with errcode 1 is dropped. Each reply is parsed from its UTF-8 bytes and then
 * handed to onSuccess with request id 7.
 */
package com.um.ushow.main.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.um.ushow.main.data.RoomListParser;
import com.um.ushow.main.response.ApiResponse;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageDecoderTest {

	/**
	 * Calls onStart(false) before parseResponse on each reply, so every parse begins a fresh
	 * cycle.
	 */
	private static Object parse(ImageDecoder decoder, String reply) throws Exception {
		decoder.onStart(false);
		return decoder.parseResponse(ByteBuffer.wrap(reply.getBytes("UTF-8")), "UTF-8");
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
		// The ok reply has no data field, so the response carries no room-list parser.
		assertNull(results.get(0).getRoomListParser());
	}
}
