// Server stand-in: the web pages the app opens (queries, pension check, interaction tiles, canteen
// under the root /web of settings_core.xml; notices, news, business queries and 12333 pages under
// /cmcl), each a plain HTML page that shows the path and query the request carried; the user
// agreement, the text the app ships in src/main/assets; the face-check token before login; and the
// partner page's server (SimpleSiWebView4YunActivity): /uaa/api/third/login takes the app's access
// token as its authorization code and answers the account with its persons, /mobile/.../forMultiple
// lists the persons of a partner token. The partner answers plain JSON (401 for an unknown code or
// token).
package server;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import server.StubServer.Call;
import server.StubServer.Refusal;

class WebRoutes extends StubRoutes {

    WebRoutes(List<StubServer.Route> routes, StubState s) {
        super(routes, s);
    }

    void routes() {
        on("/person/view/fuwu/view/yt_privacy.html", c -> new StubServer.Raw("text/html; charset=UTF-8",
                Files.readAllBytes(Paths.get("src/main/assets/yt_privacy.html"))));
        on("/person/view/{area}/view/{page}.html", WebRoutes::page);
        on("/app-soft/index.html", WebRoutes::page);
        on("/{area}/{page}.html", WebRoutes::page);
        on("/{area}/{dir}/{page}.html", WebRoutes::page);

        // The token of a face check for logging in: name and ID card of a registered account.
        on("/face/v2.0/photo/compare.action", c -> {
            ObjectNode acc = s.accountByLogin(c.b("idNumber"));
            if (acc == null || !acc.path("name").asText().equals(c.b("name"))) {
                throw new Refusal("身份信息不一致");
            }
            ObjectNode t = obj();
            t.put("token", "FT" + s.newId());
            t.put("_uid", acc.path("uid").asText());
            s.table("faceTokens").add(t);
            ObjectNode r = obj();
            r.put("token", t.path("token").asText());
            return r;
        });
    }

    private static Object page(Call c) {
        StringBuilder q = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(c.query).entrySet()) {
            q.append(q.length() == 0 ? "?" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        String html = "<html><head><meta charset=\"utf-8\"></head><body><p id=\"path\">" + esc(c.path)
                + "</p><p id=\"query\">" + esc(q.toString()) + "</p></body></html>";
        return new StubServer.Raw("text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A partner call: [status, JSON body]; null when the path is not the partner's. */
    static Object[] partner(StubState s, String path, Map<String, String> query, Map<String, String> form,
                            String authorization) {
        String uid;
        if (path.equals("/uaa/api/third/login")) {
            uid = s.uidOfToken(form.get("code"));
        } else if (path.equals("/mobile/ehrss-si-person/api/homepage/person/baseInfo/forMultiple")) {
            uid = authorization == null ? null : s.uidOfToken(authorization.replaceFirst("(?i)^bearer ", ""));
        } else {
            return null;
        }
        ObjectNode acc = uid == null ? null : s.accountByUid(uid);
        if (acc == null) {
            return new Object[]{401, obj()};
        }
        ArrayNode persons = StubServer.JSON.createArrayNode();
        for (ObjectNode p : s.where("persons", "_owner", uid)) {
            ObjectNode a = persons.addObject();
            a.put("id", p.path("id").asText());
            a.put("name", p.path("name").asText());
            a.put("personNumber", p.path("personNo").asText());
            if (!path.startsWith("/uaa/")) {
                a.put("idNumber", p.path("idCardNo").asText());
            }
        }
        if (!path.startsWith("/uaa/")) {
            return new Object[]{200, persons};
        }
        ObjectNode r = obj();
        r.put("name", acc.path("name").asText());
        r.put("mobile", acc.path("phone").asText());
        r.put("idNumber", acc.path("idNumber").asText());
        r.put("accessToken", s.issueTokens(uid)[0]);
        r.set("associatedPersons", persons);
        return new Object[]{200, r};
    }
}
