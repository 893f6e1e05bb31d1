package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;

import static stubserver.StubServer.id;
import static stubserver.StubServer.nextId;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.str;

/** Appointment slots and bookings, for doctors (caller other than 100) and labs (caller 100). */
class Booking {
    private final StubServer s;

    Booking(StubServer s) {
        this.s = s;
    }

    /** "y-m-d" with or without zero padding to "y-m-d" without padding; null when not a date. */
    static String normDate(String d) {
        String[] p = d.trim().split("-");
        if (p.length != 3) return null;
        try {
            LocalDate t = LocalDate.of(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()),
                    Integer.parseInt(p[2].trim()));
            return t.getYear() + "-" + t.getMonthValue() + "-" + t.getDayOfMonth();
        } catch (RuntimeException e) {
            return null;
        }
    }

    static boolean isLab(JsonObject a) {
        return id(a, "caller") == 100;
    }

    boolean taken(boolean lab, int did, String date, String time) {
        for (JsonObject a : s.all("appointments")) {
            if (isLab(a) == lab && id(a, "did") == did && date.equals(normDate(str(a, "date")))
                    && time.equals(str(a, "time"))) return true;
        }
        return false;
    }

    JsonObject book(JsonObject in) {
        boolean lab = StubServer.num(in, "caller", 0) == 100;
        int did = id(in, "did"), uid = id(in, "uid");
        String date = normDate(str(in, "date")), time = str(in, "time");
        JsonObject r = new JsonObject();
        boolean ok = date != null && StubServer.SLOTS.contains(time) && s.find(lab ? "labs" : "doctors", did) != null
                && s.find("users", uid) != null && !taken(lab, did, date, time);
        if (ok) {
            JsonArray a = s.arr("appointments");
            int bid = nextId(a);
            a.add(obj("id", bid, "did", did, "date", date, "time", time, "uid", uid, "caller", lab ? 100 : 0));
            r.addProperty("id", bid);
        }
        r.addProperty("result", ok);
        return r;
    }

    JsonArray mine(int uid) {
        JsonArray r = new JsonArray();
        for (JsonObject a : s.all("appointments")) {
            if (id(a, "uid") != uid) continue;
            JsonObject who = s.find(isLab(a) ? "labs" : "doctors", id(a, "did"));
            r.add(obj("id", id(a, "id"), "did", id(a, "did"), "dname", str(who, "name"), "date", str(a, "date"),
                    "time", str(a, "time"), "cno", str(who, "cno"), "caller", id(a, "caller")));
        }
        return r;
    }
}
