/*
 * Tests JSONUtils server fallback and StringEncrypter keys under Robolectric. The first test
 * stores a two-entry server list and answers a group's channel list only on the second server, so
 * a successful parse shows that the request moved on and that the protocol header was switched.
 * The second test encrypts with one key and expects decryption with ReplyServer.KEY to throw.
 */
package com.elritia.mobiletv.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.elritia.mobiletv.DES3.StringEncrypter;
import com.elritia.mobiletv.ReplyServer;
import com.elritia.mobiletv.entity.Channel;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JSONUtilsTest
{
    private static final String IMAGE = "\"image\":{\"url\":\"http://127.0.0.1/i.png\"}";

    @Test
    public void aFailingServerMakesTheRequestMoveToTheNextServerOfTheList() throws Exception
    {
	GloabApplication app = app();
	// let the start-up requests to the absent server fail first
	Thread.sleep(1000);
	// the stored server list: main servers, then backups; the base of the manifest is down
	app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
	    .putString("server_list", "http://127.0.0.1:" + ReplyServer.PORT + "|http://127.0.0.1:8766").commit();
	// The list just committed joins its entries with '|'. It is loaded only after the commit, so
	// the request below starts from it. No server in this test listens on the first entry,
	// ReplyServer.PORT.
	app.loadLocalServer();
	ReplyServer next = new ReplyServer(8766);
	try {
	    // Only this second server answers the group 7 path, with a body encoded as Constant.CN.
	    next.reply("p2/tv/group_channels/7/1.json", "[{\"id\":\"70\",\"hot\":0,\"playback\":0,\"name\":\"体育\"," + IMAGE + "}]",
		Constant.CN);

	    // The id matches the 7 in the path registered above.
	    List<Channel> channels = JSONUtils.parseChannelList("7", app);

	    assertEquals(1, channels.size());
	    assertEquals("体育", channels.get(0).getName());
	    // The reply's JSON has no group id, so this one comes from the request argument.
	    assertEquals("7", channels.get(0).getGroup_id());
	    // The header now names the second server, with a trailing slash after the stored entry.
	    assertEquals("http://127.0.0.1:8766/", app.getProtocol_header());
	} finally {
	    // Stopped in finally, so port 8766 is freed even when an assertion fails.
	    next.stop();
	}
    }

    @Test
    public void aReplyEncryptedWithAnotherKeyDoesNotDecrypt() throws Exception
    {
	String json = "[{\"id\":\"70\",\"name\":\"体育\"}]";
	String reply = new StringEncrypter("ANOTHER_KEY").encrypt(json, Constant.CN);
	// The same key round-trips the text, so the failure below comes from the key alone.
	assertEquals(json, new StringEncrypter("ANOTHER_KEY").decrypt(reply, Constant.CN));
	try {
	    String text = new StringEncrypter(ReplyServer.KEY).decrypt(reply, Constant.CN);
	    fail("decrypted with the wrong key: " + text);
	} catch (Exception expected) {
	    // bad padding or not UTF-8: the callers catch it and switch the server
	}
    }

    private static GloabApplication app()
    {
	return (GloabApplication) RuntimeEnvironment.getApplication();
    }
}
