// Server stand-in: the paged search of doctors, departments and hospitals ("more" lists of the
// search) with its sort and filter, and the districts of a city; answers computed from StubState
// (seed tables doctors, departments, hospitals, cityAreas).
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import server.StubServer.Call;
import server.StubServer.Refusal;

class HospitalRoutes extends StubRoutes {

    HospitalRoutes(List<StubServer.Route> routes, StubState s) {
        super(routes, s);
    }

    void routes() {
        on("/city/v1.0/list/{cityid}.ch", c -> StubState.cleanAll(s.where("cityAreas", "_cityId", c.p("cityid"))));
        on("/search/v1.0/search/{pageno}.action", this::search);
    }

    /** FilterDTO: keyword, city, searchType DOCT/DEPT/HOS/ALL, areaId, hosCategory, hosGrade, doctTitle, orderType. */
    private Object search(Call c) {
        String word = c.b("keyword") == null ? "" : c.b("keyword").trim();
        if (word.isEmpty()) {
            throw new Refusal("请输入搜索关键词");
        }
        String type = c.b("searchType") == null ? "ALL" : c.b("searchType");
        String order = c.b("orderType") == null ? "Default" : c.b("orderType");
        int page = c.page("pageno");
        ObjectNode r = obj();
        if ("ALL".equals(type) || "DOCT".equals(type)) {
            r.set("docts", StubState.page(doctors(c, word, order), page, PAGE_SIZE));
        }
        if ("ALL".equals(type) || "DEPT".equals(type)) {
            List<ObjectNode> depts = new ArrayList<ObjectNode>();
            for (ObjectNode d : s.where("departments", null, null)) {
                ObjectNode h = s.find("hospitals", "id", d.path("hosId").asText());
                if (contains(d, "name", word) && (h == null || cityMatches(h, c.b("city")))) {
                    depts.add(d);
                }
            }
            r.set("depts", StubState.page(depts, page, PAGE_SIZE));
        }
        if ("ALL".equals(type) || "HOS".equals(type)) {
            r.set("hoss", StubState.page(hospitals(c, word, order), page, PAGE_SIZE));
        }
        return r;
    }

    private List<ObjectNode> doctors(Call c, String word, String order) {
        String title = c.b("doctTitle");
        String grade = c.b("hosGrade");
        List<ObjectNode> list = new ArrayList<ObjectNode>();
        for (ObjectNode d : s.where("doctors", null, null)) {
            if (!(contains(d, "name", word) || contains(d, "deptName", word) || contains(d, "skills", word))) {
                continue;
            }
            ObjectNode h = s.find("hospitals", "id", d.path("hosId").asText());
            if (h != null && !cityMatches(h, c.b("city"))) {
                continue;
            }
            if (title != null && !title.equals(titleOf(d))) {
                continue;
            }
            if (grade != null && (h == null || !grade.equals(gradeOf(h)))
                    && !("threeGrade".equals(grade) && h != null && "threeAGrade".equals(gradeOf(h)))) {
                continue;
            }
            list.add(d);
        }
        if ("title".equals(order)) {
            sortByRank(list, false);
        } else if ("grade".equals(order)) {
            sortByRank(list, true);
        }
        return list;
    }

    private List<ObjectNode> hospitals(Call c, String word, String order) {
        String area = c.b("areaId");
        String category = c.b("hosCategory");
        String grade = c.b("hosGrade");
        List<ObjectNode> list = new ArrayList<ObjectNode>();
        for (ObjectNode h : ofCity("hospitals", c.b("city"))) {
            if (!(contains(h, "name", word) || contains(h, "aliasName", word))) {
                continue;
            }
            if (area != null && !area.equals(h.path("areaId").asText())) {
                continue;
            }
            if (category != null && !category.equals(categoryOf(h))) {
                continue;
            }
            // "三级" takes the third-grade hospitals of every class, 三甲 among them.
            if (grade != null && !grade.equals(gradeOf(h))
                    && !("threeGrade".equals(grade) && "threeAGrade".equals(gradeOf(h)))) {
                continue;
            }
            list.add(h);
        }
        sortBy(list, "orders", false);
        if ("grade".equals(order)) {
            Collections.sort(list, new Comparator<ObjectNode>() {
                @Override
                public int compare(ObjectNode a, ObjectNode b) {
                    return gradeRank(a) - gradeRank(b);
                }
            });
        }
        return list;
    }

    /** HosGradeAppType of a hospital from its grade number and full grade name (三级甲等...). */
    private static String gradeOf(JsonNode h) {
        String g = h.path("hosGrade").asText();
        if ("3".equals(g)) {
            return h.path("hosGradeFullName").asText().contains("甲") ? "threeAGrade" : "threeGrade";
        }
        if ("2".equals(g)) {
            return "twoGrade";
        }
        if ("1".equals(g)) {
            return "oneGrade";
        }
        return "othersGrade";
    }

    /** Lower is higher: 三甲, 三级, 二级, 一级, others. */
    private static int gradeRank(JsonNode h) {
        String g = gradeOf(h);
        return "threeAGrade".equals(g) ? 0 : "threeGrade".equals(g) ? 1 : "twoGrade".equals(g) ? 2
                : "oneGrade".equals(g) ? 3 : 4;
    }

    /** HosCategory of a hospital: general, special, or other. */
    private static String categoryOf(JsonNode h) {
        String c = h.path("_categoryType").asText();
        return "general".equals(c) || "special".equals(c) ? c : "other";
    }

    /** HisDoctorTitle of a doctor from the title text. */
    private static String titleOf(JsonNode d) {
        String t = d.path("title").asText();
        if (t.startsWith("主任")) {
            return "chiefPhysician";
        }
        if (t.startsWith("副主任")) {
            return "deputyChiefPhysician";
        }
        if (t.startsWith("住院")) {
            return "residency";
        }
        return "physician";
    }

    private static int titleRank(JsonNode d) {
        String t = titleOf(d);
        return "chiefPhysician".equals(t) ? 0 : "deputyChiefPhysician".equals(t) ? 1 : "physician".equals(t) ? 2 : 3;
    }

    /** Doctors by title, or by the grade of their hospital; the order otherwise kept. */
    private void sortByRank(List<ObjectNode> list, final boolean byGrade) {
        Collections.sort(list, new Comparator<ObjectNode>() {
            @Override
            public int compare(ObjectNode a, ObjectNode b) {
                return rank(a, byGrade) - rank(b, byGrade);
            }
        });
    }

    private int rank(ObjectNode doctor, boolean byGrade) {
        if (!byGrade) {
            return titleRank(doctor);
        }
        ObjectNode h = s.find("hospitals", "id", doctor.path("hosId").asText());
        return h == null ? 9 : gradeRank(h);
    }
}
