/*
 * Part of the stand-in backend (see StubServer): the acts of the account area, and the logins that every other act
 * checks a request against.
 */
package backend;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AccountActs {

    /** Logged-in students: student_id to session_id. */
    static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();

    private AccountActs() {
    }

    /** Null when the request's student_id and session_id name a login, else the session-expired envelope. */
    public static JSONObject expired(StubServer.Request r) {
        String session = SESSIONS.get(r.get("student_id"));
        return session != null && session.equals(r.get("session_id")) ? null
                : StubServer.envelope(StubServer.SESSION_EXPIRED, "登录已过期，请重新登录", null);
    }

    static void register(final StubServer s) {
    }
}
