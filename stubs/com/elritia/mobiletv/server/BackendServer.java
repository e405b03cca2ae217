/*
 * Stands in for the app's backend server (channel groups, channels, live links, programme guide,
 * hot now, videos and search, video sources, app config), which cannot be had. It answers the
 * app's endpoints from one data file: it filters by the ids, category, region, order, keyword and
 * page in the request path, builds programmes for the requested dates from each channel's daily
 * schedule, and encrypts each reply with the app's own StringEncrypter as the app's parser expects.
 * It reads HTTP itself on a ServerSocket: the JDK's com.sun.net.httpserver refuses request paths
 * that begin with "//", which the app sends.
 */
package com.elritia.mobiletv.server;

import com.elritia.mobiletv.DES3.StringEncrypter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer implements Runnable {

    /** The port of the app's server setting (SERVER_BASE in the manifest). */
    public static final int DEFAULT_PORT = 8765;

    /** The data file that main() serves when no other is given. */
    public static final String DEFAULT_DATA = "stubs/com/elritia/mobiletv/server/backend.json";

    /** The app's share icon (MoreFragment's "download/wtv.png"): a placeholder beside the data file. */
    static final String ICON = "stubs/com/elritia/mobiletv/server/wtv.png";

    // Reply ciphers: the decrypt mode of the app's parser for each reply (1 or Constant.EN = 1,
    // 2 or Constant.CN = 2), or none.
    private static final int PLAIN = 0;
    private static final int EN = 1;
    private static final int CN = 2;

    private final ServerSocket server;
    private final JSONObject data;
    private final StringEncrypter encrypter = new StringEncrypter("YOUR_DES_KEY");

    public BackendServer(int port, String dataJson) throws IOException, JSONException {
        data = new JSONObject(dataJson);
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this, "BackendServer");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The server's own base, as the app's server lists hold it (the app appends "/"). */
    public String getBase() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    /** Usage: BackendServer [port [data file]]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String file = args.length > 1 ? args[1] : DEFAULT_DATA;
        BackendServer backend = new BackendServer(port, read(new FileInputStream(file)));
        System.out.println("Backend server on " + backend.getBase() + "/ with " + file);
        // its threads are daemons: serve until the process is stopped
        Thread.currentThread().join();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** A reply body and the cipher it goes out with. */
    private static class Reply {
        final String body;
        final int mode;
        final byte[] file;

        Reply(Object body, int mode) {
            this.body = String.valueOf(body);
            this.mode = mode;
            this.file = null;
        }

        /** A file, sent as it is. */
        Reply(byte[] file) {
            this.body = null;
            this.mode = PLAIN;
            this.file = file;
        }
    }

    /** Accepts connections until stop(), each answered on its own thread. */
    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        answer(socket);
                    }
                });
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** Reads one request (line and headers) and writes its reply; the connection is then closed. */
    private void answer(Socket socket) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(),
                    StandardCharsets.ISO_8859_1));
            // Only the request target is used; the HTTP method is never checked, so GET, POST and
            // any other method are routed alike, and a missing request line becomes the string
            // "null" and gets a 404.
            String[] line = String.valueOf(in.readLine()).split(" ");
            // Headers are read up to the blank line and dropped; a request body is never read,
            // even when Content-Length announces one.
            for (String header = in.readLine(); header != null && header.length() > 0; header = in.readLine()) {
                // headers are not needed
            }
            String status = "200 OK";
            byte[] bytes;
            try {
                Reply reply = line.length == 3 ? route(line[1]) : null;
                if (reply == null) {
                    status = "404 Not Found";
                    bytes = new byte[0];
                } else if (reply.file != null) {
                    bytes = reply.file;
                } else {
                    String body = reply.mode == PLAIN ? reply.body : encrypter.encrypt(reply.body, reply.mode);
                    bytes = body.getBytes(StandardCharsets.UTF_8);
                }
            } catch (Exception e) {
                status = "500 Internal Server Error";
                bytes = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
            OutputStream out = socket.getOutputStream();
            // Every reply, the PNG icon included, is labelled text/plain, and each connection
            // carries exactly one request before it is closed, with no keep-alive.
            out.write(("HTTP/1.1 " + status + "\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: "
                    + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(bytes);
            out.flush();
            socket.close();
        } catch (IOException e) {
            // the client went away
        }
    }

    /**
     * Finds the endpoint in a request such as "/p2/tv/liveurls/5/1.json?client_version=..", "//p3/tv/..",
     * "/p/tv/.." or "/http://host/p/tv/..": the path before the first "?" is cut into segments, and
     * the endpoint starts after the first "tv", "video", "app" or "user" segment. The last segment is
     * the device ("1.json").
     */
    Reply route(String uri) throws Exception {
        int queryStart = uri.indexOf('?');
        String path = queryStart < 0 ? uri : uri.substring(0, queryStart);
        if (path.endsWith("/parse.php") && queryStart > 0) {
            return parse(uri.substring(queryStart + 1));
        }
        if (path.matches(".*/p/(advertise_list|tv_movie|dvd_segment_list)")) {
            return dvd(path.substring(path.lastIndexOf('/') + 1), queryStart < 0 ? "" : uri.substring(queryStart + 1));
        }
        if (path.endsWith("/download/wtv.png")) {
            return new Reply(Files.readAllBytes(Paths.get(ICON)));
        }
        List<String> seg = new ArrayList<String>();
        for (String s : path.split("/")) {
            if (s.length() > 0) {
                seg.add(s);
            }
        }
        int start = 0;
        while (start < seg.size() && !Arrays.asList("tv", "video", "app", "user").contains(seg.get(start))) {
            start++;
        }
        // The last segment only has to end in ".json"; the device value inside it never changes a
        // reply, nor does any query string outside parse.php and the DVD endpoints.
        if (seg.size() - start < 3 || !seg.get(seg.size() - 1).endsWith(".json")) {
            return null;
        }
        String area = seg.get(start);
        String name = seg.get(start + 1);
        // the segments between the endpoint's name and the device
        List<String> p = seg.subList(start + 2, seg.size() - 1);
        if (area.equals("tv")) {
            return tv(name, p);
        } else if (area.equals("video")) {
            return video(name, p);
        } else if (area.equals("app")) {
            return name.equals("app_config") && p.size() == 1 ? config(p.get(0)) : null;
        } else if (name.equals("add_liveurl") && p.size() >= 3) {
            // the Base64 link may hold "/", so it is the rest of the path
            StringBuilder link = new StringBuilder(p.get(2));
            for (int i = 3; i < p.size(); i++) {
                link.append('/').append(p.get(i));
            }
            String url = new String(Base64.getDecoder().decode(link.toString()), StandardCharsets.UTF_8);
            // the app ignores the reply; the link is only logged
            System.out.println("user link from device " + p.get(0) + ": " + decode(p.get(1)) + " " + url);
            return new Reply("", PLAIN);
        }
        return null;
    }

    private Reply tv(String name, List<String> p) throws Exception {
        String updated = data.optString("updated");
        String today = LocalDate.now().toString();
        if (name.equals("global_update")) {
            return new Reply(new JSONObject().put("group_channels_updated", updated)
                    .put("hot_channels_updated", updated)
                    .put("plays_liveurls_updated", updated + " " + today), EN);
        } else if (name.equals("plays_liveurls_update")) {
            JSONArray out = new JSONArray();
            for (JSONObject c : list("channels")) {
                out.put(new JSONObject().put("channel_id", c.getString("id"))
                        .put("liveurls_updated", updated).put("plays_updated", today));
            }
            return new Reply(out, PLAIN);
        } else if (name.equals("groups_update")) {
            JSONArray out = new JSONArray();
            for (JSONObject g : list("groups")) {
                out.put(new JSONObject().put("group_id", g.getString("id")).put("channels_updated", updated));
            }
            return new Reply(out, CN);
        } else if (name.equals("groups") && p.size() >= 1) {
            // "groups/<parent>/1/<device>" (p3) or "groups/<parent>/<device>" (p2)
            JSONArray out = new JSONArray();
            for (JSONObject g : list("groups")) {
                if (g.optString("parent", "0").equals(p.get(0))) {
                    out.put(new JSONObject().put("id", g.getString("id")).put("name", g.getString("name"))
                            .put("has_node", children(g.getString("id")) > 0 ? 1 : 0).put("image", image(g)));
                }
            }
            return new Reply(out, CN);
        } else if (name.equals("group_channels") && p.size() == 1) {
            JSONArray out = new JSONArray();
            for (JSONObject c : list("channels")) {
                if (strings(c.optJSONArray("groups")).contains(p.get(0))) {
                    out.put(channel(c));
                }
            }
            return new Reply(out, CN);
        } else if (name.equals("hot_channels")) {
            JSONArray out = new JSONArray();
            for (JSONObject c : list("channels")) {
                if (c.optInt("hot") == 1) {
                    out.put(channel(c));
                }
            }
            return new Reply(out, CN);
        } else if (name.equals("channel") && p.size() == 1) {
            JSONObject c = find("channels", p.get(0));
            return new Reply(c == null ? "" : channel(c), CN);
        } else if (name.equals("hot_playing")) {
            List<JSONObject> hot = new ArrayList<JSONObject>();
            for (JSONObject c : list("channels")) {
                if (c.optInt("count") > 0) {
                    hot.add(c);
                }
            }
            Collections.sort(hot, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Integer.compare(b.optInt("count"), a.optInt("count"));
                }
            });
            JSONArray out = new JSONArray();
            for (JSONObject c : hot) {
                out.put(new JSONObject().put("channel_id", c.getString("id")).put("channel_name", c.getString("name"))
                        .put("count", String.valueOf(c.optInt("count"))).put("image", c.optString("image")));
            }
            return new Reply(out, CN);
        } else if (name.equals("liveurls") && p.size() == 1) {
            JSONArray out = new JSONArray();
            JSONObject c = find("channels", p.get(0));
            for (JSONObject link : c == null ? new ArrayList<JSONObject>() : objects(c.optJSONArray("links"))) {
                JSONObject source = find("link_sources", link.getString("source"));
                out.put(new JSONObject().put("id", link.getString("id")).put("quality", link.optInt("quality"))
                        .put("stream_type", link.optInt("stream_type"))
                        .put("source", source == null ? "" : source.getString("name"))
                        .put("url", absolute(link.getString("url")))
                        .put("tv_liveurl_source", new JSONObject().put("id", link.getString("source"))
                                .put("name", source == null ? "" : source.getString("name")).put("image", image(source))));
            }
            return new Reply(out, CN);
        } else if (name.equals("plays") && (p.size() == 1 || p.size() == 3)) {
            LocalDate from;
            LocalDate to;
            if (p.size() == 3) {
                from = LocalDate.parse(p.get(1));
                to = LocalDate.parse(p.get(2));
            } else {
                // "plays/<channel>/<device>": the current week, Monday to Sunday
                from = LocalDate.now().with(DayOfWeek.MONDAY);
                to = from.plusDays(6);
            }
            JSONArray out = new JSONArray();
            JSONObject c = find("channels", p.get(0));
            if (c != null) {
                programmes(c, from, to, null, out);
            }
            return new Reply(out, CN);
        } else if (name.equals("plays_search") && p.size() == 3) {
            JSONArray out = new JSONArray();
            for (JSONObject c : list("channels")) {
                programmes(c, LocalDate.parse(p.get(0)), LocalDate.parse(p.get(1)), decode(p.get(2)), out);
            }
            return new Reply(out, CN);
        }
        return null;
    }

    private Reply video(String name, List<String> p) throws Exception {
        if (name.equals("video_sources")) {
            JSONArray out = new JSONArray();
            for (JSONObject s : list("sources")) {
                out.put(new JSONObject().put("id", s.getInt("id")).put("name", s.getString("name"))
                        .put("sequence", s.optInt("sequence")).put("state", s.optInt("state"))
                        .put("webplay", s.optInt("webplay")).put("image", image(s)));
            }
            return new Reply(out, CN);
        } else if (name.equals("video") && p.size() == 1) {
            JSONObject v = find("videos", p.get(0));
            if (v == null) {
                return new Reply("", CN);
            }
            JSONObject out = video(v);
            // the category type the app stores with a recent play: "2" movie (category 3), "1" series
            out.put("video_cate", new JSONObject().put("cate_type", v.optInt("cate") == 3 ? "2" : "1"));
            JSONArray urls = new JSONArray();
            for (JSONObject u : objects(v.optJSONArray("urls"))) {
                JSONObject part = new JSONObject().put("liveurl", absolute(u.optString("liveurl")))
                        .put("number", u.optString("number")).put("section", u.optString("section"))
                        .put("title", u.optString("title")).put("source", u.optString("source"));
                if (u.has("weburl")) {
                    part.put("weburl", u.getString("weburl"));
                }
                urls.put(part);
            }
            out.put("video_urls", urls);
            out.put("video_source", new JSONObject().put("name",
                    urls.length() > 0 ? urls.getJSONObject(0).getString("source") : ""));
            return new Reply(out, CN);
        } else if (name.equals("videos") && p.size() == 4) {
            // "videos/<category>/<region>/<order>/<page>": region 0 is all; order 0 newest, 1 most
            // viewed, 2 best scored
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject v : list("videos")) {
                if (v.optString("cate").equals(p.get(0))
                        && (p.get(1).equals("0") || v.optString("region").equals(p.get(1)))) {
                    found.add(v);
                }
            }
            final String order = p.get(2);
            Collections.sort(found, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    if (order.equals("0")) {
                        return b.optString("release_time").compareTo(a.optString("release_time"));
                    } else if (order.equals("2")) {
                        return Double.compare(b.optDouble("score", 0), a.optDouble("score", 0));
                    }
                    return Long.compare(b.optLong("views"), a.optLong("views"));
                }
            });
            return new Reply(page(found, p.get(3)), CN);
        } else if (name.equals("search") && p.size() == 3) {
            // "search/<category>/<keyword>/<page>"
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject v : list("videos")) {
                if (v.optString("cate").equals(p.get(0))
                        && v.optString("name").toLowerCase().contains(decode(p.get(1)).toLowerCase())) {
                    found.add(v);
                }
            }
            return new Reply(page(found, p.get(2)), CN);
        }
        return null;
    }

    /**
     * Stands in for the video page parser (m.flvcd.com, the app's PARSE_BASE): "parse.php?url=<page>&format=super"
     * answers the stream of the episode whose web page that is, as the hex of the Base64 of its XML.
     */
    private Reply parse(String query) throws Exception {
        String page = param(query, "url");
        for (JSONObject v : list("videos")) {
            for (JSONObject u : objects(v.optJSONArray("urls"))) {
                String weburl = u.optString("weburl");
                String liveurl = u.optString("liveurl");
                if (weburl.length() > 0 && (page.equals(weburl) || page.equals(getBase() + weburl))) {
                    String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><parse><V mode=\"DIRECT\"><U>"
                            + absolute(liveurl).replace("&", "&amp;") + "</U></V></parse>";
                    StringBuilder hex = new StringBuilder();
                    for (byte b : Base64.getEncoder().encode(xml.getBytes(StandardCharsets.UTF_8))) {
                        hex.append(String.format("%02x", b));
                    }
                    return new Reply(hex, PLAIN);
                }
            }
        }
        return null;
    }

    /**
     * The old DVD screen's XML, from the movies (category 3) of the data file: "advertise_list" the
     * banners (each movie with its first stream), "tv_movie?reqPage=N" a page of the movies,
     * "dvd_segment_list?dvdUuid=<id>" the parts of a movie as its segments.
     */
    private Reply dvd(String name, String query) throws Exception {
        List<JSONObject> movies = new ArrayList<JSONObject>();
        for (JSONObject v : list("videos")) {
            if (v.optInt("cate") == 3) {
                movies.add(v);
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><response>");
        if (name.equals("advertise_list")) {
            for (JSONObject v : movies) {
                JSONArray urls = v.optJSONArray("urls");
                xml.append("<advertise>");
                element(xml, "linkUrl", urls == null || urls.length() == 0 ? "" : absolute(urls.getJSONObject(0).optString("liveurl")));
                element(xml, "advertisePicUrl", absolute(v.optString("image")));
                xml.append("</advertise>");
            }
        } else if (name.equals("tv_movie")) {
            for (JSONObject v : slice(movies, param(query, "reqPage"))) {
                xml.append("<movies>");
                element(xml, "uuid", v.getString("id"));
                element(xml, "name", v.getString("name"));
                element(xml, "area", v.optString("area"));
                element(xml, "director", v.optString("director"));
                element(xml, "protagonist", v.optString("starring"));
                element(xml, "type", v.optString("type"));
                element(xml, "coverPic", absolute(v.optString("image")));
                element(xml, "dvdDesc", v.optString("intro"));
                element(xml, "score", v.has("score") ? String.valueOf(v.getDouble("score")) : "");
                element(xml, "years", v.optString("release_time"));
                element(xml, "hits", v.optString("views"));
                xml.append("</movies>");
            }
        } else {
            JSONObject v = find("videos", param(query, "dvdUuid"));
            List<JSONObject> parts = v == null ? new ArrayList<JSONObject>() : objects(v.optJSONArray("urls"));
            for (int i = 0; i < parts.size(); i++) {
                xml.append("<segment>");
                element(xml, "uuid", v.getString("id") + "-" + i);
                element(xml, "name", (parts.get(i).optString("source") + " " + parts.get(i).optString("title")).trim());
                element(xml, "imageUrl", absolute(v.optString("image")));
                xml.append("</segment>");
            }
        }
        return new Reply(xml.append("</response>"), PLAIN);
    }

    /** Appends &lt;name&gt;value&lt;/name&gt;, escaped; nothing for an empty value. */
    private static void element(StringBuilder xml, String name, String value) {
        if (value.length() > 0) {
            xml.append('<').append(name).append('>')
                    .append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                    .append("</").append(name).append('>');
        }
    }

    /** A path of the data file ("/...") under this server's base; anything else as it is. */
    private String absolute(String url) {
        return url.startsWith("/") ? getBase() + url : url;
    }

    /** The value of a query parameter, as sent; empty when it is missing. */
    private static String param(String query, String key) {
        for (String param : query.split("&")) {
            if (param.startsWith(key + "=")) {
                return param.substring(key.length() + 1);
            }
        }
        return "";
    }

    /** app_config/<name>: {"value": ..}; the server lists point back at this server. */
    private Reply config(String name) throws Exception {
        JSONObject config = data.optJSONObject("config");
        String value;
        if (name.equals("backend_serverlist1")) {
            // main servers "|" backup servers
            value = getBase() + "|" + getBase();
        } else if (name.equals("server_list")) {
            // the playback servers
            value = getBase();
        } else if (config != null && config.has(name)) {
            value = config.getString(name);
        } else if (config != null && name.matches("wtv[0-9].*") && config.has("ads")) {
            // "wtv<version>_<channel>": whether this app version and market show ads ("1")
            value = config.getString("ads");
        } else {
            return new Reply(new JSONObject(), EN);
        }
        return new Reply(new JSONObject().put("value", value), EN);
    }

    /** Adds the programmes of a channel from its daily schedule, for each date from..to. */
    private void programmes(JSONObject c, LocalDate from, LocalDate to, String keyword, JSONArray out)
            throws JSONException {
        JSONArray schedule = c.optJSONArray("schedule");
        int channelIndex = list("channels").indexOf(c);
        for (LocalDate d = from; schedule != null && !d.isAfter(to); d = d.plusDays(1)) {
            for (int i = 0; i < schedule.length(); i++) {
                JSONArray slot = schedule.getJSONArray(i);
                String title = slot.getString(1);
                if (keyword != null && !title.contains(keyword)) {
                    continue;
                }
                String start = slot.getString(0) + ":00";
                String end = i + 1 < schedule.length() ? schedule.getJSONArray(i + 1).getString(0) + ":00" : "23:59:59";
                String playback = c.optInt("playback") == 1
                        ? getBase() + "/playback/" + c.getString("id") + "/" + d + "/" + start.replace(":", "") : "";
                out.put(new JSONObject()
                        .put("id", (int) (d.toEpochDay() % 100000) * 10000 + channelIndex * 100 + i)
                        .put("title", title).put("play_date", d.toString()).put("play_time", start)
                        .put("end_time", end).put("state", 1).put("playback", playback).put("playback_cntv", "")
                        .put("tv_channel", new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name"))));
            }
        }
    }

    /** A path segment as sent, URL-encoded (a keyword or a name). */
    private static String decode(String segment) throws IOException {
        return URLDecoder.decode(segment, "UTF-8");
    }

    private JSONObject channel(JSONObject c) throws JSONException {
        return new JSONObject().put("id", c.getString("id")).put("name", c.getString("name"))
                .put("hot", c.optInt("hot")).put("playback", c.optInt("playback")).put("image", image(c));
    }

    /** The keys of a video in a list reply, with its related videos. */
    private JSONObject video(JSONObject v) throws JSONException {
        JSONObject out = summary(v).put("score", v.optDouble("score", 0)).put("duration", v.optString("duration"))
                .put("latest_number", v.optInt("latest_number")).put("views", v.optString("views"))
                .put("video_type", v.optString("type"));
        JSONArray relates = new JSONArray();
        for (String id : strings(v.optJSONArray("relates"))) {
            JSONObject r = find("videos", id);
            if (r != null) {
                relates.put(summary(r));
            }
        }
        return out.put("video_relates", relates);
    }

    private JSONObject summary(JSONObject v) throws JSONException {
        return new JSONObject().put("id", v.getString("id")).put("name", v.getString("name"))
                .put("area", v.optString("area")).put("director", v.optString("director"))
                .put("intro", v.optString("intro")).put("number", v.optInt("number"))
                .put("release_time", v.optString("release_time")).put("starring", v.optString("starring"))
                .put("image", image(v));
    }

    private JSONArray page(List<JSONObject> found, String page) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject v : slice(found, page)) {
            out.put(video(v));
        }
        return out;
    }

    /** The items of a page (from 1) of the list, page_size a page. */
    private List<JSONObject> slice(List<JSONObject> found, String page) {
        int size = data.optInt("page_size", 24);
        int first = (Integer.parseInt(page) - 1) * size;
        int from = Math.min(Math.max(first, 0), found.size());
        return found.subList(from, Math.max(from, Math.min(first + size, found.size())));
    }

    private int children(String groupId) {
        int n = 0;
        for (JSONObject g : list("groups")) {
            if (g.optString("parent", "0").equals(groupId)) {
                n++;
            }
        }
        return n;
    }

    private static JSONObject image(JSONObject item) throws JSONException {
        return new JSONObject().put("url", item == null ? "" : item.optString("image"));
    }

    private JSONObject find(String key, String id) {
        for (JSONObject item : list(key)) {
            if (item.optString("id").equals(id)) {
                return item;
            }
        }
        return null;
    }

    private List<JSONObject> list(String key) {
        return objects(data.optJSONArray(key));
    }

    private static List<JSONObject> objects(JSONArray array) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = 0; array != null && i < array.length(); i++) {
            out.add(array.optJSONObject(i));
        }
        return out;
    }

    private static List<String> strings(JSONArray array) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; array != null && i < array.length(); i++) {
            out.add(array.optString(i));
        }
        return out;
    }
}
