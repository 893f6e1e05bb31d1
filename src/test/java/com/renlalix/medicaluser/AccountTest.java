/*
 * Drives the account screens under Robolectric against the test server from WithServer, whose data
 * the tests read back through server.data. The helpers build an activity, type into its fields,
 * click by visible text, and then call after, which waits until the activity finishes, starts
 * another, toasts or shows a snackbar. Each test checks what the screen did next, through the
 * started intent and its extras, and what ended up in the default preferences, the server's user
 * records or the local database.
 */
package com.renlalix.medicaluser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Sign in, forgot password, registration with ConfirmActivity, profile completion. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends WithServer {
    /**
     * These are the same default preferences the activities write, so tests can check what sign-in
     * and registration stored.
     */
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * type accepts an Activity or a Dialog because the forgot-password fields live inside an
     * AlertDialog. Any other object makes the cast throw.
     */
    static void type(Object v, int id, String text) {
        EditText e = (EditText) (v instanceof Activity ? ((Activity) v).findViewById(id) : ((Dialog) v).findViewById(id));
        e.setText(text);
    }

    /** Waits until the activity moves on or tells something; returns its snackbar text. */
    static String after(final Activity a) throws Exception {
        // Blocks until one of four outcomes is visible: the activity is finishing, it has started
        // another, a toast has appeared, or a snackbar text view exists.
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing() || shadowOf(a).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null
                        || a.getWindow().getDecorView().findViewById(R.id.snackbar_text) != null;
            }
        });
        // The snackbar view is captured before the main looper is advanced five seconds, so its
        // text can still be read even if the snackbar is dismissed in the meantime.
        TextView snack = (TextView) a.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A null result means no snackbar appeared; callers treat that as "no validation message".
        return snack == null ? null : snack.getText().toString();
    }

    static Intent login(String id, String pwd) throws Exception {
        UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        type(a, R.id.cno, id);
        type(a, R.id.pwd, pwd);
        // Clearing the toasts first means a later toast check sees only this attempt's message.
        ShadowToast.reset();
        TestUtil.clickText(a, "Login");
        after(a);
        // Returns null when sign-in started nothing, as happens on a refused login. The shadow
        // also consumes this intent, so a second read would not return it.
        return shadowOf(a).getNextStartedActivity();
    }

    static String next(RegistrationActivity a) throws Exception {
        ShadowToast.reset();
        TestUtil.clickText(a, "Next");
        return after(a);
    }

    /**
     * Waits until the company spinner holds more than one entry, which shows the server's company
     * list has arrived. Tests that pick a company by position depend on this.
     */
    static RegistrationActivity open(Intent intent) throws Exception {
        RegistrationActivity a = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
        final Spinner cname = (Spinner) a.findViewById(R.id.cname);
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cname.getCount() > 1;
            }
        });
        return a;
    }

    /** The stub's user of that id (the seed's ids run 1, 2, ...). */
    JsonObject user(int id) {
        // Ids start at 1, so user(5) reads index 4: the record a new registration gets after the
        // four seeded users that the last test counts.
        return server.data.getAsJsonArray("users").get(id - 1).getAsJsonObject();
    }

    @Test
    public void signInOpensDashboard() throws Exception {
        assertEquals(NewDashBoard.class.getName(), login("1", "ravi123").getComponent().getClassName());
        assertTrue(pref.getBoolean("islogin", false));
        assertEquals("1", pref.getString("id", ""));
        assertEquals("Ravi Kumar", pref.getString("uname", ""));
        assertEquals("9876543210", pref.getString("cno", ""));
        // The password must never be written to the preferences, even after a successful sign-in.
        assertFalse(pref.contains("pwd"));
    }

    @Test
    public void inactiveUserCompletesProfileAndBadSignInIsRefused() throws Exception {
        // Seeded user 3 signs in correctly but is sent to RegistrationActivity instead of the
        // dashboard. The intent carries caller 2 and that user's id, name and contact, ready for
        // profile completion.
        Intent next = login("3", "anand123");
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("caller", 0));
        assertEquals("3", next.getStringExtra("id"));
        assertEquals("Anand Verma", next.getStringExtra("name"));
        assertEquals("9876543212", next.getStringExtra("cno"));
        // A wrong password and an empty password each start nothing but show different toasts, and
        // islogin stays false throughout.
        assertNull(login("1", "wrong"));
        assertEquals("Invalid UserName and Password", ShadowToast.getTextOfLatestToast());
        assertNull(login("1", ""));
        assertEquals("Please Enter Username and Password", ShadowToast.getTextOfLatestToast());
        assertFalse(pref.getBoolean("islogin", false));
    }

    /**
     * Fills the dialog's id and contact fields, clicks its find button, then waits on the sign-in
     * activity, because that activity shows the outcome.
     */
    static void find(UserLoginActivity a, AlertDialog d, String id, String cno) throws Exception {
        type(d, R.id.uid, id);
        type(d, R.id.cno, cno);
        ShadowToast.reset();
        d.findViewById(R.id.find).performClick();
        after(a);
    }

    @Test
    public void forgotPasswordSendsIt() throws Exception {
        UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        TestUtil.clickText(a, "Forgot Password?");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        find(a, d, "1", "9876543210");
        assertEquals("Password Send Successfully", ShadowToast.getTextOfLatestToast());
        // On a match the dialog closes.
        assertFalse(d.isShowing());
    }

    @Test
    public void forgotRefusesWrongOrShortContact() throws Exception {
        UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        TestUtil.clickText(a, "Forgot Password?");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A 5-digit contact and a full-length contact that is not user 1's both get "Invalid
        // info". The dialog stays open so the user can try again.
        find(a, d, "1", "98765");
        assertEquals("Invalid info", ShadowToast.getTextOfLatestToast());
        find(a, d, "1", "9876543211");
        assertEquals("Invalid info", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
    }

    @Test
    public void registerConfirmsPinAndOpensDashboard() throws Exception {
        RegistrationActivity a = open(new Intent());
        type(a, R.id.usrname, "Neha Sharma");
        a.findViewById(R.id.dob).performClick();
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so (1995, 4, 7) means 7 May 1995, shown day first as
        // "07/05/1995".
        dp.updateDate(1995, 4, 7);
        dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks posted to the main looper so the chosen date reaches the field before it
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("07/05/1995", ((EditText) a.findViewById(R.id.dob)).getText().toString());
        type(a, R.id.usrcontact, "9123456780");
        type(a, R.id.emergencyno, "9123456781");
        TestUtil.clickText(a, "Female");
        Spinner cname = (Spinner) a.findViewById(R.id.cname);
        // The spinner holds four entries. Choosing position 2 later shows up as cid 2 on the new
        // user's first policy.
        assertEquals(4, cname.getCount());
        assertEquals("HealthShield Assurance", cname.getItemAtPosition(2));
        cname.setSelection(2);
        type(a, R.id.incuno, "HS-3003");
        TestUtil.clickText(a, "Terms and Conditions");
        Dialog terms = ShadowDialog.getLatestDialog();
        // The terms dialog loads a page ending in termsandcond.html, and its cancel button closes
        // it without affecting the form.
        assertTrue(shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("termsandcond.html"));
        terms.findViewById(R.id.cancel).performClick();
        assertFalse(terms.isShowing());
        TestUtil.clickText(a, "I agree");
        // A null result means every rule passed and no snackbar was shown.
        assertNull(next(a));

        Intent confirm = shadowOf(a).getNextStartedActivity();
        assertEquals(ConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("9123456780", confirm.getStringExtra("cno"));
        final JsonObject u = user(5);
        // The PIN passed to ConfirmActivity equals the password the server stored for the new user
        // 5.
        assertEquals(confirm.getStringExtra("pin"), u.get("pwd").getAsString());
        ConfirmActivity c = Robolectric.buildActivity(ConfirmActivity.class, confirm).setup().get();
        type(c, R.id.pin, confirm.getStringExtra("pin"));
        type(c, R.id.pwd, "neha123");
        TestUtil.clickText(c, "Submit");
        // Robolectric does not hand results back on its own, so ConfirmActivity's result code and
        // intent are delivered here by hand. Only after this does the registration screen open the
        // dashboard.
        shadowOf(a).receiveResult(confirm, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());

        assertEquals(NewDashBoard.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("5", pref.getString("id", ""));
        assertFalse(pref.contains("pwd"));
        // The server sets status to 1 asynchronously, so the test waits for it before checking
        // that the chosen password replaced the PIN.
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return u.get("status").getAsInt() == 1;
            }
        });
        assertEquals("neha123", u.get("pwd").getAsString());
        assertEquals(2, u.getAsJsonArray("policies").get(0).getAsJsonObject().get("cid").getAsInt());
    }

    @Test
    public void confirmRefusesWrongPin() {
        // The expected PIN is 4321 and 1234 is typed, so Submit shows "Invalid PIN" and the
        // activity does not finish.
        Intent intent = new Intent().putExtra("pin", "4321").putExtra("cno", "9123456780").putExtra("caller", 1);
        ConfirmActivity c = Robolectric.buildActivity(ConfirmActivity.class, intent).setup().get();
        type(c, R.id.pin, "1234");
        type(c, R.id.pwd, "secret");
        TestUtil.clickText(c, "Submit");
        assertEquals("Invalid PIN", ShadowToast.getTextOfLatestToast());
        assertFalse(c.isFinishing());
    }

    @Test
    public void completeProfileStoresEmergencyRow() throws Exception {
        // Stale values, including a password, are stored first so the test can show that
        // completion overwrites dob, gender and email and removes pwd.
        pref.edit().putString("pwd", "old").putString("dob", "01/01/1970").putString("gender", "Female").putString("email", "old@example.com").commit();
        // caller 2 with id 3 matches the intent that sign-in gives an inactive user.
        RegistrationActivity a = open(new Intent().putExtra("caller", 2).putExtra("id", "3")
                .putExtra("name", "Anand Verma").putExtra("cno", "9876543212"));
        type(a, R.id.dob, "20/11/1985");
        type(a, R.id.emergencyno, "9123400000");
        type(a, R.id.email, "anand@example.com");
        a.findViewById(R.id.male).performClick();
        TestUtil.clickText(a, "I agree");
        assertNull(next(a));

        assertEquals(NewDashBoard.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, user(3).get("status").getAsInt());
        assertFalse(pref.contains("pwd"));
        // The emergency number is kept both on the server's user record and in the local emergency
        // table for uid 3.
        assertEquals("9123400000", user(3).get("emr").getAsString());
        MyProfile profile = Robolectric.buildActivity(MyProfile.class).setup().get();
        String shown = "";
        for (int id : new int[]{R.id.name, R.id.dob, R.id.gender, R.id.email}) {
            shown += ((TextView) profile.findViewById(id)).getText() + "|";
        }
        // MyProfile reads the preferences, so this shows the new dob, gender and email were
        // written there.
        assertEquals("Anand Verma|20/11/1985|Male|anand@example.com|", shown);
        DbManager db = new DbManager(a);
        db.openConnection();
        Cursor c = db.Select("select cno from emergency where uid=?", "3");
        assertTrue(c.moveToFirst());
        assertEquals("9123400000", c.getString(0));
        c.close();
        // The cursor is closed before the connection.
        db.closeConnection();
    }

    @Test
    public void eachRuleStopsRegistration() throws Exception {
        RegistrationActivity a = open(new Intent());
        // The messages come in the order the rules are checked. Each step satisfies one rule and
        // expects the next rule's message.
        assertEquals("Please Enter Valid Name", next(a));
        type(a, R.id.usrname, "Ravi Kumar");
        assertEquals("Please Enter Valid Dob", next(a));
        type(a, R.id.dob, "01/01/1990");
        // Nine digits are refused; the ten-digit number on the next step passes.
        type(a, R.id.usrcontact, "987654321");
        assertEquals("Please Enter Valid Contact Number", next(a));
        type(a, R.id.usrcontact, "9876543219");
        // A 5-digit emergency number is refused.
        type(a, R.id.emergencyno, "98765");
        assertEquals("Please Enter Valid Emergency Number", next(a));
        type(a, R.id.emergencyno, "9876500009");
        assertEquals("Please Select Gender", next(a));
        TestUtil.clickText(a, "Other");
        type(a, R.id.email, "ravi@");
        assertEquals("Please Enter Valid Email Address", next(a));
        // With the email field empty the next message is about the company, so an empty email
        // passes while a malformed one like "ravi@" does not.
        type(a, R.id.email, "");
        // A policy number with no company selected still stops at the company rule.
        type(a, R.id.incuno, "LS-9");
        assertEquals("Please Select Company", next(a));
        ((Spinner) a.findViewById(R.id.cname)).setSelection(1);
        // Once a company is chosen, an empty policy number is refused.
        type(a, R.id.incuno, "");
        assertEquals("Please Enter Policy Number", next(a));
        type(a, R.id.incuno, "LS-9");
        assertEquals("Please Agree Terms and Conditions to continue", next(a));
        TestUtil.clickText(a, "I agree");
        assertNull(next(a));
        // Every form rule passes, but the name matches seeded user 1's, so the server refuses. No
        // activity starts, and the users array keeps its 4 entries.
        assertEquals("Username and Contact Number must be unique", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(4, server.data.getAsJsonArray("users").size());
    }
}
