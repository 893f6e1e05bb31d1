/*
 * Robolectric tests exercise the family screen against the WithServer test server, signed in as
 * user 1. The screen loads the user's family from the server, starts RegistrationActivity to add a
 * member and EditProfile to edit one, and updates its list from the results those screens return.
 * Results are injected with receiveResult instead of running RegistrationActivity, while
 * EditProfile is run for real and its result is passed back by hand. Assertions check the list and
 * the server's users array, whose family entries hold member ids.
 */
package com.renlalix.medicaluser;

import static com.renlalix.medicaluser.InsuranceTest.row;
import static com.renlalix.medicaluser.InsuranceTest.sees;
import static com.renlalix.medicaluser.InsuranceTest.text;
import static com.renlalix.medicaluser.TestUtil.clickText;
import static com.renlalix.medicaluser.TestUtil.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FamilyTest extends WithServer {

    @Before
    public void signIn() {
        // The name is stored along with the id, as well as the id the screens use to load and link
        // family members.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("id", "1").putString("uname", "Ravi Kumar").commit();
    }

    JsonObject user(int id) {
        // Looks users up by position, so this relies on the seeded users array being ordered by id
        // starting at 1. For example, id 2 reads index 1.
        return server.data.getAsJsonArray("users").get(id - 1).getAsJsonObject();
    }

    /** RegistrationActivity's result (caller 3). */
    static Intent registered(String rid, String name) {
        // Only rid and name vary. The other fields fill the rest of the result, with some left
        // empty.
        return new Intent().putExtra("rid", rid).putExtra("name", name).putExtra("dob", "05/06/1960")
                .putExtra("cno", "9876543213").putExtra("emr", "").putExtra("email", "")
                .putExtra("policy", "").putExtra("gender", "Female").putExtra("bgup", "AB+");
    }

    @Test
    public void familyListsAddsAndEditsMembers() throws Exception {
        AddAndViewFamily a = Robolectric.buildActivity(AddAndViewFamily.class).setup().get();
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.family_list);
        // Before anything is added, the signed-in user has one family member.
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("Priya Kumar", text(rv, 0, R.id.name));

        clickText(a, "Add Member");
        IntentForResult reg = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RegistrationActivity.class.getName(), reg.intent.getComponent().getClassName());
        // Request code 200 identifies the add-member result, while 300 (below) identifies the edit
        // result. The caller extra is 3 and the id extra is the signed-in user's id.
        assertEquals(200, reg.requestCode);
        assertEquals(3, reg.intent.getIntExtra("caller", 0));
        assertEquals("1", reg.intent.getStringExtra("id"));
        shadowOf(a).receiveResult(reg.intent, Activity.RESULT_OK, registered("4", "Sita Devi"));
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("Sita Devi", text(rv, 1, R.id.name));
        // The new member's rid is added to user 1's family array after the existing member.
        assertEquals(4, user(1).getAsJsonArray("family").get(1).getAsInt());

        ((View) row(rv, 0, R.id.name).getParent()).performClick();
        IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(300, edit.requestCode);
        EditProfile e = Robolectric.buildActivity(EditProfile.class, edit.intent).setup().get();
        EditText name = (EditText) e.findViewById(R.id.usrname), cno = (EditText) e.findViewById(R.id.usrcontact);
        assertEquals("Priya Kumar", name.getText().toString());
        assertEquals("O+", ((EditText) e.findViewById(R.id.bgroup)).getText().toString());
        name.setText("Priya Sharma");
        cno.setText("9876543210");
        clickText(e, "Save");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The server refuses this update, and the screen stays open. The stored name is unchanged,
        // so nothing was partly saved.
        assertEquals("Can't update profile please tryagain later", ShadowToast.getTextOfLatestToast());
        assertFalse(e.isFinishing());
        assertEquals("Priya Kumar", user(2).get("uname").getAsString());

        cno.setText("9876543211");
        clickText(e, "Save");
        // The second number is accepted, the record for user 2 is renamed, and EditProfile
        // finishes.
        waitFor(() -> e.isFinishing());
        assertEquals("Priya Sharma", user(2).get("uname").getAsString());
        // EditProfile's own result code and intent are passed back, and the list row is updated
        // from them.
        shadowOf(a).receiveResult(edit.intent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        assertEquals("Priya Sharma", text(rv, 0, R.id.name));
    }

    @Test
    public void memberNotListedWhenRegistrationCancelledOrLinkRefused() throws Exception {
        AddAndViewFamily a = Robolectric.buildActivity(AddAndViewFamily.class).setup().get();
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.family_list);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        clickText(a, "Add Member");
        Intent reg = shadowOf(a).getNextStartedActivityForResult().intent;
        // A cancelled registration adds nothing, and the screen keeps accepting results
        // afterwards.
        shadowOf(a).receiveResult(reg, Activity.RESULT_CANCELED, null);
        // Registering the signed-in user's own id as a member is refused. The list and the server
        // family both stay at one entry.
        shadowOf(a).receiveResult(reg, Activity.RESULT_OK, registered("1", "Ravi Kumar"));
        sees(a.getWindow().getDecorView(), "Can't add member");
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(1, user(1).getAsJsonArray("family").size());
    }
}
