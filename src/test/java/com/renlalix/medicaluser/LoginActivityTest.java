/*
 * Checks where LoginActivity sends the user: with no islogin flag it offers the Sign In and
 * Register screens, and with islogin true it goes straight on to NewDashBoard.
 */
package com.renlalix.medicaluser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void notSignedInOffersSignInAndRegister() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestUtil.clickText(activity, "Sign In");
        assertEquals(UserLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A fresh activity is built for the Register check, so it doesn't depend on the state the
        // Sign In click left behind.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestUtil.clickText(activity, "Register");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
        // Going to Register also finishes the login screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signedInGoesToDashboard() {
        // The flag is committed before the activity is built, so its start-up already sees the
        // user as signed in.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("islogin", true).commit();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No click is needed here: merely building the activity starts the dashboard and finishes
        // the login screen.
        assertEquals(NewDashBoard.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
