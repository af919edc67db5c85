// Server stand-in: the pharmacy cart, checkout (order submit, chronic info), the pay channels of a store
// order and the Alipay pay request, and the delivery addresses; computed from StubState's tables
// (stores, drugs, orders, payChannels, chronicInfo, addresses) and the carts it keeps per account;
// and the pharmacies' coupons (tables coupons, couponCodes): claiming, my coupons, use at checkout.
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import server.StubServer.Call;
import server.StubServer.Refusal;
import server.StubServer.Route;

class CartRoutes extends StubRoutes {

    CartRoutes(List<Route> routes, StubState s) {
        super(routes, s);
    }

    void routes() {
        get("/cart/{cityid}/list.do", c -> cartAnswer(c.needUid(), null));
        on("/cart/{operate}/{cityid}/modify.do", c -> {
            String uid = c.needUid();
            ObjectNode one = modify(uid, c.p("operate"), c.body);
            return cartAnswer(uid, one);
        });
        on("/cart/{operate}/{cityid}/butchmodify.do", c -> {
            String uid = c.needUid();
            if (c.body != null && c.body.isArray()) {
                for (JsonNode item : c.body) {
                    modify(uid, c.p("operate"), item);
                }
            }
            return cartAnswer(uid, null);
        });
        on("/cart/{cityid}/finish.do", c -> {
            // Leaving edit mode: the cart becomes the uploaded lines (removed ones are dropped).
            String uid = c.needUid();
            List<String> kept = new ArrayList<String>();
            if (c.body != null && c.body.isArray()) {
                for (JsonNode item : c.body) {
                    ObjectNode line = modify(uid, "update", item);
                    kept.add(line.path("cartitemid").asText());
                }
            }
            ArrayNode t = s.table("cartItems");
            for (int i = t.size() - 1; i >= 0; i--) {
                JsonNode n = t.get(i);
                if (n.path("_owner").asText().equals(uid) && !kept.contains(n.path("cartitemid").asText())) {
                    t.remove(i);
                }
            }
            return cartAnswer(uid, null);
        });
        on("/cart/clear.do", c -> {
            String uid = c.needUid();
            removeWhere("cartItems", uid, null);
            return cartAnswer(uid, null);
        });
        on("/promotion/{productids}/getpromotiontitles.do", c -> StubServer.JSON.createArrayNode());
        on("/cart/v1.5.0/viewcart/{cityid}/list.do", c -> viewCart(c.needUid()));

        on("/trade/orders/v1.5.0/submit.do", this::submit);
        on("/personinfo/v1.0/getChronicInfo/{personId}.do", c -> {
            ObjectNode p = myPerson(c, c.p("personId"));
            ObjectNode info = s.find("chronicInfo", "_personId", p.path("id").asText());
            if (info == null) {
                ObjectNode none = obj();
                none.put("isChronic", false);
                none.putArray("chronicList");
                none.putArray("mdicalTypeEntities");
                return none;
            }
            return StubState.clean(info);
        });

        // The pay channels a store order can be paid with: those of its store in payChannels.
        on("/thirdPayMethod/v1.0/list/{orderId}.do", c -> {
            ObjectNode o = myOrder(c, c.p("orderId"));
            if (o.path("paymentstatus").asInt() == 2) {
                throw new Refusal(0, "订单已支付");
            }
            ArrayNode out = StubServer.JSON.createArrayNode();
            for (ObjectNode ch : s.where("payChannels", "_merchantid", o.path("merchantid").asText())) {
                out.add(StubState.clean(ch));
            }
            return out;
        });
        // The signed order string the Alipay SDK takes, for an unpaid order of the signed-in user
        // (a pharmacy order or a hospital one).
        on("/alipay/getAlipayPayReq/{orderType}/{orderId}.do", c -> {
            ObjectNode o = new PayRoutes(routes, s).payable(c, c.p("orderType"), c.p("orderId"));
            return "out_trade_no=" + o.path("sn").asText() + "&total_amount=" + PayRoutes.due(o).toPlainString()
                    + "&subject=" + o.path("storename").asText(o.path("hosName").asText(o.path("hospitalName").asText()))
                    + "&order_type=" + c.p("orderType");
        });

        addresses();
        coupons();
    }

    // ------------------------------------------------------------------------------------------

    private ObjectNode myOrder(Call c, String id) {
        String uid = c.needUid();
        for (ObjectNode o : s.where("orders", "_owner", uid)) {
            if (id.equals(o.path("orderid").asText()) || id.equals(o.path("sn").asText())
                    || id.equals(o.path("unifiedorderId").asText())) {
                return o;
            }
        }
        throw new Refusal(0, "订单不存在");
    }

    private void removeWhere(String table, String uid, String cartItemId) {
        ArrayNode t = s.table(table);
        for (int i = t.size() - 1; i >= 0; i--) {
            JsonNode n = t.get(i);
            if (n.path("_owner").asText().equals(uid)
                    && (cartItemId == null || cartItemId.equals(n.path("cartitemid").asText()))) {
                t.remove(i);
            }
        }
    }

    private ObjectNode line(String uid, String cartItemId) {
        for (ObjectNode n : s.where("cartItems", "_owner", uid)) {
            if (n.path("cartitemid").asText().equals(cartItemId)) {
                return n;
            }
        }
        return null;
    }

    /** One cart line changed: "update" adds (no cartitemid) or sets quantity/check; "delete" removes. */
    private ObjectNode modify(String uid, String operate, JsonNode item) {
        if (item == null || !item.isObject()) {
            throw new Refusal(0, "参数错误");
        }
        String cartItemId = item.hasNonNull("cartitemid") ? item.get("cartitemid").asText() : null;
        if ("delete".equals(operate)) {
            ObjectNode old = cartItemId == null ? null : line(uid, cartItemId);
            if (old == null) {
                throw new Refusal(0, "购物车中没有该药品");
            }
            removeWhere("cartItems", uid, cartItemId);
            return old;
        }
        if (!"update".equals(operate)) {
            throw new Refusal(0, "参数错误");
        }
        int quantity = item.path("quantity").asInt(1);
        if (cartItemId != null) {
            ObjectNode n = line(uid, cartItemId);
            if (n == null) {
                throw new Refusal(0, "购物车中没有该药品");
            }
            checkStock(n, quantity);
            n.put("quantity", quantity);
            n.put("check", item.path("check").asBoolean(true));
            return n;
        }
        String productId = item.path("productid").asText();
        String storeId = item.path("storeid").asText();
        ObjectNode drug = null;
        for (ObjectNode d : s.where("drugs", "productid", productId)) {
            if (storeId.isEmpty() || storeId.equals(d.path("storeid").asText())) {
                drug = d;
                break;
            }
        }
        if (drug == null) {
            throw new Refusal(0, "药品不存在");
        }
        // The same drug of the same store again: one more of it on its line.
        for (ObjectNode n : s.where("cartItems", "_owner", uid)) {
            if (n.path("productid").asText().equals(productId)
                    && n.path("storeid").asText().equals(drug.path("storeid").asText())) {
                checkStock(n, n.path("quantity").asInt() + quantity);
                n.put("quantity", n.path("quantity").asInt() + quantity);
                return n;
            }
        }
        ObjectNode n = obj();
        n.put("_owner", uid);
        n.put("cartitemid", String.valueOf(s.newId()));
        n.put("createdate", StubState.now());
        n.put("modifydate", StubState.now());
        for (String f : new String[]{"productid", "fullname", "name", "sn", "merchantid", "thumbnail",
                "category", "insurance", "prescribed", "marketprice", "cityprice", "stock", "marketable",
                "storeid", "storename", "drugform", "specification_value"}) {
            if (drug.has(f)) {
                n.set(f, drug.get(f));
            }
        }
        n.put("merchantid", drug.path("merchantid").asText());
        n.put("storeid", drug.path("storeid").asText());
        n.put("sn", drug.path("internalsn").asText());
        n.set("oldcityprice", drug.get("cityprice"));
        n.put("useensurance", item.path("useensurance").asBoolean());
        n.put("useprescribed", item.path("useprescribed").asBoolean());
        n.put("usechronic", false);
        n.put("check", true);
        n.put("quantity", quantity);
        checkStock(n, quantity);
        s.table("cartItems").add(n);
        return n;
    }

    private static void checkStock(ObjectNode line, int quantity) {
        if (quantity < 1) {
            throw new Refusal(0, "数量不能小于1");
        }
        if (line.has("stock") && quantity > line.path("stock").asInt()) {
            throw new Refusal(0, "库存不足");
        }
    }

    private ObjectNode view(ObjectNode n) {
        ObjectNode v = StubState.clean(n);
        boolean on = n.path("marketable").asBoolean(true) && n.path("stock").asInt(1) > 0;
        v.put("abled", on);
        v.put("subtotal", price(n).multiply(BigDecimal.valueOf(n.path("quantity").asInt())));
        return v;
    }

    private static BigDecimal price(JsonNode n) {
        return n.hasNonNull("cityprice") ? n.get("cityprice").decimalValue() : BigDecimal.ZERO;
    }

    /** UserCartListResponseData: the lines, the total of the checked ones, and the time. */
    private ObjectNode cartAnswer(String uid, ObjectNode one) {
        ObjectNode r = obj();
        ArrayNode list = r.putArray("list");
        BigDecimal total = BigDecimal.ZERO;
        for (ObjectNode n : s.where("cartItems", "_owner", uid)) {
            ObjectNode v = view(n);
            list.add(v);
            if (n.path("check").asBoolean() && v.path("abled").asBoolean()) {
                total = total.add(price(n).multiply(BigDecimal.valueOf(n.path("quantity").asInt())));
            }
        }
        if (one != null) {
            r.set("oneCartItem", view(one));
        }
        r.put("totalPrice", total);
        r.put("updateDate", StubState.now());
        return r;
    }

    /** The checked lines grouped by store with subtotals and freight, and the user's coupons. */
    private ObjectNode viewCart(String uid) {
        List<String> storeIds = new ArrayList<String>();
        for (ObjectNode n : s.where("cartItems", "_owner", uid)) {
            if (n.path("check").asBoolean() && !storeIds.contains(n.path("storeid").asText())) {
                storeIds.add(n.path("storeid").asText());
            }
        }
        if (storeIds.isEmpty()) {
            throw new Refusal(0, "请选择要结算的药品");
        }
        ObjectNode r = obj();
        ArrayNode groups = r.putArray("cartStoreList");
        BigDecimal total = BigDecimal.ZERO;
        for (String storeId : storeIds) {
            ObjectNode st = s.find("stores", "id", storeId);
            ObjectNode g = groups.addObject();
            ArrayNode items = g.putArray("cartItemList");
            BigDecimal sub = BigDecimal.ZERO;
            String merchant = storeId;
            BigDecimal freight = BigDecimal.ZERO;
            for (ObjectNode n : s.where("cartItems", "_owner", uid)) {
                if (n.path("check").asBoolean() && storeId.equals(n.path("storeid").asText())) {
                    items.add(view(n));
                    sub = sub.add(price(n).multiply(BigDecimal.valueOf(n.path("quantity").asInt())));
                    merchant = n.path("merchantid").asText();
                    ObjectNode d = s.find("drugs", "productid", n.path("productid").asText());
                    if (d != null && d.hasNonNull("deliverycost")) {
                        freight = freight.max(d.get("deliverycost").decimalValue());
                    }
                }
            }
            g.put("storeid", storeId);
            g.put("storename", st == null ? "" : st.path("shortname").asText());
            g.put("merchantid", merchant);
            g.put("subtotal", sub.add(freight));
            g.put("yf", freight.toPlainString());
            g.put("payment", sub);
            g.put("deliveryarea", st == null ? "" : st.path("deliveryarea").asText());
            g.put("deliverytime", st == null ? "" : st.path("deliverytime").asText());
            g.put("deliverytype", st == null ? "" : st.path("deliverytype").asText());
            g.put("isCouponAllowed", true);
            g.put("promotionDiscount", BigDecimal.ZERO);
            total = total.add(sub).add(freight);
        }
        r.put("total", total);
        checkoutCoupons(uid, r);
        return r;
    }

    /** Creates one unpaid order per store from the cart lines named in the request. */
    private Object submit(Call c) {
        String uid = c.needUid();
        JsonNode body = c.body;
        if (body == null || !body.path("cartItemlist").isArray() || body.path("cartItemlist").size() == 0) {
            throw new Refusal(0, "请选择要结算的药品");
        }
        if (body.path("consignee").asText("").isEmpty() || body.path("address").asText("").isEmpty()) {
            throw new Refusal(0, "请选择收货地址");
        }
        List<ObjectNode> lines = new ArrayList<ObjectNode>();
        for (JsonNode id : body.path("cartItemlist")) {
            ObjectNode n = line(uid, id.asText());
            if (n == null) {
                throw new Refusal(0, "购物车已变化，请重新结算");
            }
            lines.add(n);
        }
        ObjectNode result = obj();
        ArrayNode created = result.putArray("list");
        List<String> stores = new ArrayList<String>();
        for (ObjectNode n : lines) {
            if (!stores.contains(n.path("storeid").asText())) {
                stores.add(n.path("storeid").asText());
            }
        }
        int payMethod = body.path("paymentmethod").asInt(2);
        for (String storeId : stores) {
            ObjectNode st = s.find("stores", "id", storeId);
            long id = s.newId();
            ObjectNode o = obj();
            o.put("_owner", uid);
            o.put("orderid", id);
            o.put("sn", "S" + id);
            o.put("unifiedorderId", "US" + id);
            o.put("orderstatus", 0);
            o.put("createdate", StubState.now());
            o.put("consignee", body.path("consignee").asText());
            o.put("phone", body.path("phone").asText());
            o.put("address", body.path("address").asText());
            o.put("cityid", body.path("cityid").asText());
            o.put("regionid", body.path("regionid").asText());
            ArrayNode list = o.putArray("list");
            BigDecimal sum = BigDecimal.ZERO;
            String merchant = storeId;
            for (ObjectNode n : lines) {
                if (!storeId.equals(n.path("storeid").asText())) {
                    continue;
                }
                ObjectNode p = list.addObject();
                p.set("productid", n.get("productid"));
                p.put("fullname", n.path("fullname").asText());
                p.put("insurance", n.path("insurance").asBoolean());
                p.put("quantity", n.path("quantity").asInt());
                p.put("price", price(n));
                p.set("thumbnail", n.get("thumbnail"));
                sum = sum.add(price(n).multiply(BigDecimal.valueOf(n.path("quantity").asInt())));
                merchant = n.path("merchantid").asText();
            }
            BigDecimal freight = BigDecimal.ZERO;
            for (JsonNode yf : body.path("storeFreight")) {
                if (storeId.equals(yf.path("storeid").asText()) && yf.hasNonNull("yf")) {
                    freight = yf.get("yf").decimalValue();
                }
            }
            o.put("totalprice", sum);
            o.put("cashprice", sum);
            o.put("freight", freight);
            o.put("allprice", sum.add(freight));
            o.put("amountpaid", 0);
            o.put("merchantid", merchant);
            o.put("paymentmethod", payMethod);
            o.put("paymentmethodname", payMethod == 1 ? "货到付款" : "在线支付");
            // Not paid until the payment is made (tests mark it through StubState.markPaid).
            o.put("paymentstatus", 0);
            o.put("showstatus", 1);
            o.put("shippingstatus", 0);
            o.put("memo", body.path("gukeyaoqiu").asText(""));
            o.put("sicard", body.path("sicard").asText(""));
            o.put("meditalType", body.path("meditalType").asText(""));
            o.put("storename", st == null ? "" : st.path("shortname").asText());
            int shipping = body.path("shippingmethod").asInt(2);
            o.put("shippingmethod", shipping);
            o.put("shippingmethodname", shipping == 1 ? "到店自提" : "送货上门");
            o.put("isMb", 0);
            useCoupon(uid, body, merchant, o);
            s.table("orders").add(o);
            created.add(StubState.clean(o));
        }
        for (ObjectNode n : lines) {
            removeWhere("cartItems", uid, n.path("cartitemid").asText());
        }
        return result;
    }

    // ================================ delivery addresses =======================================

    private ObjectNode myAddress(String uid, String aid) {
        for (ObjectNode a : s.where("addresses", "_owner", uid)) {
            if (a.path("aid").asText().equals(aid)) {
                return a;
            }
        }
        throw new Refusal(0, "地址不存在");
    }

    private void addresses() {
        on("/address/list.do", c -> StubState.cleanAll(s.where("addresses", "_owner", c.needUid())));
        on("/address/list/{cityid}.do", c -> {
            List<ObjectNode> out = new ArrayList<ObjectNode>();
            for (ObjectNode a : s.where("addresses", "_owner", c.needUid())) {
                if (cityMatches(a, c.p("cityid"))) {
                    out.add(a);
                }
            }
            return StubState.cleanAll(out);
        });
        on("/address/detail/{aid}.do", c -> StubState.clean(myAddress(c.needUid(), c.p("aid"))));
        on("/address/setdef/{aid}.do", c -> {
            String uid = c.needUid();
            ObjectNode target = myAddress(uid, c.p("aid"));
            for (ObjectNode a : s.where("addresses", "_owner", uid)) {
                a.put("def", a == target);
            }
            return OK;
        });
        on("/address/{operater}.do", c -> {
            String uid = c.needUid();
            String op = c.p("operater");
            if ("add".equals(op)) {
                if (c.b("name") == null || c.b("name").isEmpty() || c.b("phone") == null || c.b("phone").isEmpty()) {
                    throw new Refusal(0, "请填写收货人和电话");
                }
                ObjectNode a = (ObjectNode) c.body.deepCopy();
                a.put("_owner", uid);
                a.put("aid", String.valueOf(s.newId()));
                boolean first = s.where("addresses", "_owner", uid).isEmpty();
                if (first || a.path("def").asBoolean()) {
                    for (ObjectNode o : s.where("addresses", "_owner", uid)) {
                        o.put("def", false);
                    }
                    a.put("def", true);
                }
                s.table("addresses").add(a);
                return StubState.clean(a);
            }
            ObjectNode a = myAddress(uid, c.b("aid"));
            if ("delete".equals(op)) {
                ArrayNode t = s.table("addresses");
                for (int i = t.size() - 1; i >= 0; i--) {
                    if (t.get(i) == a) {
                        t.remove(i);
                    }
                }
                return OK;
            }
            if ("update".equals(op)) {
                java.util.Iterator<String> it = c.body.fieldNames();
                while (it.hasNext()) {
                    String f = it.next();
                    if (!f.startsWith("_") && !"aid".equals(f) && !"def".equals(f)) {
                        a.set(f, c.body.get(f));
                    }
                }
                return OK;
            }
            throw new Refusal(0, "参数错误");
        });
    }
    // ===================================== coupons ============================================
    // A pharmacy's coupons are the table "coupons" ({id, _storeId, name, parValue, minimumAmount,
    // beginDate, endDate, _left: how many can still be claimed}); those a user claimed are the
    // table "couponCodes" ({_owner, _couponId, code, _used}).

    private static final String DAY = "yyyy-MM-dd";

    private static String today() {
        return new java.text.SimpleDateFormat(DAY).format(new java.util.Date());
    }

    private static boolean ended(JsonNode coupon) {
        String end = coupon.path("endDate").asText("");
        return end.length() >= 10 && end.substring(0, 10).compareTo(today()) < 0;
    }

    private ObjectNode heldCode(String uid, String couponId) {
        for (ObjectNode code : s.where("couponCodes", "_owner", uid)) {
            if (couponId.equals(code.path("_couponId").asText())) {
                return code;
            }
        }
        return null;
    }

    private String merchantOf(String storeId) {
        ObjectNode d = s.find("drugs", "storeid", storeId);
        return d == null ? storeId : d.path("merchantid").asText(storeId);
    }

    /** A claimed coupon's status: 1 usable, 2 used, 3 expired. */
    private static String codeStatus(JsonNode code, JsonNode coupon) {
        if (code.path("_used").asBoolean()) {
            return "2";
        }
        return ended(coupon) ? "3" : "1";
    }

    /** CouponCodeEntity of a claimed coupon. */
    private ObjectNode codeView(JsonNode code, JsonNode coupon) {
        ObjectNode v = obj();
        v.put("code", code.path("code").asText());
        v.put("couponName", coupon.path("name").asText());
        v.set("parValue", coupon.get("parValue"));
        v.set("minimumAmount", coupon.get("minimumAmount"));
        v.set("beginDate", coupon.get("beginDate"));
        v.set("endDate", coupon.get("endDate"));
        String storeId = coupon.path("_storeId").asText();
        ObjectNode st = s.find("stores", "id", storeId);
        v.put("merchantid", merchantOf(storeId));
        v.put("merchantName", st == null ? "" : st.path("shortname").asText());
        v.put("selected", false);
        return v;
    }

    private void coupons() {
        // The store's current coupons, each with its status for this user: 1 can be claimed,
        // 2 claimed, 4 all handed out.
        on("/coupon/getmerchantcoupon/{storeid}.do", c -> {
            String uid = c.needUid();
            ArrayNode out = StubServer.JSON.createArrayNode();
            for (ObjectNode coupon : s.where("coupons", "_storeId", c.p("storeid"))) {
                if (ended(coupon)) {
                    continue;
                }
                ObjectNode v = StubState.clean(coupon);
                int status = heldCode(uid, coupon.path("id").asText()) != null ? 2
                        : coupon.path("_left").asInt() > 0 ? 1 : 4;
                v.put("status", status);
                out.add(v);
            }
            return out;
        });
        on("/coupon/bindcoupon/{couponid}.do", c -> {
            String uid = c.needUid();
            ObjectNode coupon = s.find("coupons", "id", c.p("couponid"));
            if (coupon == null || ended(coupon)) {
                throw new Refusal(0, "优惠券不存在或已过期");
            }
            if (heldCode(uid, c.p("couponid")) != null) {
                throw new Refusal(0, "您已领取过该优惠券");
            }
            if (coupon.path("_left").asInt() <= 0) {
                throw new Refusal(0, "优惠券已领完");
            }
            coupon.put("_left", coupon.path("_left").asInt() - 1);
            ObjectNode code = obj();
            code.put("_owner", uid);
            code.put("_couponId", c.p("couponid"));
            code.put("code", "C" + s.newId());
            code.put("_used", false);
            s.table("couponCodes").add(code);
            return Boolean.TRUE;
        });
        on("/coupon/getcoupon/{status}.do", c -> {
            ArrayNode out = StubServer.JSON.createArrayNode();
            for (ObjectNode code : s.where("couponCodes", "_owner", c.needUid())) {
                ObjectNode coupon = s.find("coupons", "id", code.path("_couponId").asText());
                if (coupon != null && codeStatus(code, coupon).equals(c.p("status"))) {
                    out.add(codeView(code, coupon));
                }
            }
            return out;
        });
        on("/coupon/getstatusnum.do", c -> {
            int[] n = new int[4];
            for (ObjectNode code : s.where("couponCodes", "_owner", c.needUid())) {
                ObjectNode coupon = s.find("coupons", "id", code.path("_couponId").asText());
                if (coupon != null) {
                    n[Integer.parseInt(codeStatus(code, coupon))]++;
                }
            }
            ObjectNode r = obj();
            r.put("unUsed", n[1]);
            r.put("used", n[2]);
            r.put("expired", n[3]);
            return r;
        });
    }

    /**
     * The user's usable coupons at checkout: those of a store in the cart whose minimum the
     * store's drugs reach (its payment, the freight left out) can be chosen, the others cannot.
     */
    private void checkoutCoupons(String uid, ObjectNode view) {
        ArrayNode can = view.putArray("couponCodeList");
        ArrayNode cannot = view.putArray("unCouponCodeList");
        for (ObjectNode code : s.where("couponCodes", "_owner", uid)) {
            ObjectNode coupon = s.find("coupons", "id", code.path("_couponId").asText());
            if (coupon == null || !"1".equals(codeStatus(code, coupon))) {
                continue;
            }
            boolean usable = false;
            for (JsonNode g : view.path("cartStoreList")) {
                if (g.path("storeid").asText().equals(coupon.path("_storeId").asText())) {
                    BigDecimal min = coupon.hasNonNull("minimumAmount")
                            ? coupon.get("minimumAmount").decimalValue() : BigDecimal.ZERO;
                    usable = g.path("payment").decimalValue().compareTo(min) >= 0;
                }
            }
            (usable ? can : cannot).add(codeView(code, coupon));
        }
    }

    /** The coupon chosen for this order's merchant: marked used and taken off the order's price. */
    private void useCoupon(String uid, JsonNode body, String merchant, ObjectNode order) {
        for (JsonNode rel : body.path("storeCouponRelationList")) {
            if (!merchant.equals(rel.path("merchantid").asText())) {
                continue;
            }
            ObjectNode code = null;
            for (ObjectNode held : s.where("couponCodes", "_owner", uid)) {
                if (held.path("code").asText().equals(rel.path("couponcode").asText())) {
                    code = held;
                }
            }
            ObjectNode coupon = code == null ? null : s.find("coupons", "id", code.path("_couponId").asText());
            if (coupon == null || !"1".equals(codeStatus(code, coupon))
                    || !merchant.equals(merchantOf(coupon.path("_storeId").asText()))) {
                throw new Refusal(0, "优惠券不可用");
            }
            code.put("_used", true);
            BigDecimal value = coupon.get("parValue").decimalValue();
            order.put("coupondiscount", value);
            order.put("allprice", order.get("allprice").decimalValue().subtract(value));
        }
    }
}
