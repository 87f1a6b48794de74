package com.seltetra.mytube.activity;

import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.tubicast.R;

/**
 * Base of the app's screens: a status bar in the app's colour, and a toolbar with its own title
 * label and an Up arrow that closes the screen.
 */
public class BaseImersiveActivity extends AppCompatActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
    }

    /**
     * Uses the layout's tb_toolbar with its tv_title_toolbar label as the action bar.
     */
    protected void initActionBar(String title) {
        setToolbar((Toolbar) findViewById(R.id.tb_toolbar), R.id.tv_title_toolbar, title);
    }

    /**
     * initActionBar with a string resource.
     */
    protected void setTitleText(int resId) {
        initActionBar(getString(resId));
    }

    /**
     * Uses the layout's tb_toolbar_sub with its toolbar_title_sub label as the action bar.
     */
    protected void setToolbarSub(String title) {
        setToolbar((Toolbar) findViewById(R.id.tb_toolbar_sub), R.id.toolbar_title_sub, title);
    }

    private void setToolbar(Toolbar toolbar, int titleId, String title) {
        if (toolbar == null) {
            return;
        }
        TextView titleView = toolbar.findViewById(titleId);
        if (titleView != null) {
            titleView.setText(title);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_tb);
        getSupportActionBar().setTitle("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
