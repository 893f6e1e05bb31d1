/*
 * Robolectric tests drive the appointment booking, lab booking, my-appointments and nearby-offers
 * screens against the test server inherited from WithServer, whose JSON data the tests read and
 * seed directly. Each test builds real activities, clicks by visible text, and then checks both
 * the widgets and the server's "appointments" array. The static helpers share one pattern: act on
 * the UI, idle the main looper so posted work runs, then poll with TestUtil.waitFor until a view
 * shows the expected state. Tests that change server state wrap the change in a synchronized block
 * on the server, and some stop it to check failure paths.
 */
package com.renlalix.medicaluser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AppointmentsAndOffersTest extends WithServer {

    @Before
    public void signIn() {
        // Runs before every test, so every screen sees a signed-in user with id "1". Bookings made
        // through the UI are therefore stored with uid 1, and listings filtered to "mine" show
        // only uid 1's entries.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("id", "1").commit();
    }

    /**
     * Returns the current time moved by a signed number of days. Negative values give past days,
     * and 0 keeps today's current hour, which the past-time test relies on.
     */
    static Calendar day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return c;
    }

    static String date(int days) {
        Calendar c = day(days);
        // Calendar.MONTH is zero-based, hence the +1. No part is zero-padded, so month index 2 and
        // day 5 become "-3-5". Tests compare this string with the "date" extra and with stored
        // bookings, so it must match the app's own format exactly.
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE);
    }

    /** Picks today + days in the latest date picker and waits for the slots. */
    static void pick(final SelectAppointment a, int days) throws Exception {
        Calendar c = day(days);
        // Assumes the latest dialog is the date picker, which SelectAppointment shows on setup and
        // on "Select Date". updateDate takes the zero-based month, so the Calendar value is passed
        // unchanged.
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive-button handler's work is posted to the main looper. Without this idle, the
        // slot request would not start, and the wait below could see the bar already GONE from an
        // earlier load.
        shadowOf(Looper.getMainLooper()).idle();
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.bar.getVisibility() == View.GONE;
            }
        });
    }

    /**
     * Counts laid-out children, not adapter items, so the asserted number is only reliable when
     * every row fits on screen. The offers test uses a tall h2000dp screen for this reason.
     */
    static void rows(final RecyclerView rv, final int n) throws Exception {
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rv.getChildCount() == n;
            }
        });
        // Fails with both counts if the wait ended without the number being reached.
        assertEquals(n, rv.getChildCount());
    }

    static TextView find(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the given string, ignoring
        // case. The first match is returned, and the lookup throws if nothing matches.
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return (TextView) found.get(0);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String snack(Activity a) {
        // Snackbar is shown through posted work, so the looper must idle before its text view,
        // snackbar_text from the design library, exists in the decor view.
        shadowOf(Looper.getMainLooper()).idle();
        return text(a.getWindow().getDecorView(), R.id.snackbar_text);
    }

    /**
     * Builds the extras a doctor row passes to SelectAppointment: did, docname, dcno, special and
     * sid. Only did varies, so tests can pick doctor 1 or 2 in the server data.
     */
    static Intent doctor(String id) {
        return new Intent(RuntimeEnvironment.getApplication(), SelectAppointment.class).putExtra("did", id)
                .putExtra("docname", "Dr. Asha Rao").putExtra("dcno", "98").putExtra("special", "Cardiology").putExtra("sid", "2");
    }

    static GetNewAppointment book(Intent next) throws Exception {
        // The toast is cleared first so the wait below only ends on a toast raised by this
        // booking, not one left over from earlier.
        ShadowToast.reset();
        GetNewAppointment g = Robolectric.buildActivity(GetNewAppointment.class, next).setup().get();
        TestUtil.clickText(g, "Book Appointment");
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        return g;
    }

    JsonArray appointments() {
        // The live array in the server's data, so entries added here are what the server reads
        // when listing and booking. Index order is insertion order, which the tests use to find
        // the newest booking.
        return server.data.getAsJsonArray("appointments");
    }

    /**
     * Seeds a booking as another party would, without the UI. A caller of 0 is used for doctor
     * bookings and 100 for lab bookings throughout these tests.
     */
    void booked(int did, int uid, int days, String time, int caller) {
        JsonObject o = new JsonObject();
        o.addProperty("did", did);
        o.addProperty("uid", uid);
        o.addProperty("date", date(days));
        o.addProperty("time", time);
        o.addProperty("caller", caller);
        appointments().add(o);
    }

    @Test
    public void bookDoctorSlotThenItShowsTaken() throws Exception {
        SelectAppointment a = Robolectric.buildActivity(SelectAppointment.class, doctor("1")).setup().get();
        pick(a, 2);
        TestUtil.clickText(a, "Get Appointment");
        // With no slot chosen, the button only shows this snackbar.
        assertEquals("Please Select Time For Appointment", snack(a));
        ViewGroup table = (ViewGroup) a.findViewById(R.id.table);
        // Three rows of four slots each make twelve slots for the day, and green marks a free
        // slot.
        assertEquals(3, table.getChildCount());
        for (int i = 0; i < 3; i++) assertEquals(4, ((ViewGroup) table.getChildAt(i)).getChildCount());
        assertEquals(Color.GREEN, find(a, "10:00").getCurrentTextColor());

        TestUtil.clickText(a, "10:00");
        TestUtil.clickText(a, "Get Appointment");
        // The selected slot and date travel as extras to GetNewAppointment. date(2) must match, or
        // the booking would be for a different day.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("10:00", next.getStringExtra("time"));
        assertEquals(date(2), next.getStringExtra("date"));
        GetNewAppointment g = book(next);
        assertEquals("Doctor: Dr. Asha Rao", text(g.findViewById(R.id.parent), R.id.name));
        assertEquals("Appointment Booked", ShadowToast.getTextOfLatestToast());
        assertTrue(g.isFinishing());
        JsonObject b = appointments().get(0).getAsJsonObject();
        // uid 1 comes from the preference set in signIn, not from any extra.
        assertEquals(1, b.get("uid").getAsInt());
        assertEquals("10:00", b.get("time").getAsString());

        TestUtil.clickText(a, "Select Date");
        pick(a, 2);
        // Reloading the same date marks the booked slot red. Clicking a red slot does not select
        // it, so "Get Appointment" still asks for a time and starts nothing.
        assertEquals(Color.RED, find(a, "10:00").getCurrentTextColor());
        TestUtil.clickText(a, "10:00");
        TestUtil.clickText(a, "Get Appointment");
        assertEquals("Please Select Time For Appointment", snack(a));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void pastDateEarlierSlotAndTakenSlotAreRefused() throws Exception {
        SelectAppointment a = Robolectric.buildActivity(SelectAppointment.class, doctor("2")).setup().get();
        // Setup opens the date picker at once. Cancelling it leaves the slot table hidden until a
        // date is chosen.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.findViewById(R.id.table).isShown());
        TestUtil.clickText(a, "Select Date");
        pick(a, -1);
        assertEquals("Please Select Future date", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.table)).getChildCount());

        TestUtil.clickText(a, "Select Date");
        pick(a, 0);
        // Slot hours are given in 24-hour form: "5:30" is hour 17. A slot is refused when its hour
        // is at or before the current hour, comparing hours only. At 14:20, for example, 10:30 is
        // refused and stays green, while 5:30 is accepted and turns blue.
        int hour = day(0).get(Calendar.HOUR_OF_DAY);
        String[] slots = {"10:30", "5:30"};
        int[] hours = {10, 17};
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            TestUtil.clickText(a, slots[i]);
            boolean refused = hours[i] <= hour;
            assertEquals(refused ? "Please Select Future Time" : null, ShadowToast.getTextOfLatestToast());
            assertEquals(refused ? Color.GREEN : Color.BLUE, find(a, slots[i]).getCurrentTextColor());
        }

        // shown free, then booked by someone else before this user books it
        TestUtil.clickText(a, "Select Date");
        pick(a, 3);
        TestUtil.clickText(a, "11:00");
        TestUtil.clickText(a, "Get Appointment");
        Intent next = shadowOf(a).getNextStartedActivity();
        // Added after the intent is captured but before GetNewAppointment submits. The server then
        // refuses the booking, and the screen stays open so the user can choose again.
        booked(2, 2, 3, "11:00", 0);
        GetNewAppointment g = book(next);
        assertEquals("This time is not available, please select another time", ShadowToast.getTextOfLatestToast());
        assertFalse(g.isFinishing());
        // Only the seeded booking exists, so the refused attempt stored nothing.
        assertEquals(1, appointments().size());

        server.stop(); // the next date's slots can't be had: the earlier date's go
        TestUtil.clickText(a, "Select Date");
        pick(a, 4);
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.table)).getChildCount());
    }

    @Test
    public void labListOpensLabSlotsAndBooksThem() throws Exception {
        // Seeds a lab booking (caller 100) on lab did 2 for day 3 at 11:00, so that slot shows as
        // taken once the lab's day 3 is picked.
        booked(2, 2, 3, "11:00", 100);
        SelectPathelogy p = Robolectric.buildActivity(SelectPathelogy.class).setup().get();
        rows((RecyclerView) p.findViewById(R.id.recyclerview), 2);
        ((View) find(p, "HealthPlus Pathology").getParent()).performClick();
        Intent next = shadowOf(p).getNextStartedActivity();
        assertEquals("2", next.getStringExtra("did"));
        assertEquals("0803456702", next.getStringExtra("dcno"));

        SelectAppointment a = Robolectric.buildActivity(SelectAppointment.class, next).setup().get();
        pick(a, 3);
        assertEquals(Color.RED, find(a, "11:00").getCurrentTextColor());
        TestUtil.clickText(a, "12:00");
        TestUtil.clickText(a, "Get Appointment");
        GetNewAppointment g = book(shadowOf(a).getNextStartedActivity());
        assertEquals("Lab: HealthPlus Pathology", text(g.findViewById(R.id.parent), R.id.name));
        // Index 1 because the seeded booking is at index 0. The stored caller of 100 marks it as a
        // lab booking.
        JsonObject b = appointments().get(1).getAsJsonObject();
        assertEquals(2, b.get("did").getAsInt());
        assertEquals("12:00", b.get("time").getAsString());
        assertEquals(100, b.get("caller").getAsInt());
    }

    @Test
    public void myAppointmentsListsOnlyMine() throws Exception {
        // Two bookings belong to uid 1 and one to uid 2. Only the first two are listed, in
        // insertion order. The row names show that caller 0 resolves did 1 to a doctor and caller
        // 100 resolves did 2 to a lab.
        booked(1, 1, 1, "4:30", 0);
        booked(2, 1, 1, "4:30", 100);
        booked(3, 2, 1, "4:30", 0);
        MyAppointments m = Robolectric.buildActivity(MyAppointments.class).setup().get();
        RecyclerView rv = (RecyclerView) m.findViewById(R.id.recyclerview);
        rows(rv, 2);
        assertEquals("Dr. Asha Rao", text(rv.getChildAt(0), R.id.name));
        assertEquals(date(1) + " at 4:30", text(rv.getChildAt(0), R.id.addr));
        assertEquals("HealthPlus Pathology", text(rv.getChildAt(1), R.id.name));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void offersNearLoadSearchAndOpen() throws Exception {
        // DiscountActivity loads offers near the device's location, so permission, an enabled GPS
        // provider and a simulated fix are set up before it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(12.97);
        l.setLongitude(77.6);
        shadowOf(lm).simulateLocation(l);

        ActivityController<DiscountActivity> screen = Robolectric.buildActivity(DiscountActivity.class).setup();
        DiscountActivity d = screen.get();
        RecyclerView rv = (RecyclerView) d.findViewById(R.id.recyclerview);
        rows(rv, 3);
        // The title's parent is the offer row, which holds the name, the image button and the book
        // button.
        View image = (View) find(d, "Women's Health Week").getParent();
        assertEquals("Doctor Name: Dr. Meera Iyer", text(image, R.id.name));
        image.findViewById(R.id.img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View shown = ShadowDialog.getLatestDialog().findViewById(R.id.imgview);
        assertTrue(shown.isShown());
        // The enlarged image must take more than half the window width.
        assertTrue(shown.getWidth() > d.getWindow().getDecorView().getWidth() / 2);
        image.findViewById(R.id.book).performClick();
        Intent next = shadowOf(d).getNextStartedActivity();
        assertEquals(SelectAppointment.class.getName(), next.getComponent().getClassName());
        assertEquals("Dr. Meera Iyer", next.getStringExtra("docname"));
        // Clicking the row itself, not its buttons, opens the offer's entry in HospitalDetail.
        image.performClick();
        next = shadowOf(d).getNextStartedActivity();
        assertEquals(HospitalDetail.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("did"));

        TestUtil.clickText(d, "Search");
        // An empty search box is rejected with a snackbar, and no request is made.
        assertEquals("Please Enter Area and/or Specialization", snack(d));
        ((TextView) d.findViewById(R.id.srch)).setText("Vaccination");
        TestUtil.clickText(d, "Search");
        rows(rv, 1);
        assertEquals("Doctor Name: Dr. Suresh Patil", text(rv.getChildAt(0), R.id.name));
        ((TextView) d.findViewById(R.id.srch)).setText("Dentures");
        TestUtil.clickText(d, "Search");
        rows(rv, 0);
        // A search with no matches empties the list and fills the message view instead.
        assertEquals("No Result Found", text(d.findViewById(R.id.parent), R.id.msg));

        ((TextView) d.findViewById(R.id.srch)).setText("Vaccination");
        synchronized (server) { // the reply waits until the screen has gone
            TestUtil.clickText(d, "Search");
            screen.pause().stop().destroy();
        }
        // Gives the delayed reply time to arrive after the lock is released. The idle then runs
        // its callback, and the list of the destroyed screen must stay empty.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rv.getAdapter().getItemCount());
    }
}
