// Server stand-in: the cashier paths — insurance pre-settlement and payment (checked by the
// insured's payment password or an SMS code), the payment verification methods, the third-party
// channels of a hospital or a scanned pharmacy, in-hospital prepayment orders, the UnionPay quick-pay
// card binding and token payment, and the pay requests of the WeChat, UnionPay (UPPay) and JN bank
// channels. Computed from StubState (seed tables registers, balances, scanOrders, orders, persons,
// ecards, siAccounts, payMethodAttributes, hosPayChannels, storePayChannels, inPrePayOrders,
// unionPayCards, cardBins).
// Payments are billing: nothing here marks an order paid; only a test's own markPaid does.
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.util.List;

import server.StubServer.Call;
import server.StubServer.Refusal;
import server.StubServer.Route;

class PayRoutes extends StubRoutes {

    PayRoutes(List<Route> routes, StubState s) {
        super(routes, s);
    }

    void routes() {
        insurancePay();
        storePay();
        thirdChannels();
        inPrePay();
        unionPay();
        payRequests();
    }

    // ================================ insurance (SI) share ======================================

    private void insurancePay() {
        // Pre-settlement: how the order's amount splits into pooled, SI-account and own parts;
        // the SI part cannot exceed the insured's account balance.
        on("/wallet/v1.2/presettle/{orderType}/{orderId}.do", c -> {
            ObjectNode o = myOrder(c, c.p("orderType"), c.p("orderId"));
            if (paid(o)) {
                throw new Refusal(0, "订单已支付");
            }
            return settlement(o);
        });
        // How the payment of an SI type is verified: 1 SMS code, 2 payment password.
        on("/paymethod/v1.0/getPayMethodAttributes/{cityid}/{sitypecode}/{paymethodid}.do", c -> {
            ArrayNode out = StubServer.JSON.createArrayNode();
            for (ObjectNode a : ofCity("payMethodAttributes", c.p("cityid"))) {
                if (a.path("siypeCode").asText().equals(c.p("sitypecode"))
                        && a.path("paymethodid").asText().equals(c.p("paymethodid"))) {
                    out.add(StubState.clean(a));
                }
            }
            return out;
        });
        on("/wallet/v1.2/sendsmsvericode/{phone}.do", c -> {
            s.sendSmsCode(c.p("phone"));
            return true;
        });
        // Paying the SI part: the insured's payment password (RSA-encrypted) or the SMS code sent
        // to the phone must match. The settlement itself is the SI centre's: the answer carries
        // the amounts; the pooled and SI parts count as paid (_siPaid), and the order stays unpaid
        // unless a test marks it paid.
        on("/wallet/v1.2/pay.do", c -> {
            ObjectNode o = myOrder(c, c.b("orderType"), c.b("orderId"));
            if (paid(o)) {
                throw new Refusal(0, "订单已支付");
            }
            ObjectNode person = s.find("persons", "id", personOf(o));
            ObjectNode share = settlement(o);
            if (c.b("password") == null && c.b("smsCode") == null
                    && share.path("pubPayAmt").asDouble() == 0 && share.path("siPayAmt").asDouble() == 0) {
                // Nothing for the insurance to pay (the cashier's 0-yuan step before the own pay).
                return share;
            }
            if (c.b("password") != null) {
                ObjectNode card = s.find("ecards", "personId", person.path("id").asText());
                if (card == null || !card.hasNonNull("_payPassword")) {
                    throw new Refusal(0, "该参保人尚未设置支付密码");
                }
                String pwd = s.decryptPassword(c.b("password"));
                if (pwd == null || !pwd.equals(card.path("_payPassword").asText())) {
                    throw new Refusal(0, "支付密码错误");
                }
            } else if (c.b("smsCode") != null) {
                if (!s.checkSmsCode(c.b("phone"), c.b("smsCode"))) {
                    throw new Refusal(0, "验证码错误");
                }
            } else {
                throw new Refusal(0, "请输入支付密码");
            }
            return siPaid(o, settlement(o));
        });
    }

    /** Records the pooled and SI parts of the settlement as paid on the order (_siPaid); returns it. */
    private static ObjectNode siPaid(ObjectNode o, ObjectNode share) {
        o.put("_siPaid", new BigDecimal(share.path("pubPayAmt").asText()).add(new BigDecimal(share.path("siPayAmt").asText())));
        return share;
    }

    /** An order of the signed-in user's insured persons, by type and id (or unified id / sn). */
    ObjectNode myOrder(Call c, String orderType, String orderId) {
        String table = "register".equals(orderType) ? "registers"
                : "recipe".equals(orderType) ? "balances"
                : "medicineScan".equals(orderType) ? "scanOrders"
                : "inPrePay".equals(orderType) ? "inPrePayOrders" : null;
        c.needUid();
        if (table != null && orderId != null) {
            for (ObjectNode o : s.where(table, null, null)) {
                if (orderId.equals(o.path("id").asText()) || orderId.equals(o.path("unifiedOrderId").asText())
                        || orderId.equals(o.path("sn").asText())) {
                    ObjectNode p = s.find("persons", "id", personOf(o));
                    if (p != null && p.path("_owner").asText().equals(c.uid)) {
                        return o;
                    }
                }
            }
        }
        throw new Refusal(0, "订单不存在");
    }

    /** The insured person of a hospital or scan order: patientId, personId (scan) or _personId. */
    private static String personOf(ObjectNode o) {
        return o.has("patientId") ? o.path("patientId").asText()
                : o.has("personId") ? o.path("personId").asText() : o.path("_personId").asText();
    }

    private static boolean paid(ObjectNode o) {
        return o.path("paymentStatus").asInt() == 2;
    }

    /** The OrderPayment of an order: its amounts, the insured's balance and phone, its state. */
    private ObjectNode settlement(ObjectNode o) {
        BigDecimal total = amount(o.has("regFee") ? o.get("regFee") : o.has("totCost") ? o.get("totCost")
                : o.has("totalFee") ? o.get("totalFee") : o.get("addMoney"));
        BigDecimal pub = amount(o.get("pubCost"));
        BigDecimal si = amount(o.get("payCost"));
        String personId = personOf(o);
        return orderPayment(o, total, pub, si, s.find("persons", "id", personId), personId, paid(o));
    }

    /** The OrderPayment of an order's amounts for its person: the SI part up to the person's balance. */
    private ObjectNode orderPayment(ObjectNode o, BigDecimal total, BigDecimal pub, BigDecimal si,
            ObjectNode person, String personId, boolean paid) {
        ObjectNode account = s.find("siAccounts", "_personId", personId);
        BigDecimal balance = account == null ? BigDecimal.ZERO : amount(account.get("balance"));
        if (si.compareTo(balance) > 0) {
            si = balance;
        }
        BigDecimal own = total.subtract(pub).subtract(si).max(BigDecimal.ZERO);
        ObjectNode r = obj();
        r.put("orderNo", o.path("sn").asText());
        r.put("totalAmt", total.floatValue());
        r.put("pubPayAmt", pub.floatValue());
        r.put("siPayAmt", si.floatValue());
        r.put("ownPayAmt", own.floatValue());
        r.put("prePayBalance", balance.floatValue());
        r.put("postPayBalance", balance.floatValue());
        r.put("phone", person == null ? "" : person.path("phone").asText());
        r.put("siPersonName", person == null ? "" : person.path("name").asText());
        r.put("siPersonID", person == null ? "" : person.path("idCardNo").asText());
        r.put("orderStatus", paid ? "1" : "0");
        return r;
    }

    private static BigDecimal amount(JsonNode n) {
        if (n == null || n.isNull() || n.asText().isEmpty()) {
            return BigDecimal.ZERO;
        }
        return new BigDecimal(n.asText());
    }

    // ================================ store (pharmacy) orders: SI share =========================

    private void storePay() {
        // Pre-settlement of a pharmacy order (order type medicineNet, by its unified id).
        on("/wallet/v1.0/presettle/{orderType}/{orderId}.do", c -> {
            ObjectNode o = storeOrder(c, c.p("orderType"), c.p("orderId"));
            if (o.path("paymentstatus").asInt() == 2) {
                throw new Refusal(0, "订单已支付");
            }
            return storeSettlement(o);
        });
        // Paying the SI share with the insured's payment password (RSA-encrypted). The answer
        // carries the amounts; the pooled and SI parts count as paid (_siPaid), what is left
        // stays unpaid unless a test marks the order paid.
        on("/wallet/v1.0/pay.do", c -> {
            ObjectNode o = storeOrder(c, c.b("orderType"), c.b("orderId"));
            if (o.path("paymentstatus").asInt() == 2) {
                throw new Refusal(0, "订单已支付");
            }
            if (c.b("password") == null) {
                throw new Refusal(0, "请输入支付密码");
            }
            ObjectNode person = storePerson(o);
            ObjectNode card = person == null ? null : s.find("ecards", "personId", person.path("id").asText());
            if (card == null || !card.hasNonNull("_payPassword")) {
                throw new Refusal(0, "该参保人尚未设置支付密码");
            }
            String pwd = s.decryptPassword(c.b("password"));
            if (pwd == null || !pwd.equals(card.path("_payPassword").asText())) {
                throw new Refusal(0, "支付密码错误");
            }
            return siPaid(o, storeSettlement(o));
        });
    }

    /** A pharmacy order of the signed-in user, by order id, unified id or sn. */
    private ObjectNode storeOrder(Call c, String orderType, String orderId) {
        c.needUid();
        if ("medicineNet".equals(orderType) && orderId != null) {
            for (ObjectNode o : s.where("orders", "_owner", c.uid)) {
                if (orderId.equals(o.path("orderid").asText()) || orderId.equals(o.path("unifiedorderId").asText())
                        || orderId.equals(o.path("sn").asText())) {
                    return o;
                }
            }
        }
        throw new Refusal(0, "订单不存在");
    }

    /** The insured person of a pharmacy order: the one its SI card names, else the owner's default. */
    private ObjectNode storePerson(ObjectNode o) {
        String card = o.path("mgwsicard").asText("");
        ObjectNode def = null;
        for (ObjectNode p : personsOf(o.path("_owner").asText())) {
            if (!card.isEmpty() && (card.equals(p.path("id").asText()) || card.equals(p.path("siCardNo").asText()))) {
                return p;
            }
            if (p.path("def").asBoolean()) {
                def = p;
            }
        }
        return def;
    }

    /** The OrderPayment of a pharmacy order: all-in price, pooled part, SI part (up to the balance). */
    private ObjectNode storeSettlement(ObjectNode o) {
        BigDecimal total = amount(o.get("allprice"));
        BigDecimal pub = amount(o.get("tcprice"));
        // The SI share: the lines whose drug the insurance covers.
        BigDecimal si = BigDecimal.ZERO;
        for (JsonNode line : o.path("list")) {
            if (line.path("insurance").asBoolean()) {
                si = si.add(amount(line.get("price")).multiply(BigDecimal.valueOf(line.path("quantity").asInt())));
            }
        }
        ObjectNode person = storePerson(o);
        return orderPayment(o, total, pub, si, person, person == null ? null : person.path("id").asText(),
                o.path("paymentstatus").asInt() == 2);
    }

    // ================================ third-party channels of a hospital ========================

    private void thirdChannels() {
        on("/paymethod/v1.2/thirdList/{hosid}.do", c -> {
            ArrayNode out = StubServer.JSON.createArrayNode();
            for (ObjectNode m : s.where("hosPayChannels", "_hosId", c.p("hosid"))) {
                out.add(StubState.clean(m));
            }
            return out;
        });
        // Those of a pharmacy whose order was scanned, by its store code.
        on("/paymethod/v1.2/store/thirdList/{storeCode}.do", c -> {
            ArrayNode out = StubServer.JSON.createArrayNode();
            for (ObjectNode m : s.where("storePayChannels", "_storeCode", c.p("storeCode"))) {
                out.add(StubState.clean(m));
            }
            return out;
        });
    }

    // ================================ in-hospital prepayment ====================================

    private void inPrePay() {
        // A prepayment order for the stay of one of the user's insured persons; unpaid until paid.
        on("/inPrePay/v1.0/add.do", c -> {
            ObjectNode p = myPerson(c, c.b("personId"));
            String inHosNo = c.body == null ? null : c.body.path("patientInfo").path("inHosNo").asText(null);
            ObjectNode stay = null;
            for (ObjectNode n : s.where("inPatients", "_personId", p.path("id").asText())) {
                if (n.path("_hosId").asText().equals(c.b("hosId")) && n.path("inHosNo").asText().equals(inHosNo)) {
                    stay = n;
                }
            }
            if (stay == null) {
                throw new Refusal(0, "未查询到住院信息");
            }
            BigDecimal money;
            try {
                money = new BigDecimal(c.b("addMoney"));
            } catch (Exception e) {
                throw new Refusal(0, "请输入正确的金额");
            }
            if (money.compareTo(BigDecimal.ZERO) <= 0) {
                throw new Refusal(0, "请输入正确的金额");
            }
            long id = s.newId();
            ObjectNode o = obj();
            o.put("id", id);
            o.put("sn", "YJ" + id);
            o.put("unifiedOrderId", "UY" + id);
            o.put("addMoney", money);
            o.put("_personId", p.path("id").asText());
            o.put("_hosId", c.b("hosId"));
            o.put("_inHosNo", inHosNo);
            o.put("paymentStatus", 0);
            s.table("inPrePayOrders").add(o);
            ObjectNode r = obj();
            r.put("sn", o.path("sn").asText());
            r.put("unifiedOrderId", o.path("unifiedOrderId").asText());
            r.put("addMoney", money);
            return r;
        });
        on("/inPrePay/v1.0/updatePaymentStatus/{id}.do", c -> paid(myOrder(c, "inPrePay", c.p("id"))) ? OK : "0");
    }

    // ================================ UnionPay quick pay (token) ================================

    private void unionPay() {
        on("/acp/token/v1.0/getBankCards.do", c -> StubState.cleanAll(s.where("unionPayCards", "_owner", c.needUid())));
        // The issuing bank and card kind, by the card number's leading digits.
        on("/acp/token/v1.0/validateCardNo/{accountNo}.action", c -> {
            ObjectNode bin = binOf(c.p("accountNo"));
            if (bin == null) {
                throw new Refusal(0, "无法识别该银行卡");
            }
            return StubState.clean(bin);
        });
        // Binding a card and paying: the bank's own page (a form posted to the UnionPay gateway)
        // does both; nothing is bound or paid before the user finishes there.
        on("/acp/token/v1.0/addBankCardPayFront.do", c -> {
            String no = c.b("accountNo");
            if (no == null || !no.matches("\\d{16,19}")) {
                throw new Refusal(0, "银行卡号格式不正确");
            }
            if (binOf(no) == null) {
                throw new Refusal(0, "暂不支持该银行卡");
            }
            boolean holder = false;
            for (ObjectNode p : personsOf(c.needUid())) {
                if (p.path("name").asText().equals(c.b("name")) && p.path("idCardNo").asText().equalsIgnoreCase(c.b("idCardNo"))) {
                    holder = true;
                }
            }
            // The holder is checked where the request names one (a store order's cashier names none).
            if (!holder && (c.b("name") != null || c.b("idCardNo") != null)) {
                throw new Refusal(0, "持卡人信息与参保人不符");
            }
            long id = s.newId();
            String gateway = s.seedObject("settings").path("unionPayGateway").asText();
            ObjectNode r = obj();
            r.put("sn", "UP" + id);
            r.put("htmlContent", "<html><body onload=\"document.forms[0].submit()\">"
                    + "<form method=\"post\" action=\"" + gateway + "\">"
                    + "<input type=\"hidden\" name=\"accNo\" value=\"" + no + "\"/>"
                    + "<input type=\"hidden\" name=\"orderType\" value=\"" + c.b("orderType") + "\"/>"
                    + "<input type=\"hidden\" name=\"frontUrl\" value=\"" + c.b("frontUrl") + "\"/>"
                    + "</form></body></html>");
            return r;
        });
        on("/acp/token/v1.0/paymentQuery/{sn}.do", c -> s.isPaid(c.p("sn")) ? OK : "0");
    }

    private ObjectNode binOf(String cardNo) {
        if (cardNo == null) {
            return null;
        }
        for (ObjectNode b : s.where("cardBins", null, null)) {
            if (cardNo.startsWith(b.path("_bin").asText())) {
                return b;
            }
        }
        return null;
    }

    // ================================ the channels' pay requests ================================
    // Each answers what its channel's SDK or bank takes for an unpaid order of the signed-in user;
    // none takes a payment: the order stays unpaid, and the status paths say so, unless a test
    // marks it paid.

    /** An unpaid order of the signed-in user: a pharmacy order (medicineNet) or a hospital one. */
    ObjectNode payable(Call c, String orderType, String orderId) {
        ObjectNode o = "medicineNet".equals(orderType) ? storeOrder(c, orderType, orderId)
                : myOrder(c, orderType, orderId);
        if (paid(o) || o.path("paymentstatus").asInt() == 2) {
            throw new Refusal(0, "订单已支付");
        }
        return o;
    }

    /**
     * What a channel collects: the order's total (a pharmacy order's all-in price) less the insured
     * share it paid, else the own-pay part or the deposit.
     */
    static BigDecimal due(ObjectNode o) {
        String[] fields = o.has("_siPaid") ? new String[]{"allprice", "regFee", "totCost", "totalFee", "addMoney"}
                : new String[]{"allprice", "ownCost", "addMoney"};
        for (String f : fields) {
            if (o.hasNonNull(f)) {
                return amount(o.get(f)).subtract(amount(o.get("_siPaid")));
            }
        }
        return BigDecimal.ZERO;
    }

    /** The WeChat pay request (WxMpPrepayIdAppResponse, or JNBankWxPayResponse with appSign). */
    private ObjectNode weChatRequest(ObjectNode o, String signField) {
        ObjectNode r = obj();
        // The appid is built from the sn's hash, the partnerid is fixed and the signature goes out
        // empty. A real WeChat app-pay request carries the merchant's registered appid and
        // partnerid, and a signature over the other fields that WeChat checks before it opens the
        // payment.
        r.put("appid", "wx" + o.path("sn").asText().hashCode());
        r.put("partnerid", "stand-in");
        r.put("prepayid", "WX" + o.path("sn").asText());
        r.put("ext", "Sign=WXPay");
        r.put("noncestr", Long.toHexString(s.newId()));
        r.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        r.put(signField, "");
        return r;
    }

    private ObjectNode myCard(Call c, String id) {
        for (ObjectNode card : s.where("unionPayCards", "_owner", c.needUid())) {
            if (card.path("id").asText().equals(id)) {
                return card;
            }
        }
        throw new Refusal(0, "银行卡不存在");
    }

    private void payRequests() {
        on("/wxpay/getWxPayForApp/{orderType}/{orderId}.do",
                c -> weChatRequest(payable(c, c.p("orderType"), c.p("orderId")), "sign"));
        on("/jnbank/wechat/v1.0/pay.do", c -> weChatRequest(payable(c, c.b("orderType"), c.b("orderId")), "appSign"));
        on("/jnbank/alipay/v1.0/pay.do", c -> {
            ObjectNode o = payable(c, c.b("orderType"), c.b("orderId"));
            ObjectNode r = obj();
            // This order string is unsigned and has no app id. A real Alipay app-pay order string
            // carries app_id, method and biz_content plus a sign field, and the Alipay SDK refuses
            // one without them.
            r.put("appOrderInfo", "out_trade_no=" + o.path("sn").asText() + "&total_amount=" + due(o).toPlainString()
                    + "&order_type=" + c.b("orderType"));
            return r;
        });
        // The UPPay SDK's transaction number.
        on("/cup/getPayReq/{orderType}/{orderId}.do", c -> "TN" + payable(c, c.p("orderType"), c.p("orderId")).path("sn").asText());
        // Token (quick) pay with a bound card: an SMS code to the card's phone, then the payment
        // with that code ("sms" asks the app for it). The answer names the order's sn, whose
        // payment query says "not paid" until a test marks it paid.
        on("/acp/token/v1.0/consumeSMS/{orderType}/{orderId}/{bankCardId}/{phone}.do", c -> {
            payable(c, c.p("orderType"), c.p("orderId"));
            s.sendSmsCode(myCard(c, c.p("bankCardId")).path("customerInfo").asText());
            return OK;
        });
        on("/acp/token/v1.0/bankCardPay.do", c -> {
            ObjectNode o = payable(c, c.b("orderType"), c.b("orderId"));
            ObjectNode card = myCard(c, c.b("bankCardId"));
            if (c.b("sms") == null || c.b("sms").isEmpty()) {
                throw new Refusal(0, "sms");
            }
            if (!s.checkSmsCode(card.path("customerInfo").asText(), c.b("sms"))) {
                throw new Refusal(0, "验证码错误");
            }
            ObjectNode r = obj();
            r.put("sn", o.path("sn").asText());
            return r;
        });
    }
}
