// Server stand-in: scan to pay at a pharmacy (the QR code on a pharmacy's order, the store's pay
// options, binding the insured person and pay method to the order), taking a queue number for a
// booked appointment, the drug search's hot words, a store's distance from the user (stores carry
// their place in '_lat'/'_lng') and a drug's instructions page. Answers are computed from StubState:
// the seed tables scanOrders (the orders a pharmacy opened, with the code printed on each in
// '_qrCode'), scanStores (what each pharmacy accepts), persons, registers, hospitals, stores, drugs.
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import server.StubServer.Refusal;

class StoreRoutes extends StubRoutes {

    StoreRoutes(List<StubServer.Route> routes, StubState s) {
        super(routes, s);
    }

    void routes() {
        scanToPay();
        offerNumbers();
        // Hot words: the names of the best-selling drugs (monthly sales), at most nine.
        Handler hotWords = c -> {
            List<ObjectNode> drugs = s.where("drugs", null, null);
            sortBy(drugs, "monthsales", true);
            List<String> words = new ArrayList<String>();
            for (ObjectNode d : drugs) {
                if (words.size() < 9 && !words.contains(d.path("name").asText())) {
                    words.add(d.path("name").asText());
                }
            }
            ObjectNode r = obj();
            ArrayNode a = r.putArray("words");
            words.forEach(a::add);
            return r;
        };
        on("/hotwords/listhotwords.do", hotWords);
        on("/hotwords/listhotwords.ch", hotWords);
    }

    /** Metres from the point the app sent (StoreFilterData lat, lng) to the store; -1 when unknown. */
    private static double metres(JsonNode store, JsonNode filter) {
        if (filter == null || !store.has("_lat") || filter.path("lat").asText("").isEmpty()
                || filter.path("lng").asText("").isEmpty()) {
            return -1;
        }
        double lat1 = Math.toRadians(filter.path("lat").asDouble());
        double lat2 = Math.toRadians(store.path("_lat").asDouble());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(store.path("_lng").asDouble() - filter.path("lng").asDouble());
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Whether the store lies beyond the radius (metres; 0 is any distance) that the app sent. */
    static boolean beyond(JsonNode store, JsonNode filter) {
        int radius = filter == null ? 0 : filter.path("radius").asInt(0);
        double m = metres(store, filter);
        return radius > 0 && m > radius;
    }

    /** A copy of the store with its distance from the sent point ("" when unknown). */
    static ObjectNode withDistance(ObjectNode store, JsonNode filter) {
        ObjectNode v = store.deepCopy();
        double m = metres(store, filter);
        v.put("distance", m < 0 ? "" : String.format("%.1fkm", m / 1000));
        return v;
    }

    /** The drug's instructions as the HTML page DrugInstructionsActivity's web view loads. */
    static StubServer.Raw instructionsPage(ObjectNode drug) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + drug.path("fullname").asText()
                + "</title></head><body><p>" + drug.path("_instructions").asText(drug.path("fullname").asText())
                + "</p></body></html>";
        return new StubServer.Raw("text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private void scanToPay() {
        // A scanned code: the pharmacy order it was printed on.
        on("/qrcode/v1.0/get.do", c -> {
            c.needUid();
            String code = c.b("qrCodeStr");
            ObjectNode order = code == null ? null : s.find("scanOrders", "_qrCode", code);
            if (order == null) {
                throw new Refusal(0, "无法识别的二维码");
            }
            ObjectNode store = s.find("scanStores", "code", order.path("storeCode").asText());
            ObjectNode r = obj();
            r.put("qrCodeType", "payment");
            r.put("orderType", "medicineScan");
            r.put("defaultPaymentMethod", store != null && store.path("siPay").asBoolean() ? 1 : 2);
            r.set("medStoreOrderEntity", StubState.clean(order));
            return r;
        });
        on("/store/v1.0/getPaymentStatus/{code}.do", c -> {
            ObjectNode store = s.find("scanStores", "code", c.p("code"));
            if (store == null) {
                throw new Refusal(0, "药店不存在");
            }
            ObjectNode r = obj();
            r.put("siPay", store.path("siPay").asBoolean());
            r.put("onlyOwnPaySupported", store.path("onlyOwnPaySupported").asBoolean());
            return r;
        });
        // The insured person and pay method (1 insurance, 2 own pay) go onto the order, which gets
        // its unified order id for the payment; it stays unpaid until the payment is made.
        on("/scan/medicine/v1.2/setMgwCardId/{orderId}/{personid}/{paymentMethod}.do", c -> {
            ObjectNode person = myPerson(c, c.p("personid"));
            ObjectNode order = s.find("scanOrders", "id", c.p("orderId"));
            if (order == null) {
                throw new Refusal(0, "订单不存在");
            }
            if (order.path("paymentStatus").asInt() != 0) {
                throw new Refusal(0, "订单已支付");
            }
            String owner = order.path("personId").asText("");
            if (!owner.isEmpty() && !owner.equals(person.path("id").asText())) {
                throw new Refusal(0, "订单已绑定其他参保人");
            }
            int method = (int) c.pLong("paymentMethod");
            if (method != 1 && method != 2) {
                throw new Refusal("参数错误：paymentMethod");
            }
            ObjectNode store = s.find("scanStores", "code", order.path("storeCode").asText());
            if (store != null && method == 1 && !store.path("siPay").asBoolean()) {
                throw new Refusal(0, "该药店不支持医保支付");
            }
            order.put("personId", person.path("id").asText());
            order.put("personName", person.path("name").asText());
            order.put("paymentMethod", method);
            order.put("paymentMethodName", method == 1 ? "医保支付" : "自费支付");
            order.put("unifiedOrderId", "US" + order.path("id").asText());
            return order.path("unifiedOrderId").asText();
        });
    }

    private void offerNumbers() {
        // The person's booked (not cancelled, not yet seen) appointments at the hospital.
        on("/register/v1.0/getOfferNoList.do", c -> {
            ObjectNode person = myPerson(c, c.b("personNo"));
            ArrayNode out = StubServer.JSON.createArrayNode();
            for (ObjectNode r : s.where("registers", "patientId", person.path("id").asText())) {
                if (r.path("regStatus").asInt() != 0 || !r.path("hosId").asText().equals(c.b("hosId"))) {
                    continue;
                }
                ObjectNode reg = obj();
                reg.put("sourceMark", r.path("hosRegid").asText());
                reg.put("organdoctorId", r.path("doctId").asText());
                reg.put("organdoctorName", r.path("doctName").asText());
                reg.put("departmentName", r.path("deptName").asText());
                String seen = r.path("seenDate").asText();
                reg.put("sourceDate", seen.length() >= 10 ? seen.substring(0, 10) : seen);
                String noon = r.path("noon").asText();
                reg.put("sourceTimeType", "上午".equals(noon) ? "1" : "下午".equals(noon) ? "2" : "晚上".equals(noon) ? "3" : "");
                reg.put("consultationFee", r.path("regFee").asText());
                reg.put("timestypeNoName", r.path("beginTime").asText() + "-" + r.path("endTime").asText());
                ObjectNode dto = out.addObject();
                dto.set("nanNingHosReg", reg);
                dto.put("registerId", r.path("id").asLong());
            }
            return out;
        });
        // Taking the number: the appointment's queue number, the same on every later request.
        on("/register/v1.0/getOfferNo.do", c -> {
            String id = c.b("registerId");
            ObjectNode r = id == null ? null : s.find("registers", "id", id);
            if (r == null || !registersOf(c.needUid()).contains(r)) {
                throw new Refusal(0, "预约记录不存在");
            }
            if (r.path("regStatus").asInt() != 0) {
                throw new Refusal(0, "该预约不可取号");
            }
            r.put("_takeNo", r.path("_takeNo").asText(r.path("seeNo").asText()));
            ObjectNode hos = s.find("hospitals", "id", r.path("hosId").asText());
            ObjectNode res = obj();
            res.put("takeNo", r.path("_takeNo").asText());
            res.put("medicalCode", hos == null ? "" : hos.path("code").asText());
            return res;
        });
    }
}
