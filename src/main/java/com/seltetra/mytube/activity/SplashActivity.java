package com.seltetra.mytube.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.seltetra.config.Constant;
import com.seltetra.interfaces.contract.ISitesContract;
import com.seltetra.presenters.NewTabAdBlockPresenter;
import com.seltetra.presenters.SitesPresenter;
import com.seltetra.service.PlayListService;
import com.seltetra.videoGetter.LoadPluginPresenter;
import com.tubicast.R;

import java.io.File;

import layout.SplashFragment;

/**
 * Shows SplashFragment, starts the PlayListService HTTP server and runs setup on a background
 * thread. It then opens MainActivity and finishes.
 */
public class SplashActivity extends BaseImersiveActivity implements ISitesContract.ISitesView {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // mPresenter is set in its field initializer, which runs before onCreate, so it is already
        // usable here.
        mPresenter.init(this);
        SplashFragment splashFragment = new SplashFragment();
        // The transaction is committed even if state has already been saved; it may then be lost
        // on restore.
        getSupportFragmentManager().beginTransaction().add(R.id.frag_container, splashFragment, "splash").show(splashFragment).addToBackStack(null).commitAllowingStateLoss();

        Intent httpServerIntent = new Intent(this, PlayListService.class);
        httpServerIntent.setAction(PlayListService.sActionStartHttpServer);
        startService(httpServerIntent);
        // Plugin loading, ad-block sync and the sites fetch run off the main thread so the splash
        // stays responsive.
        new Thread(initWork(), "initThread").start();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    private Runnable initWork() {
        return new Runnable() {
            @Override
            public void run() {
                LoadPluginPresenter.getInstance();
                NewTabAdBlockPresenter.syncServerData();
                mPresenter.getSitesASync();

                // Cache directories are created only when missing. The mkdirs result is not
                // checked.
                File imgCache = new File(Constant.IMAGECACHE_PATH);
                if (!imgCache.exists())
                    imgCache.mkdirs();
                File videoCache = new File(Constant.VIDEOCACHE_PATH);
                if (!videoCache.exists())
                    videoCache.mkdirs();

                // The wait comes after the setup work, so the splash lasts for the setup time plus
                // 2 s.
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The next activity is started and this one finished on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        finish();
                    }
                });
            }
        };
    }

    /**
     * Stores "is_forward_step", which SplashActivitySub reads to choose StepByStepActivity or
     * MainActivity. A null context writes nothing, and commit writes synchronously.
     */
    public static void setStepForwardStep(Context context, boolean isTrue) {
        if (context != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            sp.edit().putBoolean("is_forward_step", isTrue).commit();
        }
    }

    private ISitesContract.ISitesPresenter mPresenter = new SitesPresenter();

    @Override
    public void getSitesComplete() {

    }

    @Override
    public void getSitesFaild() {

    }
}
