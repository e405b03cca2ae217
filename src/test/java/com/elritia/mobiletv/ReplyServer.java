package com.elritia.mobiletv;

import com.elritia.mobiletv.DES3.StringEncrypter;
import com.elritia.mobiletv.server.BackendServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A local HTTP server on 127.0.0.1 for tests: a request whose URI contains a given part gets the
 * JSON given for it, encrypted like the app's backend; other requests get 404. It reads HTTP on a
 * plain socket, as com.sun.net.httpserver refuses the "//p3/..." paths the app sends.
 */
public class ReplyServer implements Runnable
{
    /** The port of the manifest's SERVER_BASE. */
    public static final int PORT = BackendServer.DEFAULT_PORT;
    public static final String KEY = "YOUR_DES_KEY";

    private final ServerSocket socket;
    /**
     * Insertion order decides which part wins when a URI contains several. The map is synchronized
     * because the server thread reads it while a test adds replies.
     */
    private final Map<String, String> replies = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /**
     * Every request URI in arrival order, including those answered 404.
     */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public ReplyServer(int port) throws IOException
    {
	// Bound to loopback only, with a backlog of 50.
	socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	Thread thread = new Thread(this);
	// A daemon thread, so a server that is never stopped does not keep the JVM alive.
	thread.setDaemon(true);
	thread.start();
    }

    /** Answers requests containing uriPart with json, encrypted in the given decrypt mode. */
    public ReplyServer reply(String uriPart, String json, int mode) throws Exception
    {
	replies.put(uriPart, new StringEncrypter(KEY).encrypt(json, mode));
	return this;
    }

    public void stop() throws IOException
    {
	// Closing makes the blocked accept throw, which ends the loop in run.
	socket.close();
    }

    @Override
    public void run()
    {
	while (!socket.isClosed()) {
	    try (Socket client = socket.accept()) {
		BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
		String line = in.readLine();
		// The URI is the second word of the request line. A connection that closes before sending
		// a line gets the empty URI.
		String uri = line == null ? "" : line.split(" ")[1];
		// Headers are read up to the blank line and dropped. A request body is never read.
		while (line != null && line.length() > 0) {
		    line = in.readLine();
		}
		requests.add(uri);
		String body = null;
		// Iterating a synchronized map needs its lock held by hand.
		synchronized (replies) {
		    for (Map.Entry<String, String> e : replies.entrySet()) {
			if (uri.contains(e.getKey())) {
			    body = e.getValue();
			    break;
			}
		    }
		}
		byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
		OutputStream out = client.getOutputStream();
		// Content-Length and Connection: close tell the client where the body ends. The socket
		// then closes through try-with-resources.
		out.write(((body == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Length: " + bytes.length
			+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		out.write(bytes);
		out.flush();
	    } catch (Exception e) {
		// a closed socket ends the loop; a broken request is dropped
	    }
	}
    }
}
