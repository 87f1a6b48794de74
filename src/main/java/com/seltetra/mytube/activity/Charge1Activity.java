/*
 * Shows the image R.drawable.c1 under a toolbar titled 充值中心, and a tap on the image opens
 * Charge2Activity. The toolbar becomes the action bar when the layout has one. The home arrow
 * finishes the screen, and other menu items fall to the default handling.
 */
package com.seltetra.mytube.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tubicast.R;

public class Charge1Activity extends AppCompatActivity {
    private TextView mTitleLabelView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);

        Toolbar toolbar = findViewById(R.id.tb_toolbar);
        if (toolbar != null) {
            // The title view is only kept when the toolbar exists; setTitleText skips it while it
            // is null.
            mTitleLabelView = toolbar.findViewById(R.id.tv_title_toolbar);
            setSupportActionBar(toolbar);

        }
        ((ImageView)findViewById(R.id.tmp_iv)).setBackgroundResource(R.drawable.c1);

        findViewById(R.id.tmp_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(Charge1Activity.this,Charge2Activity.class);
                Charge1Activity.this.startActivity(intent);
            }
        });
        // Needs the toolbar installed as the action bar above, because setTitleText calls
        // getSupportActionBar without a null check.
        setTitleText();
    }
    protected void setTitleText() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_tb);
        // With the action bar title empty, the toolbar's own TextView is the only title shown.
        getSupportActionBar().setTitle("");
        getSupportActionBar().show();
        if (mTitleLabelView != null) {
            mTitleLabelView.setVisibility(View.VISIBLE);
            mTitleLabelView.setText("充值中心");
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true so the home case reports the item as consumed; only the default branch asks
        // the superclass.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
            default: {
                handled = super.onOptionsItemSelected(item);
            }
        }
        return handled;
    }
}
