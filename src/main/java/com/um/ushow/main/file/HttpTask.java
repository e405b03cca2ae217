/*
 * Runs one HTTP request per task on a shared, lazily built HttpClient and reports the outcome to a
 * ResponseCallback on the main thread. performRequest asks the Packet for its request and executes
 * it with ResponseReader. ResponseReader records the status in responseCode, unwraps gzip when the
 * first two bytes match, collects the body into a growing ByteBuffer and passes it to
 * callback.parseResponse. onPostExecute then removes the task from RequestQueue and calls
 * onSuccess for a non-null result with status 200 or 206, and onError otherwise. The static client
 * and its IdleConnectionReaper stay alive until shutdown2, after which the next request builds
 * both again.
 */
package com.um.ushow.main.file;

import com.um.ushow.main.eventreceiver.NetEvent;
import android.os.AsyncTask;
import com.um.ushow.main.util.Logger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求的实际Task
 */
public final class HttpTask extends AsyncTask<Packet, Integer, Object> {

    /**
     * Written on the background thread by ResponseReader or by the catch blocks, and read in
     * onPostExecute; it stays 0 if nothing sets it.
     */
    private int responseCode;
    /**
     * Unique per task, taken from the static sequence, and used by RequestQueue to find and cancel
     * this task.
     */
    protected int taskId;
    /**
     * The caller's request id, passed back unchanged as requestId in every callback.
     */
    private int tag;

    @Override
    protected final Object doInBackground(Packet... params) {
        return performRequest(params);
    }

    @Override
    protected final void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    // ///////////////////////////////////////////////////////////////////////////
    // 以下是Task的实际上的执行方法
    // ///////////////////////////////////////////////////////////////////////////

    private String message = null;
    /**
     * Counter shared by all tasks: the first task gets id 1, the next gets 2, and so on.
     */
    private static int sequence = 0;

    private final ResponseCallback callback;

    protected HttpTask(ResponseCallback callback, int tag) {
        if (callback == null) {
            throw new RuntimeException("OutPacket and Inpacke must not null");
        }
        this.callback = callback;
        sequence++;
        taskId = sequence;
        this.tag = tag;
    }

    public final int getTaskId() {
        return taskId;
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
        // A cancelled task does not get onPostExecute, so it has to drop itself from the pending
        // list here.
        RequestQueue.removeById(taskId);
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
        Logger.log("HttpEngine", "responseCode " + responseCode);
        // Guards against a cancelled task reporting; the task leaves the queue before the callback
        // runs.
        if (!isCancelled()) {
            RequestQueue.removeTask(this);
            // The result is null on a 204, a non-2xx status or a cancel, and 0 after an exception;
            // 0 is non-null but then fails the status test.
            if (result != null && (responseCode == 200 || responseCode == 206)) {
                callback.onSuccess(result, tag);
            } else {
                // Example: a 500 reply makes ResponseReader return null, so onError gets -999
                // rather than 500; a socket timeout returns 0 with code 408, so onError gets 408.
                int code = result==null? -999:responseCode;
                callback.onError(code, null, tag);
            }
        }
    }

    /**
     * 调用到这一步的时候，请求头和请求参数已经配置完成，可以直接启动请求了
     * 
     * @param outPacket
     * @return
     */
    private Object performRequest(Packet... outPacket) {
        Logger.log("HttpEngine", "doInBackground start conntection ");
        Object finalResult = null;
        try {
            Packet curUrlPost = outPacket[0];
            DefaultHttpClient httpClient = getHttpClient();
            HttpUriRequest request = curUrlPost.createRequest();
            int mTimeout = curUrlPost.getTimeout();
            // 30000 is already the shared client's default, so only a packet with a different
            // timeout changes the connect and read timeouts, and the change is made on the shared
            // client's parameters.
            if(mTimeout != 30000 ){
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, mTimeout);
                httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, mTimeout);
            }
            final ResponseHandler<Object> resHandler = new ResponseReader();
            // execute hands the response to ResponseReader and releases the connection afterwards;
            // its return value is what onPostExecute receives.
            finalResult = httpClient.execute(request, resHandler);
            return finalResult;
        } catch (ClientProtocolException e) {
            // The failure codes are local markers: 408 for a socket timeout, 404 for any other I/O
            // error and -999 for anything else; a ClientProtocolException keeps whatever code was
            // already set.
            Logger.log("HttpEngine", e.toString());
        } catch (SocketTimeoutException e) {
            Logger.log("HttpEngine", e.toString());
            responseCode = 408;
        } catch (IOException e) {
            Logger.log("HttpEngine", e.toString());
            responseCode = 404;
        } catch (Exception e) {
            Logger.log("HttpEngine", e.toString());
            responseCode = -999;
        }
        // No connectivity overrides every code above with -1000, the same value RoomListRequester
        // reports when it is offline before sending.
        if (!NetEvent.isNetConnected()) {
            responseCode = -1000;
        }
        // Returns 0 rather than null, so onPostExecute passes responseCode to onError instead of
        // -999.
        return 0;
    }

    /**
     * Response handler that runs inside httpClient.execute on the background thread and writes the
     * enclosing task's responseCode.
     */
    final class ResponseReader implements ResponseHandler<Object> {

        @Override
        public Object handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
            int statusCode = response.getStatusLine().getStatusCode();
            Object finalResult = null;
            responseCode = statusCode;
            final HttpEntity entity = response.getEntity();
            // 先判断网络返回码是否可以解析，再去解析返回码
            if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_PARTIAL_CONTENT) {
                final long responseContentLength = entity.getContentLength();
                int tmpSize = 0;
                ByteBuffer receiveBuffer;
                byte[] buffer = null;
                // A declared length of zero is recorded as 204 and yields null, which
                // onPostExecute reports as error -999; an unknown length (-1) goes on to reading.
                if (responseContentLength == 0L) {
                    responseCode = HttpStatus.SC_NO_CONTENT;
                    return finalResult;
                } else {
                    final InputStream inputStream = entity.getContent();
                    // 在上面得到inputStream之后，判断数据是不是gzip的数据
                    final InputStream markStream = new BufferedInputStream(inputStream);
                    // The mark comes before the peek, so reset rewinds the buffered stream and the
                    // decoder or the parser still sees the first two bytes.
                    markStream.mark(2);
                    final byte[] head = new byte[2];
                    final int headResult = markStream.read(head);
                    markStream.reset();
                    // Joins the two bytes big-endian: 0x1f shifts to 0x1f00, and OR-ing 0x8b
                    // (masked from the signed byte -117) gives 0x1f8b. A one-byte body leaves
                    // head[1] at 0 and fails the test.
                    final int magic = (int) ((head[0] << 8) | (head[1] & 0xFF));
                    final InputStream in;
                    // gzip数据的头两个字节是0x1f 0x8b
                    if (headResult != -1 && magic == 0x1f8b) {
                        Logger.log("vion", "HttpEngine gzip data");
                        in = new GZIPInputStream(markStream);
                    } else {
                        Logger.log("vion", "HttpEngine not gzip data");
                        in = markStream;
                    }
                    String charset = "UTF-8";
                    try {
                        charset = EntityUtils.getContentCharSet(entity);
                    } catch (Exception e) {
                    }
                    // getContentCharSet returns null when Content-Type carries no charset, so
                    // UTF-8 is the fallback; if it throws, charset also stays UTF-8.
                    charset = charset == null ? "UTF-8" : charset;
                    buffer = new byte[1024 * 7];
                    Logger.log("vion", "buffer " + buffer + "responseContentLength = " + responseContentLength);
                    // 至少预留1M，如果实际收到的数据比这个还要大，就按收到的长度扩容
                    receiveBuffer = ByteBuffer.allocate(1024 * 1024);
                    int count;
                    // Reads 7 KB chunks until the end of the stream or a cancel; the cancel check
                    // lets cancel(false) stop the download between chunks.
                    while (!isCancelled() && (count = in.read(buffer)) != -1) {
                        tmpSize += count;
                        receiveBuffer = ensureCapacity(receiveBuffer, count);
                        receiveBuffer.put(buffer, 0, count);
                        // Percent of the declared length, for example 3584 of 7168 bytes gives 50;
                        // the value goes to onProgressUpdate, which only calls super.
                        final int progress = (int) (tmpSize * 100L / responseContentLength);
                        publishProgress(new Integer[] {
                            progress
                        });
                    }
                    // Flip sets the limit to the bytes received and the position to 0, so
                    // parseResponse reads exactly the body.
                    receiveBuffer.flip();
                    // A cancelled read drops the partial data and returns null.
                    if (isCancelled()) {
                        return null;
                    } else {
                        finalResult = callback.parseResponse(receiveBuffer, charset);
                        return finalResult;
                    }
                }
            } else {
                // A body with a status other than 200 or 206 is drained so the connection can be
                // reused; the null returned here becomes error -999.
                if (entity != null) {
                    entity.consumeContent();
                }
                return null;
            }
        }

    }

    // ///////////////////////////////////////////////////////////////////////////
    // 以下是共用的HttpClient
    // ///////////////////////////////////////////////////////////////////////////

    private static ByteBuffer ensureCapacity(ByteBuffer buf, int extra) throws IOException {
        // Grows the buffer only when the next chunk does not fit, and at least doubles its
        // capacity so repeated chunks rarely cause a copy.
        if (buf.remaining() >= extra) {
            return buf;
        }
        long needed = (long) buf.position() + extra;
        if (needed > Integer.MAX_VALUE) {
            throw new IOException("response too large");
        }
        // Example: capacity 1048576, position 1048000 and extra 7168 give needed 1055168; the
        // doubled capacity 2097152 is larger and wins, and the data keeps position 1048000 in the
        // new buffer.
        long newCapacity = Math.min(Math.max((long) buf.capacity() * 2, needed), Integer.MAX_VALUE);
        ByteBuffer grown = ByteBuffer.allocate((int) newCapacity);
        // Flip limits the old buffer to its written bytes before they are copied across.
        buf.flip();
        grown.put(buf);
        return grown;
    }

    private static DefaultHttpClient sharedClient = null;
    private static IdleConnectionReaper reaper = null;

    /**
     * Synchronized so that concurrent tasks build only one client; later calls return the same
     * instance until shutdown2 clears it.
     */
    private static synchronized DefaultHttpClient getHttpClient() {
        if (sharedClient == null) {
            HttpParams mHttpParams = new BasicHttpParams();
            // 30000 is timeout
            ConnManagerParams.setTimeout(mHttpParams, 30000L);
            HttpConnectionParams.setConnectionTimeout(mHttpParams, 30000);
            HttpConnectionParams.setSoTimeout(mHttpParams, 30000);
            // Allows at most 5 connections per route and 20 in total, shared by all tasks.
            ConnManagerParams.setMaxConnectionsPerRoute(mHttpParams, new ConnPerRouteBean(5));
            ConnManagerParams.setMaxTotalConnections(mHttpParams, 20);
            HttpConnectionParams.setStaleCheckingEnabled(mHttpParams, false);
            HttpProtocolParams.setVersion(mHttpParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(mHttpParams, "utf-8");

            // Redirects are not followed, so a 3xx reply reaches ResponseReader and ends as error
            // -999.
            HttpClientParams.setRedirecting(mHttpParams, false);

            // 设置可以禁用TCP Nagle 算法。当通信过程为少量的数据频繁往复交流时，关闭这个算法反而效率和速度更快
            HttpConnectionParams.setTcpNoDelay(mHttpParams, true);

            SchemeRegistry schemRegistry = new SchemeRegistry();
            schemRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            ClientConnectionManager cxMgr = new ThreadSafeClientConnManager(mHttpParams, schemRegistry);

            // 设置一个线程来定时清理
            if (reaper == null) {
                // The reaper is bound to this connection manager, and shutdown2 stops it together
                // with the client.
                reaper = new IdleConnectionReaper(cxMgr);
                reaper.start();
            }
            sharedClient = new DefaultHttpClient(cxMgr, mHttpParams);
        }

        return sharedClient;
    }

    /**
     * 这里清楚的是 ，那个统一分配线程的线程池并没有关闭
     */
    static synchronized void shutdown2() {
        // Clears both statics so the next getHttpClient call creates a new client and reaper; any
        // exception during shutdown is ignored.
        try {
            if (reaper != null) {
                reaper.shutdown();
                reaper = null;
            }
            if (sharedClient != null) {
                sharedClient.getConnectionManager().shutdown();
                sharedClient = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Background thread that every 5 seconds closes expired connections and connections idle for
     * more than 5 seconds.
     */
    public static final class IdleConnectionReaper extends Thread {
        private volatile boolean stopped;
        private final ClientConnectionManager connectionManager;

        public IdleConnectionReaper(ClientConnectionManager connectionManager) {
            this.connectionManager = connectionManager;
        }

        @Override
        public final void run() {
            try {
                while (!stopped) {
                    synchronized (this) {
                        // The timed wait serves as the sleep; notifyAll from shutdown ends it
                        // early, and one more cleanup then runs before the loop sees stopped.
                        wait(5 * 1000);
                        connectionManager.closeExpiredConnections();
                        // 关闭闲置的连接
                        connectionManager.closeIdleConnections(5, TimeUnit.SECONDS);
                    }

                }
            } catch (InterruptedException e) {
            }
        }

        public final void shutdown() {
            // Volatile, so the reaper thread sees the flag once it wakes.
            stopped = true;
            synchronized (this) {
                this.notifyAll();
            }
        }
    }

}
