// Server stand-in: the paths the app calls and how each answer is computed from the request and the
// state of StubState. JSON shapes follow the app's data classes (Jackson bean names).
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import server.StubServer.Call;
import server.StubServer.Refusal;
import server.StubServer.Route;

class StubRoutes {

    protected static final int PAGE_SIZE = 10;
    protected static final String OK = "OK";

    protected final StubState s;
    protected final List<Route> routes;

    protected StubRoutes(List<Route> routes, StubState s) {
        this.routes = routes;
        this.s = s;
    }

    static void register(List<Route> routes, StubState s) {
        StubRoutes r = new StubRoutes(routes, s);
        r.start();
        r.account();
        r.persons();
        r.messages();
        r.medical();
        r.store();
        r.siTypes();
        r.registration();
        r.drugDetail();
        r.icbcPayReq();
        new HospitalRoutes(routes, s).routes();
        new PayRoutes(routes, s).routes();
        new StoreRoutes(routes, s).routes();
        new HomeRoutes(routes, s).routes();
        new CartRoutes(routes, s).routes();
        new MedicalRoutes(routes, s).routes();
        new AccountRoutes(routes, s).routes();
        new EcardRoutes(routes, s).routes();
        new InsuranceRoutes(routes, s).routes();
        new WebRoutes(routes, s).routes();
    }

    protected void on(String template, StubServer.Handler h) {
        routes.add(new Route(null, template, h));
    }

    protected void get(String template, StubServer.Handler h) {
        routes.add(new Route("GET", template, h));
    }

    protected static ObjectNode obj() {
        return StubServer.JSON.createObjectNode();
    }

    protected static boolean cityMatches(JsonNode n, String cityId) {
        JsonNode c = n.get("_cityId");
        if (c == null) {
            c = n.get("cityId");
        }
        return c == null || c.isNull() || cityId == null || c.asText().equals(cityId);
    }

    protected List<ObjectNode> ofCity(String table, String cityId) {
        List<ObjectNode> out = new ArrayList<ObjectNode>();
        for (ObjectNode n : s.where(table, null, null)) {
            if (cityMatches(n, cityId)) {
                out.add(n);
            }
        }
        return out;
    }

    protected static void sortBy(List<ObjectNode> list, final String field, final boolean desc) {
        Collections.sort(list, new Comparator<ObjectNode>() {
            @Override
            public int compare(ObjectNode a, ObjectNode b) {
                JsonNode x = a.get(field);
                JsonNode y = b.get(field);
                int c;
                if (x != null && y != null && x.isNumber() && y.isNumber()) {
                    c = Double.compare(x.asDouble(), y.asDouble());
                } else {
                    c = (x == null ? "" : x.asText()).compareTo(y == null ? "" : y.asText());
                }
                return desc ? -c : c;
            }
        });
    }

    protected static boolean contains(JsonNode n, String field, String word) {
        return word == null || word.isEmpty() || n.path(field).asText().contains(word);
    }

    // ================================ the start and the home screen ===========================

    protected void start() {
        on("/splashscreen/getList/{cityid}.action", c -> {
            ArrayNode out = StubServer.JSON.createArrayNode();
            for (ObjectNode n : ofCity("splash", c.p("cityid"))) {
                out.add(StubState.clean(n));
            }
            return out;
        });

        Handler home = c -> {
            ObjectNode dto = obj();
            String uid = c.uid;
            int unread = 0;
            int reged = 0;
            if (uid != null) {
                for (ObjectNode m : s.where("messages", "_owner", uid)) {
                    if (!m.path("_read").asBoolean()) {
                        unread++;
                    }
                }
                for (ObjectNode r : registersOf(uid)) {
                    if (r.path("regStatus").asInt() == 0) {
                        reged++;
                    }
                }
            }
            dto.put("unReadMsgCnt", unread);
            dto.put("regedCnt", reged);
            dto.set("bannerList", StubState.cleanAll(ofCity("banners", c.p("cityid"))));
            List<ObjectNode> news = ofCity("news", c.p("cityid"));
            sortBy(news, "modifyDate", true);
            dto.set("ebDynamicList", StubState.cleanAll(news.subList(0, Math.min(5, news.size()))));
            ArrayNode reminds = dto.putArray("companyRemind");
            if (uid != null) {
                for (ObjectNode r : s.where("companyReminds", "_owner", uid)) {
                    reminds.add(StubState.clean(r));
                }
            }
            return dto;
        };
        on("/page/v1.0/home/{cityid}.do", home);
        on("/page/v1.0/home/{cityid}.action", home);

        on("/page/v1.0/ebDynamicList/{cityid}/{pageno}.action", c -> {
            List<ObjectNode> news = ofCity("news", c.p("cityid"));
            sortBy(news, "modifyDate", true);
            return StubState.page(news, c.page("pageno"), PAGE_SIZE);
        });
        on("/page/v1.0/addReadNum/{id}.action", c -> {
            ObjectNode n = s.find("news", "id", c.p("id"));
            if (n == null) {
                throw new Refusal("资讯不存在");
            }
            n.put("readNum", n.path("readNum").asInt() + 1);
            return OK;
        });

        on("/notice/v1.0/getNormalNotice.action", c -> {
            String city = c.b("cityId");
            String plat = c.b("plateform");
            String version = c.b("version");
            for (ObjectNode n : s.where("notices", null, null)) {
                if (!cityMatches(n, city)) {
                    continue;
                }
                if (plat != null && n.has("_plateform") && !n.get("_plateform").asText().equals(plat)) {
                    continue;
                }
                if (version != null && n.has("_version") && !n.get("_version").asText().equals(version)) {
                    continue;
                }
                return StubState.clean(n);
            }
            throw new Refusal("暂无公告");
        });

        get("/app/{appId}/{versionCode}/checkupdate.action", c -> {
            int current;
            try {
                current = Integer.parseInt(c.p("versionCode"));
            } catch (NumberFormatException e) {
                throw new Refusal("版本号错误");
            }
            ObjectNode latest = null;
            for (ObjectNode v : s.where("appVersions", "_appId", c.p("appId"))) {
                if (latest == null || v.path("versionCode").asInt() > latest.path("versionCode").asInt()) {
                    latest = v;
                }
            }
            if (latest == null) {
                throw new Refusal("未知的应用");
            }
            if (latest.path("versionCode").asInt() > current) {
                return StubState.clean(latest);
            }
            // No newer version: the installed one is the latest.
            ObjectNode same = obj();
            same.put("versionCode", current);
            same.put("necessary", false);
            same.put("comment", "已是最新版本");
            same.put("fileSize", 0);
            same.put("dUrl", "");
            return same;
        });

        on("/homebutton/v1.0/def/{cityId}.action", c -> menus(c.p("cityId"), true));
        on("/homebutton/v1.0/list/{cityId}.action", c -> menus(c.p("cityId"), false));
        on("/homebutton/v1.0/custom/{cityId}.do", c -> {
            List<ObjectNode> mine = new ArrayList<ObjectNode>();
            for (ObjectNode n : s.where("diyMenus", "_owner", c.uid)) {
                // 更多 (event content 0) is not the user's: the list ends with the city's own.
                if (n.path("_cityId").asText().equals(c.p("cityId")) && !"0".equals(n.path("eventContent").asText())) {
                    mine.add(n);
                }
            }
            if (mine.isEmpty()) {
                return menus(c.p("cityId"), true);
            }
            sortBy(mine, "orders", false);
            for (ObjectNode n : ofCity("menus", c.p("cityId"))) {
                if ("0".equals(n.path("eventContent").asText())) {
                    mine.add(n);
                }
            }
            return StubState.cleanAll(mine);
        });
        on("/homebutton/v1.0/put/{cityId}.do", c -> {
            JsonNode buttons = c.body == null ? null : c.body.get("buttons");
            if (buttons == null || !buttons.isArray()) {
                throw new Refusal("参数错误");
            }
            ArrayNode diy = s.table("diyMenus");
            for (int i = diy.size() - 1; i >= 0; i--) {
                JsonNode n = diy.get(i);
                if (n.path("_owner").asText().equals(c.uid) && n.path("_cityId").asText().equals(c.p("cityId"))) {
                    diy.remove(i);
                }
            }
            int order = 1;
            for (JsonNode b : buttons) {
                ObjectNode known = s.find("menus", "id", b.path("id").asText());
                ObjectNode n = known != null ? StubState.clean(known) : (ObjectNode) b.deepCopy();
                n.put("orders", order++);
                n.put("_owner", c.uid);
                n.put("_cityId", c.p("cityId"));
                diy.add(n);
            }
            return OK;
        });

        on("/banner/v1.0/list/{cityid}.action", c -> StubState.cleanAll(ofCity("banners", c.p("cityid"))));

        on("/push/{phoneid}/0/{token}/bind.do", c -> {
            s.bindPush(c.uid, c.p("phoneid"));
            return OK;
        });
        on("/push/unbind.do", c -> {
            s.unbindPush(c.uid);
            return OK;
        });
        on("/msgsend/msglist/{pageno}.do", c -> {
            List<ObjectNode> out = new ArrayList<ObjectNode>();
            for (ObjectNode m : s.where("messages", "_owner", c.uid)) {
                ObjectNode p = obj();
                p.put("id", m.path("id").asText());
                p.put("title", m.path("title").asText());
                p.put("content", m.path("content").asText());
                p.put("createDate", m.path("sendDate").asText());
                out.add(p);
            }
            sortBy(out, "createDate", true);
            return StubState.page(out, c.page("pageno"), PAGE_SIZE);
        });
    }

    protected interface Handler extends StubServer.Handler {
    }

    protected ArrayNode menus(String cityId, boolean defOnly) {
        List<ObjectNode> list = new ArrayList<ObjectNode>();
        for (ObjectNode n : ofCity("menus", cityId)) {
            if (!defOnly || n.path("_def").asBoolean()) {
                list.add(n);
            }
        }
        sortBy(list, "orders", false);
        return StubState.cleanAll(list);
    }

    // ================================ account =================================================

    protected ObjectNode loginAnswer(ObjectNode acc) {
        String uid = acc.path("uid").asText();
        String[] tokens = s.issueTokens(uid);
        ObjectNode r = obj();
        r.put("uid", uid);
        r.put("userLevel", acc.path("userLevel").asText("0"));
        r.put("siTypeCode", acc.path("siTypeCode").asText(""));
        r.put("siTypeName", acc.path("siTypeName").asText(""));
        r.set("comMemberInfo", memberInfo(acc));
        r.set("loginData", loginData(acc, tokens));
        return r;
    }

    protected ObjectNode loginData(ObjectNode acc, String[] tokens) {
        ObjectNode d = obj();
        d.put("access_token", tokens[0]);
        d.put("refresh_token", tokens[1]);
        d.put("expires_in", StubState.EXPIRES_IN);
        ObjectNode user = d.putObject("user");
        user.put("username", acc.path("name").asText());
        user.put("phone", acc.path("phone").asText());
        user.put("account", acc.path("idNumber").asText());
        user.put("email", acc.path("email").asText(""));
        user.put("idNumber", acc.path("idNumber").asText());
        ObjectNode cz = user.putObject("czUser");
        ArrayNode persons = cz.putArray("associatedPersons");
        for (ObjectNode p : s.where("persons", "_owner", acc.path("uid").asText())) {
            ObjectNode ap = persons.addObject();
            ap.put("id", p.path("id").asText());
            ap.put("name", p.path("name").asText());
            ap.put("personNumber", p.path("personNo").asText());
        }
        cz.put("userType", acc.path("userType").asText("1"));
        cz.put("headImgUrl", acc.path("avatar").asText(""));
        cz.put("hasRealNameAuth", "1".equals(acc.path("userLevel").asText()));
        cz.put("organization", acc.path("organization").asText(""));
        cz.put("mainCompanyNumber", acc.path("mainCompanyNumber").asText(""));
        return d;
    }

    protected ObjectNode memberInfo(ObjectNode acc) {
        ObjectNode m = obj();
        m.put("userName", acc.path("nickName").asText(acc.path("name").asText()));
        m.put("userRandomNo", acc.path("uid").asText());
        m.put("email", acc.path("email").asText(""));
        m.put("sex", acc.path("sex").asInt(0));
        m.put("sexName", acc.path("sexName").asText("保密"));
        if (acc.hasNonNull("birthday")) {
            m.put("birthday", acc.get("birthday").asText());
        } else {
            m.putNull("birthday");
        }
        m.put("avatar", acc.path("avatar").asText(""));
        m.put("entAuth", acc.path("entAuth").asBoolean(false));
        m.put("queryCard", acc.path("queryCard").asBoolean(false));
        return m;
    }

    protected ObjectNode me(Call c) {
        ObjectNode acc = s.accountByUid(c.needUid());
        if (acc == null) {
            throw new Refusal(-1, "账户不存在");
        }
        return acc;
    }

    protected static String mask(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    protected void account() {
        // Longer literal paths first, so /refreshToken/{t} is not read as /{username}/{password}.
        on("/login/v1.0/refreshToken/{refreshToken}.action", c -> {
            String uid = s.useRefreshToken(c.p("refreshToken"));
            ObjectNode acc = uid == null ? null : s.accountByUid(uid);
            if (acc == null) {
                throw new Refusal(-2, "登录已失效，请重新登录");
            }
            return loginData(acc, s.issueTokens(uid));
        });
        on("/login/v1.0/{username}/{password}.action", c -> {
            ObjectNode acc = s.accountByLogin(c.p("username"));
            String pwd = s.decryptPassword(c.p("password"));
            if (acc == null || pwd == null || !pwd.equals(acc.path("password").asText())) {
                throw new Refusal(0, "用户名或密码错误");
            }
            return loginAnswer(acc);
        });
        on("/login/v1.1/device/{username}/{patternPwd}/{deviceId}.action", c -> {
            ObjectNode acc = s.accountByLogin(c.p("username"));
            String pattern = s.decryptPassword(c.p("patternPwd"));
            JsonNode saved = acc == null ? null : acc.path("_gestures").get(c.p("deviceId"));
            if (acc == null || pattern == null || saved == null || !pattern.equals(saved.asText())) {
                throw new Refusal(0, "手势密码错误");
            }
            return loginAnswer(acc);
        });
        on("/login/v1.1/device/patternPwd/{patternPwd}/{deviceId}.do", c -> {
            ObjectNode acc = me(c);
            String pattern = s.decryptPassword(c.p("patternPwd"));
            JsonNode saved = acc.path("_gestures").get(c.p("deviceId"));
            if (pattern == null || saved == null || !pattern.equals(saved.asText())) {
                throw new Refusal(0, "手势密码错误");
            }
            return OK;
        });
        on("/login/v1.1/device/{deviceId}/{patternPwd}.do", c -> {
            ObjectNode acc = me(c);
            String pattern = s.decryptPassword(c.p("patternPwd"));
            if (pattern == null) {
                throw new Refusal(0, "手势密码无效");
            }
            ObjectNode g = acc.has("_gestures") ? (ObjectNode) acc.get("_gestures") : acc.putObject("_gestures");
            g.put(c.p("deviceId"), pattern);
            return OK;
        });
        on("/login/v1.1/device/{password}.do", c -> {
            ObjectNode acc = me(c);
            String pwd = s.decryptPassword(c.p("password"));
            if (pwd == null || !pwd.equals(acc.path("password").asText())) {
                throw new Refusal(0, "密码错误");
            }
            return OK;
        });
        on("/login/v2.0/findName/{idNumber}.action", c -> {
            ObjectNode acc = s.accountByLogin(c.p("idNumber"));
            if (acc == null) {
                throw new Refusal(0, "该身份证号未注册");
            }
            return acc.path("name").asText();
        });

        on("/smsPush/v1.0/smsCodePush.action", c -> {
            String mobile = c.b("mobile");
            if (mobile == null || !mobile.matches("\\d{11}")) {
                throw new Refusal(0, "手机号码格式错误");
            }
            s.sendSmsCode(mobile);
            return OK;
        });
        on("/smsPush/v1.0/smsCodeVarify.action", c -> {
            // The code stays valid for the registration that follows.
            String sent = s.smsCode(c.b("mobile"));
            if (sent == null || !sent.equals(c.b("code"))) {
                throw new Refusal(0, "验证码错误");
            }
            return OK;
        });
        on("/login/v1.1/registUser/{verfCode}.action", c -> {
            String phone = c.b("phone");
            String idNumber = c.b("idNumber") == null ? null : c.b("idNumber").toUpperCase();
            if (phone == null || idNumber == null) {
                throw new Refusal(0, "请填写完整的注册信息");
            }
            if (!s.checkSmsCode(phone, c.p("verfCode"))) {
                throw new Refusal(0, "验证码错误");
            }
            if (s.accountByLogin(idNumber) != null || s.accountByLogin(phone) != null) {
                throw new Refusal(0, "该账户已注册");
            }
            String pwd = s.decryptPassword(c.b("password"));
            if (pwd == null) {
                pwd = c.b("password");
            }
            if (pwd == null || pwd.isEmpty()) {
                throw new Refusal(0, "请设置密码");
            }
            ObjectNode acc = s.table("accounts").addObject();
            acc.put("uid", String.valueOf(s.newId()));
            acc.put("idNumber", idNumber);
            acc.put("phone", phone);
            acc.put("password", pwd);
            acc.put("name", c.b("username") == null ? "" : c.b("username"));
            acc.put("userLevel", "0");
            acc.put("siTypeCode", "");
            acc.put("siTypeName", "");
            return OK;
        });

        on("/login/v1.1/getPhone.action", c -> {
            ObjectNode acc = s.accountByLogin(c.b("idNumber"));
            if (acc == null || !acc.path("name").asText().equals(c.b("name"))) {
                throw new Refusal(0, "姓名与身份证号不匹配");
            }
            ObjectNode r = obj();
            r.put("name", acc.path("name").asText());
            r.put("idNumber", acc.path("idNumber").asText());
            r.put("mobilenumber", mask(acc.path("phone").asText()));
            return r;
        });
        on("/login/v1.1/sendSmsByIdNumber.action", c -> {
            ObjectNode acc = s.accountByLogin(c.b("idNumber"));
            if (acc == null || !acc.path("name").asText().equals(c.b("name"))) {
                throw new Refusal(0, "姓名与身份证号不匹配");
            }
            s.sendSmsCode(acc.path("idNumber").asText(), acc.path("phone").asText());
            return OK;
        });
        on("/login/v1.1/sendSmsByMobile.action", c -> {
            String mobile = c.b("mobilenumber");
            if (mobile == null || !mobile.matches("\\d{11}")) {
                throw new Refusal(0, "手机号码格式错误");
            }
            s.sendSmsCode(mobile);
            return OK;
        });
        on("/login/v1.1/findPassword/{userIdentity}/{verfCode}.action", c -> {
            ObjectNode acc = s.accountByLogin(c.p("userIdentity"));
            if (acc == null) {
                throw new Refusal(0, "账户不存在");
            }
            if (c.b("name") != null && !acc.path("name").asText().equals(c.b("name"))) {
                throw new Refusal(0, "姓名与身份证号不匹配");
            }
            if (!s.checkSmsCode(acc.path("idNumber").asText(), c.p("verfCode"))) {
                throw new Refusal(0, "验证码错误");
            }
            String pwd = s.decryptPassword(c.b("newPassword"));
            if (pwd == null) {
                throw new Refusal(0, "新密码无效");
            }
            acc.put("password", pwd);
            s.revokeTokens(acc.path("uid").asText());
            return OK;
        });
        on("/login/v1.0/changePassword.do", c -> {
            ObjectNode acc = me(c);
            String old = s.decryptPassword(c.b("originalPassword"));
            String pwd = s.decryptPassword(c.b("newPassword"));
            if (old == null || !old.equals(acc.path("password").asText())) {
                throw new Refusal(0, "原密码错误");
            }
            if (c.b("captcha") != null && !s.checkSmsCode(acc.path("phone").asText(), c.b("captcha"))) {
                throw new Refusal(0, "验证码错误");
            }
            if (pwd == null) {
                throw new Refusal(0, "新密码无效");
            }
            acc.put("password", pwd);
            return OK;
        });
        on("/login/v1.0/changePhone.do", c -> {
            ObjectNode acc = me(c);
            String phone = c.b("newMobileNumber");
            if (phone == null || !s.checkSmsCode(phone, c.b("captcha"))) {
                throw new Refusal(0, "验证码错误");
            }
            acc.put("phone", phone);
            return OK;
        });
        on("/login/v1.0/changePersonName.do", c -> {
            ObjectNode acc = me(c);
            String name = c.b("name");
            if (name == null || name.trim().isEmpty()) {
                throw new Refusal(0, "姓名不能为空");
            }
            acc.put("name", name.trim());
            return OK;
        });

        on("/ohwyaa/v1.0/get.do", c -> memberInfo(me(c)));
        on("/ohwyaa/v1.0/update/{field}/{value}.do", c -> {
            ObjectNode acc = me(c);
            String f = c.p("field");
            String v = c.p("value");
            if ("userName".equals(f)) {
                acc.put("nickName", v);
            } else if ("email".equals(f)) {
                acc.put("email", v);
            } else if ("sex".equals(f)) {
                int sex = Integer.parseInt(v);
                acc.put("sex", sex);
                acc.put("sexName", sex == 1 ? "男" : sex == 2 ? "女" : "保密");
            } else if ("birthday".equals(f)) {
                acc.put("birthday", v.length() == 10 ? v + " 00:00:00" : v);
            } else {
                throw new Refusal(0, "不支持的字段");
            }
            return memberInfo(acc);
        });
        on("/ohwyaa/v1.0/amount.do", c -> {
            int n = 0;
            for (ObjectNode m : s.where("messages", "_owner", c.uid)) {
                if (!m.path("_read").asBoolean()) {
                    n++;
                }
            }
            return n;
        });
    }

    // ================================ insured persons =========================================

    protected List<ObjectNode> personsOf(String uid) {
        return s.where("persons", "_owner", uid);
    }

    protected ObjectNode myPerson(Call c, String id) {
        ObjectNode p = s.find("persons", "id", id);
        if (p == null || !p.path("_owner").asText().equals(c.uid)) {
            throw new Refusal(0, "参保人不存在");
        }
        return p;
    }

    protected void persons() {
        on("/bindcard/v1.0/list.do", c -> StubState.cleanAll(personsOf(c.uid)));
        on("/bindcard/v1.0/enableBindNum.action", c -> s.seedObject("settings").path("maxPersons").asInt(5));
        on("/bindcard/v1.0/add.do", c -> {
            if (c.body == null || c.b("idCardNo") == null || c.b("name") == null) {
                throw new Refusal(0, "请填写姓名和身份证号");
            }
            List<ObjectNode> mine = personsOf(c.uid);
            if (mine.size() >= s.seedObject("settings").path("maxPersons").asInt(5)) {
                throw new Refusal(0, "参保人数量已达上限");
            }
            String idCard = c.b("idCardNo").toUpperCase();
            for (ObjectNode p : mine) {
                if (p.path("idCardNo").asText().equalsIgnoreCase(idCard)) {
                    throw new Refusal(0, "该参保人已添加");
                }
            }
            ObjectNode p = (ObjectNode) c.body.deepCopy();
            p.put("id", String.valueOf(s.newId()));
            p.put("idCardNo", idCard);
            p.put("_owner", c.uid);
            ObjectNode known = s.find("insuredRegistry", "idCardNo", idCard);
            if (known != null) {
                // The insurance office knows this person: its insurance data fill the record.
                p.put("sitype", true);
                for (String f : new String[]{"siNo", "siCardNo", "personNo", "siTypeCode", "siTypeName", "sex", "birthday"}) {
                    if (known.has(f) && (!p.hasNonNull(f) || p.get(f).asText().isEmpty())) {
                        p.set(f, known.get(f));
                    }
                }
            } else if (!p.has("sitype")) {
                p.put("sitype", false);
            }
            if (!p.has("auth")) {
                p.put("auth", false);
            }
            // The default flag the app sends; one default person per account, as setDefault keeps it.
            if (!p.hasNonNull("def")) {
                p.put("def", mine.isEmpty());
            }
            if (p.path("def").asBoolean()) {
                for (ObjectNode o : mine) {
                    o.put("def", false);
                }
            }
            if (!p.hasNonNull("relation")) {
                p.put("relation", mine.isEmpty() ? "0" : "9");
            }
            s.table("persons").add(p);
            return StubState.clean(p);
        });
        on("/bindcard/v1.0/update.do", c -> {
            ObjectNode p = myPerson(c, c.b("id"));
            if (c.b("phone") != null) {
                p.put("phone", c.b("phone"));
            }
            return OK;
        });
        on("/bindcard/v1.0/delete/{personid}.do", c -> {
            ObjectNode p = myPerson(c, c.p("personid"));
            if ("0".equals(p.path("relation").asText())) {
                throw new Refusal(0, "本人信息不能删除");
            }
            ArrayNode t = s.table("persons");
            for (int i = 0; i < t.size(); i++) {
                if (t.get(i) == p) {
                    t.remove(i);
                    break;
                }
            }
            return OK;
        });
        on("/bindcard/v1.0/getById/{personid}.do", c -> {
            ObjectNode p = StubState.clean(myPerson(c, c.p("personid")));
            ObjectNode account = s.find("siAccounts", "_personId", p.path("id").asText());
            p.put("account", account == null ? "0" : account.path("balance").asText("0"));
            return p;
        });
        on("/person/v1.2/getcardmsg/{personid}.do", c -> StubState.clean(myPerson(c, c.p("personid"))));
        on("/bindcard/v1.0/setDefault/{personid}.do", c -> {
            ObjectNode target = myPerson(c, c.p("personid"));
            for (ObjectNode p : personsOf(c.uid)) {
                p.put("def", p == target);
            }
            return OK;
        });
        on("/bindcard/v1.0/getAuthPerson/{idCardNo}.do", c -> {
            // The person whose card another account has already authorised, or null: one card can
            // be authorised by one account only.
            for (ObjectNode p : s.where("persons", null, null)) {
                if (p.path("idCardNo").asText().equalsIgnoreCase(c.p("idCardNo"))
                        && p.path("auth").asBoolean() && !p.path("_owner").asText().equals(c.uid)) {
                    return StubState.clean(p);
                }
            }
            return null;
        });
        on("/bindcard/v1.0/getSiStatus/{name}/{idCardNo}.do", c -> {
            ObjectNode known = s.find("insuredRegistry", "idCardNo", c.p("idCardNo").toUpperCase());
            return known != null && known.path("name").asText().equals(c.p("name"));
        });
        on("/bindcard/v1.0/auth.do", c -> {
            ObjectNode p = myPerson(c, c.b("id"));
            p.put("auth", true);
            p.put("authChannel", c.b("authChannel") == null ? "1" : c.b("authChannel"));
            return StubState.clean(p);
        });
    }

    // ================================ message centre ==========================================

    protected void messages() {
        on("/messagecenter/v1.4/categorylist.do", c -> {
            ArrayNode out = StubServer.JSON.createArrayNode();
            for (ObjectNode cat : s.where("messageCategories", null, null)) {
                ObjectNode e = StubState.clean(cat);
                int unread = 0;
                ObjectNode last = null;
                for (ObjectNode m : s.where("messages", "_owner", c.uid)) {
                    if (!m.path("_categoryId").asText().equals(cat.path("categoryId").asText())) {
                        continue;
                    }
                    if (!m.path("_read").asBoolean()) {
                        unread++;
                    }
                    if (last == null || m.path("sendDate").asText().compareTo(last.path("sendDate").asText()) > 0) {
                        last = m;
                    }
                }
                e.put("unReadNo", unread);
                e.put("newMessage", last == null ? "" : last.path("title").asText());
                if (last == null) {
                    e.putNull("lastMsgDate");
                } else {
                    e.put("lastMsgDate", last.path("sendDate").asText());
                }
                out.add(e);
            }
            return out;
        });
        on("/messagecenter/v1.4/messagelist/{categoryId}/{pageno}.do", c -> {
            List<ObjectNode> list = new ArrayList<ObjectNode>();
            for (ObjectNode m : s.where("messages", "_owner", c.uid)) {
                if (m.path("_categoryId").asText().equals(c.p("categoryId"))) {
                    list.add(m);
                }
            }
            sortBy(list, "sendDate", true);
            ObjectNode page = StubState.page(list, c.page("pageno"), PAGE_SIZE);
            // The page shown is read now.
            int from = (c.page("pageno") - 1) * PAGE_SIZE;
            for (int i = from; i < list.size() && i < from + PAGE_SIZE; i++) {
                list.get(i).put("_read", true);
            }
            return page;
        });
        on("/message/v1.0/list/{msgtype}/{pageno}.do", c -> {
            List<ObjectNode> list = new ArrayList<ObjectNode>();
            for (ObjectNode m : s.where("messages", "_owner", c.uid)) {
                if (m.path("_msgType").asText("1").equals(c.p("msgtype"))) {
                    list.add(m);
                }
            }
            sortBy(list, "sendDate", true);
            List<ObjectNode> dtos = new ArrayList<ObjectNode>();
            for (ObjectNode m : list) {
                ObjectNode d = obj();
                d.put("id", m.path("id").asLong());
                d.put("title", m.path("title").asText());
                d.put("content", m.path("content").asText());
                d.put("createDate", m.path("sendDate").asText());
                d.put("read", m.path("_read").asBoolean());
                dtos.add(d);
            }
            return StubState.page(dtos, c.page("pageno"), PAGE_SIZE);
        });
        on("/message/v1.0/get/{id}.do", c -> {
            ObjectNode m = myMessage(c);
            ObjectNode d = obj();
            d.put("id", m.path("id").asLong());
            d.put("title", m.path("title").asText());
            d.put("content", m.path("content").asText());
            d.put("createDate", m.path("sendDate").asText());
            return d;
        });
        on("/message/v1.0/setread/{id}.do", c -> {
            myMessage(c).put("_read", true);
            return OK;
        });
        on("/messagecenter/v1.4/getreceiveswitch.do", c -> me(c).path("_receive").asText("1"));
        on("/messagecenter/v1.4/receive/{flag}.do", c -> {
            String flag = c.p("flag");
            if (!"0".equals(flag) && !"1".equals(flag)) {
                throw new Refusal(0, "参数错误");
            }
            me(c).put("_receive", flag);
            return OK;
        });
    }

    protected ObjectNode myMessage(Call c) {
        ObjectNode m = s.find("messages", "id", c.p("id"));
        if (m == null || !m.path("_owner").asText().equals(c.uid)) {
            throw new Refusal(0, "消息不存在");
        }
        return m;
    }

    // ================================ hospitals, doctors, appointments ========================

    protected List<ObjectNode> registersOf(String uid) {
        List<String> ids = new ArrayList<String>();
        for (ObjectNode p : personsOf(uid)) {
            ids.add(p.path("id").asText());
        }
        List<ObjectNode> out = new ArrayList<ObjectNode>();
        for (ObjectNode r : s.where("registers", null, null)) {
            if (ids.contains(r.path("patientId").asText())) {
                out.add(r);
            }
        }
        return out;
    }

    protected ObjectNode myRegister(Call c) {
        ObjectNode r = s.find("registers", "id", c.p("id"));
        if (r == null || !registersOf(c.uid).contains(r)) {
            throw new Refusal(0, "预约记录不存在");
        }
        return r;
    }

    protected void medical() {
        Handler hospitals = c -> {
            List<ObjectNode> list = new ArrayList<ObjectNode>();
            Long areaId = c.body != null && c.body.hasNonNull("areaId") ? c.body.get("areaId").asLong() : null;
            String grade = c.b("hosGrade");
            String category = c.b("hosCategory");
            for (ObjectNode h : s.where("hospitals", null, null)) {
                if (!h.path("cityId").asText().equals(c.p("cityid"))) {
                    continue;
                }
                if (areaId != null && areaId > 0 && h.path("areaId").asLong() != areaId) {
                    continue;
                }
                if (grade != null && h.has("_gradeType") && !"all".equalsIgnoreCase(grade) && !grade.equals(h.path("_gradeType").asText())) {
                    continue;
                }
                if (category != null && h.has("_categoryType") && !"all".equalsIgnoreCase(category) && !category.equals(h.path("_categoryType").asText())) {
                    continue;
                }
                list.add(h);
            }
            sortBy(list, "orders", false);
            // The sort the app asks for: most registrations or reports first, or the highest grade.
            if ("register".equals(c.p("order")) || "report".equals(c.p("order"))) {
                final String table = "register".equals(c.p("order")) ? "registers" : "checkReports";
                final String field = "register".equals(c.p("order")) ? "hosId" : "_hosId";
                list.sort(Comparator.comparingInt((ObjectNode h) -> -s.where(table, field, h.path("id").asText()).size()));
            } else if ("grade".equals(c.p("order"))) {
                list.sort(Comparator.comparingInt((ObjectNode h) -> -h.path("hosGrade").asInt()));
            }
            return StubState.page(list, c.page("pageno"), PAGE_SIZE);
        };
        on("/hospital/v1.0/list/{cityid}/{order}/{pageno}.action", hospitals);
        on("/hospital/v1.0/get/{hosid}.action", c -> {
            ObjectNode h = s.find("hospitals", "id", c.p("hosid"));
            if (h == null) {
                throw new Refusal(0, "医院不存在");
            }
            return StubState.clean(h);
        });
        on("/hospital/v1.0/get/introduction/{hosid}.action", c -> {
            ObjectNode h = s.find("hospitals", "id", c.p("hosid"));
            if (h == null) {
                throw new Refusal(0, "医院不存在");
            }
            return h.path("introduction").asText();
        });
        on("/hospital/v1.0/get/specialdept/{hosid}.action", c -> {
            ObjectNode h = s.find("hospitals", "id", c.p("hosid"));
            if (h == null) {
                throw new Refusal(0, "医院不存在");
            }
            return h.path("specialDept").asText();
        });
        on("/hospital/v1.1/getRegedListByOpenType/{openType}/{patientid}.do", c -> {
            List<ObjectNode> out = new ArrayList<ObjectNode>();
            for (ObjectNode r : registersOf(c.uid)) {
                if (!r.path("patientId").asText().equals(c.p("patientid"))) {
                    continue;
                }
                ObjectNode h = s.find("hospitals", "id", r.path("hosId").asText());
                if (h != null && !out.contains(h)) {
                    out.add(h);
                }
            }
            return StubState.cleanAll(out);
        });
        on("/division/v1.0/list/{hosid}.action", c -> StubState.cleanAll(s.where("divisions", "_hosId", c.p("hosid"))));
        on("/hisdept/v1.0/list/{hosid}/{divisionid}.action", c -> {
            List<ObjectNode> out = new ArrayList<ObjectNode>();
            for (ObjectNode d : s.where("departments", "hosId", c.p("hosid"))) {
                if (d.path("_divisionId").asText().equals(c.p("divisionid"))) {
                    out.add(d);
                }
            }
            return StubState.cleanAll(out);
        });
        on("/hisdept/v1.0/list/{doctid}.action", c -> {
            List<ObjectNode> out = new ArrayList<ObjectNode>();
            ObjectNode doc = s.find("doctors", "id", c.p("doctid"));
            if (doc != null) {
                for (JsonNode id : doc.path("_deptIds")) {
                    ObjectNode d = s.find("departments", "id", id.asText());
                    if (d != null) {
                        out.add(d);
                    }
                }
            }
            return StubState.cleanAll(out);
        });
        on("/doctor/v1.0/list/{type}/{deptid}/{order}/{pageno}.action", c -> {
            List<ObjectNode> list = new ArrayList<ObjectNode>();
            String seeDate = c.b("seeDate");
            String title = c.b("doctorTitle");
            String grade = c.b("hosGrade");
            for (ObjectNode d : s.where("doctors", null, null)) {
                boolean inDept = false;
                for (JsonNode id : d.path("_deptIds")) {
                    inDept |= id.asText().equals(c.p("deptid"));
                }
                if (!inDept) {
                    continue;
                }
                if (seeDate != null && !seeDate.isEmpty() && !hasScheduleOn(d, seeDate)) {
                    continue;
                }
                if (title != null && !title.equals(d.path("_titleType").asText())) {
                    continue;
                }
                // "other" covers every grade below the three the filter lists.
                if (grade != null && !grade.equals(gradeOf(d))
                        && !("othersGrade".equals(grade) && HOS_GRADES.indexOf(gradeOf(d)) > 2)) {
                    continue;
                }
                list.add(d);
            }
            // order: doctordefalut keeps the seed's order; title runs from chief physician down;
            // hosgrade from the highest hospital grade down.
            if ("title".equals(c.p("order"))) {
                Collections.sort(list, (a, b) -> DOCTOR_TITLES.indexOf(a.path("_titleType").asText())
                        - DOCTOR_TITLES.indexOf(b.path("_titleType").asText()));
            } else if ("hosgrade".equals(c.p("order"))) {
                Collections.sort(list, (a, b) -> HOS_GRADES.indexOf(gradeOf(a)) - HOS_GRADES.indexOf(gradeOf(b)));
            }
            return StubState.page(list, c.page("pageno"), PAGE_SIZE);
        });
        on("/doctor/v1.0/get/{doctorid}.action", c -> {
            ObjectNode d = s.find("doctors", "id", c.p("doctorid"));
            if (d == null) {
                throw new Refusal(0, "医生不存在");
            }
            return StubState.clean(d);
        });
        on("/schedule/v1.1/list/{hosid}/{deptid}/{doctid}/{pageno}.action", c -> {
            List<ObjectNode> list = new ArrayList<ObjectNode>();
            for (ObjectNode sc : s.where("schedules", "_doctId", c.p("doctid"))) {
                if (sc.path("_deptId").asText().equals(c.p("deptid"))) {
                    list.add(scheduleView(sc));
                }
            }
            sortBy(list, "seeDate", false);
            return StubState.page(list, c.page("pageno"), PAGE_SIZE);
        });
        on("/schedule/v1.0/list/month/{deptid}/{year}/{month}.action", c -> {
            String prefix = c.p("year") + "-" + String.format("%02d", Integer.parseInt(c.p("month")));
            return scheduleDays(c.p("deptid"), prefix, -1);
        });
        on("/schedule/v1.0/list/day/{type}/{deptid}/{days}.action", c ->
                scheduleDays(c.p("deptid"), null, Integer.parseInt(c.p("days"))));
        on("/timeinterval/v1.0/list/{scheduleid}.action", c -> {
            ObjectNode sc = s.find("schedules", "id", c.p("scheduleid"));
            if (sc == null) {
                throw new Refusal(0, "排班不存在");
            }
            ArrayNode out = StubServer.JSON.createArrayNode();
            for (JsonNode t : sc.path("_intervals")) {
                out.add(t.deepCopy());
            }
            return out;
        });

        on("/register/v1.1/regedcount.do", c -> {
            int n = 0;
            for (ObjectNode r : registersOf(c.uid)) {
                if (r.path("regStatus").asInt() == 0) {
                    n++;
                }
            }
            return n;
        });
        on("/register/v1.2/list/{personid}/{pageno}.do", c -> {
            List<ObjectNode> list = new ArrayList<ObjectNode>();
            for (ObjectNode r : registersOf(c.uid)) {
                if (r.path("patientId").asText().equals(c.p("personid"))) {
                    list.add(r);
                }
            }
            sortBy(list, "regDate", true);
            return StubState.page(list, c.page("pageno"), PAGE_SIZE);
        });
        on("/register/v1.0/getPageList/{pageno}.do", c -> {
            List<ObjectNode> list = registersOf(c.uid);
            sortBy(list, "regDate", true);
            return StubState.page(list, c.page("pageno"), PAGE_SIZE);
        });
        on("/register/v1.0/get/{id}.do", c -> StubState.clean(myRegister(c)));
        on("/register/v1.0/cancel/{id}.do", c -> {
            ObjectNode r = myRegister(c);
            if (r.path("regStatus").asInt() != 0) {
                throw new Refusal(0, "该预约不能取消");
            }
            r.put("regStatus", 2);
            if (r.path("paymentStatus").asInt() == 2) {
                r.put("paymentStatus", 4);
            }
            ObjectNode sc = s.find("schedules", "id", r.path("_scheduleId").asText());
            if (sc != null) {
                sc.put("_booked", Math.max(0, sc.path("_booked").asInt() - 1));
            }
            return OK;
        });
        for (String t : new String[]{"register", "scan", "balanceinfo"}) {
            final String type = "register".equals(t) ? "register" : "scan".equals(t) ? "medicineScan" : "recipe";
            on("/" + t + "/v1.2/updatePaymentStatus/{id}.do", c -> {
                // The app reports a third-party payment (by the bill's id or unified id); the
                // stand-in records no payment by itself.
                ObjectNode r = new PayRoutes(routes, s).myOrder(c, type, c.p("id"));
                return s.isPaid(r.path("id").asText()) ? OK : "0";
            });
        }
        on("/payQuery/v1.0/payBackQuery/{orderType}/{sn}.do", c -> s.isPaid(c.p("sn")) ? "1" : "0");
    }

    /** Doctor titles (HisDoctorTitle) and hospital grades (HosGradeAppType), highest first. */
    static final List<String> DOCTOR_TITLES = java.util.Arrays.asList(
            "chiefPhysician", "deputyChiefPhysician", "physician", "residency");
    static final List<String> HOS_GRADES = java.util.Arrays.asList(
            "threeAGrade", "threeGrade", "twoGrade", "oneGrade", "othersGrade");

    /** The grade of the hospital a doctor works at. */
    protected String gradeOf(ObjectNode doctor) {
        ObjectNode h = s.find("hospitals", "id", doctor.path("hosId").asText());
        return h == null ? "othersGrade" : h.path("_gradeType").asText("othersGrade");
    }

    protected boolean hasScheduleOn(ObjectNode doctor, String day) {
        for (ObjectNode sc : s.where("schedules", "_doctId", doctor.path("id").asText())) {
            if (sc.path("seeDate").asText().startsWith(day)) {
                return true;
            }
        }
        return false;
    }

    protected ObjectNode scheduleView(ObjectNode sc) {
        ObjectNode v = StubState.clean(sc);
        int limit = 0;
        for (JsonNode t : sc.path("_intervals")) {
            limit += t.path("regLmt").asInt();
        }
        // status 0 = suspended, 1 = can book, 2 = full (DoctorScheduleAdapter)
        if (sc.path("_booked").asInt() >= limit) {
            v.put("status", 2);
        }
        return v;
    }

    protected ArrayNode scheduleDays(String deptId, String monthPrefix, int days) {
        List<String> out = new ArrayList<String>();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, Math.max(days, 0));
        String last = new SimpleDateFormat("yyyy-MM-dd").format(end.getTime());
        for (ObjectNode sc : s.where("schedules", "_deptId", deptId)) {
            String day = sc.path("seeDate").asText().substring(0, 10);
            if (monthPrefix != null && !day.startsWith(monthPrefix)) {
                continue;
            }
            if (days >= 0 && (day.compareTo(today) < 0 || day.compareTo(last) > 0)) {
                continue;
            }
            String value = day + " 00:00:00";
            if (!out.contains(value)) {
                out.add(value);
            }
        }
        Collections.sort(out);
        ArrayNode a = StubServer.JSON.createArrayNode();
        for (String d : out) {
            a.add(d);
        }
        return a;
    }

    // ================================ store ===================================================

    protected void store() {
        on("/dhgy/storelist/{cityid}/{pageno}.ch", c -> {
            List<ObjectNode> list = new ArrayList<ObjectNode>();
            String name = c.b("name");
            int yb = c.body == null ? 0 : c.body.path("yb").asInt(0);
            for (ObjectNode st : ofCity("stores", c.p("cityid"))) {
                if (!contains(st, "shortname", name)) {
                    continue;
                }
                if (yb == 1 && !st.path("iscitysi").asBoolean() && !st.path("isprovsi").asBoolean()) {
                    continue;
                }
                if (StoreRoutes.beyond(st, c.body)) {
                    continue;
                }
                list.add(StoreRoutes.withDistance(st, c.body));
            }
            return StubState.page(list, c.page("pageno"), PAGE_SIZE);
        });
        Handler storeDetail = c -> {
            ObjectNode st = s.find("stores", "id", c.p("storeid"));
            if (st == null) {
                throw new Refusal(0, "药店不存在");
            }
            return StubState.clean(st);
        };
        on("/store/detail/{storeid}.ch", storeDetail);
        on("/dhgy/storedetail/{storeid}.ch", storeDetail);
        on("/dhgy/storedetail/distance/{storeid}.ch", c -> {
            ObjectNode st = s.find("stores", "id", c.p("storeid"));
            if (st == null) {
                throw new Refusal(0, "药店不存在");
            }
            return StoreRoutes.withDistance(st, c.body).path("distance").asText();
        });
        on("/merchandise/store/druglist/{storeid}/{pageno}.ch", c ->
                StubState.page(s.where("drugs", "storeid", c.p("storeid")), c.page("pageno"), PAGE_SIZE));
        Handler search = c -> {
            List<ObjectNode> list = new ArrayList<ObjectNode>();
            String keyword = c.b("keyword");
            String typeId = c.b("typeid");
            boolean insurance = c.body != null && c.body.path("insurance").asBoolean(false);
            List<String> stores = new ArrayList<String>();
            if (c.body != null) {
                for (JsonNode id : c.body.path("stores")) {
                    stores.add(id.asText());
                }
            }
            for (ObjectNode d : ofCity("drugs", c.b("cityid"))) {
                if (keyword != null && !keyword.isEmpty() && !d.path("fullname").asText().contains(keyword)
                        && !d.path("name").asText().contains(keyword)) {
                    continue;
                }
                if (typeId != null && !typeId.isEmpty() && !typeId.equals(d.path("category").asText())) {
                    continue;
                }
                if (insurance && !d.path("insurance").asBoolean()) {
                    continue;
                }
                if (!stores.isEmpty() && !stores.contains(d.path("storeid").asText())) {
                    continue;
                }
                list.add(d);
            }
            // ordertype: the app's SortType name (none, pricedesc, priceasc, sales, score, scorecount)
            String order = c.p("ordertype");
            if ("sales".equals(order) || "score".equals(order) || "scorecount".equals(order)) {
                sortBy(list, order, true);
            } else if ("pricedesc".equals(order) || "priceasc".equals(order)) {
                sortBy(list, "cityprice", "pricedesc".equals(order));
            }
            return StubState.page(list, c.page("pageno"), PAGE_SIZE);
        };
        on("/merchandise/searchextend/{ordertype}/{pageno}.action", search);
        on("/merchandise/searchextend/{ordertype}/{pageno}.do", search);
        on("/merchandise/product/{productid}/specification.ch", c -> {
            ObjectNode d = s.find("drugs", "productid", c.p("productid"));
            if (d == null) {
                throw new Refusal(0, "药品不存在");
            }
            return StoreRoutes.instructionsPage(d);
        });

        on("/trade/orders/v1.3.2/list/{ordertype}/{orderstatus}/{pageno}.do", c -> {
            List<ObjectNode> list = new ArrayList<ObjectNode>();
            String status = c.p("orderstatus");
            for (ObjectNode o : s.where("orders", "_owner", c.uid)) {
                // orderstatus: 0 all, 1 unpaid, 2 paid, 3 shipping, 4 done
                if (!"0".equals(status) && !status.equals(String.valueOf(o.path("showstatus").asInt()))) {
                    continue;
                }
                list.add(o);
            }
            sortBy(list, "createdate", true);
            return StubState.page(list, c.page("pageno"), PAGE_SIZE);
        });
        on("/trade/orders/v1.3.2/count.do", c -> {
            int[] n = new int[5];
            for (ObjectNode o : s.where("orders", "_owner", c.uid)) {
                int st = o.path("showstatus").asInt();
                if (st >= 1 && st <= 4) {
                    n[st]++;
                }
                n[0]++;
            }
            ObjectNode r = obj();
            r.put("orderpaynoneCount", n[1]);
            r.put("orderpaydoneCount", n[2]);
            r.put("ordershopingstartCount", n[3]);
            r.put("ordershopingendCount", n[4]);
            r.put("ordertotalCount", n[0]);
            return r;
        });
        on("/trade/orders/v1.5.0/{orderid}/cancel.do", c -> {
            ObjectNode o = s.find("orders", "orderid", c.p("orderid"));
            if (o == null || !o.path("_owner").asText().equals(c.uid)) {
                throw new Refusal(0, "订单不存在");
            }
            if (o.path("paymentstatus").asInt() != 0) {
                throw new Refusal(0, "已支付的订单不能取消");
            }
            o.put("orderstatus", 3);
            o.put("showstatus", 5);
            return OK;
        });
        on("/wallet/v1.0/updatePaymentStatus/{id}.do", c -> s.isPaid(c.p("id")) ? OK : "0");
    }

    // ================================ SI types (the add-person form) ==========================

    protected void siTypes() {
        // The SI types of a city are those its insured persons and the insurance registry hold;
        // each carries the form items that /bindcard/v1.0/add.do needs (name and ID card) and the
        // phone.
        on("/sitype/v1.0/list/{cityid}.action", c -> {
            List<ObjectNode> holders = new ArrayList<ObjectNode>(ofCity("insuredRegistry", c.p("cityid")));
            holders.addAll(ofCity("persons", c.p("cityid")));
            List<String> codes = new ArrayList<String>();
            ArrayNode out = StubServer.JSON.createArrayNode();
            for (ObjectNode h : holders) {
                String code = h.path("siTypeCode").asText("");
                if (code.isEmpty() || codes.contains(code)) {
                    continue;
                }
                codes.add(code);
                ObjectNode t = obj();
                t.put("id", Long.parseLong(code));
                t.put("code", code);
                t.put("name", h.path("siTypeName").asText());
                t.put("enable", true);
                ArrayNode attrs = t.putArray("attribute");
                attrs.add(siAttribute(1, "姓名", true));
                attrs.add(siAttribute(8, "身份证号", true));
                attrs.add(siAttribute(7, "手机号码", false));
                // and the items the state holds for the type (table "siTypeItems")
                for (ObjectNode item : s.where("siTypeItems", "siTypeCode", code)) {
                    attrs.add(siAttribute(item.path("type").asInt(), item.path("name").asText(),
                            item.path("required").asBoolean()));
                }
                out.add(t);
            }
            return out;
        });
    }

    protected static ObjectNode siAttribute(int type, String name, boolean required) {
        ObjectNode a = obj();
        a.put("type", type);
        a.put("name", name);
        a.put("annotate", "");
        a.put("required", required);
        return a;
    }

    // ================================ booking an appointment (t-med) ===========================

    protected void registration() {
        on("/register/v1.5/regist.do", c -> {
            String uid = c.needUid();
            ObjectNode patient = null;
            for (ObjectNode p : personsOf(uid)) {
                if (p.path("id").asText().equals(c.b("patientId"))) {
                    patient = p;
                }
            }
            if (patient == null) {
                throw new Refusal(0, "就诊人不存在");
            }
            ObjectNode sc = s.find("schedules", "id", c.b("scheduleId"));
            if (sc == null || (c.b("doctId") != null && !sc.path("_doctId").asText().equals(c.b("doctId")))) {
                throw new Refusal(0, "排班不存在");
            }
            JsonNode interval = null;
            int limit = 0;
            for (JsonNode t : sc.path("_intervals")) {
                limit += t.path("regLmt").asInt();
                if (t.path("beginTime").asText().equals(c.b("beginTime"))
                        && t.path("endTime").asText().equals(c.b("endTime"))) {
                    interval = t;
                }
            }
            if (interval == null) {
                throw new Refusal(0, "预约时段不存在");
            }
            int booked = sc.path("_booked").asInt();
            if (booked >= limit) {
                throw new Refusal(0, "该排班已约满");
            }
            ObjectNode doctor = s.find("doctors", "id", sc.path("_doctId").asText());
            ObjectNode dept = s.find("departments", "id", sc.path("_deptId").asText());
            ObjectNode hos = s.find("hospitals", "id", dept == null ? c.b("hosId") : dept.path("hosId").asText());
            int method = "1".equals(c.b("paymentMethod")) ? 1 : 2;
            long id = s.newId();
            ObjectNode r = obj();
            r.put("_scheduleId", sc.path("id").asText());
            r.put("id", id);
            r.put("sn", "R" + id);
            r.put("unifiedOrderId", "U" + id);
            r.set("hosId", hos == null ? null : hos.get("id"));
            r.put("hosName", hos == null ? "" : hos.path("name").asText());
            r.put("hosRegid", "");
            r.put("hosResponse", "");
            r.put("deptName", dept == null ? c.b("deptName") : dept.path("name").asText());
            r.set("doctId", doctor == null ? null : doctor.get("id"));
            r.put("doctName", doctor == null ? "" : doctor.path("name").asText());
            r.put("doctTitle", doctor == null ? "" : doctor.path("title").asText());
            r.put("patientId", patient.path("id").asText());
            r.put("patientName", patient.path("name").asText());
            r.put("regDate", StubState.now());
            r.put("seenDate", sc.path("seeDate").asText());
            r.put("noon", sc.path("noon").asText());
            r.put("beginTime", interval.path("beginTime").asText());
            r.put("endTime", interval.path("endTime").asText());
            r.put("seeNo", String.valueOf(booked + 1));
            r.put("reglevlName", sc.path("reglevlName").asText());
            r.set("regFee", sc.get("regFee"));
            r.put("pubCost", 0.0);
            r.set("payCost", sc.get("regFee"));
            r.set("ownCost", sc.get("regFee"));
            r.put("regStatus", 0);
            r.put("paymentMethod", method);
            r.put("paymentMethodMame", method == 1 ? "医保支付" : "自费支付");
            // Not paid until the payment is made (tests mark it through StubState.markPaid).
            r.put("paymentStatus", 0);
            r.put("first", false);
            r.put("sitypeCode", patient.path("siTypeCode").asText());
            r.put("mdicaltypeName", "普通门诊");
            r.put("diagName", "");
            sc.put("_booked", booked + 1);
            s.table("registers").add(r);
            return StubState.clean(r);
        });
    }

    // ================================ drug details and the ICBC pay request ===================

    protected void drugDetail() {
        // The store-product record (ProductSimpleEntity) with its store's name, address and phone.
        Handler detail = c -> {
            ObjectNode d = null;
            for (ObjectNode n : s.where("drugs", "productid", c.p("itemid"))) {
                if (c.p("storeid") == null || c.p("storeid").equals(n.path("storeid").asText())) {
                    d = n;
                    break;
                }
            }
            if (d == null) {
                throw new Refusal(0, "药品不存在");
            }
            ObjectNode r = StubState.clean(d);
            r.put("manufacturer", d.path("facturername").asText(""));
            ObjectNode st = s.find("stores", "id", d.path("storeid").asText());
            if (st != null) {
                r.put("storeshortname", st.path("shortname").asText());
                r.put("storeaddress", st.path("address").asText());
                r.put("storephone", st.path("tel").asText());
                r.put("provsi", st.path("isprovsi").asBoolean());
                r.put("citySi", st.path("iscitysi").asBoolean());
                r.put("chronic", st.path("ischronic").asBoolean());
            }
            ArrayNode images = r.putArray("productImageList");
            if (d.hasNonNull("thumbnail")) {
                images.addObject().put("large", d.path("thumbnail").asText());
            }
            for (JsonNode pic : d.path("_pictures")) {
                images.addObject().put("large", pic.asText());
            }
            return r;
        };
        on("/merchandise/detail/{itemid}/{merchantid}/{storeid}/list.ch", detail);
        on("/merchandise/detail/{itemid}/{merchantid}/list.ch", detail);
        on("/merchandise/detail/{itemid}/list.ch", detail);
    }

    protected void icbcPayReq() {
        // The signed request the ICBC SDK takes, for an unpaid order of the signed-in user.
        on("/icbcB2c/getPayReq/{orderType}/{orderid}/{payType}/AndroidClient.do", c -> {
            // by the id the cashier sends (a store order's unified id, or its order id)
            ObjectNode o = new PayRoutes(routes, s).payable(c, c.p("orderType"), c.p("orderid"));
            ObjectNode r = obj();
            r.put("interfaceName", "ICBC_PERBANK_B2C");
            r.put("interfaceVersion", "1.0.0.11");
            r.put("tranData", "orderid=" + o.path("sn").asText() + "&amount=" + PayRoutes.due(o).toPlainString()
                    + "&payType=" + c.p("payType"));
            // The signature and certificate go out as empty strings in this stub, unlike a live
            // ICBC B2C pay request, where these two fields carry the merchant's signature over
            // tranData and the merchant's certificate.
            r.put("merSignMsg", "");
            r.put("merCert", "");
            return r;
        });
    }
}
