/*
 * Shows one content screen chosen by the launching intent's "cate" extra and titled from its
 * "title" extra. onCreate starts an interstitial ad request, hides the system navigation, sets up
 * the toolbar, then picks a fragment for the category and places it in the main container.
 * Categories 3, 4 and 7 also load the banner ad, while 5 hides it. The interstitial is shown from
 * its listener as soon as it finishes loading. The full-screen flags are applied again on every
 * resume.
 */
package com.dalrario.mmtv.pyar;

import adrt.ADRTLogCatReader;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.FirebaseDatabase;

public class NextActivity extends AppCompatActivity {

    private FragmentManager fragmentManager;
    FragmentTransaction transaction;
    private Fragment fragment;
    ActionBar act;
    Toolbar toolbar;
    String actitle;

    /**
     * Category code from the intent; it is 0 when the extra is absent.
     */
    Integer cate;
    //Admob
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;

    //Firebase
    FirebaseDatabase mFirebaseInstance;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.next_fragment);
        // The interstitial loads asynchronously and may appear over the screen at any point after
        // this call.
        loadInterstitialAd();
        //Set Full Screen
        FullScreencall();
        mAdView = (AdView) findViewById(R.id.adView);
        actitle = getIntent().getStringExtra("title")+"";
        cate = getIntent().getIntExtra("cate",0);

        //Set Toolbar
        toolBar();

        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();

        switch (cate){
            case 3:
                loadAds();
                fragment = new RecSeriesFragment();
                break;
            case 4:
                loadAds();
                // The link is the one MainActivity forwarded from its own launching intent.
                fragment = new FeedFragment(getIntent().getStringExtra("link"));
                break;
            case 5:
                // GONE also removes the space the banner would occupy.
                mAdView.setVisibility(View.GONE);
                fragment = new ViewerFragment();
                break;
            case 7:
                loadAds();
                fragment = new ApkView();
                break;
            default:
                break;
        }

        transaction.replace(R.id.main_container,fragment).commit();

    }
    //AdMob
    private void loadAds(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        mAdView.loadAd(adRequest);
    }

    class InterstitialAdListener extends AdListener{
        @Override
        public void onAdLoaded(){
            super.onAdLoaded();
            // Showing only when isLoaded is true avoids calling show on an ad that is not ready.
            if(mInterstitialAd.isLoaded()){
                mInterstitialAd.show();
            }
        }
        @Override
        public void onAdFailedToLoad(int errorCode){
            super.onAdFailedToLoad(errorCode);
        }
    }
    private void loadInterstitialAd(){
        mInterstitialAd = new InterstitialAd(this);

        // The ad unit id comes from the inter2 string resource.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.inter2));

        mInterstitialAd.setAdListener(new InterstitialAdListener());

        AdRequest interstitialRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(interstitialRequest);
    }

    ///////////Tool Bar/////////////

    private void toolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        act = getSupportActionBar();
        act.setTitle(actitle);

        // The up arrow sends the home id, which onOptionsItemSelected answers with finish.
        act.setDisplayHomeAsUpEnabled(true);
    }

    /////// Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //Action Bar Events


        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onResume() {
        // The system UI flags can be cleared while the activity is away, so they are set again
        // each time it returns to the front.
        FullScreencall();
        super.onResume();
    }

    public void FullScreencall() {
        // API levels 12 to 18 only hide the navigation bar, which returns on the next touch.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            // From KitKat on, immersive sticky mode keeps the navigation hidden; a swipe shows the
            // bars only briefly.
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }
}
