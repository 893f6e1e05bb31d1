/*
 * Robolectric tests cover hospital search and paging, the doctor lists with their filter dialog,
 * detail and charges screens, and the speciality grid, all against the WithServer test server.
 * Helpers open activities from intents given as key/value pairs, wait for adapter counts, bind
 * rows by scrolling to them, and assert which screen a click starts. Tests change the server's
 * JSON data inside synchronized blocks. They point GlobalVar.ServerAddress elsewhere, or stop the
 * server, to check how screens behave when requests fail.
 */
package com.renlalix.medicaluser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.google.gson.JsonParser;
import com.renlalix.medicaluser.pojo.GlobalVar;

import java.util.ArrayList;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Hospitals, doctors, details, charges, specialities. */
@RunWith(RobolectricTestRunner.class)
public class HospitalSearchTest extends WithServer {

    /**
     * Runs all work posted to the main looper, such as layout, scroll callbacks and listener
     * calls.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes extras as alternating key and value strings, so an odd count throws on the last key.
     * For example, ("hid", "1") puts one extra.
     */
    static Intent intent(Class<?> c, String... kv) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        for (int k = 0; k < kv.length; k += 2) i.putExtra(kv[k], kv[k + 1]);
        return i;
    }

    static <T extends Activity> T open(Class<T> c, String... kv) {
        return open(c, intent(c, kv));
    }

    static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * Waits on the adapter's item count rather than on laid-out children, so it also counts rows
     * that are off screen.
     */
    static RecyclerView list(Activity a, int id, int n) throws Exception {
        RecyclerView rv = (RecyclerView) a.findViewById(id);
        TestUtil.waitFor(() -> rv.getAdapter().getItemCount() == n);
        assertEquals(n, rv.getAdapter().getItemCount());
        return rv;
    }

    /**
     * Scrolling and then idling lays the row out so that a view holder exists for it. Without
     * this, findViewHolderForAdapterPosition returns null for an off-screen row.
     */
    static View row(RecyclerView rv, int p) {
        rv.scrollToPosition(p);
        idle();
        return rv.findViewHolderForAdapterPosition(p).itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a view and checks that it started an activity of the given class. If nothing was
     * started, the getComponent call fails.
     */
    static Intent click(Activity a, View v, Class<?> c) {
        v.performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static void scrollToEnd(RecyclerView rv) {
        // A scroll far larger than any list reaches the bottom, and the idle lets the scroll
        // listener that asks for the next page run.
        rv.scrollBy(0, 1000000);
        idle();
    }

    static SearchHospital hospitals() {
        // Passes latitude and longitude as string extras, for a location near the seeded
        // hospitals.
        return open(SearchHospital.class, "lat", "12.9784", "log", "77.6408");
    }

    @Test
    public void searchHospitalListsSearchesAndOpensRowScreens() throws Exception {
        synchronized (server) { // Cardiologist's image ends in a comma: an empty piece between two
            server.data.getAsJsonArray("specialities").get(1).getAsJsonObject().addProperty("img", "images/special/2.png,");
        }
        SearchHospital a = hospitals();
        View r = row(list(a, R.id.recycle, 4), 0);
        assertEquals("City Care Hospital", text(r, R.id.name));
        // City Care lists two specialities, and its row still shows two images after the empty
        // piece is added.
        assertEquals(2, ((ViewGroup) r.findViewById(R.id.childimgs)).getChildCount());
        assertEquals("1", click(a, r.findViewById(R.id.dlist), HospDoctorsList.class).getStringExtra("hid"));
        assertEquals("1", click(a, r.findViewById(R.id.book), HospDoctorsList.class).getStringExtra("hid"));
        Intent i = click(a, r.findViewById(R.id.charges), ChargesListActivity.class);
        // The charges button passes the hospital id with caller 123, which ChargesListActivity
        // treats as a hospital-wide list (see detailAndChargesShowTheEntry).
        assertEquals("1 123", i.getStringExtra("did") + " " + i.getIntExtra("caller", 0));
        assertEquals(100, click(a, r.findViewById(R.id.attach), PurchasePolicy.class).getIntExtra("caller", 0));
        i = click(a, r, HospitalDetail.class);
        assertEquals("1", i.getStringExtra("did"));
        // getBooleanExtra defaults to true here, so false proves the row sends isdoc=false for a
        // hospital.
        assertFalse(i.getBooleanExtra("isdoc", true));

        type(a, R.id.srch, "Dentist");
        TestUtil.clickText(a, "Search");
        RecyclerView rv = list(a, R.id.recycle, 2);
        assertEquals("Green Valley Hospital", text(row(rv, 1), R.id.name));
        server.stop();
        TestUtil.clickText(a, "Search");
        // With the server stopped, the search fails. Once the progress dialog closes, the earlier
        // results have been cleared.
        TestUtil.waitFor(() -> !a.pbar.isShowing());
        assertEquals(0, rv.getChildCount());
    }

    @Test
    public void hospitalPagingAndSearchRules() throws Exception {
        synchronized (server) {
            // Adds 86 far-away hospitals with ids 5 to 90: even ids are named North and odd ids
            // South. Latitude grows with the id, so id 5 sits at 14.05.
            for (int i = 5; i <= 90; i++)
                server.data.getAsJsonArray("hospitals").add(JsonParser.parseString("{id:" + i + ",name:'"
                        + (i % 2 == 0 ? "North" : "South") + " " + i + "',addr:'Far',lat:" + (14 + i / 100.0) + ",log:77}"));
        }
        SearchHospital a = hospitals();
        // Pages hold 40 entries. The 90 hospitals arrive as 40, then 80, then 90, each after a
        // scroll to the end.
        RecyclerView rv = list(a, R.id.recycle, 40);
        scrollToEnd(rv);
        list(a, R.id.recycle, 80);
        scrollToEnd(rv);
        list(a, R.id.recycle, 90);
        scrollToEnd(rv);
        // The last page held 10 entries, fewer than 40, so a further scroll to the end sends no
        // request, and the progress dialog stays hidden.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no request after a short page
        for (int c = 0; c < rv.getChildCount(); c++) // recycled rows: own images only
            assertEquals(1, ((ViewGroup) rv.getChildAt(c).findViewById(R.id.childimgs)).getChildCount());

        type(a, R.id.srch, "North");
        TestUtil.clickText(a, "Search");
        // Even ids 6 to 90 give 43 North matches: a first page of 40, then a page of 3.
        list(a, R.id.recycle, 40);
        GlobalVar.ServerAddress = server.url() + "gone/"; // this page fails; a later scroll asks again
        scrollToEnd(rv);
        TestUtil.waitFor(() -> !a.pbar.isShowing());
        // The address is restored before retrying. Scrolling up and then back to the end fires the
        // scroll listener again, so the failed page is requested a second time.
        GlobalVar.ServerAddress = server.url();
        rv.scrollBy(0, -500);
        scrollToEnd(rv);
        list(a, R.id.recycle, 43);

        // With the area field still empty, a blank search text is rejected with a message, and the
        // list keeps its 43 entries.
        type(a, R.id.srch, " ");
        TestUtil.clickText(a, "Search");
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, "Please Enter Area", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        assertEquals(43, rv.getAdapter().getItemCount());
        type(a, R.id.area, "Mysore");
        TestUtil.clickText(a, "Search");
        // A search with no matches shows this toast and empties the list.
        TestUtil.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No Result Found", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    @Test
    public void hospitalDoctorsRowsCallChargesBookAndDetail() throws Exception {
        HospDoctorsList a = open(HospDoctorsList.class, "hid", "1");
        // The CALL_PHONE permission request is itself a started activity in Robolectric, so it is
        // drained before the later checks of started activities.
        shadowOf(a).getNextStartedActivity(); // the CALL_PHONE request
        View r = row(list(a, R.id.hosp_list, 2), 0);
        assertEquals("Dr. Asha Rao", text(r, R.id.name));
        r.findViewById(R.id.call).performClick();
        // Without the permission, the call button starts nothing.
        assertNull(shadowOf(a).getNextStartedActivity()); // not granted
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        r.findViewById(R.id.call).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:9800000001", i.getAction() + " " + i.getDataString());
        assertEquals("1", click(a, r.findViewById(R.id.charges), ChargesListActivity.class).getStringExtra("did"));
        i = click(a, r.findViewById(R.id.book), SelectAppointment.class);
        // Book passes the doctor's id, name, phone, speciality name and speciality id to
        // SelectAppointment.
        assertEquals("1 Dr. Asha Rao 9800000001 Cardiologist 2", i.getStringExtra("did") + " " + i.getStringExtra("docname")
                + " " + i.getStringExtra("dcno") + " " + i.getStringExtra("special") + " " + i.getStringExtra("sid"));
        assertTrue(click(a, r, HospitalDetail.class).getBooleanExtra("isdoc", false));
        // Without an idle to rebind, the held row view r no longer starts a screen when clicked.
        a.adapter.notifyDataSetChanged();
        r.performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** The filter dialog: spinner positions (-1: as is), prices, apply. */
    static Dialog filter(HospDoctorsList a, int spc, int tre, String from, String to) {
        // Each spinner change is followed by an idle so its posted selection listener runs before
        // the next change. The treatment list depends on the chosen speciality.
        shadowOf(a).clickMenuItem(R.id.action_filter);
        Dialog d = ShadowDialog.getLatestDialog();
        if (spc >= 0) ((Spinner) d.findViewById(R.id.spc)).setSelection(spc);
        idle();
        if (tre >= 0) ((Spinner) d.findViewById(R.id.tre)).setSelection(tre);
        idle();
        ((EditText) d.findViewById(R.id.from)).setText(from);
        ((EditText) d.findViewById(R.id.to)).setText(to);
        d.findViewById(R.id.set).performClick();
        return d;
    }

    @Test
    public void doctorFilterBySpecialityTreatmentAndPrice() throws Exception {
        synchronized (server) {
            // Adds a third doctor to hospital 2 with a single treatment, tid 11 at price 900. The
            // test uses it to check treatment-id matching and price ranges.
            server.data.getAsJsonArray("doctors").add(JsonParser.parseString(
                    "{id:8,hid:2,sid:5,name:'Dr. Neha Jain',charges:[{tid:11,price:900}]}"));
        }
        HospDoctorsList a = open(HospDoctorsList.class, "hid", "2");
        list(a, R.id.hosp_list, 3);
        Spinner tre = (Spinner) filter(a, 2, -1, "", "").findViewById(R.id.tre); // Dentist
        list(a, R.id.hosp_list, 2);
        // Picking a speciality reloads the treatment spinner, so the test waits for its four
        // entries before using position 3.
        TestUtil.waitFor(() -> tre.getCount() == 4);
        assertEquals("Tooth Extraction", tre.getItemAtPosition(3));
        filter(a, -1, 1, "", ""); // Root Canal: ",1," is not in Dr. Neha Jain's ",11,"
        assertEquals("Dr. Rahul Menon", text(row(list(a, R.id.hosp_list, 1), 0), R.id.name));
        filter(a, -1, 3, "800", "950"); // Tooth Extraction, 800..950, on the server
        assertEquals("Dr. Neha Jain", text(row(list(a, R.id.hosp_list, 1), 0), R.id.name));
        filter(a, 1, -1, "", ""); // Gynecologist: the old treatment is dropped
        assertEquals("Dr. Meera Iyer", text(row(list(a, R.id.hosp_list, 1), 0), R.id.name));
    }

    @Test
    public void doctorsBySearchListAndFilterByName() throws Exception {
        HospBySpecActivity a = open(HospBySpecActivity.class, "srch", "", "area", "Whitefield");
        list(a, R.id.hosp_list, 2);
        // Typing filters the loaded list locally and ignores case: "dr. f" matches "Dr. Farah
        // Khan".
        type(a, R.id.srch, "dr. f");
        assertEquals("Dr. Farah Khan", text(row(list(a, R.id.hosp_list, 1), 0), R.id.name));
        type(a, R.id.srch, "");
        list(a, R.id.hosp_list, 2);
        // The error view stays hidden while results are present.
        assertEquals(View.GONE, a.findViewById(R.id.error).getVisibility());

        View error = open(HospBySpecActivity.class, "srch", "Nobody", "area", "").findViewById(R.id.error);
        TestUtil.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, error.getVisibility());
    }

    @Test
    public void repliesWithoutTheirListsShowNothing() throws Exception {
        // Under a server returning replies with no lists, each screen must end its loading state
        // without showing rows.
        com.sun.net.httpserver.HttpServer empty = TestUtil.emptyReplies();
        SearchHospital s = hospitals();
        TestUtil.waitFor(() -> !s.pbar.isShowing());
        assertEquals("No Result Found", ShadowToast.getTextOfLatestToast());
        View error = open(HospBySpecActivity.class, "srch", "Nobody", "area", "").findViewById(R.id.error);
        TestUtil.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, error.getVisibility());
        for (Class<? extends Activity> c : new Class[]{HospDoctorsList.class, ExistingPolicy.class}) {
            open(c, "hid", "1");
            // For the doctor list and ExistingPolicy screens, the check is only that the loading
            // dialog closes.
            TestUtil.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // Stops the extra server with no delay.
        empty.stop(0);
    }

    static String detail(String did, boolean isdoc) throws Exception {
        // isdoc picks whether did is read as a doctor (true) or a hospital (false). The result
        // joins name, address, contact and speciality with "|".
        View v = open(HospitalDetail.class, intent(HospitalDetail.class, "did", did).putExtra("isdoc", isdoc)).getWindow().getDecorView();
        // Fields fill in only after the reply arrives, so the wait holds until the name is set.
        TestUtil.waitFor(() -> text(v, R.id.name).length() > 0);
        return text(v, R.id.name) + "|" + text(v, R.id.addr) + "|" + text(v, R.id.cno) + "|" + text(v, R.id.special);
    }

    @Test
    public void detailAndChargesShowTheEntry() throws Exception {
        assertEquals("City Care Hospital|12 MG Road, Indiranagar, Bangalore|0802345601|Cardiologist, Dentist", detail("1", false));
        // The same id 1 returns different entries depending on isdoc: hospital 1 lists both its
        // specialities, while doctor 1 lists only one.
        assertEquals("Dr. Asha Rao|12 MG Road, Indiranagar, Bangalore|9800000001|Cardiologist", detail("1", true));

        ListView lv = (ListView) open(ChargesListActivity.class, "did", "1").findViewById(R.id.list);
        TestUtil.waitFor(() -> lv.getCount() == 2);
        assertEquals("ECG - Rs. 500", lv.getItemAtPosition(0));
        // With caller 123, the charges of hospital 1's doctors are listed, each tagged with the
        // doctor's name. Without it, only the two charges of entry 1 appear.
        ListView hl = (ListView) open(ChargesListActivity.class, intent(ChargesListActivity.class, "did", "1").putExtra("caller", 123)).findViewById(R.id.list);
        TestUtil.waitFor(() -> hl.getCount() == 4);
        assertEquals("Root Canal (Dr. Vikram Shah) - Rs. 3000", hl.getItemAtPosition(2));
    }

    @Test
    public void specialSearchGridSearchAndButtons() throws Exception {
        SpecialSearch a = open(SpecialSearch.class);
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.recycle);
        // Counted right after setup without waiting, so the grid is filled before any reply
        // arrives.
        assertEquals(17, rv.getAdapter().getItemCount());
        View r = row(rv, 1);
        assertEquals("Cardiologist", text(r, R.id.text));
        Intent i = click(a, r.findViewById(R.id.img), HospBySpecActivity.class);
        assertEquals("Cardiologist", i.getStringExtra("srch"));
        assertEquals("Dr. Asha Rao", text(row(list(open(HospBySpecActivity.class, i), R.id.hosp_list, 2), 0), R.id.name));

        type(a, R.id.srch, " Asha ");
        type(a, R.id.area, "Indiranagar");
        TestUtil.clickText(a, "Search");
        i = shadowOf(a).getNextStartedActivity();
        // Surrounding spaces are trimmed from the search text before it is passed on.
        assertEquals("Asha Indiranagar", i.getStringExtra("srch") + " " + i.getStringExtra("area"));
        String[] labels = {"Report", "Alternate", "Medicine", "More"};
        Class<?>[] screens = {MyReportActivity.class, AlterntTreatment.class, OrderMedicine.class, AddMoreActivity.class};
        for (int k = 0; k < 4; k++) {
            TestUtil.clickText(a, labels[k]);
            assertEquals(screens[k].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
