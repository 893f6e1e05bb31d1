/*
 * Robolectric tests for the insurance screens, run against the test server of WithServer, whose
 * JSON data the tests read back. Before each test, user 1 is signed in through the default shared
 * preferences. Each test then builds an activity and waits for its list to load. It acts on rows
 * laid out by the row helper and checks toasts, Snackbars, started intents and the policies the
 * server stored. The helpers keep no state of their own. The policies helper looks a user up in
 * the server's users array by id, counting from 1.
 */
package com.renlalix.medicaluser;

import static com.renlalix.medicaluser.TestUtil.clickText;
import static com.renlalix.medicaluser.TestUtil.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.google.gson.JsonArray;

import java.util.ArrayList;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InsuranceTest extends WithServer {

    @Before
    public void signIn() {
        // Stores user 1 as the signed-in user, which is the user whose policies the tests inspect.
        // commit writes at once, so the values are in place before any activity is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("id", "1").putString("uname", "Ravi Kumar").commit();
    }

    /** A row's view, after laying the list out tall enough for every row. */
    static View row(RecyclerView rv, int pos, int id) {
        // A RecyclerView only makes holders for rows that fit. An exact 1000x5000 pass leaves room
        // for every row these tests touch, so findViewHolderForAdapterPosition below finds a
        // holder for each of them.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 5000);
        // Returns the child with the given id inside that row, such as its cashless, purchase or
        // call button.
        return rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
    }

    static String text(RecyclerView rv, int pos, int id) {
        return ((TextView) row(rv, pos, id)).getText().toString();
    }

    /** Waits for a view under root to show the text (a Snackbar). */
    static void sees(View root, String text) throws Exception {
        // findViewsWithText adds its matches to this list, and the poll only needs it to become
        // non-empty.
        ArrayList<View> found = new ArrayList<>();
        waitFor(() -> {
            root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        // If the poll ended without a match, the assertion fails with the missing text as its
        // message.
        assertFalse(text, found.isEmpty());
    }

    JsonArray policies(int user) {
        // User ids start at 1 and the array starts at 0, so user 2 is read from index 1.
        return server.data.getAsJsonArray("users").get(user - 1).getAsJsonObject().getAsJsonArray("policies");
    }

    @Test
    public void insuranceOpensExistingAndPurchase() {
        InsuranceActivity a = Robolectric.buildActivity(InsuranceActivity.class).setup().get();
        // getNextStartedActivity takes the recorded start off the queue, so the second assertion
        // sees only the start made by the second click.
        clickText(a, "Existing Policy");
        assertEquals(ExistingPolicy.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        clickText(a, "Purchase Policy");
        assertEquals(PurchasePolicy.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void existingPoliciesListFilterAndAddOwn() throws Exception {
        ExistingPolicy a = Robolectric.buildActivity(ExistingPolicy.class).setup().get();
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.comp_list);
        // The list and fnames both fill in the background. Waiting for both counts keeps the
        // filter and dialog steps from racing the loads.
        waitFor(() -> rv.getAdapter().getItemCount() == 1 && a.fnames.size() == 3);
        assertEquals("LifeSecure Insurance", text(rv, 0, R.id.name));
        row(rv, 0, R.id.cashless).performClick();
        assertEquals("Coming Soon", ShadowToast.getTextOfLatestToast());
        EditText byname = (EditText) a.findViewById(R.id.srchname);
        // "heal" misses the single LifeSecure row while "LIFE " matches it, so the filter ignores
        // case and surrounding spaces.
        byname.setText("heal");
        assertEquals(0, rv.getAdapter().getItemCount());
        byname.setText("LIFE ");
        assertEquals(1, rv.getAdapter().getItemCount());
        byname.setText("");

        clickText(a, "Add Policy");
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.no)).setText("HS-77");
        ((Spinner) d.findViewById(R.id.compny)).setSelection(2);
        ((Spinner) d.findViewById(R.id.family)).setSelection(1);
        // Company position 2 and family position 1 file policy HS-77 under user 1. It becomes user
        // 1's second policy on the server and the second row in the list.
        d.findViewById(R.id.ad).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("HealthShield Assurance", text(rv, 1, R.id.name));
        assertEquals("HS-77", policies(1).get(1).getAsJsonObject().get("pno").getAsString());
    }

    @Test
    public void addPolicyRefusalsAndMemberPolicyOffList() throws Exception {
        ExistingPolicy a = Robolectric.buildActivity(ExistingPolicy.class).setup().get();
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.comp_list);
        // The list and fnames load in the background; waiting for both keeps the dialog steps
        // below from racing the loads.
        waitFor(() -> rv.getAdapter().getItemCount() == 1 && a.fnames.size() == 3);
        clickText(a, "Add Policy");
        Dialog d = ShadowDialog.getLatestDialog();
        EditText no = (EditText) d.findViewById(R.id.no);
        Spinner comp = (Spinner) d.findViewById(R.id.compny);
        // Company position 3 and family position 2 aim the new policy at user 2, whose stored
        // policies are checked below.
        comp.setSelection(3);
        ((Spinner) d.findViewById(R.id.family)).setSelection(2);
        // A number made only of spaces is refused, just like an empty one.
        no.setText("  ");
        d.findViewById(R.id.ad).performClick();
        sees(d.getWindow().getDecorView(), "Please Enter Policy Number");
        no.setText("CF-5");
        // Position 0 of the company spinner counts as no choice; the same holds for the family
        // spinner below.
        comp.setSelection(0);
        d.findViewById(R.id.ad).performClick();
        sees(d.getWindow().getDecorView(), "Please Select Company");
        comp.setSelection(3);
        ((Spinner) d.findViewById(R.id.family)).setSelection(0);
        d.findViewById(R.id.ad).performClick();
        sees(d.getWindow().getDecorView(), "Please Select Family Member");
        // None of the three refusals wrote anything, so user 2 still has only the one policy it
        // started with.
        assertEquals(1, policies(2).size());

        ((Spinner) d.findViewById(R.id.family)).setSelection(2);
        d.findViewById(R.id.ad).performClick();
        // The success Snackbar shows on the activity's window, not the dialog's.
        sees(a.getWindow().getDecorView(), "Policy added successfully");
        // The stored cid, 3, equals the company spinner position that was picked.
        assertEquals(3, policies(2).get(1).getAsJsonObject().get("cid").getAsInt());
        // The policy went to the chosen member, so user 1's stored policies and the list both
        // still hold one entry.
        assertEquals(1, policies(1).size());
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void purchaseListsCompaniesCallsAndHospitalCallerHidesPurchase() throws Exception {
        // Granting CALL_PHONE lets the call button start an ACTION_CALL intent in this test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        PurchasePolicy a = Robolectric.buildActivity(PurchasePolicy.class).setup().get();
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.comp_list);
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals("CareFirst General Insurance", text(rv, 2, R.id.name));
        row(rv, 0, R.id.purchase).performClick();
        assertEquals("Coming Soon", ShadowToast.getTextOfLatestToast());
        row(rv, 1, R.id.call).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:18001234502", call.getData().toString());

        // When started with a caller extra, the screen hides every row's purchase button and keeps
        // its call button.
        PurchasePolicy h = Robolectric.buildActivity(PurchasePolicy.class,
                new Intent(a, PurchasePolicy.class).putExtra("caller", 100)).setup().get();
        RecyclerView hrv = (RecyclerView) h.findViewById(R.id.comp_list);
        waitFor(() -> hrv.getAdapter().getItemCount() == 3);
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, row(hrv, i, R.id.purchase).getVisibility());
            assertEquals(View.VISIBLE, row(hrv, i, R.id.call).getVisibility());
        }
    }
}
