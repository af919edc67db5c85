// Server stand-in: feedback (kept in the table feedbacks), the keyword search over doctors,
// departments and hospitals, and the self-service terminal (一体机) login by scanned code (the seed
// table ytjTerminals holds the codes the terminals show).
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
