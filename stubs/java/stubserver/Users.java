/*
 * Keeps user records as JSON objects inside the shared StubServer and answers user requests by
 * reading and changing its "users", "companies", "stores" and "orders" collections in place.
 * Form-based calls report "fail" or "success", the latter with the user id in register and
 * updateInfo, while JSON calls return objects carrying a boolean flag. Policy ids come from the
 * largest policy id across all users plus one. Family entries hold bare user ids that family()
 * resolves on each read, dropping ids with no user. An order is stored only when the store and
 * user exist, the address is set and every item key names one of that store's medicines.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.find;
import static stubserver.StubServer.id;
import static stubserver.StubServer.idOf;
import static stubserver.StubServer.list;
import static stubserver.StubServer.nextId;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.str;
import static stubserver.StubServer.sub;
import static stubserver.StubServer.val;

/** The stub's user side: accounts, profiles, family links, policies and medicine orders. */
class Users {
    private final StubServer s;

    Users(StubServer s) {
        this.s = s;
    }

    /** Another user than self whose name or contact equals the given one. */
    private boolean taken(String uname, String cno, JsonObject self) {
        for (JsonObject u : s.all("users")) {
            if (u == self) continue;
            if (str(u, "uname").equalsIgnoreCase(uname) || str(u, "cno").equals(cno)) return true;
        }
        return false;
    }

    String register(Map<String, String> f) {
        String uname = val(f, "uname"), cno = val(f, "cno");
        if (uname.isEmpty() || cno.isEmpty() || taken(uname, cno, null)) return "fail";
        JsonArray users = s.arr("users");
        int uid = nextId(users);
        JsonObject u = obj("id", uid, "uname", uname, "pwd", val(f, "key"), "status", 0, "cno", cno,
                "email", val(f, "email"), "dob", val(f, "dob"), "gender", val(f, "gender"),
                "bgroup", val(f, "bgroup"), "emr", val(f, "emr_cno"), "policy", val(f, "policy"),
                "family", new JsonArray(), "policies", new JsonArray(), "prescriptions", new JsonArray());
        JsonObject comp = s.find("companies", idOf(val(f, "comp")));
        if (comp != null && !val(f, "policy").isEmpty())
            sub(u, "policies").add(obj("id", nextPolicyId(), "cid", id(comp, "id"), "pno", val(f, "policy")));
        users.add(u);
        return "success-" + uid;
    }

    String updateInfo(Map<String, String> f) {
        JsonObject u = s.find("users", idOf(val(f, "uid")));
        String uname = val(f, "uname"), cno = val(f, "cno");
        if (u == null || uname.isEmpty() || cno.isEmpty() || taken(uname, cno, u)) return "fail";
        u.addProperty("uname", uname);
        u.addProperty("cno", cno);
        u.addProperty("dob", val(f, "dob"));
        u.addProperty("email", val(f, "email"));
        u.addProperty("bgroup", val(f, "bgroup"));
        u.addProperty("emr", val(f, "emr_cno"));
        u.addProperty("policy", val(f, "policy"));
        if (f.containsKey("gender") && !val(f, "gender").isEmpty()) u.addProperty("gender", val(f, "gender"));
        u.addProperty("status", 1);
        return "success-" + id(u, "id");
    }

    String updateStatus(Map<String, String> f) {
        JsonObject u = s.find("users", idOf(val(f, "uid")));
        String pwd = val(f, "pwd"), cno = val(f, "cno");
        if (u == null || pwd.isEmpty() || (!cno.isEmpty() && !cno.equals(str(u, "cno")))) return "fail";
        u.addProperty("pwd", pwd);
        u.addProperty("status", 1);
        if (!val(f, "mailid").isEmpty()) u.addProperty("email", val(f, "mailid"));
        return "success";
    }

    int nextPolicyId() {
        int max = 0;
        for (JsonObject u : s.all("users")) for (JsonObject p : list(sub(u, "policies"))) max = Math.max(max, id(p, "id"));
        return max + 1;
    }

    /** One policy as a compny entry: the company's id, name, addr, cno, plus the policy's pid and pno. */
    JsonObject policy(JsonObject p) {
        JsonObject c = s.find("companies", id(p, "cid"));
        JsonObject o = c == null ? obj("id", id(p, "cid"), "name", "", "addr", "", "cno", "") : StubServer.compny(c);
        o.addProperty("pid", id(p, "id"));
        o.addProperty("pno", str(p, "pno"));
        return o;
    }

    JsonArray policies(JsonObject u) {
        JsonArray a = new JsonArray();
        if (u != null) for (JsonObject p : list(sub(u, "policies"))) a.add(policy(p));
        return a;
    }

    JsonObject addPolicy(JsonObject in) {
        JsonObject u = s.find("users", id(in, "uid")), c = s.find("companies", id(in, "cno"));
        String pno = str(in, "pno");
        JsonObject r = new JsonObject();
        if (u == null || c == null || pno.isEmpty()) {
            r.addProperty("result", false);
            return r;
        }
        JsonObject p = obj("id", nextPolicyId(), "cid", id(c, "id"), "pno", pno);
        sub(u, "policies").add(p);
        r.addProperty("result", true);
        r.add("aid", policy(p));
        return r;
    }

    List<JsonObject> family(JsonObject u) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        if (u == null) return l;
        for (JsonElement e : sub(u, "family")) {
            JsonObject m = find(s.all("users"), (int) StubServer.num(e, -1));
            if (m != null) l.add(m);
        }
        return l;
    }

    JsonObject profile(JsonObject u) {
        return obj("id", id(u, "id"), "uname", str(u, "uname"), "cno", str(u, "cno"), "dob", str(u, "dob"),
                "email", str(u, "email"), "policy", str(u, "policy"), "gender", str(u, "gender"),
                "emr", str(u, "emr"), "bgroup", str(u, "bgroup"));
    }

    boolean addFamily(int uid, int fid) {
        JsonObject u = s.find("users", uid), m = s.find("users", fid);
        if (u == null || m == null || uid == fid) return false;
        for (JsonObject x : family(u)) if (x == m) return true;
        sub(u, "family").add(fid);
        return true;
    }

    /** Stores an order for store mid and user pid: a prescription (imgpath) and/or medicines of that store. */
    JsonObject placeOrder(JsonObject in) {
        JsonObject store = s.find("stores", id(in, "mid")), u = s.find("users", id(in, "pid"));
        JsonArray items = new JsonArray();
        JsonElement d = in.get("data");
        try {
            if (d != null && d.isJsonArray()) items = d.getAsJsonArray();
            else if (d != null && !str(in, "data").isEmpty()) items = JsonParser.parseString(str(in, "data")).getAsJsonArray();
        } catch (RuntimeException e) {
            items = null;
        }
        boolean ok = store != null && u != null && items != null && !str(in, "address").isEmpty()
                && (items.size() > 0 || !str(in, "imgpath").isEmpty());
        if (ok) for (JsonObject it : list(items)) {
            if (find(list(sub(store, "medicines")), id(it, "key")) == null || str(it, "value").isEmpty()) ok = false;
        }
        JsonObject r = new JsonObject();
        if (ok) {
            JsonArray orders = s.arr("orders");
            int oid = nextId(orders);
            orders.add(obj("id", oid, "mid", id(store, "id"), "uid", id(u, "id"), "imgpath", str(in, "imgpath"),
                    "address", str(in, "address"), "preid", str(in, "preid"), "items", items,
                    "date", LocalDate.now().toString()));
            r.addProperty("id", oid);
        }
        r.addProperty("medicin", ok);
        return r;
    }
}
