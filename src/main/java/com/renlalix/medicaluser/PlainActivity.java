/*
 * Base class for most screens. A subclass passes a title and a layout id to the constructor;
 * onCreate then sets that layout, installs its toolbar, tints the up arrow white and writes the
 * title in the bundled font. Every layout passed in must contain views with the ids toolbar and
 * llf, since both are looked up and used without a check.
 */
package com.renlalix.medicaluser;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * A screen with the app's toolbar, back arrow and title over the given layout.
 */
public class PlainActivity extends AppCompatActivity {
    String title;
    int layout;

    public PlainActivity(String title, int layout) {
        this.title = title;
        this.layout = layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        TextView titl = (TextView) findViewById(R.id.llf);
        titl.setText(title);
        titl.setTypeface(Typeface.createFromAsset(getAssets(), "algerian.TTF"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and is handled like the back key.
        // The super call still runs afterwards and supplies the return value.
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
