/*
 * Starts UShow against a local HTTP server that decrypts the activity's room-list request, records
 * it and answers with four encrypted rooms. The test then waits for the list adapter to fill,
 * checks the request's page size and common parameters, and checks how the rooms are laid out in
 * rows. UShow's static cipherKey and defaultPort are set before the activity is built, so its
 * request uses them.
 */
package com.um.ushow.main;

import static com.elritia.mobiletv.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.library.youshow.R;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UShowTest {
	private HttpServer server;
	/**
	 * Volatile because the handler writes it on the server's thread and the test thread reads it
	 * after waitFor.
	 */
	private volatile String requestBody;

	@After
	public void stopServer() {
		// Stops the server at once after each test; it is still null if the test failed before
		// creating it.
		if (server != null) server.stop(0);
	}

	@Test
	public void roomListScreenRequestsTheEncryptedRoomListAndShowsItsRows() throws Exception {
		UShow.cipherKey = "room-key";
		// Port 0 lets the system pick a free port, which is read back below into
		// UShow.defaultPort.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(UShow.roomListPath, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				try {
					InputStream in = exchange.getRequestBody();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int n;
					while ((n = in.read(buffer)) > 0) body.write(buffer, 0, n);
					// The request body arrives encrypted with the key CipherUtil.hash derives from
					// cipherKey, and it is decrypted here so the assertions can read its JSON.
					requestBody = new String(CipherUtil.decrypt(CipherUtil.hash(UShow.cipherKey), body.toString("UTF-8")), "UTF-8");
					String rooms = "";
					for (int i = 1; i <= 4; i++) {
						// Room i gets users i*10, roomid i, nickname Ri and status i%2, so rooms 1
						// and 3 have status 1 and rooms 2 and 4 have status 0.
						rooms += (i > 1 ? "," : "") + "{\"users\":" + (i * 10) + ",\"roomid\":" + i + ",\"nickname\":\"R" + i
								+ "\",\"rpic\":\"\",\"status\":" + (i % 2) + "}";
					}
					String reply = "{\"errcode\":0,\"ret\":0,\"msg\":\"ok\",\"data\":{\"stype\":2,\"roominfo\":[" + rooms + "]}}";
					// The reply key comes from cipherKey by applying hashKey twice and then toKey,
					// so it differs from the hash used for the request.
					byte[] out = CipherUtil.encrypt(CipherUtil.toKey(CipherUtil.hashKey(CipherUtil.hashKey(UShow.cipherKey))),
							reply.getBytes("UTF-8")).getBytes("UTF-8");
					// The content length is the byte count of the encrypted text, not of the JSON.
					exchange.sendResponseHeaders(200, out.length);
					OutputStream os = exchange.getResponseBody();
					os.write(out);
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		server.start();
		UShow.defaultPort = server.getAddress().getPort();

		UShow show = Robolectric.buildActivity(UShow.class).setup().get();
		// The room ListView is taken as the first child of the activity's content view.
		ListView rooms = (ListView) ((ViewGroup) show.findViewById(android.R.id.content)).getChildAt(0);
		// Polls, with a limit of 5000, until the reply has reached the adapter, because the server
		// answers on its own thread.
		waitFor(() -> rooms.getAdapter().getCount() > 0, 5000);
		assertEquals(30, new JSONObject(requestBody).getInt("pagesize"));
		assertTrue(new JSONObject(requestBody).getString("commparam").contains("pkg=com.elritia.mobiletv"));
		// four rooms, two to a row (stype 2); room 1 is live, room 2 is not
		assertEquals(2, rooms.getAdapter().getCount());
		// Row 0 holds rooms 1 and 2; its third child is hidden because only two rooms fill a row.
		LinearLayout row = (LinearLayout) rooms.getAdapter().getView(0, null, rooms);
		assertEquals("R1", ((TextView) row.getChildAt(0).findViewById(R.id.tv_anchor_name)).getText().toString());
		// The rank text shows the users count, which is 10 for room 1.
		assertEquals("10", ((TextView) row.getChildAt(0).findViewById(R.id.tv_room_rank)).getText().toString());
		// Room 1 has status 1 (1 % 2), so its live icon is visible.
		assertEquals(View.VISIBLE, row.getChildAt(0).findViewById(R.id.iv_live).getVisibility());
		assertEquals("R2", ((TextView) row.getChildAt(1).findViewById(R.id.tv_anchor_name)).getText().toString());
		assertEquals(View.GONE, row.getChildAt(1).findViewById(R.id.iv_live).getVisibility());
		assertEquals(View.GONE, row.getChildAt(2).getVisibility());
	}
}
