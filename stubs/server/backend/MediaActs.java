/*
 * Part of the stand-in backend (see StubServer): the acts of videos, encrypted media, handouts and live courses.
 * Lives: the seed's "glive_lives" (times of day) are held on every date asked for; bookings are kept per student; a
 * live's page names it, and its replay is the plain video below.
 * Videos: the seed's "media_video" names a plain video (vid) and its encrypted copy (sourceid), both made here at run
 * time in the shape the app's crypto.Decryptor reads; the copy's key comes from the key request getSewiseKey.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Registers request handlers on the given StubServer that build replies from the server's seed
 * JSON. Each handler first checks the login through AccountActs unless the caller is a guest.
 * Bookings sit in one static map shared by all requests and are read back whenever a list is
 * built, so subGLive changes the issub flag that liveList and historyLiveList report. The
 * encrypted video is rebuilt from the plain one on every request. Its key and iv both come from
 * the source id, so getSewiseKey and the file agree without any stored state.
 */
final class MediaActs {

    /** Booked lives: student_id to the glive_ids booked. */
    private static final Map<String, Set<Long>> BOOKINGS = new ConcurrentHashMap<>();
    private static final String GLIVE = "GLive";

    private MediaActs() {
    }

    static void register(final StubServer s) {
        s.on(GLIVE, "liveList", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject expired = guestOrExpired(r);
                if (expired != null) {
                    return expired;
                }
                Date day = new SimpleDateFormat("yyyyMMdd").parse(r.get("the_date"));
                return StubServer.ok(new JSONObject().put("glive_list", lives(s, r.get("student_id"), day)));
            }
        });
        s.on(GLIVE, "historyLiveList", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject expired = guestOrExpired(r);
                if (expired != null) {
                    return expired;
                }
                // one page: the lives of the three days before today
                if (r.getInt("page_num") > 1) {
                    return StubServer.envelope(StubServer.ERROR, "没有更多了", null);
                }
                JSONArray list = new JSONArray();
                Calendar c = Calendar.getInstance();
                for (int i = 0; i < 3; i++) {
                    c.add(Calendar.DAY_OF_MONTH, -1);
                    JSONArray day = lives(s, r.get("student_id"), c.getTime());
                    for (int j = day.length() - 1; j >= 0; j--) {
                        list.put(day.get(j));
                    }
                }
                return StubServer.ok(new JSONObject().put("glive_list", list));
            }
        });
        s.on(GLIVE, "subGLive", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) {
                JSONObject expired = AccountActs.expired(r);
                if (expired != null) {
                    return expired;
                }
                Set<Long> booked = bookings(r.get("student_id"));
                Long id = Long.valueOf(r.get("glive_id"));
                if (r.getInt("issub") == 1) {
                    booked.add(id);
                } else {
                    booked.remove(id);
                }
                return StubServer.ok(new JSONObject());
            }
        });
        s.on("CourseLearning", "getSewiseKey", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject expired = guestOrExpired(r);
                if (expired != null) {
                    return expired;
                }
                return StubServer.ok(new JSONObject().put("sewise", new JSONObject().put("key_iv", sewiseKey(r))));
            }
        });
        // a live's page (show_url), which names it
        s.on("glive/show/", null, new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                long seedId = Long.parseLong(r.path.replaceAll("\\D", "")) / 100000000L;
                JSONArray seed = s.seed.getJSONArray("glive_lives");
                for (int i = 0; i < seed.length(); i++) {
                    if (seed.getJSONObject(i).getLong("glive_id") == seedId) {
                        return "<html><body><h1>" + seed.getJSONObject(i).getString("title") + "</h1></body></html>";
                    }
                }
                return "<html><body>直播不存在</body></html>";
            }
        });
        final JSONObject video = s.seed.optJSONObject("media_video");
        if (video != null) {
            StubServer.Act plain = new StubServer.Act() {
                @Override
                public Object handle(StubServer.Request r) {
                    return plainVideo(video.optString("vid"));
                }
            };
            s.on("pub/" + video.optString("vid"), null, plain);
            s.on("file/YOUR_BOKECC_USER_ID/" + video.optString("vid"), null, plain);
            s.on("glive/back/", null, plain); // a past live's replay (back_url)
            s.on("pub/" + video.optString("sourceid"), null, new StubServer.Act() {
                @Override
                public Object handle(StubServer.Request r) throws Exception {
                    return encrypt(plainVideo(video.optString("vid")), video.optString("sourceid"));
                }
            });
        }
    }

    /** Guests (student_id "" or "0") pass; a student's request needs a live login. */
    private static JSONObject guestOrExpired(StubServer.Request r) {
        String student = r.get("student_id");
        return student.isEmpty() || student.equals("0") ? null : AccountActs.expired(r);
    }

    private static Set<Long> bookings(String studentId) {
        Set<Long> booked = BOOKINGS.get(studentId);
        if (booked == null) {
            booked = ConcurrentHashMap.newKeySet();
            BOOKINGS.put(studentId, booked);
        }
        return booked;
    }

    /** The seed's lives held on the given day; a live's id is its seed id followed by the date (yyyyMMdd). */
    private static JSONArray lives(StubServer s, String studentId, Date day) throws Exception {
        String date = new SimpleDateFormat("yyyyMMdd").format(day);
        SimpleDateFormat at = new SimpleDateFormat("yyyyMMddHH:mm");
        JSONArray seed = s.seed.getJSONArray("glive_lives");
        JSONArray list = new JSONArray();
        for (int i = 0; i < seed.length(); i++) {
            JSONObject live = seed.getJSONObject(i);
            long id = live.getLong("glive_id") * 100000000L + Long.parseLong(date);
            long start = at.parse(date + live.getString("start")).getTime() / 1000;
            long end = at.parse(date + live.getString("end")).getTime() / 1000;
            list.put(new JSONObject().put("glive_id", id).put("title", live.getString("title"))
                    .put("start_timestamp", start).put("end_timestamp", end)
                    .put("s_time", live.getString("start")).put("e_time", live.getString("end"))
                    .put("show_url", "http://api.example/glive/show/" + id + ".html")
                    .put("back_url", end * 1000 < System.currentTimeMillis() ? "http://v.example/glive/back/" + id + ".mp4" : "")
                    .put("issub", bookings(studentId).contains(id) ? 1 : 0)
                    .put("teacher_info", live.getJSONObject("teacher"))
                    .put("share_info", new JSONObject().put("url", "http://api.example/glive/show/" + id + ".html")
                            .put("title", live.getString("title")).put("content", live.getString("title"))));
        }
        return list;
    }

    /** A small MP4-shaped file: an ftyp box, an mdat box of 1000 bytes and a free box of 2000 bytes. */
    private static byte[] plainVideo(String vid) {
        byte[] data = new byte[24 + 1004 + 2000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 31 + vid.hashCode());
        }
        box(data, 0, 24, "ftyp");
        box(data, 24, 1004, "mdat");
        box(data, 1028, 2000, "free");
        return data;
    }

    private static void box(byte[] data, int at, int size, String type) {
        data[at] = (byte) (size >>> 24);
        data[at + 1] = (byte) (size >>> 16);
        data[at + 2] = (byte) (size >>> 8);
        data[at + 3] = (byte) size;
        for (int i = 0; i < 4; i++) {
            data[at + 4 + i] = (byte) type.charAt(i);
        }
    }

    private static int readInt(byte[] data, int at) {
        return (data[at] & 0xff) << 24 | (data[at + 1] & 0xff) << 16 | (data[at + 2] & 0xff) << 8 | (data[at + 3] & 0xff);
    }

    /**
     * The app's video format (crypto.Decryptor): bytes [0,N) clear, N = the first box size; at N the size L+4 of the
     * next box, clear; its next L bytes AES-128-CBC without padding in whole blocks, the rest of them clear; every later
     * byte XORed with the inverse of the byte of that block at the same position modulo L.
     */
    private static byte[] encrypt(byte[] plain, String sourceId) throws Exception {
        byte[] out = plain.clone();
        int start = readInt(plain, 0) + 4;
        int length = readInt(plain, start - 4) - 4;
        int aligned = length / 16 * 16;
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hexBytes(videoKey(sourceId)), "AES"),
                new IvParameterSpec(hexBytes(videoIv(sourceId))));
        cipher.doFinal(plain, start, aligned, out, start);
        for (int p = start + length; p < out.length; p++) {
            out[p] = (byte) (plain[p] ^ ~out[start + (p - start - length) % length]);
        }
        return out;
    }

    /** The video's key and iv, 32 hex digits each, made from its source id. */
    private static String videoKey(String sourceId) throws Exception {
        return md5Hex("key" + sourceId);
    }

    private static String videoIv(String sourceId) throws Exception {
        return md5Hex("iv" + sourceId);
    }

    /** "key|iv", encrypted with the request's token as the app's SewiseKeyRequest reads it (see OrderActs.encrypt). */
    private static String sewiseKey(StubServer.Request r) throws Exception {
        return OrderActs.encrypt(videoKey(r.get("sourceid")) + "|" + videoIv(r.get("sourceid")), r);
    }

    static String md5Hex(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static byte[] hexBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
