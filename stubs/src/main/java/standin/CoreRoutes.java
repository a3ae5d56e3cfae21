/*
 * Requests reach handle, which matches on method, path and sometimes host. It returns null for
 * anything it does not serve, so the caller can try other routes. settings builds fresh defaults
 * on each call, but putIfAbsent keeps only the first map stored under "config", so changes a test
 * makes there persist. Bodies are read with stringField, which takes the first quoted occurrence
 * of a name without following nesting. Every answer is built as maps and serialized by toJson, and
 * errors still go back as a string rather than an exception.
 */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server routes of the core part (see StandInServer): the server config, the agreement
 * confirmation, the IP area lookup, the connectivity probe and the cloud-log endpoints. Answers
 * null for a request it does not serve. API answers use the envelope
 * {"code":200,"msg":"...","data":{...}}; an error is {"code":4xx,"msg":"...","detail":"..."}.
 *
 * Server state in {@code server.memory}: "config" (the settings below, made on first use; tests
 * may change them), "ip.countryCode" / "ip.timeZone" (the area the lookup gives the caller; no
 * area set: not found), "agreementConfirmations" (List of Map) and "cloudLogs" (List of the
 * posted "content" strings).
 */
final class CoreRoutes {
    private CoreRoutes() {
    }

    static String handle(StandInServer server, StandInServer.Request request) throws Exception {
        String path = request.path;
        if ("GET".equals(request.method) && path.equals("/api/init/v1/config")) {
            return config(server, request);
        }
        if ("POST".equals(request.method) && path.equals("/api/init/v1/agreement/confirm")) {
            return agreementConfirm(server, request);
        }
        if ("GET".equals(request.method) && path.equals("/json") && hostIs(request, "ip-lookup.example")) {
            return ipArea(server);
        }
        if (path.equals("/network/v1/connectivityTest")) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("host", hostName(request));
            return ok(data);
        }
        if ("POST".equals(request.method)
                && (path.equals("/logstores/sdk6-test/track") || path.equals("/logstores/sdk6-prod/track"))) {
            return cloudLog(server, request);
        }
        return null;
    }

    /** The server's own settings, made with these values the first time they are needed. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> settings(StandInServer server) {
        Map<String, Object> settings = new LinkedHashMap<>();
        settings.put("appId", "1000");
        settings.put("region", "US");
        // the customer-service page takes only the parameters named in its query
        settings.put("reportPath", "/customer-service/report?client_id=&user_id=&server_id=&role_id=&role_name=&region=&sdk_lang=");
        settings.put("logoutPath", "/account/cancellation");
        settings.put("webPayPath", "/pay");
        settings.put("bindEntryList", new ArrayList<>(Arrays.asList("TapTap", "Google", "Facebook", "Twitter", "Line")));
        List<Object> entries = new ArrayList<>();
        for (String name : Arrays.asList("TapTap", "Google", "Facebook", "Twitter", "Line", "Guest")) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("entryName", name);
            entry.put("canBind", 1);
            entry.put("canUnBind", 1);
            entries.add(entry);
        }
        settings.put("bindEntriesConfig", entries);
        Map<String, Object> versions = new LinkedHashMap<>();
        versions.put("DF", "1.0.0");
        versions.put("US", "1.0.0");
        versions.put("KR", "1.0.0");
        settings.put("agreementVersions", versions);
        settings.put("agreementUrl", "https://protocol.agreement.example/sdk/merger.html");
        server.memory.putIfAbsent("config", settings);
        return (Map<String, Object>) server.memory.get("config");
    }

    /**
     * The config for the caller: clientId is required; the region is the target country (else the
     * device's), the agreement is the target country's when the server has one, else "DF"; the
     * page addresses are on the host that was asked.
     */
    @SuppressWarnings("unchecked")
    private static String config(StandInServer server, StandInServer.Request request) {
        String clientId = request.query.get("clientId");
        if (isEmpty(clientId)) {
            return error(400, "clientId is required", "missing query parameter clientId");
        }
        Map<String, Object> settings = settings(server);
        String countryCode = request.query.get("countryCode");
        String region = !isEmpty(countryCode) ? countryCode
                : !isEmpty(request.query.get("loc")) ? request.query.get("loc") : (String) settings.get("region");
        String base = "https://" + hostName(request);

        Map<String, Object> versions = (Map<String, Object>) settings.get("agreementVersions");
        String agreementRegion = countryCode != null && versions.containsKey(countryCode.toUpperCase())
                ? countryCode.toUpperCase() : "DF";
        Map<String, Object> agreement = new LinkedHashMap<>();
        agreement.put("agreementRegion", agreementRegion);
        agreement.put("agreementVersion", versions.get(agreementRegion));
        agreement.put("agreementUrl", settings.get("agreementUrl"));
        agreement.put("isKRPushServiceSwitchEnable", "KR".equals(agreementRegion));

        Map<String, Object> configs = new LinkedHashMap<>();
        configs.put("appId", settings.get("appId"));
        configs.put("region", region);
        configs.put("reportUrl", base + settings.get("reportPath"));
        configs.put("logoutUrl", base + settings.get("logoutPath"));
        configs.put("webPayUrl", base + settings.get("webPayPath"));
        configs.put("bindEntryList", settings.get("bindEntryList"));
        configs.put("bindEntriesConfig", settings.get("bindEntriesConfig"));
        configs.put("agreementConfig", agreement);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("configs", configs);
        return ok(data);
    }

    /** Records the confirmation (client, device, region, version) and answers what was confirmed. */
    @SuppressWarnings("unchecked")
    private static String agreementConfirm(StandInServer server, StandInServer.Request request) {
        Map<String, Object> confirmation = new LinkedHashMap<>();
        for (String name : Arrays.asList("clientId", "deviceCode", "agreementRegion", "agreementVersion")) {
            String value = stringField(request.body, name);
            if (isEmpty(value)) {
                return error(400, name + " is required", "missing body field " + name);
            }
            confirmation.put(name, value);
        }
        server.memory.putIfAbsent("agreementConfirmations", new java.util.concurrent.CopyOnWriteArrayList<>());
        ((List<Object>) server.memory.get("agreementConfirmations")).add(confirmation);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("agreementRegion", confirmation.get("agreementRegion"));
        data.put("agreementVersion", confirmation.get("agreementVersion"));
        return ok(data);
    }

    /**
     * The caller's area. The client reads this body whole as the region, so the fields sit beside
     * code and msg, not under data.
     */
    private static String ipArea(StandInServer server) {
        Object countryCode = server.memory.get("ip.countryCode");
        if (countryCode == null) {
            return null;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 200);
        answer.put("msg", "success");
        answer.put("countryCode", countryCode);
        answer.put("timeZone", server.memory.get("ip.timeZone"));
        return toJson(answer);
    }

    /** Keeps each posted log's content string; the body is {"__logs__":[{"content":"..."}]}. */
    @SuppressWarnings("unchecked")
    private static String cloudLog(StandInServer server, StandInServer.Request request) {
        String body = request.body == null ? "" : request.body;
        int logsKey = body.indexOf("\"__logs__\"");
        if (logsKey < 0) {
            return error(400, "__logs__ is required", "missing body field __logs__");
        }
        server.memory.putIfAbsent("cloudLogs", new java.util.concurrent.CopyOnWriteArrayList<>());
        List<Object> stored = (List<Object>) server.memory.get("cloudLogs");
        int count = 0;
        int key;
        for (int from = logsKey; (key = body.indexOf("\"content\"", from)) >= 0; ) {
            String content = stringField(body.substring(key), "content");
            if (content == null) {
                break;
            }
            stored.add(content);
            count++;
            from = skipString(body, body.indexOf('"', body.indexOf(':', key + 9)));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("count", count);
        return ok(data);
    }

    private static boolean hostIs(StandInServer.Request request, String name) {
        return name.equalsIgnoreCase(hostName(request));
    }

    private static String hostName(StandInServer.Request request) {
        String host = request.host == null ? "" : request.host;
        int colon = host.indexOf(':');
        return colon < 0 ? host : host.substring(0, colon);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String ok(Object data) {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("code", 200);
        envelope.put("msg", "success");
        envelope.put("data", data);
        return toJson(envelope);
    }

    private static String error(int code, String msg, String detail) {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("code", code);
        envelope.put("msg", msg);
        envelope.put("detail", detail);
        return toJson(envelope);
    }

    /** The first string value of "name" in a JSON text (unescaped), or null. */
    static String stringField(String json, String name) {
        if (json == null) {
            return null;
        }
        int key = json.indexOf("\"" + name + "\"");
        if (key < 0) {
            return null;
        }
        int colon = json.indexOf(':', key + name.length() + 2);
        int i = colon + 1;
        while (i < json.length() && Character.isWhitespace(json.charAt(i))) {
            i++;
        }
        if (colon < 0 || i >= json.length() || json.charAt(i) != '"') {
            return null;
        }
        StringBuilder out = new StringBuilder();
        for (i++; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == '"') {
                return out.toString();
            }
            if (c == '\\') {
                char e = json.charAt(++i);
                switch (e) {
                    case 'n': out.append('\n'); break;
                    case 't': out.append('\t'); break;
                    case 'r': out.append('\r'); break;
                    case 'b': out.append('\b'); break;
                    case 'f': out.append('\f'); break;
                    case 'u': out.append((char) Integer.parseInt(json.substring(i + 1, i + 5), 16)); i += 4; break;
                    default: out.append(e);
                }
            } else {
                out.append(c);
            }
        }
        return null;
    }

    /** The index just after the JSON string literal that starts at quote. */
    private static int skipString(String json, int quote) {
        for (int i = quote + 1; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == '\\') {
                i++;
            } else if (c == '"') {
                return i + 1;
            }
        }
        return json.length();
    }

    /** JSON of null, String, Number, Boolean, Map and List values. */
    static String toJson(Object value) {
        StringBuilder out = new StringBuilder();
        write(out, value);
        return out.toString();
    }

    private static void write(StringBuilder out, Object value) {
        if (value == null) {
            out.append("null");
        } else if (value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else if (value instanceof Map) {
            out.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    out.append(',');
                }
                first = false;
                write(out, String.valueOf(entry.getKey()));
                out.append(':');
                write(out, entry.getValue());
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            boolean first = true;
            for (Object item : (List<?>) value) {
                if (!first) {
                    out.append(',');
                }
                first = false;
                write(out, item);
            }
            out.append(']');
        } else {
            String s = value.toString();
            out.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        }
    }
}
