// Server stand-in: the insured persons' SI type by code, the service-card password (change with the
// old one, offline code), "my rights" queries and certificates (the files as PDF), the card photo
// upload (kept in the table siCardImages), and the enterprise services.
package server;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import server.StubServer.Call;
import server.StubServer.Refusal;
import server.StubServer.Route;

class InsuranceRoutes extends StubRoutes {

    InsuranceRoutes(List<Route> routes, StubState s) {
        super(routes, s);
    }

    void routes() {
        siTypeByCode();
        cardPassword();
        rights();
        enterprise();
        siTypesForAuth();
        pharmacyReceipts();
        // A person's photo for the insurance card: kept as a record, answered with its link id.
        on("/sicard/image/upload.do", c -> {
            ObjectNode img = s.table("siCardImages").addObject();
            img.put("linkid", "SC" + s.newId());
            img.put("_owner", c.needUid());
            return img.get("linkid").asText();
        });
    }

    // ================================ SI type by code ==========================================

    private void siTypeByCode() {
        // The SI type as the list of its city gives it, found by its code in any city.
        on("/sitype/v1.1/getByCode/{orgcode}.action", c -> {
            List<ObjectNode> holders = new ArrayList<ObjectNode>(s.where("insuredRegistry", null, null));
            holders.addAll(s.where("persons", null, null));
            for (ObjectNode h : holders) {
                if (h.path("siTypeCode").asText("").equals(c.p("orgcode"))) {
                    ObjectNode t = obj();
                    t.put("id", Long.parseLong(c.p("orgcode")));
                    t.put("code", c.p("orgcode"));
                    t.put("name", h.path("siTypeName").asText());
                    t.put("enable", true);
                    ArrayNode attrs = t.putArray("attribute");
                    attrs.add(siAttribute(1, "姓名", true));
                    attrs.add(siAttribute(8, "身份证号", true));
                    attrs.add(siAttribute(7, "手机号码", false));
                    extraItems(attrs, c.p("orgcode"));
                    return t;
                }
            }
            throw new Refusal(0, "险种不存在");
        });
    }

    // ================================ service-card password =====================================

    private void cardPassword() {
        // The card and its password are those of the local e-card (table "ecards").
        on("/bindcard/v2.0/updatePass/{personId}/{oldPass}/{payPassword}.do", c -> {
            ObjectNode card = cardOf(c);
            String old = s.decryptPassword(c.p("oldPass"));
            if (old == null || !old.equals(card.path("_payPassword").asText())) {
                throw new Refusal(0, "原密码错误");
            }
            card.put("_payPassword", payPassword(c.p("payPassword")));
            return OK;
        });
        // type "1": first authorisation by the offline code; "0": password reset by the code.
        on("/face/v1.0/authNo16/{personId}/{passOffLine}/{payPassword}/{type}.do", c -> {
            ObjectNode p = myPerson(c, c.p("personId"));
            ObjectNode known = s.find("ecardOfflineCodes", "personId", p.path("id").asText());
            if (known == null || !known.path("code").asText().equalsIgnoreCase(c.p("passOffLine"))) {
                throw new Refusal(0, "线下码错误");
            }
            String pwd = payPassword(c.p("payPassword"));
            ObjectNode card = s.find("ecards", "personId", p.path("id").asText());
            if ("1".equals(c.p("type"))) {
                if (p.path("auth").asBoolean()) {
                    throw new Refusal(0, "该参保人已认证");
                }
                p.put("auth", true);
                p.put("authChannel", "1");
                if (card == null) {
                    card = obj();
                    card.put("personId", p.path("id").asText());
                    card.put("bandType", "");
                    card.put("bandNo", "");
                    card.put("img", "");
                    s.table("ecards").add(card);
                }
            } else if ("0".equals(c.p("type"))) {
                if (!p.path("auth").asBoolean() || card == null) {
                    throw new Refusal(0, "该参保人尚未认证");
                }
            } else {
                throw new Refusal(0, "参数错误");
            }
            card.put("_payPassword", pwd);
            return OK;
        });
    }

    private String payPassword(String cipher) {
        String pwd = s.decryptPassword(cipher);
        if (pwd == null || !pwd.matches("\\d{6}")) {
            throw new Refusal(0, "支付密码须为6位数字");
        }
        return pwd;
    }

    private ObjectNode cardOf(Call c) {
        ObjectNode p = myPerson(c, c.p("personId"));
        ObjectNode card = s.find("ecards", "personId", p.path("id").asText());
        if (!p.path("auth").asBoolean() || card == null) {
            throw new Refusal(0, "该参保人尚未认证");
        }
        return card;
    }

    // ================================ my rights ================================================

    private void rights() {
        on("/interests/work/{personId}.do", c -> items("rightsWork", myPerson(c, c.p("personId")), null));
        on("/interests/work/produce/{personId}.do", c ->
                produce(c, myPerson(c, c.p("personId")), "work"));

        on("/interests/retirement/{personId}/{datetype}/{start}/{end}.do", c -> {
            ObjectNode p = myPerson(c, c.p("personId"));
            return items("rightsRetire", p, retireFrom(c.p("datetype")));
        });
        on("/interests/retirement/produce/{personId}/{datetype}/{start}/{end}.do", c -> {
            ObjectNode p = myPerson(c, c.p("personId"));
            retireFrom(c.p("datetype"));
            return produce(c, p, "retirement");
        });

        on("/interests/consume/{datetype}/{personId}/{start}/{end}.do", c -> {
            ObjectNode p = myPerson(c, c.p("personId"));
            String[] range = consumeRange(c);
            ObjectNode out = obj();
            ArrayNode items = out.putArray("items");
            for (ObjectNode r : s.where("rightsConsume", "personId", p.path("id").asText())) {
                ObjectNode item = StubState.clean(r);
                item.remove("personId");
                String day = daysAgo(r.path("_daysAgo").asInt());
                String field = "0".equals(r.path("laborTag").asText()) ? "payTime" : "operateTime";
                item.put(field, day);
                if (day.compareTo(range[0]) >= 0 && day.compareTo(range[1]) <= 0) {
                    items.add(item);
                }
            }
            return out;
        });
        on("/interests/consume/produce/{datetype}/{personId}/{start}/{end}.do", c -> {
            ObjectNode p = myPerson(c, c.p("personId"));
            consumeRange(c);
            return produce(c, p, "consume");
        });

        on("/interests/1.0/list/{pageno}.do", c -> {
            List<ObjectNode> mine = s.where("rightsCertificates", "_owner", c.uid);
            sortBy(mine, "createDate", true);
            return StubState.page(mine, c.page("pageno"), PAGE_SIZE);
        });
        on("/interests/1.0/pdf/{code}.do", c -> StubState.clean(myCertificate(c, c.p("code"))));
        // The certificate file itself: a one-page PDF that names the certificate.
        get("/interests/file/{code}.pdf", c -> {
            ObjectNode cert = s.find("rightsCertificates", "code", c.p("code"));
            if (cert == null) {
                throw new Refusal(0, "权益单不存在");
            }
            return new StubServer.Raw("application/pdf", pdf("Rights certificate " + cert.path("code").asText()
                    + " (" + cert.path("type").asText() + ") " + cert.path("createDate").asText()));
        });
    }

    /** A one-page PDF showing one line of (ASCII) text. */
    static byte[] pdf(String line) throws Exception {
        String text = "BT /F1 14 Tf 40 760 Td (" + line.replaceAll("[^ -~]", "?").replaceAll("([()\\\\])", "\\\\$1") + ") Tj ET";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        };
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            out.append(String.format("%010d 00000 n \n", offset));
        }
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return out.toString().getBytes("ISO-8859-1");
    }

    /** The person's rows of a rights table, with those ending before the given yyyyMM left out. */
    private ObjectNode items(String table, ObjectNode person, String fromMonth) {
        ObjectNode out = obj();
        ArrayNode items = out.putArray("items");
        for (ObjectNode r : s.where(table, "personId", person.path("id").asText())) {
            String end = r.path("endTime").asText("");
            if (fromMonth != null && !end.isEmpty() && !"至今".equals(end) && end.compareTo(fromMonth) < 0) {
                continue;
            }
            ObjectNode item = StubState.clean(r);
            item.remove("personId");
            items.add(item);
        }
        return out;
    }

    /** 1: the last year, 2: three years, 3: five years, 4: all (null). */
    private static String retireFrom(String dateType) {
        int years;
        if ("1".equals(dateType)) {
            years = 1;
        } else if ("2".equals(dateType)) {
            years = 3;
        } else if ("3".equals(dateType)) {
            years = 5;
        } else if ("4".equals(dateType)) {
            return null;
        } else {
            throw new Refusal(0, "查询时间类型错误");
        }
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, -years);
        return new SimpleDateFormat("yyyyMM", Locale.CHINA).format(cal.getTime());
    }

    /** 0..3: the last 1, 3, 6 or 12 months; 4: start and end as yyyyMMdd, at most one year apart. */
    private static String[] consumeRange(Call c) {
        String today = daysAgo(0);
        int[] months = {1, 3, 6, 12};
        String type = c.p("datetype");
        if ("4".equals(type)) {
            String start = c.p("start");
            String end = c.p("end");
            if (start == null || end == null || !start.matches("\\d{8}") || !end.matches("\\d{8}")
                    || start.compareTo(end) > 0) {
                throw new Refusal(0, "查询日期错误");
            }
            return new String[]{start, end};
        }
        int i;
        try {
            i = Integer.parseInt(type);
        } catch (NumberFormatException e) {
            throw new Refusal(0, "查询时间类型错误");
        }
        if (i < 0 || i > 3) {
            throw new Refusal(0, "查询时间类型错误");
        }
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -months[i]);
        return new String[]{new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(cal.getTime()), today};
    }

    private static String daysAgo(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(cal.getTime());
    }

    /** A new certificate of the person's rights, valid for three months, kept in the history. */
    private ObjectNode produce(Call c, ObjectNode person, String type) {
        long id = s.newId();
        String code = "QY" + id;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Calendar cal = Calendar.getInstance();
        ObjectNode cert = obj();
        cert.put("_owner", c.uid);
        cert.put("personId", person.path("id").asText());
        cert.put("code", code);
        cert.put("type", type);
        cert.put("pdfName", code + ".pdf");
        cert.put("url", "interests/file/" + code + ".pdf");
        cert.put("createDate", f.format(cal.getTime()));
        cal.add(Calendar.MONTH, 3);
        cert.put("overDate", f.format(cal.getTime()));
        s.table("rightsCertificates").add(cert);
        return StubState.clean(cert);
    }

    private ObjectNode myCertificate(Call c, String code) {
        ObjectNode cert = s.find("rightsCertificates", "code", code);
        if (cert == null || !cert.path("_owner").asText().equals(c.uid)) {
            throw new Refusal(0, "权益单不存在");
        }
        return cert;
    }

    // ================================ enterprise services ======================================

    private void enterprise() {
        on("/company/v1.0/list.do", c -> {
            ArrayNode out = StubServer.JSON.createArrayNode();
            for (ObjectNode a : s.where("companyAuths", "_owner", c.uid)) {
                out.add(StubState.clean(a));
            }
            return out;
        });
        on("/company/v1.0/deleteauth/{id}.do", c -> {
            ObjectNode a = s.find("companyAuths", "id", c.p("id"));
            if (a == null || !a.path("_owner").asText().equals(c.uid)) {
                throw new Refusal(0, "授权单位不存在");
            }
            ArrayNode t = s.table("companyAuths");
            for (int i = 0; i < t.size(); i++) {
                if (t.get(i) == a) {
                    t.remove(i);
                    break;
                }
            }
            if (s.where("companyAuths", "_owner", c.uid).isEmpty()) {
                me(c).put("entAuth", false);
            }
            return OK;
        });
        on("/company/v1.0/companyinfo/{companycode}/{sitype}.do", c ->
                company(c.p("companycode"), c.p("sitype")).path("companyName").asText());
        on("/company/v1.0/sendSmsVeriCode.do", c -> {
            ObjectNode company = company(c.b("companyCode"), c.b("siType"));
            operator(company, c.b("operatorId"));
            s.sendSmsCode(smsKey(company));
            return OK;
        });
        on("/company/v1.0/loginauth.do", c -> {
            ObjectNode company = company(c.b("companyCode"), c.b("siType"));
            operator(company, c.b("operatorId"));
            if (!s.checkSmsCode(smsKey(company), c.b("captcha"))) {
                throw new Refusal(0, "验证码错误");
            }
            for (ObjectNode a : s.where("companyAuths", "_owner", c.uid)) {
                if (a.path("companyCode").asText().equals(company.path("companyCode").asText())
                        && a.path("siType").asText().equals(company.path("siType").asText())) {
                    throw new Refusal(0, "该单位已授权");
                }
            }
            ObjectNode a = obj();
            a.put("_owner", c.uid);
            a.put("id", s.newId());
            a.put("companyCode", company.path("companyCode").asText());
            a.put("companyName", company.path("companyName").asText());
            a.put("operatorId", c.b("operatorId"));
            a.put("siType", company.path("siType").asText());
            s.table("companyAuths").add(a);
            me(c).put("entAuth", true);
            return OK;
        });
        on("/company/v1.0/check/{companycode}/{operatorid}/{sitype}.do", c ->
                part(myCompany(c), "check", "该单位暂无核定信息"));
        on("/company/v1.0/apply/{companycode}/{operatorid}/{sitype}.do", c -> {
            ObjectNode company = myCompany(c);
            if (company.path("_applied").asBoolean()) {
                throw new Refusal(0, "已申请，请勿重复申请");
            }
            company.put("_applied", true);
            return OK;
        });
        on("/company/v1.0/arrearage/{companycode}/{operatorid}/{sitype}.do", c ->
                part(myCompany(c), "arrearage", "该单位暂无欠费信息"));
        on("/company/v1.0/basicinfo/{companycode}/{operatorid}/{sitype}.do", c -> {
            ObjectNode company = myCompany(c);
            ObjectNode info = obj();
            info.put("companyCode", company.path("companyCode").asText());
            info.put("companyName", company.path("companyName").asText());
            info.put("taxNo", company.path("taxNo").asText());
            ObjectNode op = operator(company, c.p("operatorid"));
            info.put("operatorName", op.path("name").asText());
            info.put("phone", op.path("phone").asText());
            return info;
        });
        on("/company/v1.0/remind.do", c -> {
            ArrayNode out = StubServer.JSON.createArrayNode();
            for (ObjectNode r : s.where("companyReminds", "_owner", c.uid)) {
                out.add(StubState.clean(r));
            }
            return out;
        });
    }

    private ObjectNode company(String code, String siType) {
        for (ObjectNode co : s.where("companies", "companyCode", code)) {
            if (siType == null || co.path("siType").asText().equals(siType)) {
                return co;
            }
        }
        throw new Refusal(0, "单位不存在");
    }

    private static ObjectNode operator(ObjectNode company, String operatorId) {
        for (com.fasterxml.jackson.databind.JsonNode op : company.path("operators")) {
            if (op.path("operatorId").asText().equals(operatorId)) {
                return (ObjectNode) op;
            }
        }
        throw new Refusal(0, "经办人与单位不符");
    }

    private static String smsKey(ObjectNode company) {
        return "company:" + company.path("companyCode").asText();
    }

    /** A company the user is authorised for, with the operator the authorisation names. */
    private ObjectNode myCompany(Call c) {
        for (ObjectNode a : s.where("companyAuths", "_owner", c.uid)) {
            if (a.path("companyCode").asText().equals(c.p("companycode"))
                    && a.path("siType").asText().equals(c.p("sitype"))
                    && a.path("operatorId").asText().equals(c.p("operatorid"))) {
                return company(c.p("companycode"), c.p("sitype"));
            }
        }
        throw new Refusal(0, "未获得该单位授权");
    }

    private static ObjectNode part(ObjectNode company, String field, String none) {
        if (!company.hasNonNull(field)) {
            throw new Refusal(0, none);
        }
        return StubState.clean(company.get(field));
    }

    /** Further form items an SI type asks for (table "siTypeItems": siTypeCode, type, name, required). */
    private void extraItems(ArrayNode attrs, String code) {
        for (ObjectNode item : s.where("siTypeItems", "siTypeCode", code)) {
            attrs.add(siAttribute(item.path("type").asInt(), item.path("name").asText(),
                    item.path("required").asBoolean()));
        }
    }

    // ================================ SI types for real-name authorisation ======================

    private void siTypesForAuth() {
        // The insured SI types of the city (those its insured persons and the registry hold); with
        // own "1" also the self-paid types (table "ownSiTypes").
        on("/sitype/v2.0/list/{cityid}/{own}.action", c -> {
            List<ObjectNode> holders = new ArrayList<ObjectNode>(ofCity("insuredRegistry", c.p("cityid")));
            holders.addAll(ofCity("persons", c.p("cityid")));
            if ("1".equals(c.p("own"))) {
                for (ObjectNode t : ofCity("ownSiTypes", c.p("cityid"))) {
                    ObjectNode h = obj();
                    h.put("siTypeCode", t.path("code").asText());
                    h.put("siTypeName", t.path("name").asText());
                    holders.add(h);
                }
            }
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
                out.add(t);
            }
            return out;
        });
    }

    // ================================ pharmacy settlement receipts =============================

    private void pharmacyReceipts() {
        // One settlement receipt (table "siReceipts") of one of the user's persons; "time" is held as
        // yyyy-MM-dd HH:mm:ss and sent as a date.
        on("/receipt/v1.0/get/{id}.do", c -> {
            ObjectNode r = s.find("siReceipts", "id", c.p("id"));
            if (r == null) {
                throw new Refusal(0, "清单不存在");
            }
            myPerson(c, r.path("_personId").asText());
            ObjectNode out = StubState.clean(r);
            try {
                out.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                        .parse(r.path("time").asText()).getTime());
            } catch (java.text.ParseException e) {
                out.remove("time");
            }
            return out;
        });
    }
}
