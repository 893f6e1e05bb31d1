/*
 * Robolectric tests for ordering medicine. OrderMedicine finds stores by area when its search
 * field is tapped on the icon. Tapping a store row opens ShowPrescription, which either orders a
 * member's prescription through an address dialog or orders a list of medicines entered with
 * suggestions. Orders land in the test server's "orders" array, which lastOrder reads under the
 * server's monitor. The helpers idle the main looper after UI actions, so posted work has run
 * before the assertions.
 */
package com.renlalix.medicaluser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OrderMedicineTest extends WithServer {

    @Before
    public void signIn() {
        // Stores user 1 as the signed-in user before any screen is built; commit writes at once.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("id", "1").putString("uname", "Ravi Kumar").commit();
    }

    /** Types the area and taps the search field at x (its right end holds the search icon). */
    static void search(OrderMedicine a, String area, boolean onIcon) {
        EditText srch = (EditText) a.findViewById(R.id.srch);
        srch.setText(area);
        // With onIcon, the tap lands 2 pixels in from the field's right end; otherwise it lands 2
        // pixels in from its left.
        float x = onIcon ? srch.getRight() - 2 : srch.getLeft() + 2;
        // A single ACTION_UP at half the field's height is dispatched; recycle then returns the
        // event to its pool.
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, srch.getHeight() / 2f, 0);
        srch.dispatchTouchEvent(up);
        up.recycle();
    }

    /** From OrderMedicine: finds the stores of the area and opens the first one. */
    ShowPrescription openStore(String area) throws Exception {
        OrderMedicine a = Robolectric.buildActivity(OrderMedicine.class).setup().get();
        search(a, area, true);
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.medicallist);
        TestUtil.waitFor(() -> list.getChildCount() > 0);
        // The started intent carries the chosen store into ShowPrescription.
        list.getChildAt(0).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        // The window has the focus, as on a device: the medicine suggestions need it to drop down.
        return Robolectric.buildActivity(ShowPrescription.class, next).setup().windowFocusChanged(true).get();
    }

    static void pick(ShowPrescription a, int spinner, int pos) {
        ((Spinner) a.findViewById(spinner)).setSelection(pos);
        // Idling runs the spinner's selection callback, which does not run inside setSelection
        // itself.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(final ShowPrescription a, final int spinner, final int count) throws Exception {
        TestUtil.waitFor(() -> ((Spinner) a.findViewById(spinner)).getAdapter().getCount() == count);
    }

    JsonObject lastOrder() {
        // The server's monitor is held while reading, so a write made under that lock cannot
        // interleave.
        synchronized (server) {
            JsonArray orders = server.data.getAsJsonArray("orders");
            // Returns null when nothing has been ordered, otherwise the newest order.
            return orders.size() == 0 ? null : orders.get(orders.size() - 1).getAsJsonObject();
        }
    }

    @Test
    public void searchesStoresAndOrdersByPrescription() throws Exception {
        OrderMedicine om = Robolectric.buildActivity(OrderMedicine.class).setup().get();
        search(om, "Indiranagar", true);
        final RecyclerView list = (RecyclerView) om.findViewById(R.id.medicallist);
        // Indiranagar has two stores, and the first row is the one checked.
        TestUtil.waitFor(() -> list.getChildCount() == 2);
        View row = list.getChildAt(0);
        assertEquals("Wellness Pharmacy", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("3 100 Feet Road, Indiranagar, Bangalore", ((TextView) row.findViewById(R.id.addr)).getText().toString());
        assertEquals("9811100001", ((TextView) row.findViewById(R.id.cno)).getText().toString());
        row.performClick();
        Intent next = shadowOf(om).getNextStartedActivity();
        assertEquals(ShowPrescription.class.getName(), next.getComponent().getClassName());

        ShowPrescription a = Robolectric.buildActivity(ShowPrescription.class, next).setup().get();
        Spinner family = (Spinner) a.findViewById(R.id.family);
        // The family spinner has three entries, and position 2 is the member Priya Kumar.
        assertEquals(3, family.getAdapter().getCount());
        assertEquals("Priya Kumar", family.getAdapter().getItem(2));
        pick(a, R.id.family, 1);
        // The member at position 1 has three prescription entries, each shown as doctor(date).
        waitFor(a, R.id.prescriptions, 3);
        assertEquals("Dr. Vikram Shah(2024-02-05)", ((Spinner) a.findViewById(R.id.prescriptions)).getAdapter().getItem(2));
        // Picking a prescription opens the address dialog whose place button sends the order.
        pick(a, R.id.prescriptions, 2);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.addr)).setText("12 MG Road");
        d.findViewById(R.id.place).performClick();
        TestUtil.waitFor(() -> a.isFinishing());
        assertTrue(a.isFinishing());
        assertEquals("Order Placed successfully", ShadowToast.getTextOfLatestToast());
        JsonObject o = lastOrder();
        // The order records store 1, user 1, prescription "2" with its image path, and the typed
        // address.
        assertEquals(1, o.get("mid").getAsInt());
        assertEquals(1, o.get("uid").getAsInt());
        assertEquals("2", o.get("preid").getAsString());
        assertEquals("images/prescriptions/2.jpg", o.get("imgpath").getAsString());
        assertEquals("12 MG Road", o.get("address").getAsString());
    }

    @Test
    public void searchSendsOnlyTextTappedOnTheIcon() throws Exception {
        OrderMedicine a = Robolectric.buildActivity(OrderMedicine.class).setup().get();
        final View error = a.findViewById(R.id.error);
        // Blank text tapped on the icon and real text tapped off the icon both send nothing, so no
        // dialog appears.
        search(a, "  ", true);
        search(a, "Indiranagar", false);
        assertNull(ShadowDialog.getLatestDialog());
        search(a, "Nowhere", true);
        // An area with no stores shows the error view; the next successful search hides it again.
        TestUtil.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, error.getVisibility());
        search(a, "Koramangala", true);
        TestUtil.waitFor(() -> error.getVisibility() == View.GONE);
        RecyclerView list = (RecyclerView) a.findViewById(R.id.medicallist);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        ShowPrescription store = Robolectric.buildActivity(ShowPrescription.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // the user and the one member, once each after two searches
        assertEquals(3, ((Spinner) store.findViewById(R.id.family)).getAdapter().getCount());
    }

    /** Picks the suggestion for the typed text as a user would. */
    static void choose(ShowPrescription a, String typed) throws Exception {
        final AutoCompleteTextView name = (AutoCompleteTextView) a.findViewById(R.id.medname);
        // Focus comes first, so the suggestions can drop down once text is typed.
        name.requestFocus();
        name.setText(typed);
        // Waits until the filter leaves exactly one suggestion for the typed text.
        TestUtil.waitFor(() -> name.getAdapter().getCount() == 1);
        name.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        // Selecting row 0 and completing it is the same path a tap on the suggestion takes.
        name.setListSelection(0);
        name.performCompletion();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Enters the quantity, presses Add and returns the Snackbar's text, if any, once it is gone. */
    static String add(ShowPrescription a, String qty) {
        ((EditText) a.findViewById(R.id.qunt)).setText(qty);
        a.findViewById(R.id.add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The Snackbar text is looked up right away, before the 5-second idle lets it go. It is
        // null when no Snackbar was shown.
        TextView snack = (TextView) a.findViewById(R.id.snackbar_text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return snack == null ? null : snack.getText().toString();
    }

    @Test
    public void ordersMedicinesAfterItsChecksInOrder() throws Exception {
        final ShowPrescription a = openStore("Indiranagar");
        final ListView meds = (ListView) a.findViewById(R.id.medicins);
        TestUtil.clickText(a, "Place Order");
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit)).setText("12");
        d.findViewById(R.id.share).performClick();
        // "12" is refused as an address. Once a real address is given, the next check asks for a
        // family member.
        assertEquals("Please Enter valid Address", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.edit)).setText("7 Park Street");
        d.findViewById(R.id.share).performClick();
        assertEquals("Please Select Family Member", ShadowToast.getTextOfLatestToast());
        pick(a, R.id.family, 1);
        waitFor(a, R.id.prescriptions, 3);
        pick(a, R.id.prescriptions, 2);
        // Cancelling the prescription's address dialog keeps this test on the medicine path.
        ShadowDialog.getLatestDialog().cancel();
        // Member 2, with two prescription entries, is selected but no prescription is picked; with
        // no medicine added either, Place Order refuses.
        pick(a, R.id.family, 2);
        waitFor(a, R.id.prescriptions, 2);
        TestUtil.clickText(a, "Place Order");
        assertEquals("Please Select Prescription or Add Medicine", ShadowToast.getTextOfLatestToast());

        // Waits for three medicines to load as suggestions.
        TestUtil.waitFor(() -> ((AutoCompleteTextView) a.findViewById(R.id.medname)).getAdapter().getCount() == 3);
        AutoCompleteTextView name = (AutoCompleteTextView) a.findViewById(R.id.medname);
        name.requestFocus();
        name.setText("Aspirin");
        // Moving focus away clears a name that matches no medicine, such as "Aspirin".
        a.findViewById(R.id.qunt).requestFocus();
        assertEquals("", name.getText().toString());
        assertEquals("Medicin with Given Name Not Available", add(a, "2"));
        name.setText("paracetamol 500mg");
        // A name typed out in a different case, without picking it from the list, is still
        // accepted; it becomes the first list entry with quantity 2.
        assertNull(add(a, "2"));
        choose(a, "Cet");
        assertEquals("Please enter Quantity", add(a, ""));
        // An empty quantity added nothing, so only the paracetamol entry is listed.
        assertEquals(1, meds.getCount());
        choose(a, "Cet");
        add(a, "1");
        choose(a, "Para");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", ((EditText) a.findViewById(R.id.qunt)).getText().toString());
        assertFalse(name.isEnabled());
        add(a, "5");
        name.setText("Amoxicillin 250mg");
        add(a, "7");
        assertEquals(3, meds.getCount());
        assertEquals("Paracetamol 500mg(5)", meds.getAdapter().getItem(0));
        assertEquals("Cetirizine 10mg(1)", meds.getAdapter().getItem(1));
        assertEquals("Amoxicillin 250mg(7)", meds.getAdapter().getItem(2));

        TestUtil.clickText(a, "Place Order");
        TestUtil.waitFor(() -> a.isFinishing());
        JsonObject o = lastOrder();
        // The order goes to user 2, the member still selected. preid and imgpath are both empty
        // because no prescription was chosen.
        assertEquals(2, o.get("uid").getAsInt());
        assertEquals("7 Park Street", o.get("address").getAsString());
        assertEquals("|", o.get("preid").getAsString() + "|" + o.get("imgpath").getAsString());
        // Items keep list order. Each is keyed by medicine id with its quantity as text:
        // Paracetamol 1, Cetirizine 3, Amoxicillin 2.
        assertEquals("[{\"key\":1,\"value\":\"5\"},{\"key\":3,\"value\":\"1\"},{\"key\":2,\"value\":\"7\"}]", o.get("items").toString());
    }
}
