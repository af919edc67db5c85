// Server stand-in: feedback (kept in the table feedbacks), the keyword search over doctors,
// departments and hospitals, and the self-service terminal (一体机) login by scanned code (the seed
// table ytjTerminals holds the codes the terminals show); the laws (tables policyCategories,
// policies), the city list (table cities) and the institutions near a place (table institutions).
package server;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

import server.StubServer.Call;
import server.StubServer.Refusal;

class HomeRoutes extends StubRoutes {

    HomeRoutes(List<StubServer.Route> routes, StubState s) {
        super(routes, s);
    }

    void routes() {
        // Signed in (.do) the feedback is kept with the account; anonymous (.ch) without.
        on("/feeback/v1.1/add.do", this::feedback);
        on("/feeback/v1.1/add.ch", this::feedback);

        on("/search/v1.0/search/group.action", c -> {
            String word = c.b("keyword");
            if (word == null || word.trim().isEmpty()) {
                throw new Refusal("请输入搜索关键词");
            }
            word = word.trim();
            String city = c.b("city");
            List<ObjectNode> docts = new ArrayList<ObjectNode>();
            for (ObjectNode d : s.where("doctors", null, null)) {
                if (contains(d, "name", word) || contains(d, "deptName", word) || contains(d, "skills", word)) {
                    docts.add(d);
                }
            }
            List<ObjectNode> depts = new ArrayList<ObjectNode>();
            for (ObjectNode d : s.where("departments", null, null)) {
                if (contains(d, "name", word)) {
                    depts.add(d);
                }
            }
            List<ObjectNode> hoss = new ArrayList<ObjectNode>();
            for (ObjectNode h : ofCity("hospitals", city)) {
                if (contains(h, "name", word) || contains(h, "aliasName", word)) {
                    hoss.add(h);
                }
            }
            ObjectNode r = obj();
            r.set("docts", StubState.page(docts, 1, PAGE_SIZE));
            r.set("depts", StubState.page(depts, 1, PAGE_SIZE));
            r.set("hoss", StubState.page(hoss, 1, PAGE_SIZE));
            return r;
        });

        on("/onlinecard/v1.0/uploadQrData.do", c -> {
            ObjectNode terminal = s.find("ytjTerminals", "qrcode", c.b("qrcode"));
            if (terminal == null || !"waiting".equals(terminal.path("status").asText())) {
                throw new Refusal("二维码已失效，请在一体机上重新获取");
            }
            ObjectNode acc = s.accountByLogin(c.b("useraccount"));
            if (acc == null || !acc.path("uid").asText().equals(c.needUid())) {
                throw new Refusal("登录账号与当前用户不符");
            }
            terminal.put("status", "loggedIn");
            terminal.put("uid", c.uid);
            return OK;
        });
        laws();
        on("/city/list.ch", c -> StubState.cleanAll(s.where("cities", null, null)));
        on("/institutionlbs/v1.0/getAreaList/{cityid}/{locate}/{orgtype}/{pageno}.action",
                c -> institutions(c, c.p("locate"), null));
        on("/institutionlbs/v1.0/getKeyWordList/{cityid}/{location}/{orgtype}/{pageno}.action",
                c -> institutions(c, c.p("location"), c.query.get("keyword")));
    }

    private void laws() {
        on("/policycategory/v1.0/list.action", c -> StubState.cleanAll(s.where("policyCategories", null, null)));
        on("/policies/v1.0/list/{cityid}/{pageno}.action", c -> policies(c, null));
        on("/policies/v1.0/list/{cityid}/{categoryid}/{pageno}.action", c -> policies(c, c.p("categoryid")));
        // The detail screen loads this page in its web view.
        on("/policies/v1.0/getcotent/{id}.action", c -> {
            ObjectNode p = s.find("policies", "id", c.p("id"));
            if (p == null) {
                throw new Refusal("政策不存在");
            }
            String html = "<html><head><meta charset=\"utf-8\"></head><body><h3>" + p.path("title").asText()
                    + "</h3><p>" + p.path("_content").asText() + "</p></body></html>";
            return new StubServer.Raw("text/html; charset=UTF-8", html.getBytes("UTF-8"));
        });
    }

    /** The city's policies of the category (all when null), newest first. */
    private ObjectNode policies(Call c, String categoryId) {
        List<ObjectNode> out = new ArrayList<ObjectNode>();
        for (ObjectNode p : ofCity("policies", c.p("cityid"))) {
            if (categoryId == null || categoryId.equals(p.path("_categoryId").asText())) {
                out.add(p);
            }
        }
        sortBy(out, "publishDate", true);
        return StubState.page(out, c.page("pageno"), PAGE_SIZE);
    }

    /** The city's institutions of the type ("全部", "医院", "药店") and keyword, nearest to "lng,lat" first. */
    private ObjectNode institutions(Call c, String lngLat, String keyword) {
        String[] at = lngLat == null ? new String[0] : lngLat.split(",");
        if (at.length != 2) {
            throw new Refusal("定位失败");
        }
        double lng = Double.parseDouble(at[0]);
        double lat = Double.parseDouble(at[1]);
        List<ObjectNode> out = new ArrayList<ObjectNode>();
        for (ObjectNode i : ofCity("institutions", c.p("cityid"))) {
            if (("全部".equals(c.p("orgtype")) || c.p("orgtype").equals(i.path("orgtype").asText()))
                    && contains(i, "title", keyword)) {
                // Metres along the ground, near enough for a city.
                double dx = (i.path("location").path(0).asDouble() - lng) * 111320 * Math.cos(Math.toRadians(lat));
                double dy = (i.path("location").path(1).asDouble() - lat) * 110540;
                ObjectNode n = i.deepCopy();
                n.put("distance", String.valueOf(Math.round(Math.sqrt(dx * dx + dy * dy))));
                out.add(n);
            }
        }
        java.util.Collections.sort(out, (a, b) -> Long.compare(a.path("distance").asLong(), b.path("distance").asLong()));
        return StubState.page(out, c.page("pageno"), PAGE_SIZE);
    }

    private Object feedback(Call c) {
        String content = c.b("content");
        if (content == null || content.trim().isEmpty()) {
            throw new Refusal("反馈内容不能为空");
        }
        ObjectNode f = obj();
        f.put("id", s.newId());
        f.put("uid", ".do".equals(c.suffix) ? c.uid : null);
        f.put("cityid", c.b("cityid"));
        f.put("phone", c.b("phone"));
        f.put("content", content);
        f.put("version", c.b("version"));
        s.table("feedbacks").add(f);
        return OK;
    }
}
