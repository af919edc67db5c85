// Server stand-in: the local electronic insurance card (sign by offline code, card info, payment
// password change and reset, unbind), the face-check token, and the ICBC e-wallet status and opening
// page. Answers are computed from StubState: the seed tables persons, insuredRegistry, ecards
// (card skin and payment password per person), ecardOfflineCodes (the paper codes), ebags (wallet
// status per person) and ebagBank (the bank's opening page); face tokens are issued at run time.
// Also the password-free payment contract (SMS code, then the agreement), the person's pay QR code
// (kept in the table payCodes) and the order a code was scanned into (an order's '_payCode').
package server;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

import server.StubServer.Call;
import server.StubServer.Refusal;

class EcardRoutes extends StubRoutes {

    EcardRoutes(List<StubServer.Route> routes, StubState s) {
        super(routes, s);
    }

    void routes() {
        passFree();
        payCodes();
        // Insured (social-security type) or self-paid: the insurance registry knows the insured.
        on("/bindecard/v3.0/isSiType.do", c -> {
            String idNo = c.b("idNumber");
            if (idNo == null || c.b("name") == null) {
                throw new Refusal("请填写姓名和身份证号");
            }
            ObjectNode known = s.find("insuredRegistry", "idCardNo", idNo.toUpperCase());
            boolean siType = known != null && known.path("name").asText().equals(c.b("name"));
            if (known == null) {
                for (ObjectNode p : personsOf(c.uid)) {
                    if (p.path("idCardNo").asText().equalsIgnoreCase(idNo)) {
                        siType = p.path("sitype").asBoolean();
                    }
                }
            }
            ObjectNode r = obj();
            r.put("siType", siType);
            return r;
        });
        // A card taken on another channel waits in ecardTempCards.
        on("/bindecard/v3.0/isTempCardExist/{idNumber}.do", c -> {
            ObjectNode r = obj();
            r.put("result", s.find("ecardTempCards", "idNumber", c.p("idNumber").toUpperCase()) != null);
            return r;
        });

        // The token of a face check for one of the user's persons (name and ID card must match).
        on("/face/v2.0/photo/compare.do", c -> {
            ObjectNode person = null;
            for (ObjectNode p : personsOf(c.uid)) {
                if (p.path("idCardNo").asText().equalsIgnoreCase(c.b("idNumber"))
                        && p.path("name").asText().equals(c.b("name"))) {
                    person = p;
                }
            }
            if (person == null) {
                throw new Refusal("身份信息不一致");
            }
            ObjectNode t = obj();
            t.put("token", "FT" + s.newId());
            t.put("personId", person.path("id").asText());
            t.put("_owner", c.uid);
            s.table("faceTokens").add(t);
            ObjectNode r = obj();
            r.put("token", t.path("token").asText());
            return r;
        });

        on("/onlinecard/v1.1/get/{personid}.do", c -> {
            ObjectNode p = myPerson(c, c.p("personid"));
            if (!p.path("auth").asBoolean()) {
                throw new Refusal("该参保人尚未领取电子社保卡");
            }
            ObjectNode card = s.find("ecards", "personId", p.path("id").asText());
            ObjectNode r = obj();
            r.put("name", p.path("name").asText());
            r.put("siCode", p.path("siNo").asText());
            r.put("idCode", p.path("idCardNo").asText());
            r.put("bandType", card == null ? "" : card.path("bandType").asText());
            r.put("bandNo", card == null ? "" : card.path("bandNo").asText());
            r.put("img", card == null ? "" : card.path("img").asText());
            return r;
        });

        // Sign by the paper code (under 16): insured persons set a payment password too.
        on("/bindecard/v3.0/authNo16/{personId}/{code}/{payPassword}/{type}.do",
                c -> signByCode(c, payPassword(c.p("payPassword"))));
        on("/bindecard/v3.0/authNo16/{personId}/{code}/{type}.do", c -> signByCode(c, null));

        on("/bindecard/v3.0/updatePass/{personId}/{oldPass}/{payPassword}.do", c -> {
            ObjectNode card = cardOf(c);
            String old = s.decryptPassword(c.p("oldPass"));
            if (old == null || !old.equals(card.path("_payPassword").asText())) {
                throw new Refusal("原密码错误");
            }
            card.put("_payPassword", payPassword(c.p("payPassword")));
            return OK;
        });
        on("/bindecard/v3.0/resetPass/{personId}/{faceToken}/{payPassword}.do", c -> {
            ObjectNode card = cardOf(c);
            useFaceToken(c, c.p("faceToken"));
            card.put("_payPassword", payPassword(c.p("payPassword")));
            return OK;
        });
        on("/bindecard/v3.0/resetPass16/{personId}/{code}/{payPassword}.do", c -> {
            ObjectNode card = cardOf(c);
            checkCode(c.p("personId"), c.p("code"));
            card.put("_payPassword", payPassword(c.p("payPassword")));
            return OK;
        });

        on("/bindecard/v3.0/unbindCardTemp/{personId}/{faceToken}.do", c -> {
            ObjectNode p = myPerson(c, c.p("personId"));
            useFaceToken(c, c.p("faceToken"));
            return unbind(p);
        });
        on("/bindecard/v3.0/unbindCard16/{personId}/{code}.do", c -> {
            ObjectNode p = myPerson(c, c.p("personId"));
            checkCode(p.path("id").asText(), c.p("code"));
            return unbind(p);
        });

        // ICBC e-wallet of a person: opened? password-free payment signed?
        on("/icbc/eAccount/getStatus/{persionId}.do", c -> {
            ObjectNode p = myPerson(c, c.p("persionId"));
            ObjectNode bag = s.find("ebags", "personId", p.path("id").asText());
            if (bag == null) {
                ObjectNode none = obj();
                none.put("estatus", false);
                none.put("passfreeStatue", false);
                return none;
            }
            return StubState.clean(bag);
        });
        // The bank's page for opening (or managing) the wallet: a form that posts itself to the bank.
        on("/icbc/eAccount/manage.do", c -> {
            ObjectNode p = myPerson(c, c.b("personId"));
            String mobile = c.b("mobile");
            if (mobile == null || !mobile.matches("1\\d{10}")) {
                throw new Refusal("手机号码格式不正确");
            }
            ObjectNode bag = s.find("ebags", "personId", p.path("id").asText());
            if (bag == null) {
                bag = obj();
                bag.put("personId", p.path("id").asText());
                bag.put("estatus", false);
                bag.put("passfreeStatue", false);
                s.table("ebags").add(bag);
            }
            bag.put("_applyMobile", mobile);
            String bank = s.table("ebagBank").path(0).path("openUrl").asText();
            return "<html><body onload=\"document.forms[0].submit()\">"
                    + "<form method=\"post\" action=\"" + bank + "\">"
                    + "<input type=\"hidden\" name=\"mobile\" value=\"" + mobile + "\"/>"
                    + "<input type=\"hidden\" name=\"custName\" value=\"" + p.path("name").asText() + "\"/>"
                    + "<input type=\"hidden\" name=\"eaccount\" value=\"" + bag.path("eaccount").asText() + "\"/>"
                    + "</form></body></html>";
        });
    }

    private void passFree() {
        // The SMS code goes to the wallet's mobile; its message number pairs it with the signing.
        on("/icbc/passfree/contract/messagesend.do", c -> {
            ObjectNode bag = openBag(c);
            ObjectNode r = obj();
            r.put("umsMsgNo", "UMS" + s.newId());
            bag.put("_umsMsgNo", r.get("umsMsgNo").asText());
            s.sendSmsCode(bag.path("mobile").asText());
            return r;
        });
        on("/icbc/passfree/contract/sign.do", c -> {
            ObjectNode bag = openBag(c);
            if (c.b("umsMsgNo") == null || !c.b("umsMsgNo").equals(bag.path("_umsMsgNo").asText())
                    || !s.checkSmsCode(bag.path("mobile").asText(), c.b("umsVerifyCode"))) {
                throw new Refusal("短信验证码错误");
            }
            bag.put("passfreeStatue", true);
            bag.put("agreementNo", "NPP" + s.newId());
            ObjectNode r = obj();
            r.put("agreementNo", bag.get("agreementNo").asText());
            r.put("mobile", bag.path("mobile").asText());
            return r;
        });
    }

    /** The opened wallet of the person in the body, whose mobile the body names. */
    private ObjectNode openBag(Call c) {
        ObjectNode p = myPerson(c, c.b("personId"));
        ObjectNode bag = s.find("ebags", "personId", p.path("id").asText());
        if (bag == null || !bag.path("estatus").asBoolean()) {
            throw new Refusal("请先开通电子钱包");
        }
        if (!bag.path("mobile").asText().equals(c.b("mobile"))) {
            throw new Refusal("手机号与电子钱包预留手机号不符");
        }
        return bag;
    }

    private void payCodes() {
        // A new pay code for the person each time; the last ones stay valid for a scan.
        on("/qrpay/v1.1/get/{personid}.do", c -> {
            ObjectNode p = myPerson(c, c.p("personid"));
            ObjectNode code = s.table("payCodes").addObject();
            code.put("code", String.format("YB%016d", s.newId() * 7919 + p.path("id").asLong()));
            code.put("_personId", p.path("id").asText());
            return code.get("code").asText();
        });
        // The unpaid order that a hospital or pharmacy made by scanning one of the person's codes.
        on("/qrpay/v2.0/getOrder/{personid}.do", c -> {
            ObjectNode p = myPerson(c, c.p("personid"));
            ObjectNode r = obj();
            String[][] kinds = {{"registers", "register"}, {"balances", "recipe"}, {"scanOrders", "medicineScan"}};
            for (ObjectNode code : s.where("payCodes", "_personId", p.path("id").asText())) {
                for (String[] k : kinds) {
                    for (ObjectNode o : s.where(k[0], "_payCode", code.path("code").asText())) {
                        if (o.path("paymentStatus").asInt() < 2) {
                            r.put("orderType", k[1]);
                            r.put("orderNo", o.path("id").asText());
                        }
                    }
                }
            }
            return r;
        });
        // A pharmacy order: one not yet bound, or bound to one of the account's persons.
        on("/scan/medicine/v1.0/get/{id}.do", c -> {
            ObjectNode o = s.find("scanOrders", "id", c.p("id"));
            if (o == null) {
                throw new Refusal("订单不存在");
            }
            if (!o.path("personId").asText("").isEmpty()) {
                myPerson(c, o.path("personId").asText());
            }
            return StubState.clean(o);
        });
    }

    /** A 6-digit payment password sent RSA-encrypted in the path. */
    private String payPassword(String cipher) {
        String pwd = s.decryptPassword(cipher);
        if (pwd == null || !pwd.matches("\\d{6}")) {
            throw new Refusal("支付密码须为6位数字");
        }
        return pwd;
    }

    private ObjectNode cardOf(Call c) {
        ObjectNode p = myPerson(c, c.p("personId"));
        ObjectNode card = s.find("ecards", "personId", p.path("id").asText());
        if (!p.path("auth").asBoolean() || card == null) {
            throw new Refusal("该参保人尚未领取电子社保卡");
        }
        return card;
    }

    private void checkCode(String personId, String code) {
        ObjectNode known = s.find("ecardOfflineCodes", "personId", personId);
        if (known == null || !known.path("code").asText().equalsIgnoreCase(code)) {
            throw new Refusal("线下码错误");
        }
    }

    /** A face token counts once, for the person it was issued for. */
    private void useFaceToken(Call c, String token) {
        ObjectNode t = s.find("faceTokens", "token", token);
        if (t == null || !t.path("_owner").asText().equals(c.uid)
                || !t.path("personId").asText().equals(c.p("personId")) || t.path("_used").asBoolean()) {
            throw new Refusal("人脸核验未通过，请重新核验");
        }
        t.put("_used", true);
    }

    private Object signByCode(Call c, String pwd) {
        ObjectNode p = myPerson(c, c.p("personId"));
        if (p.path("auth").asBoolean()) {
            throw new Refusal("该参保人已领取电子社保卡");
        }
        checkCode(p.path("id").asText(), c.p("code"));
        p.put("auth", true);
        p.put("authChannel", "1");
        p.put("mgwId", "MGW" + p.path("id").asText());
        ObjectNode card = s.find("ecards", "personId", p.path("id").asText());
        if (card == null) {
            card = obj();
            card.put("personId", p.path("id").asText());
            card.put("bandType", "");
            card.put("bandNo", "");
            card.put("img", "");
            s.table("ecards").add(card);
        }
        if (pwd != null) {
            card.put("_payPassword", pwd);
        }
        return StubState.clean(p);
    }

    private Object unbind(ObjectNode p) {
        if (!p.path("auth").asBoolean()) {
            throw new Refusal("该参保人尚未领取电子社保卡");
        }
        p.put("auth", false);
        p.put("mgwId", "");
        p.put("authChannel", "");
        return OK;
    }
}
