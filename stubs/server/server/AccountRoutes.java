// Server stand-in: the account's "my favourites" lists (favourite doctors and hospitals), computed
// from the seed table "favorites" ({_owner, _type "doctor"|"hospital", _refId}) and the doctors and
// hospitals tables.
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
}
