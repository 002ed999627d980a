// Stand-in for the platform's sessions: values kept per session id.
package kd.bos.session;

import java.util.HashMap;
import java.util.Map;

public class SessionManager {

    private static final Map<String, Map<String, String>> SESSIONS = new HashMap<>();

    private SessionManager() {
    }

    public static void editSessionValue(String sessionId, String key, String value) {
        SESSIONS.computeIfAbsent(sessionId, id -> new HashMap<>()).put(key, value);
    }
}
