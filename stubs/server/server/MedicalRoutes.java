// Server stand-in: clinic bills, lab and examination reports, in-hospital deposits and fees, queue
// numbers for today's visits, and the social-insurance account queries and card loss, each answer
// computed from StubState (seed tables balances, checkReports, inPatients, inPrePays, inFeeDetails,
// clinicQueues, siAccounts, siRecords, and the persons and registers of the signed-in user).
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import server.StubServer.Call;
import server.StubServer.Refusal;

class MedicalRoutes extends StubRoutes {

    MedicalRoutes(List<StubServer.Route> routes, StubState s) {
        super(routes, s);
    }

    void routes() {
        clinicBills();
        reports();
        inHospital();
        waiting();
        siQueries();
        orderLists();
    }

    // ================================ clinic (outpatient) bills ===============================

    private ObjectNode myBill(Call c, String id) {
        ObjectNode b = s.find("balances", "id", id);
        if (b == null) {
            throw new Refusal(0, "缴费记录不存在");
        }
        myPerson(c, b.path("patientId").asText());
        return b;
    }

    private void clinicBills() {
        on("/balanceinfo/v1.1/list/{personid}/{hosid}.do", c -> {
            myPerson(c, c.p("personid"));
            List<ObjectNode> list = new ArrayList<ObjectNode>();
            for (ObjectNode b : s.where("balances", "patientId", c.p("personid"))) {
                if (b.path("hosId").asText().equals(c.p("hosid"))) {
                    list.add(b);
                }
            }
            sortBy(list, "seenDate", true);
            return StubState.cleanAll(list);
        });
        on("/balanceinfo/v1.0/get/{id}.do", c -> StubState.clean(myBill(c, c.p("id"))));
        // Submitting a bill for payment: records the chosen method; the bill stays unpaid until
        // the payment is made (tests mark it through StubState.markPaid).
        on("/balanceinfo/v1.2/add/{personid}/{hosid}.do", c -> {
            ObjectNode b = myBill(c, c.b("id"));
            if (!b.path("patientId").asText().equals(c.p("personid")) || !b.path("hosId").asText().equals(c.p("hosid"))) {
                throw new Refusal(0, "缴费记录不存在");
            }
            if (b.path("balStatus").asInt() != 0 || b.path("paymentStatus").asInt() >= 2) {
                throw new Refusal(0, "该费用已缴纳");
            }
            int method = "2".equals(c.b("paymentMethod")) ? 2 : 1;
            b.put("paymentMethod", method);
            b.put("paymentMethodName", method == 1 ? "医保支付" : "自费支付");
            return StubState.clean(b);
        });
    }

    // ================================ reports ==================================================

    private ObjectNode myReport(Call c, String hosId, String lisNo) {
        for (ObjectNode r : s.where("checkReports", "lisNo", lisNo)) {
            if (r.path("_hosId").asText().equals(hosId)) {
                myPerson(c, r.path("_personId").asText());
                return r;
            }
        }
        throw new Refusal(0, "报告不存在");
    }

    private void reports() {
        on("/checkresult/v1.2/list/{hosid}/{personid}/{begindate}/{enddate}.do", c -> {
            myPerson(c, c.p("personid"));
            List<ObjectNode> list = new ArrayList<ObjectNode>();
            for (ObjectNode r : s.where("checkReports", "_personId", c.p("personid"))) {
                if (r.path("_hosId").asText().equals(c.p("hosid"))) {
                    list.add(r);
                }
            }
            sortBy(list, "sampleDate", true);
            ArrayNode out = StubState.cleanAll(list);
            // The lab and report times go out as yyyyMMddHHmmss, the form the detail screen reads.
            for (JsonNode r : out) {
                for (String f : new String[]{"lisTime", "reportTime"}) {
                    ((ObjectNode) r).put(f, r.path(f).asText().replaceAll("[-: ]", ""));
                }
            }
            return out;
        });
        on("/checkresult/v1.2/get/{hosid}/{lisno}/{applyno}/{personid}.do", c -> {
            ObjectNode r = myReport(c, c.p("hosid"), c.p("lisno"));
            if (!"已出".equals(r.path("lisState").asText())) {
                throw new Refusal(0, "报告尚未出");
            }
            ObjectNode out = obj();
            out.set("ext", r.get("_ext"));
            ArrayNode rows = out.putArray("listCheckResult");
            for (JsonNode row : r.path("_results")) {
                rows.add(row.deepCopy());
            }
            return out;
        });
        on("/inPrePay/v1.0/getExamineResult/{hosId}/{reportId}.do", c -> {
            ObjectNode r = myReport(c, c.p("hosId"), c.p("reportId"));
            if (!r.has("_examine")) {
                throw new Refusal(0, "检查报告不存在");
            }
            return r.get("_examine").deepCopy();
        });
        on("/inPrePay/v1.0/getChectPic/{hosId}/{reportId}.do", c -> {
            ObjectNode r = myReport(c, c.p("hosId"), c.p("reportId"));
            if (!r.hasNonNull("_pic")) {
                throw new Refusal(0, "该报告没有影像");
            }
            return r.path("_pic").asText();
        });
    }

    // ================================ in-hospital =============================================

    private ObjectNode inPatient(String hosId, String inHosNo) {
        for (ObjectNode p : s.where("inPatients", "inHosNo", inHosNo)) {
            if (p.path("_hosId").asText().equals(hosId)) {
                return p;
            }
        }
        throw new Refusal(0, "住院记录不存在");
    }

    private List<ObjectNode> ofStay(String table, String hosId, String inHosNo) {
        List<ObjectNode> out = new ArrayList<ObjectNode>();
        for (ObjectNode n : s.where(table, "_inHosNo", inHosNo)) {
            if (n.path("_hosId").asText().equals(hosId)) {
                out.add(n);
            }
        }
        return out;
    }

    private static BigDecimal sum(List<ObjectNode> rows, String field) {
        BigDecimal total = BigDecimal.ZERO;
        for (ObjectNode n : rows) {
            total = total.add(new BigDecimal(n.path(field).asText("0")));
        }
        return total;
    }

    private void inHospital() {
        // The deposit balance is what was paid in less the fees charged so far.
        on("/inPrePay/v1.1/queryInHosPatient/{hosid}/{personid}.do", c -> {
            myPerson(c, c.p("personid"));
            for (ObjectNode p : s.where("inPatients", "_personId", c.p("personid"))) {
                if (p.path("_hosId").asText().equals(c.p("hosid"))) {
                    String no = p.path("inHosNo").asText();
                    BigDecimal paid = sum(ofStay("inPrePays", c.p("hosid"), no), "addMoney");
                    BigDecimal fees = sum(ofStay("inFeeDetails", c.p("hosid"), no), "totCost");
                    ObjectNode out = StubState.clean(p);
                    out.put("totCost", fees.setScale(2).toPlainString());
                    out.put("account", paid.subtract(fees).setScale(2).toPlainString());
                    return out;
                }
            }
            return null;
        });
        on("/inPrePay/v1.0/{hosid}/{inHosNo}/queryInPrePayList.do", c -> {
            inPatient(c.p("hosid"), c.p("inHosNo"));
            List<ObjectNode> list = ofStay("inPrePays", c.p("hosid"), c.p("inHosNo"));
            sortBy(list, "billDate", true);
            ObjectNode out = obj();
            out.set("listPrePayList", StubState.cleanAll(list));
            return out;
        });
        on("/inPrePay/v1.0/queryInHosDetail.do", c -> {
            inPatient(c.b("hosId"), c.b("inHosNo"));
            // startDate / endDate are yyyyMMddHHmmss; each fee row belongs to one day.
            String from = c.b("startDate").substring(0, 8);
            String to = c.b("endDate").substring(0, 8);
            List<ObjectNode> list = new ArrayList<ObjectNode>();
            for (ObjectNode f : ofStay("inFeeDetails", c.b("hosId"), c.b("inHosNo"))) {
                String day = f.path("_day").asText().replace("-", "");
                if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                    list.add(f);
                }
            }
            ObjectNode out = obj();
            out.set("listInFeeDetail", StubState.cleanAll(list));
            return out;
        });
    }

    // ================================ queue numbers ===========================================

    /** The queue entry of each of today's booked visits of the person (at one hospital or all). */
    private ArrayNode seenNos(Call c, String personId, String hosId) {
        myPerson(c, personId);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        ArrayNode out = StubServer.JSON.createArrayNode();
        for (ObjectNode r : s.where("registers", "patientId", personId)) {
            if (r.path("regStatus").asInt() != 0 || !r.path("seenDate").asText().startsWith(today)) {
                continue;
            }
            if (hosId != null && !r.path("hosId").asText().equals(hosId)) {
                continue;
            }
            ObjectNode e = obj();
            e.put("patientName", r.path("patientName").asText());
            e.put("hospitalName", r.path("hosName").asText());
            e.put("deptName", r.path("deptName").asText());
            e.put("doctorName", r.path("doctName").asText());
            e.put("seeNo", r.path("seeNo").asText());
            e.put("yourSeenNo", r.path("seeNo").asText());
            e.put("seenDate", today);
            e.put("noon", r.path("noon").asText());
            ObjectNode queue = null;
            for (ObjectNode q : s.where("clinicQueues", "_hosId", r.path("hosId").asText())) {
                if (q.path("_doctId").asText().equals(r.path("doctId").asText())
                        && q.path("_day").asText().equals(today)
                        && q.path("noon").asText().equals(r.path("noon").asText())) {
                    queue = q;
                }
            }
            if (queue == null) {
                // The doctor has not started calling numbers.
                e.put("state", 2);
                e.put("waitNO", "");
                e.put("hosResponse", r.path("hosResponse").asText());
            } else {
                e.put("state", queue.path("state").asInt());
                int ahead = r.path("seeNo").asInt() - queue.path("calledNo").asInt();
                e.put("waitNO", String.valueOf(ahead));
                e.put("hosResponse", queue.path("hosResponse").asText());
            }
            out.add(e);
        }
        return out;
    }

    private void waiting() {
        on("/register/v1.0/getSeenNoByPerson/{personid}.do", c -> seenNos(c, c.p("personid"), null));
        on("/register/v1.0/getSeenNoByHosAndPerson/{hosid}/{personid}.do",
                c -> seenNos(c, c.p("personid"), c.p("hosid")));
    }

    // ================================ social-insurance queries ================================

    /**
     * The records of one kind in the period the app asks for: datetype 1 = last three months,
     * 2 = half a year, 3 = a year, 4 = the given yyyyMMdd dates.
     */
    private ObjectNode siRecords(Call c, String kind) {
        myPerson(c, c.p("personid"));
        String from;
        String to;
        SimpleDateFormat ymd = new SimpleDateFormat("yyyyMMdd");
        if ("4".equals(c.p("datetype"))) {
            from = c.p("startdate");
            to = c.p("enddate");
        } else {
            Calendar start = Calendar.getInstance();
            int months = "2".equals(c.p("datetype")) ? 6 : "3".equals(c.p("datetype")) ? 12 : 3;
            start.add(Calendar.MONTH, -months);
            from = ymd.format(start.getTime());
            to = ymd.format(new Date());
        }
        List<ObjectNode> list = new ArrayList<ObjectNode>();
        for (ObjectNode r : s.where("siRecords", "_personId", c.p("personid"))) {
            String day = r.path("_day").asText().replace("-", "");
            if (r.path("_kind").asText().equals(kind) && day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                ObjectNode v = r.deepCopy();
                if (v.has("changeTime")) {
                    v.put("changeTime", day);
                }
                if (v.has("zcDate")) {
                    v.put("zcDate", day);
                }
                list.add(v);
            }
        }
        sortBy(list, "_day", true);
        return StubState.page(list, c.page("pageno"), PAGE_SIZE);
    }

    private void siQueries() {
        on("/person/v1.3/accountinfo/{personid}.do", c -> {
            myPerson(c, c.p("personid"));
            ObjectNode a = s.find("siAccounts", "_personId", c.p("personid"));
            if (a == null) {
                throw new Refusal(0, "未查询到该参保人的账户信息");
            }
            ObjectNode out = obj();
            out.set("balance", StubState.clean(a));
            ArrayNode chronics = out.putArray("chronics");
            for (String name : a.path("ext6").asText().split("\\|")) {
                if (!name.isEmpty()) {
                    chronics.addObject().put("deseaseName", name);
                }
            }
            return out;
        });
        on("/person/v1.2/zc/{datetype}/{startdate}/{enddate}/{personid}/{pageno}.do", c -> siRecords(c, "zc"));
        on("/person/v1.2/hr/{datetype}/{startdate}/{enddate}/{personid}/{pageno}.do", c -> siRecords(c, "hr"));
        on("/person/v1.2/jf/{datetype}/{startdate}/{enddate}/{personid}/{pageno}.do", c -> siRecords(c, "jf"));
        on("/person/v1.3/lhjy/{datetype}/{startdate}/{enddate}/{personid}/{pageno}.do", c -> siRecords(c, "lhjy"));
        // What is owed: the flexible-employment items not yet deducted.
        on("/person/v1.3/lhjy/total/{personid}.do", c -> {
            myPerson(c, c.p("personid"));
            BigDecimal total = BigDecimal.ZERO;
            for (ObjectNode r : s.where("siRecords", "_personId", c.p("personid"))) {
                if ("lhjy".equals(r.path("_kind").asText()) && !"已扣款".equals(r.path("deductFlag").asText())) {
                    total = total.add(new BigDecimal(r.path("money").asText("0")));
                }
            }
            ObjectNode out = obj();
            out.put("money", total.floatValue());
            out.put("reminderInfo", total.signum() > 0 ? "请及时存入足额款项，银行将按期扣款" : "");
            return out;
        });
        // Reporting the social-security card lost.
        on("/person/v1.2/lost/{personid}.do", c -> {
            ObjectNode p = myPerson(c, c.p("personid"));
            if (p.path("_cardLost").asBoolean()) {
                throw new Refusal(0, "该社保卡已挂失");
            }
            p.put("_cardLost", true);
            return OK;
        });
    }

    // ================================ order list tabs =========================================

    /** The rows of a table whose person field names one of the signed-in user's persons. */
    private List<ObjectNode> ofMyPersons(Call c, String table, String personField) {
        List<String> ids = new ArrayList<String>();
        for (ObjectNode p : personsOf(c.uid)) {
            ids.add(p.path("id").asText());
        }
        List<ObjectNode> out = new ArrayList<ObjectNode>();
        for (ObjectNode n : s.where(table, null, null)) {
            if (ids.contains(n.path(personField).asText())) {
                out.add(n);
            }
        }
        return out;
    }

    // The clinic-bill and medicine-cabinet tabs of the order list (the appointment tab's
    // /register/v1.0/getPageList is in StubRoutes), newest first.
    private void orderLists() {
        on("/balanceinfo/v1.0/getPageList/{pageno}.do", c -> {
            List<ObjectNode> list = ofMyPersons(c, "balances", "patientId");
            sortBy(list, "seenDate", true);
            return StubState.page(list, c.page("pageno"), PAGE_SIZE);
        });
        on("/scan/medicine/v1.0/getPageList/{pageno}.do", c -> {
            List<ObjectNode> list = ofMyPersons(c, "scanOrders", "personId");
            sortBy(list, "id", true);
            return StubState.page(list, c.page("pageno"), PAGE_SIZE);
        });
    }
}
