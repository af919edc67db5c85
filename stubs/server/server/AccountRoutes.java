// Server stand-in: the account's "my favourites" lists (favourite doctors and hospitals) and the
// following/unfollowing of doctors, hospitals, drugs and pharmacies, computed
// from the seed table "favorites" ({_owner, _type "doctor"|"hospital", _refId}) and the doctors and
// hospitals tables; the WeChat login by a code the stand-in handed out (table wxCodes), the card
// info query (table siCardInfo) and the designated institutions (tables mzPubApply, mzPubHos).
package server;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

class AccountRoutes extends StubRoutes {

    AccountRoutes(List<StubServer.Route> routes, StubState s) {
        super(routes, s);
    }

    void routes() {
        on("/favordoctor/v1.0/list.do", c -> favorites(c.needUid(), "doctor", "doctors"));
        on("/favorhos/v1.0/list.do", c -> favorites(c.needUid(), "hospital", "hospitals"));
        favorOperations();
        // A code that StubState.weChatCode handed out logs its account in, once.
        on("/thirdLogin/wx/login/{code}.action", c -> {
            ObjectNode code = s.find("wxCodes", "code", c.p("code"));
            ObjectNode acc = code == null || code.path("_used").asBoolean() ? null : s.accountByUid(code.path("_uid").asText());
            if (acc == null) {
                throw new StubServer.Refusal(0, "微信授权已失效，请重新登录");
            }
            code.put("_used", true);
            return loginAnswer(acc);
        });
        on("/person/v1.1/query/cardinfo/{sino}.do", c ->
                StubState.cleanAll(s.where("siCardInfo", "_idCardNo", c.p("sino").toUpperCase())));
        designated();
    }

    // ----------------------------------------------------------------------------------------
    // Designated institutions: a person's application {_personId, persontype, hosnum, hosname,
    // _enable} and the institutions {hosArea, zgsign, jmsign...} that workers or citizens may sign.

    private void designated() {
        on("/person/v1.2/queryMzPubApplyInfo/{personid}.do", c -> {
            ObjectNode p = myPerson(c, c.p("personid"));
            ObjectNode a = s.find("mzPubApply", "_personId", p.path("id").asText());
            ObjectNode dto = obj();
            dto.put("enable", a != null && a.path("_enable").asBoolean());
            dto.set("mzPubApplyInfo", a == null ? null : StubState.clean(a));
            return dto;
        });
        on("/mzpubhos/getList/{hosarea}/{signtype}.do", c -> {
            List<ObjectNode> out = new java.util.ArrayList<ObjectNode>();
            for (ObjectNode h : s.where("mzPubHos", "hosArea", c.p("hosarea"))) {
                if ("all".equals(c.p("signtype")) || h.path(c.p("signtype")).asBoolean()) {
                    out.add(h);
                }
            }
            return StubState.cleanAll(out);
        });
        on("/person/v1.2/updateMzPubInfo/{personid}/{hosnum}.do", c -> {
            ObjectNode p = myPerson(c, c.p("personid"));
            ObjectNode h = s.find("mzPubHos", "hosNum", c.p("hosnum"));
            ObjectNode a = s.find("mzPubApply", "_personId", p.path("id").asText());
            if (h == null || a == null) {
                throw new StubServer.Refusal(0, h == null ? "机构不存在" : "该参保人不能申请");
            }
            if (!h.path("职工".equals(a.path("persontype").asText()) ? "zgsign" : "jmsign").asBoolean()) {
                throw new StubServer.Refusal(0, "该机构不受理此类人员");
            }
            a.put("hosnum", h.path("hosNum").asText());
            a.put("hosname", h.path("hosName").asText());
            return OK;
        });
    }

    /** The records of the given table that the account has marked as favourites, in marking order. */
    private ArrayNode favorites(String uid, String type, String table) {
        ArrayNode out = StubServer.JSON.createArrayNode();
        for (ObjectNode f : s.where("favorites", "_owner", uid)) {
            if (!type.equals(f.path("_type").asText())) {
                continue;
            }
            ObjectNode item = s.find(table, "id", f.path("_refId").asText());
            if (item != null) {
                out.add(StubState.clean(item));
            }
        }
        return out;
    }
    // ----------------------------------------------------------------------------------------
    // Following and unfollowing doctors, hospitals, drugs ("product") and pharmacies ("shop"):
    // each mark is a record {_owner, _type, _refId} of the table "favorites" (a drug's also keeps
    // its store in _storeId).

    private ObjectNode favorite(String uid, String type, String refId, String storeId) {
        for (ObjectNode f : s.where("favorites", "_owner", uid)) {
            if (type.equals(f.path("_type").asText()) && refId.equals(f.path("_refId").asText())
                    && (storeId == null || storeId.equals(f.path("_storeId").asText()))) {
                return f;
            }
        }
        return null;
    }

    private void addFavorite(String uid, String type, String refId, String storeId) {
        if (favorite(uid, type, refId, storeId) != null) {
            return;
        }
        ObjectNode f = obj();
        f.put("_owner", uid);
        f.put("_type", type);
        f.put("_refId", refId);
        if (storeId != null) {
            f.put("_storeId", storeId);
        }
        s.table("favorites").add(f);
    }

    private void removeFavorite(String uid, String type, String refId, String storeId) {
        ObjectNode f = favorite(uid, type, refId, storeId);
        if (f == null) {
            throw new StubServer.Refusal(0, "尚未关注");
        }
        ArrayNode t = s.table("favorites");
        for (int i = t.size() - 1; i >= 0; i--) {
            if (t.get(i) == f) {
                t.remove(i);
            }
        }
    }

    private String known(String table, String id, String missing) {
        if (s.find(table, "id", id) == null) {
            throw new StubServer.Refusal(0, missing);
        }
        return id;
    }

    /** The drug ("product", by productid and store) or pharmacy ("shop", by merchantid) in a FavorData body. */
    private String[] favorTarget(StubServer.Call c, String type) {
        if ("product".equals(type)) {
            String productId = c.b("productid");
            String storeId = c.b("merchantid");
            for (ObjectNode d : s.where("drugs", "productid", productId == null ? "" : productId)) {
                if (storeId == null || storeId.equals(d.path("storeid").asText())) {
                    return new String[]{productId, d.path("storeid").asText()};
                }
            }
            throw new StubServer.Refusal(0, "药品不存在");
        }
        if ("shop".equals(type)) {
            return new String[]{known("stores", c.b("merchantid") == null ? "" : c.b("merchantid"), "药店不存在"), null};
        }
        throw new StubServer.Refusal(0, "参数错误");
    }

    private void favorOperations() {
        on("/favordoctor/v1.0/isfavor/{doctid}.do",
                c -> favorite(c.needUid(), "doctor", c.p("doctid"), null) != null);
        on("/favordoctor/v1.0/add/{doctid}.do", c -> {
            addFavorite(c.needUid(), "doctor", known("doctors", c.p("doctid"), "医生不存在"), null);
            return OK;
        });
        on("/favordoctor/v1.0/delete/{favorid}.do", c -> {
            removeFavorite(c.needUid(), "doctor", c.p("favorid"), null);
            return OK;
        });
        on("/favorhos/v1.0/isfavor/{hosid}.do",
                c -> favorite(c.needUid(), "hospital", c.p("hosid"), null) != null);
        on("/favorhos/v1.0/add/{hosid}.do", c -> {
            addFavorite(c.needUid(), "hospital", known("hospitals", c.p("hosid"), "医院不存在"), null);
            return OK;
        });
        on("/favorhos/v1.0/delete/{hosid}.do", c -> {
            removeFavorite(c.needUid(), "hospital", c.p("hosid"), null);
            return OK;
        });
        // Drugs and pharmacies: "OK" when marked, "NO" when not.
        on("/favor/check/{type}.do", c -> {
            String uid = c.needUid();
            String[] t = favorTarget(c, c.p("type"));
            return favorite(uid, c.p("type"), t[0], t[1]) != null ? OK : "NO";
        });
        on("/favor/operate/{operater}/{type}.do", c -> {
            String uid = c.needUid();
            String[] t = favorTarget(c, c.p("type"));
            if ("add".equals(c.p("operater"))) {
                addFavorite(uid, c.p("type"), t[0], t[1]);
            } else if ("delete".equals(c.p("operater"))) {
                removeFavorite(uid, c.p("type"), t[0], t[1]);
            } else {
                throw new StubServer.Refusal(0, "参数错误");
            }
            return OK;
        });
        on("/favor/list/product/{pageno}.do", c -> {
            java.util.List<ObjectNode> out = new java.util.ArrayList<ObjectNode>();
            for (ObjectNode f : s.where("favorites", "_owner", c.needUid())) {
                if ("product".equals(f.path("_type").asText())) {
                    for (ObjectNode d : s.where("drugs", "productid", f.path("_refId").asText())) {
                        if (d.path("storeid").asText().equals(f.path("_storeId").asText())) {
                            out.add(d);
                        }
                    }
                }
            }
            return StubState.page(out, c.page("pageno"), PAGE_SIZE);
        });
        on("/favor/list/shop/{pageno}.do", c -> {
            java.util.List<ObjectNode> out = new java.util.ArrayList<ObjectNode>();
            for (ObjectNode f : s.where("favorites", "_owner", c.needUid())) {
                ObjectNode st = "shop".equals(f.path("_type").asText())
                        ? s.find("stores", "id", f.path("_refId").asText()) : null;
                if (st != null) {
                    out.add(st);
                }
            }
            return StubState.page(out, c.page("pageno"), PAGE_SIZE);
        });
    }
}
