package com.renlalix.medicaluser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renlalix.medicaluser.pojo.GlobalVar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileEmergencyLifeStyleTest {

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String row(ListView list, int i, int id) {
        return text(list.getAdapter().getView(i, null, list), id);
    }

    @Test
    public void profileShownContactSavedListedCalledWithPermission() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("id", "4").putString("uname", "Sita Devi")
                .putString("cno", "9123456780").putString("dob", "1990-05-17").putString("gender", "Female")
                .putString("email", "sita@example.com").commit();
        // as registration stores it; another user's
        DbManager db = new DbManager(app);
        db.openConnection();
        db.Insert("insert into emergency(uid,cno,name)values(?,?,?)", "4", "9000000001", "");
        db.Insert("insert into emergency(uid,cno,name)values(?,?,?)", "1", "9111111111", "Ravi's");
        db.closeConnection();

        View p = Robolectric.buildActivity(MyProfile.class).setup().get().findViewById(R.id.parent);
        assertEquals("My Profile|Sita Devi|4|9123456780|1990-05-17|Female|sita@example.com", text(p, R.id.llf) + "|" + text(p, R.id.name)
                + "|" + text(p, R.id.id) + "|" + text(p, R.id.cno) + "|" + text(p, R.id.dob) + "|" + text(p, R.id.gender) + "|" + text(p, R.id.email));

        AddEmergency add = Robolectric.buildActivity(AddEmergency.class).setup().get();
        ((EditText) add.findViewById(R.id.ename)).setText("D'Souza");
        ((EditText) add.findViewById(R.id.eno)).setText("9222222222");
        TestUtil.clickText(add, "Save");
        assertTrue(add.isFinishing());

        CallEmergencyActivity call = Robolectric.buildActivity(CallEmergencyActivity.class).setup().get();
        ListView list = (ListView) call.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("9000000001", row(list, 0, android.R.id.text2));
        assertEquals("D'Souza 9222222222", row(list, 1, android.R.id.text1) + " " + row(list, 1, android.R.id.text2));
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(call).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(call).clearNextStartedActivities();
        shadowOf(list).performItemClick(1);
        assertNull(shadowOf(call).getNextStartedActivity());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        shadowOf(list).performItemClick(1);
        Intent dial = shadowOf(call).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:9222222222", dial.getAction() + " " + dial.getDataString());
    }

    @Test
    public void dietsListedShortTapShowsWholeText() throws Exception {
        StubServer server = StubServer.start();
        GlobalVar.ServerAddress = server.url();
        try {
            LifeStyleActivity a = Robolectric.buildActivity(LifeStyleActivity.class).setup().get();
            final ListView list = (ListView) a.findViewById(R.id.list);
            TestUtil.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return list.getAdapter().getCount() > 0;
                }
            });
            assertEquals(server.data.getAsJsonArray("diets").size(), list.getAdapter().getCount());
            String desc = server.data.getAsJsonArray("diets").get(0).getAsJsonObject().get("desc").getAsString();
            assertEquals("Diabetic Diet", row(list, 0, android.R.id.text1));
            assertEquals(desc.substring(0, 50) + "...", row(list, 0, android.R.id.text2));
            assertEquals("Drink eight glasses of water a day.", row(list, 2, android.R.id.text2));

            shadowOf(list).performItemClick(0);
            assertEquals(desc, text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        } finally {
            server.stop();
        }
    }
}
