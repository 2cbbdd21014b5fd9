/*
 * Tests HttpClient against a StubServer that is started once for the class and stopped after it.
 * The Echo handler returns the request's params as JSON, plus each uploaded file as a
 * "file:"-prefixed string and the HTTP method, so each test reads back exactly what the client
 * sent. A path the server doesn't handle covers non-OK replies, and the download test covers
 * writing a file and reporting progress.
 */
package com.belrefen.util.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.util.ArrayMap;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import backend.StubServer;

/** The transport rules every request rests on, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpClientTest {

    /**
     * Shared by every test; startServer starts it and stopServer stops it, so no test should stop
     * it.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = StubServer.start();
        server.on("Echo", null, new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject o = new JSONObject(r.params);
                for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
                    // File contents are decoded as UTF-8 text, which fits the small text parts
                    // these tests upload.
                    o.put("file:" + f.getKey(), new String(f.getValue(), "UTF-8"));
                }
                return o.put("method", r.method);
            }
        });
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static Map<String, String> params(String... kv) {
        // Pairs are read two at a time, so kv must have an even length; a repeated key keeps its
        // last value, and null values are kept.
        Map<String, String> m = new ArrayMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    public void postSendsTrimmedEncodedFormAndSkipsEmptyKeys() throws Exception {
        // Worked case: name is trimmed to "张 三 & co" with its inner space and & intact, the empty
        // key is skipped, and the null value arrives as an empty string; with method, the echo has
        // three keys.
        Map<String, String> p = params("name", "  张 三 & co ", "", "dropped", "none", null);
        JSONObject o = new JSONObject(new HttpClient().setParams(p).postString("http://api.example/Echo"));
        assertEquals("POST", o.getString("method"));
        assertEquals("张 三 & co", o.getString("name"));
        assertEquals("", o.getString("none"));
        assertEquals(3, o.length());
    }

    @Test
    public void getAppendsParamsToAnExistingQuery() throws Exception {
        // The value " 2 " is trimmed and appended after the existing a=1 query, so both parameters
        // reach the server.
        JSONObject o = new JSONObject(new HttpClient().setParams(params("b", " 2 ")).getText("http://api.example/Echo?a=1"));
        assertEquals("GET", o.getString("method"));
        assertEquals("1", o.getString("a"));
        assertEquals("2", o.getString("b"));
    }

    @Test
    public void multipartCarriesFieldsThenFileParts() throws Exception {
        final HttpClient client = new HttpClient().setParams(params("student_id", "7"));
        // The form callback writes a file part after the plain fields, which makes the post
        // multipart, and student_id still arrives as a field.
        client.setFormCallback(new HttpClient.FormCallback() {
            @Override
            public void writeFormParts() throws IOException {
                client.writeFormFile("stat", "[1,2]".getBytes("UTF-8"));
            }
        });
        JSONObject o = new JSONObject(client.postString("http://api.example/Echo"));
        assertEquals("7", o.getString("student_id"));
        assertEquals("[1,2]", o.getString("file:stat"));
    }

    @Test
    public void nonOkReplyGivesNoBody() throws Exception {
        // A path the server doesn't handle gives an empty string for both GET and POST instead of
        // an exception.
        assertEquals("", new HttpClient().getText("http://api.example/NoSuchPath"));
        assertEquals("", new HttpClient().postString("http://api.example/NoSuchPath"));
    }

    @Test
    public void downloadWritesTheFileAndReportsProgress() throws Exception {
        File target = File.createTempFile("img", ".png");
        // An array, so the anonymous listener can write to it; it ends as the last cur reported.
        final long[] progress = {0};
        boolean done = new HttpClient().download("http://img.example/a/b.png", target, new HttpClient.DownloadListener() {
            public void onProgress(long cur, long total) { progress[0] = cur; }
            // onError and onCancelled throw, so any error or cancellation fails the test.
            public void onError(Exception e) { throw new AssertionError(e); }
            public void onFinished() { }
            public void onCancelled() { throw new AssertionError("cancelled"); }
            public void onStart() { }
        });
        byte[] bytes = Files.readAllBytes(target.toPath());
        assertTrue(done);
        // The last progress value equals the number of bytes in the file, so progress counts bytes
        // right up to the end.
        assertEquals(bytes.length, progress[0]);
        // Only the first four bytes are compared with the expected header.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(bytes, 4));
    }
}
