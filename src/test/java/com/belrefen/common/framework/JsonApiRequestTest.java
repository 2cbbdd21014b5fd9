/*
 * Checks how JsonApiRequest turns the server's reply into the short its callback receives. getCode
 * recovers the request code and getCategory the outcome. The outcomes are 0 for success, 4096 for
 * a refused status, 8192 for an expired session, and 16384 for a body that isn't JSON or a failed
 * connection. A stub server answers four acts on Probe, and ProbeRequest posts one of them and
 * keeps whatever data parseData is handed.
 */
package com.belrefen.common.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.util.ArrayMap;

import com.belrefen.util.net.ResultCallback;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.Map;

import backend.StubServer;

/** How a JSON request sorts the server's reply into the result categories the screens switch on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsonApiRequestTest {

    private static StubServer server;

    /**
     * Started once for the class, with all handlers registered before any test runs.
     */
    @BeforeClass
    public static void startServer() throws IOException {
        server = StubServer.start();
        server.on("Probe", "ok", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                // Status 2100 with n incremented, so the request's 41 comes back as 42.
                return StubServer.envelope(2100, "", new JSONObject().put("n", r.getInt("n") + 1));
            }
        });
        server.on("Probe", "expired", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) {
                return StubServer.envelope(StubServer.SESSION_EXPIRED, "请重新登录", null);
            }
        });
        server.on("Probe", "refused", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) {
                return StubServer.envelope(StubServer.ERROR, "余额不足", null);
            }
        });
        server.on("Probe", "broken", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) {
                // Not JSON, to reach the format category.
                return "<html>502</html>";
            }
        });
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The smallest request: posts act and n to Probe and keeps the data it is handed. */
    static class ProbeRequest extends JsonApiRequest {
        final String act;
        String target = "http://api.example/Probe";
        String data;

        ProbeRequest(ResultCallback callback, String act) {
            // Request code 0x2a, that is 42, which getCode must recover from the result.
            super(callback, (short) 0x2a);
            this.act = act;
            disableDelay();
        }

        @Override
        protected Map<String, String> buildParams() {
            // url is set from target on every build, so a test may change target after
            // construction but before start.
            url = target;
            Map<String, String> p = new ArrayMap<>();
            p.put("act", act);
            p.put("n", "41");
            return p;
        }

        @Override
        protected void parseData(String dataString) {
            // Keeps the raw data string; it stays null when the request never reaches parsing.
            data = dataString;
        }
    }

    /**
     * Returns the code the callback wrote, after joining and idling so the callback has run; -1 if
     * it never did.
     */
    private static short run(ProbeRequest request, final short[] got) throws InterruptedException {
        request.start();
        request.join();
        shadowOf(Looper.getMainLooper()).idle();
        return got[0];
    }

    private static ProbeRequest request(String act, final short[] got) {
        return new ProbeRequest(new ResultCallback() {
            @Override
            public void onResult(short requestCode) {
                got[0] = requestCode;
            }
        }, act);
    }

    @Test
    public void successStatusParsesData() throws Exception {
        short[] got = {-1};
        ProbeRequest r = request("ok", got);
        short id = run(r, got);
        assertEquals(0x2a, JsonApiRequest.getCode(id));
        // With category 0 the whole result equals the request code, 42.
        assertEquals(0, JsonApiRequest.getCategory(id));
        assertEquals(42, new JSONObject(r.data).getInt("n"));
    }

    @Test
    public void otherStatusGivesItsCategoryAndMessageWithoutParsing() throws Exception {
        short[] got = {-1};
        ProbeRequest r = request("refused", got);
        assertEquals(4096, JsonApiRequest.getCategory(run(r, got)));
        // status and message still hold the server's values even though data was not parsed.
        assertEquals(StubServer.ERROR, r.status);
        assertEquals("余额不足", r.message);
        assertNull(r.data);
        // The same got array is reused, and the expired reply gives 8192.
        assertEquals(8192, JsonApiRequest.getCategory(run(request("expired", got), got)));
    }

    @Test
    public void unparsableBodyGivesFormatCategory() throws Exception {
        short[] got = {-1};
        ProbeRequest r = request("broken", got);
        short id = run(r, got);
        // The request code survives the failure.
        assertEquals(0x2a, JsonApiRequest.getCode(id));
        assertEquals(16384, JsonApiRequest.getCategory(id));
        assertNull(r.data);
    }

    @Test
    public void failedConnectionGivesNetworkCategory() throws Exception {
        short[] got = {-1};
        ProbeRequest r = request("ok", got);
        // Port 1 on localhost normally refuses the connection, so no reply arrives; this gets the
        // same 16384 category as an unreadable body.
        r.target = "http://127.0.0.1:1/Probe";
        assertEquals(16384, JsonApiRequest.getCategory(run(r, got)));
        assertNull(r.data);
    }
}
