/*
 * Robolectric tests for NewDashBoard. dashboard() signs user 1 in through the default preferences
 * and then builds the screen. open presses a button label or a drawer item id and returns the
 * class name of the activity that was started, or null if none was. The tests check the search
 * intent's extras, routing to every screen, behaviour when offline, logout, and the profile
 * picture, which is scaled, saved under the "profile" key and shown again on the next start.
 */
package com.renlalix.medicaluser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewDashBoardTest {
    /**
     * JUnit makes a new test instance for each test, so these fields are set up again every time.
     */
    Context app = RuntimeEnvironment.getApplication();
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);

    NewDashBoard dashboard() {
        // The login flag, name and id are committed before the build, because the screen shows the
        // name and id as soon as it is created.
        pref.edit().putBoolean("islogin", true).putString("uname", "Ravi Kumar").putString("id", "1").commit();
        return Robolectric.buildActivity(NewDashBoard.class).setup().get();
    }

    static View header(Activity a, int id) {
        // The drawer's first header view holds both the cname label and the profile picture.
        return ((NavigationView) a.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(id);
    }

    /** Presses a button (label) or drawer item (id). */
    static String open(NewDashBoard a, Object what) {
        // A String is clicked as a button label. Anything else is treated as a drawer menu id and
        // triggered as if its item had been tapped.
        if (what instanceof String) TestUtil.clickText(a, (String) what);
        else ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction((Integer) what, 0);
        Intent i = shadowOf(a).getNextStartedActivity();
        // A null result lets a test assert that an action started nothing.
        return i == null ? null : i.getComponent().getClassName();
    }

    /** Presses Search, the button after the area field (clickText also matches "Search Hospital"). */
    static Intent search(NewDashBoard a, String srch, String area) {
        ((EditText) a.findViewById(R.id.srch)).setText(srch);
        // The Search button has no id of its own here, so it is reached as the area field's next
        // sibling in the same parent.
        EditText field = (EditText) a.findViewById(R.id.area);
        field.setText(area);
        ViewGroup form = (ViewGroup) field.getParent();
        form.getChildAt(form.indexOfChild(field) + 1).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void showsUserSearchesOpensEveryScreenAndLogsOut() {
        NewDashBoard a = dashboard();
        assertEquals("Ravi Kumar 1 Ravi Kumar", ((TextView) a.findViewById(R.id.name)).getText() + " "
                + ((TextView) a.findViewById(R.id.id)).getText() + " " + ((TextView) header(a, R.id.cname)).getText());
        // Setting the tracker's coordinates directly makes the lat and log extras predictable.
        a.tracker.latitude = 17.5;
        a.tracker.longitude = 78.25;
        Intent s = search(a, " Heart ", "");
        assertEquals(HospBySpecActivity.class.getName(), s.getComponent().getClassName());
        // " Heart " arrives trimmed and the area is empty, which gives "Heart||17.5|78.25".
        assertEquals("Heart||17.5|78.25", s.getStringExtra("srch") + "|" + s.getStringExtra("area") + "|" + s.getStringExtra("lat") + "|" + s.getStringExtra("log"));

        Object[][] screens = {{"Search Hospital", SearchHospital.class}, {"Specialities", SpecialSearch.class},
                {"Appointment", SelectPathelogy.class}, {"Offers", DiscountActivity.class},
                {"Insurance", InsuranceActivity.class}, {"Family", AddAndViewFamily.class},
                {"Order Medicine", OrderMedicine.class}, {"Emergency", CallEmergencyActivity.class},
                {"Life Style", LifeStyleActivity.class}, {R.id.nav_camera, MyProfile.class},
                {R.id.nav_gallery, AddEmergency.class}, {R.id.nav_2, MyAppointments.class}, {"Logout", LoginActivity.class}};
        // Each entry is a label or drawer id paired with the activity it should start. Logout
        // comes last because it finishes the dashboard.
        for (Object[] b : screens) assertEquals(((Class<?>) b[1]).getName(), open(a, b[0]));
        // The default of true means that a missing key fails this check just like a key still set
        // to true.
        assertFalse(pref.getBoolean("islogin", true));
        assertTrue(a.isFinishing());
    }

    @Test
    public void emptySearchShareAndOfflineDoNothingDrawerLogoutWorks() {
        // With no active network set, the dashboard shows the toast checked below as soon as it
        // starts.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        NewDashBoard a = dashboard();
        assertEquals("No network connection.", ShadowToast.getTextOfLatestToast());
        // Text made only of spaces, with no area, starts nothing; an area alone is enough to start
        // a search.
        assertNull(search(a, "   ", ""));
        assertEquals("Banjara", search(a, "", "Banjara").getStringExtra("area"));
        // Share starts nothing, while the send item logs out just as the Logout button does.
        assertNull(open(a, R.id.nav_share));
        assertEquals(LoginActivity.class.getName(), open(a, R.id.nav_send));
        assertFalse(pref.getBoolean("islogin", true));
        assertTrue(a.isFinishing());
    }

    static ImageView picture(Activity a) {
        return (ImageView) header(a, R.id.imageView);
    }

    static String size(Activity a) {
        // The picture is checked through its bitmap's size, as "widthxheight".
        Bitmap b = ((BitmapDrawable) picture(a).getDrawable()).getBitmap();
        return b.getWidth() + "x" + b.getHeight();
    }

    @Test
    public void pickedPictureScaledSavedShownNextStartCancelKeepsIt() {
        NewDashBoard a = dashboard();
        picture(a).performClick();
        // Tapping the picture starts an activity for a result; its intent is replayed below to
        // deliver the chosen image.
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        Uri image = Uri.parse("content://media/external/images/media/7");
        // Robolectric's MediaStore.Images.Media.getBitmap makes a bitmap of the hinted size
        ShadowBitmapFactory.provideWidthAndHeightHints(image, 1200, 900);
        // The 1200x900 hint is scaled down by 3, to 400x300, keeping its 4:3 shape.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals("400x300", size(a));
        String path = pref.getString("profile", "");
        // The scaled image is saved to a file called profile.jpeg, whose path is kept under the
        // "profile" key.
        assertTrue(path.endsWith("/profile.jpeg"));

        // This second dashboard is built without calling dashboard(), and it loads the picture
        // from the saved path.
        NewDashBoard again = Robolectric.buildActivity(NewDashBoard.class).setup().get();
        assertEquals("400x300", size(again));
        Object shown = picture(again).getDrawable();
        picture(again).performClick();
        // A cancelled pick leaves the same drawable object in place and leaves the saved path
        // unchanged.
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertSame(shown, picture(again).getDrawable());
        assertEquals(path, pref.getString("profile", ""));
    }

    @Test
    public void plainScreensOpenWithToolbarTitleAndBackArrow() {
        NewDashBoard a = dashboard();
        // Each entry holds the key to press, the expected screen class and an optional title.
        // Without a title, the button label itself is expected as the title.
        Object[][] screens = {{"First Aid", FirstAidActivity.class}, {"Alternate Treatment", AlterntTreatment.class},
                {"My Report", MyReportActivity.class}, {"Suggested Treatment", SuugestedTreat.class},
                {"Add More", AddMoreActivity.class}, {R.id.nav_slideshow, AddDocRating.class, "Rate Doctor"},
                {R.id.nav_1, SuugestedTreat.class, "Suggested Treatment"}};
        for (Object[] s : screens) {
            assertEquals(((Class<?>) s[1]).getName(), open(a, s[0]));
            // A started intent is only recorded, so each screen is built here to inspect it.
            Activity p = Robolectric.buildActivity((Class<? extends Activity>) s[1]).setup().get();
            // The llf text view shows the title; a third element overrides s[0], as in "Rate
            // Doctor".
            assertEquals(s[s.length > 2 ? 2 : 0], ((TextView) p.findViewById(R.id.llf)).getText().toString());
            assertNotNull(((Toolbar) p.findViewById(R.id.toolbar)).getNavigationIcon());
            // The toolbar's own title is blank, since the title shows in llf instead.
            assertEquals("", ((Toolbar) p.findViewById(R.id.toolbar)).getTitle().toString().trim());
            // The home arrow finishes the screen.
            shadowOf(p).clickMenuItem(android.R.id.home);
            assertTrue(p.isFinishing());
        }
    }
}
