package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the account API's routes (see StandInServer and the library's AccountService):
 * answers null for a request it does not serve.
 * <p>
 * Answers use the envelope NetServerErrorChecker reads: {"code":200,"msg":"","data":...}, or a
 * code other than 200 with "msg" and "detail". The signed requests name their access token in
 * the Authorization header ({@code MAC id="kid",...}); the MAC itself is not verified.
 * <p>
 * State in server.memory (plain JDK maps, guarded by the memory object):
 * "account.identities" ("type:token" -> user id), "account.binds.USERID" (type -> token, in bind
 * order), "account.sessions" (kid -> "userId:loginType"), "account.sessionTokens" (user id ->
 * session token), "account.nextUserId" (Integer).
 */
final class AccountRoutes {
    private static final Pattern KID = Pattern.compile("id=\"([^\"]+)\"");

    private AccountRoutes() {
    }

    static String handle(StandInServer server, StandInServer.Request request) throws Exception {
        String path = request.path;
        Map<String, Object> memory = server.memory;
        synchronized (memory) {
            if (path.endsWith("/account/v1/signIn") && "POST".equals(request.method)) {
                return signIn(memory, request);
            }
            if (!path.contains("/account/v1/")) {
                return null;
            }
            String[] session = session(memory, request);
            if (session == null) {
                return error(401, "access token is invalid", "no session for the request's access token");
            }
            String userId = session[0];
            if (path.endsWith("/account/v1/user")) {
                return ok(user(memory, userId, Integer.parseInt(session[1])));
            } else if (path.endsWith("/account/v1/bindList")) {
                StringBuilder list = new StringBuilder("[");
                for (Integer type : binds(memory, userId).keySet()) {
                    list.append(list.length() > 1 ? "," : "")
                            .append("{\"loginType\":").append(type).append(",\"loginName\":").append(quote(typeName(type))).append('}');
                }
                return ok(list.append(']').toString());
            } else if (path.endsWith("/account/v1/bind")) {
                return bind(memory, userId, request.body);
            } else if (path.endsWith("/account/v1/unbind")) {
                return unbind(memory, userId, num(request.body, "type"));
            } else if (path.endsWith("/account/v1/sessionToken")) {
                Map<String, String> tokens = map(memory, "account.sessionTokens");
                String token = tokens.get(userId);
                if (token == null) {
                    token = "session-" + userId + "-" + UUID.randomUUID().toString().replace("-", "");
                    tokens.put(userId, token);
                }
                return ok("{\"sessionToken\":" + quote(token) + "}");
            }
            return null;
        }
    }

    /** A user per type and token, made on its first sign-in; each sign-in issues a new access token. */
    private static String signIn(Map<String, Object> memory, StandInServer.Request request) {
        int type = num(request.body, "type");
        String token = str(request.body, "token");
        if (token == null || token.isEmpty()) {
            return error(400, "sign-in token is empty", "type " + type + " came without a token");
        }
        Map<String, String> identities = map(memory, "account.identities");
        String identity = type + ":" + token;
        String userId = identities.get(identity);
        if (userId == null) {
            Integer next = (Integer) memory.get("account.nextUserId");
            userId = String.valueOf(next == null ? 10001 : next);
            memory.put("account.nextUserId", Integer.parseInt(userId) + 1);
            identities.put(identity, userId);
            binds(memory, userId).put(type, token);
        }
        String kid = UUID.randomUUID().toString().replace("-", "");
        String macKey = UUID.randomUUID().toString().replace("-", "");
        map(memory, "account.sessions").put(kid, userId + ":" + type);
        return ok("{\"kid\":" + quote(kid) + ",\"mac_key\":" + quote(macKey)
                + ",\"mac_algorithm\":\"hmac-sha-1\",\"token_type\":\"mac\",\"expires_in\":7776000}");
    }

    /**
     * An identity held by another user is refused with status false; a second account of a type
     * the user already has is an error.
     */
    private static String bind(Map<String, Object> memory, String userId, String body) {
        int type = num(body, "type");
        String token = str(body, "token");
        if (token == null || token.isEmpty()) {
            return error(400, "bind token is empty", "type " + type + " came without a token");
        }
        Map<String, String> identities = map(memory, "account.identities");
        String owner = identities.get(type + ":" + token);
        if (owner != null) {
            return ok("{\"status\":" + owner.equals(userId) + "}");
        }
        Map<Integer, String> binds = binds(memory, userId);
        if (binds.containsKey(type)) {
            return error(400, "A " + typeName(type) + " account is already linked", "user " + userId + " has type " + type);
        }
        binds.put(type, token);
        identities.put(type + ":" + token, userId);
        return ok("{\"status\":true}");
    }

    /** Unbinding the user's last account deletes the user and ends its sessions. */
    private static String unbind(Map<String, Object> memory, String userId, int type) {
        Map<Integer, String> binds = binds(memory, userId);
        String token = binds.remove(type);
        if (token == null) {
            return error(400, typeName(type) + " is not linked", "user " + userId + " has no type " + type);
        }
        map(memory, "account.identities").remove(type + ":" + token);
        if (binds.isEmpty()) {
            memory.remove("account.binds." + userId);
            map(memory, "account.sessionTokens").remove(userId);
            Map<String, String> sessions = map(memory, "account.sessions");
            for (String kid : new ArrayList<>(sessions.keySet())) {
                if (sessions.get(kid).startsWith(userId + ":")) {
                    sessions.remove(kid);
                }
            }
        }
        return ok("{\"status\":true}");
    }

    private static String user(Map<String, Object> memory, String userId, int loginType) {
        List<String> names = new ArrayList<>();
        for (Integer type : binds(memory, userId).keySet()) {
            names.add(quote(typeName(type)));
        }
        String name = typeName(loginType) + " user " + userId;
        return "{\"userId\":" + quote(userId) + ",\"name\":" + quote(name) + ",\"nickName\":" + quote(name)
                + ",\"avatar\":\"\",\"loginType\":" + loginType + ",\"loginList\":[" + String.join(",", names) + "]}";
    }

    /** The session ("userId", "loginType") of the access token named in the Authorization header. */
    private static String[] session(Map<String, Object> memory, StandInServer.Request request) {
        String authorization = request.header("Authorization");
        if (authorization == null) {
            return null;
        }
        Matcher m = KID.matcher(authorization);
        Map<String, String> sessions = map(memory, "account.sessions");
        String value = m.find() ? sessions.get(m.group(1)) : null;
        return value == null ? null : value.split(":");
    }

    /** The login type names the library's LoginEntryType uses. */
    private static String typeName(int type) {
        switch (type) {
            case 1: return "TapTap";
            case 2: return "Google";
            case 3: return "Facebook";
            case 4: return "Guest";
            case 5: return "Twitter";
            case 6: return "Line";
            case 7: return "Apple";
            default: return "Type" + type;
        }
    }

    @SuppressWarnings("unchecked")
    private static <K, V> Map<K, V> map(Map<String, Object> memory, String key) {
        Object value = memory.get(key);
        if (value == null) {
            value = new HashMap<K, V>();
            memory.put(key, value);
        }
        return (Map<K, V>) value;
    }

    private static Map<Integer, String> binds(Map<String, Object> memory, String userId) {
        String key = "account.binds." + userId;
        if (!memory.containsKey(key)) {
            memory.put(key, new LinkedHashMap<Integer, String>());
        }
        return map(memory, key);
    }

    private static String ok(String data) {
        return "{\"code\":200,\"msg\":\"\",\"data\":" + data + "}";
    }

    private static String error(int code, String msg, String detail) {
        return "{\"code\":" + code + ",\"msg\":" + quote(msg) + ",\"detail\":" + quote(detail) + "}";
    }

    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }

    /** A string member of a flat JSON object (simple escapes only), or null. */
    private static String str(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json == null ? "" : json);
        return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : null;
    }

    /** An integer member of a flat JSON object, or -1. */
    private static int num(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(-?\\d+)").matcher(json == null ? "" : json);
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }
}
