/*
 * Runs the home screen shown after login. It sets up a navigation drawer, fills the header and
 * title area from default shared preferences, starts a location tracker, and provides click
 * handlers that open the other screens. Search and hospital search pass the tracker's latitude and
 * longitude as strings, so they send whatever fix the tracker holds at tap time. Tapping the
 * header picture opens a content chooser with request code 100. onActivityResult scales the chosen
 * image, writes it to external storage and stores its path under "profile", which onCreate decodes
 * on later starts. Logging out, from a button or from the drawer, clears the "islogin" flag and
 * returns to the login screen.
 */
package com.renlalix.medicaluser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class NewDashBoard extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
{


    GPSTracker tracker;
    /**
     * Static fields are shared by every instance of this activity; area is reassigned to the
     * newest dashboard's area field each time onCreate runs.
     */
    static String lat,log;
    static EditText area;
    TextView id;
    RecyclerView recyclerView;
    EditText srch;
    ImageView img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash);

        // Runs once, so keyboard-hiding listeners cover every view under the root layout as
        // inflated here; views added later get none.
        setupUI(findViewById(R.id.parent));

        id= (TextView) findViewById(R.id.id);
        TextView nam= (TextView) findViewById(R.id.name);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The returned flag is not kept; the call only shows a toast when no connected network is
        // found.
        isOnline();

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's menu button to the drawer; both overrides hide the soft
        // keyboard so it does not stay over the drawer.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close){
            @Override
            public void  onDrawerClosed(View drawerView)
            {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                // getCurrentFocus returns null when no view has focus, and hiding the keyboard
                // needs a focused view's window token, so the call is skipped then.
                View focus = getCurrentFocus();
                if (focus != null)
                    inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void  onDrawerOpened(View drawerView)
            {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                View focus = getCurrentFocus();
                if (focus != null)
                    inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                super.onDrawerOpened(drawerView);
            }
        };
        drawer.setDrawerListener(toggle);
        // syncState makes the toolbar indicator match the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Index 0 is the first header view of the drawer, which holds the cname text and the
        // profile image.
        final  View  header=navigationView.getHeaderView(0);

        SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(this);
        ((TextView)header.findViewById(R.id.cname)).setText(pref.getString("uname","0"));
        img= (ImageView) header.findViewById(R.id.imageView);
        // A stored path is decoded only when it is longer than three characters; when none was
        // saved, the default fails the test and the layout's own image stays.
        if((pref.getString("profile","")).length()>3)
        {
            Bitmap bmp = BitmapFactory.decodeFile(pref.getString("profile",""));
            img.setImageBitmap(bmp);
        }
        // The intent is built once and reused on every tap; the chooser's result reaches
        // onActivityResult with request code 100.
        final Intent  intent=new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        img.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), 100);
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(NewDashBoard.this, "Please install a File Manager.",Toast.LENGTH_SHORT).show();
                }
            }
        });

        TextView title= (TextView) findViewById(R.id.llf);
        Typeface typetitle=Typeface.createFromAsset(getAssets(),"algerian.TTF");

        title.setTypeface(typetitle);
        Typeface face=Typeface.createFromAsset(getAssets(),"lobster1.4.otf");

        nam.setTypeface(face);
        id.setTypeface(face);


        nam.setText(PreferenceManager.getDefaultSharedPreferences(this).getString("uname","0"));
        id.setText(PreferenceManager.getDefaultSharedPreferences(this).getString("id","0"));
        area= (EditText) findViewById(R.id.area);
        tracker=new GPSTracker(this);
        srch= (EditText) findViewById(R.id.srch);
        // When the tracker can get location but either coordinate is exactly 0.0, which counts as
        // no fix yet, it asks for a location again.
        if(tracker.canGetLocation())
        {
            if(tracker.latitude==0.0 || tracker.longitude==0.0)
                tracker.getLocation();
        }

    }
    /**
     * Returns true only when an active network exists and is in the CONNECTED state; otherwise it
     * shows a long toast and returns false, so a network that is still connecting counts as
     * offline.
     */
    public boolean isOnline() {
        ConnectivityManager  cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        boolean result=false;
        if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
            result=true;
        }
        if(!result)
        {
            Toast.makeText(this,"No network connection.",Toast.LENGTH_LONG).show();
        }
        return result;

    }
    /**
     * Starts the specialty search only when the search text or the area is non-empty after
     * trimming. For example, search "cardio" with an empty area starts it with area "".
     * Coordinates are concatenated into strings, so with no fix they are "0.0".
     */
    public void srchclick(View view)
    {
        if(srch.getText().toString().trim().length()>0 || area.getText().toString().trim().length()>0)
        {
            Intent intent=new Intent(NewDashBoard.this,HospBySpecActivity.class);
            intent.putExtra("srch",srch.getText().toString().trim());
            intent.putExtra("area",area.getText().toString().trim());
            intent.putExtra("log",tracker.longitude+"");
            intent.putExtra("lat",tracker.latitude+"");
            startActivity(intent);
        }
    }
    /**
     * commit writes the flag synchronously before the login screen starts, and finish removes the
     * dashboard from the back stack.
     */
    public void Logout(View view)
    {
        SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(this);
        pref.edit().putBoolean("islogin",false).commit();
        startActivity(new Intent(NewDashBoard.this,LoginActivity.class));
        finish();
    }

    /**
     * Any touch listener already on the visited views is replaced. Returning false lets each touch
     * continue to the view's own handling after the keyboard is hidden.
     */
    public void setupUI(View view) {

        //Set up touch listener for non-text box views to hide keyboard.
        if(!((view instanceof EditText)))
        {

            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    HideSoft(v);
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }
    public void HideSoft(View view)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(),  InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }
    public void AddMore(View view)
    {
        startActivity(new Intent(NewDashBoard.this,AddMoreActivity.class));
    }
    public void CallEmergency(View view)
    {
        startActivity(new Intent(NewDashBoard.this,CallEmergencyActivity.class));
    }
    public void FirstAid(View view)
    {
        Intent    intent=new Intent(NewDashBoard.this,FirstAidActivity.class);
        intent.putExtra("caller",1);
        startActivity(intent);
    }

    public void LifeStyle(View view)
    {
        Intent    intent=new Intent(NewDashBoard.this,LifeStyleActivity.class);

        startActivity(intent);
    }
    public void ShowDiscount(View view)
    {
        startActivity(new Intent(NewDashBoard.this,DiscountActivity.class));
    }

    public void Insurance(View view)
    {
        startActivity(new Intent(NewDashBoard.this,InsuranceActivity.class));
    }
    public void AddAndViewFamily(View view)
    {
        Intent  intent=new Intent(NewDashBoard.this,AddAndViewFamily.class);
        startActivity(intent);
    }
    public void AlternetTreat(View view)
    {
        Intent   intent=new Intent(NewDashBoard.this,AlterntTreatment.class);
        startActivity(intent);
    }
    public void SerachHospital(View view)
    {
        Intent intent=new Intent(NewDashBoard.this,SearchHospital.class);
        intent.putExtra("lat",tracker.latitude+"");
        intent.putExtra("log",tracker.longitude+"");
        startActivity(intent);
    }
    public void OrderMedicine(View view)
    {
        startActivity(new Intent(NewDashBoard.this, OrderMedicine.class));
    }
    public void ShowMyReport(View view)
    {
        Intent   intent=new Intent(NewDashBoard.this,MyReportActivity.class);
        startActivity(intent);
    }
    public void SrchByIcon(View view)
    {
        Intent   intent=new Intent(NewDashBoard.this,SpecialSearch.class);
        startActivity(intent);
    }
    public void GetAppointment(View view)
    {
        Intent   intent=new Intent(NewDashBoard.this,SelectPathelogy.class);
        startActivity(intent);
    }
    public void Pending(View view)
    {
        Intent   intent=new Intent(NewDashBoard.this,SuugestedTreat.class);
        startActivity(intent);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent adata) {

        super.onActivityResult(requestCode, resultCode, adata);
        // Request code 200 retries a location fix with the same rule as onCreate; request code 100
        // handles the picked image.
        if(requestCode==200)
        {
            if(tracker.canGetLocation())
            {
                if(tracker.latitude==0.0 || tracker.longitude==0.0)
                    tracker.getLocation();
            }
        }else if(requestCode==100)
        {
            if (resultCode==RESULT_OK)
            {
                Uri uri = adata.getData();
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    // Scales to a width of 400 pixels and keeps the aspect ratio. For example, an
                    // 800 x 600 image gives nh = 600 * 0.5 = 300, so the result is 400 x 300.
                    // Using 400.0 keeps the ratio from being truncated to an integer.
                    int nh = (int) ( bitmap.getHeight() * (400.0 / bitmap.getWidth()) );
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 400, nh, true);

                    img.setImageBitmap(scaled);

                    SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(this);
                    // The path is saved before the file is written, so onCreate on a later start
                    // decodes whatever file is found at that path.
                    pref.edit().putString("profile",Environment.getExternalStorageDirectory().getAbsolutePath() + "/profile.jpeg").commit();
                    File filelocation = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "profile" + ".jpeg");

                    FileOutputStream out = null;

                    try {
                        out = new FileOutputStream(filelocation);
                        // Quality 100 is the highest JPEG setting; the finally block closes the
                        // stream whether or not compression threw.
                        scaled.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (out != null) {
                                out.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }catch (Exception ex)
                {
                    // A failure while loading or scaling the image is only printed, and the
                    // previously shown picture stays.
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Maps each drawer item to a screen. nav_share does nothing, and nav_send logs out the same
     * way as Logout. Returning true marks the tapped item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_camera) {
            startActivity(new Intent(NewDashBoard.this,MyProfile.class));

        } else if (id == R.id.nav_gallery) {
            startActivity(new Intent(NewDashBoard.this,AddEmergency.class));
        } else if (id == R.id.nav_slideshow) {
            startActivity(new Intent(NewDashBoard.this,AddDocRating.class));
        }else if(id == R.id.nav_1)
        {
            Intent intent=new Intent(NewDashBoard.this,SuugestedTreat.class);
            startActivity(intent);
        }else if(id == R.id.nav_2)
        {
            Intent intent=new Intent(NewDashBoard.this,MyAppointments.class);
            startActivity(intent);
        }

        else if (id == R.id.nav_share) {

        } else if (id == R.id.nav_send) {

            SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(this);
            pref.edit().putBoolean("islogin",false).commit();
            startActivity(new Intent(NewDashBoard.this,LoginActivity.class));
            finish();
        }

        // This runs for every item, including after finish in the logout branch, so the drawer is
        // closed before the activity goes away.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
