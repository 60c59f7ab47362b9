/*
 * Hosts the home screen: it asks for external-storage write permission, places a HomeFragment
 * built from the launching intent's "link" extra into the main container, and sets up a collapsing
 * toolbar, a navigation drawer and an image slider. onCreate runs these steps in a fixed order
 * because later steps read fields set by earlier ones. The slider is filled from three parallel
 * string lists in the intent. Each slide's caption starts with its index, so a click can find the
 * matching link. Drawer and overflow-menu items open the store page, a share sheet, an about
 * dialog, or NextActivity with a category code.
 */
package com.dalrario.mmtv.pyar;

import adrt.ADRTLogCatReader;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.List;

public class MainActivity extends AppCompatActivity implements BaseSliderView.OnSliderClickListener , ViewPagerEx.OnPageChangeListener {
    private FragmentManager fragmentManager;
    FragmentTransaction transaction;
    private Fragment fragment;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    SharedPreferences sharedpreferences;
    /**
     * The editor is taken once in onCreate; any change made through it takes effect only after
     * apply or commit.
     */
    SharedPreferences.Editor editor;
    int mmg;
    String patch;
    String top;
    View view;

    AppBarLayout appBarLayout;
    CollapsingToolbarLayout col;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    FloatingActionButton fab;

    RecyclerView mRecyclerView;

    FirebaseDatabase mFirebaseInstance;
    DatabaseReference ref;
    String t1,t2,size1,size2,length1,length2,img1,img2,link1,link2,tit1,tit2,vol1,vol2;
    String tit3,tit4,img3,img4,link3,link4,pos,link5,link6;

    SliderLayout sliderLayout;
    /**
     * Maps each slide caption of the form "<index>.<title>" to that slide's image URL;
     * setSliderdata fills it.
     */
    HashMap<String,String> Hash_file_maps ;
    /**
     * Parallel lists read from the intent: titles from "list", image URLs from "img" and target
     * URLs from "vol"; position k in each belongs to the same slide.
     */
    List<String> list,link,img;
    Toolbar toolbar;
    RelativeLayout ful;

    String actitle;
    Integer cate;
    String image_link;
    String video_link;
    String video1;
    String video2;
    String title;
    String title2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        ///// Check Permission Write External
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);

        ///// Referencing SharedPreferences
        sharedpreferences = getApplicationContext().getSharedPreferences("myLink",MODE_PRIVATE);
        editor = sharedpreferences.edit();

        ///// Referencing for FirebaseDatabase
        mFirebaseInstance = FirebaseDatabase.getInstance();

        //////  Referencing Frgament

        setFragment();

        fab = (FloatingActionButton) findViewById(R.id.fab);
        // setToolbar must run before collapsingCase and initNavigationDrawer, because it assigns
        // appBarLayout and toolbar, which those methods use.
        setToolbar();
        collapsingCase();

        // setSlider reads the three lists from the intent, so it depends on the launcher having
        // supplied them.
        setSlider();

        initNavigationDrawer();

     }

    /////////// Check Premission for Write External

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case 1:
                // grantResults is empty when the request is interrupted, so the length check comes
                // first; an empty result and a denial both show the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    //Already Permission Granted
                } else {
                    Toast.makeText(this,"Permission လိုအပ္ပါသည္။",Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /////////////////////////////////Toolbar Set Up ////////////////////////////////

    private void setToolbar(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        col = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // The title starts blank while the bar is expanded; CollapseTitleListener shows the app
        // name only once the bar is fully collapsed.
        col.setTitle(" ");
    }

    ////////////////////////////// Replace HomeFragment on Activity //////////////////////

    private void setFragment(){

        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        // The same "link" extra is later forwarded to NextActivity by the drawer items.
        String link = getIntent().getStringExtra("link");
        fragment = new HomeFragment(link);
        transaction.replace(R.id.main_container,fragment).commit();

    }

    ////////////////////////// Set Collapsing Case /////////////////////////

    private void collapsingCase(){
        appBarLayout.addOnOffsetChangedListener(new CollapseTitleListener());
    }
    class CollapseTitleListener implements AppBarLayout.OnOffsetChangedListener{
        /**
         * Records whether the app name is currently shown, so the blank title is set once on
         * leaving the collapsed state rather than on every scroll step.
         */
        boolean isShow = false;
        int scrollRange = -1;
        @Override
        public void onOffsetChanged(AppBarLayout appBarLat,int verticalOffset){
            if (scrollRange == -1){
                // The total scroll range is read on the first callback and cached for all later
                // ones.
                scrollRange = appBarLat.getTotalScrollRange();
            }
            // verticalOffset runs from 0 when fully expanded down to minus the scroll range when
            // fully collapsed; with a range of 300, an offset of -300 gives 0 here and shows the
            // app name.
            if (scrollRange + verticalOffset == 0){
                ////////////// is showing the title
                col.setTitle(getResources().getString(R.string.app_name));
                isShow = true;
            } else if (isShow) {
                //////////////// is hidding the title
                col.setTitle(" ");
                isShow = false;
            }
        }
    }
    ////////////////////////////// Initial Navigation Drawer //////////////////////////////////

    public void initNavigationDrawer(){
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(new NavigationItemListener());

        // Index 0 is the navigation view's first header, which holds the ful layout.
        View navView = navigationView.getHeaderView(0);
        ful = (RelativeLayout) navView.findViewById(R.id.ful);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        DrawerToggle drawerToggle = new DrawerToggle(this,drawerLayout,toolbar,R.string.app_name,R.string.app_name);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        drawerToggle.syncState();
    }
    class NavigationItemListener implements NavigationView.OnNavigationItemSelectedListener{

        @Override
        public boolean onNavigationItemSelected(MenuItem item){
            switch (item.getItemId()){
                case R.id.home:
                    Toast.makeText(getApplicationContext(),"Home",Toast.LENGTH_SHORT).show();
                    drawerLayout.closeDrawers();
                    break;
                // Opens this app's own store page, built from the package name, with a generic
                // ACTION_VIEW intent.
                case R.id.ratestar:
                    drawerLayout.closeDrawers();
                    Intent dita = new Intent(Intent.ACTION_VIEW);
                    dita.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(dita);
                    break;
                case R.id.zdev:
                    drawerLayout.closeDrawers();
                    String link = getIntent().getStringExtra("link");
                    Intent i = new Intent(MainActivity.this,NextActivity.class);
                    i.putExtra("title","Z-Developement");
                    i.putExtra("link",link);
                    // In NextActivity, category 4 selects a FeedFragment that receives the
                    // forwarded link.
                    i.putExtra("cate",4);
                    startActivity(i);
                    break;
				case R.id.rseries:
					//////////////////////// Intent /////////////////////////
					drawerLayout.closeDrawers();
					// cate 3 makes NextActivity open RecSeriesFragment, whose fab hands the link on.
					Intent p = new Intent(MainActivity.this,NextActivity.class);
					p.putExtra("link",getIntent().getStringExtra("link"));
					p.putExtra("title","\u1021\u103b\u1001\u102c\u1038\u1007\u102c\u1010\u1039\u101c\u1019\u1039\u1038\u1010\u103c\u1032\u1019\u103a\u102c\u1038");
					p.putExtra("cate",3);
					startActivity(p);
					break;
				case R.id.share:
					/////////////////// Intent for Share app link to
					/// Contact or Social Media/////////////
                    drawerLayout.closeDrawers();
                    // ACTION_SEND with plain text lets the user pick any sharing app; the text is
                    // the app name and the store link on two lines.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    String appLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
                    String title = getResources().getString(R.string.app_name);
                    intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + appLink);
                    startActivity(intent);
                    break;
                case R.id.about:
                    drawerLayout.closeDrawers();
                    About();
                    break;
                default:
                    break;
            }
            // Returning true marks the item as handled for every id, including ones the switch
            // ignores.
            return true;
        }
    }
    /**
     * Both overrides only delegate to the base class; the two int arguments are the open and close
     * description strings, both app_name here.
     */
    class DrawerToggle extends ActionBarDrawerToggle {

        DrawerToggle(Activity activity,DrawerLayout drawerLayout,Toolbar toolbar,int i,int j){
            super(activity,drawerLayout,toolbar,i,j);
        }
        @Override
        public void onDrawerClosed(View drawerView){
            super.onDrawerClosed(drawerView);
        }
        @Override
        public void onDrawerOpened(View drawerView){
            super.onDrawerOpened(drawerView);
        }
    }
    @Override
    public void onBackPressed(){
        // Back closes an open drawer first; only a second press reaches the default behaviour.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)){
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    //////////////////// About and Rate 5 stars ////////////////

    // Action bar Items //
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // These items get no ids, so onOptionsItemSelected tells them apart by title.
        menu.add("Rate 5 Stars");
        menu.add("About");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //Action Bar Events

        if(item.getTitle() == "About"){
            About();
        }
        if(item.getTitle() == "Rate 5 Stars"){
            Intent dita = new Intent(Intent.ACTION_VIEW);
            dita.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(dita);

        }

        // The home id is the toolbar's up or home action, which closes this activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    // About Dialog //
    public void About(){

        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setIcon(R.drawable.icon);
        b.setTitle(getResources().getString(R.string.app_name));
        b.setMessage("Product Of Z-Developement");
        // Being cancelable, the dialog also closes on back or an outside tap, not only through Ok.
        b.setCancelable(true);
        b.setPositiveButton(
                "Ok", new DialogDismissListener());
        b.show();

    }
    class DialogDismissListener implements DialogInterface.OnClickListener{

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    //////////////SliderLayout///////////////
    private void setSlider(){
        Intent it = getIntent();
        list = it.getStringArrayListExtra("list");
        img = it.getStringArrayListExtra("img");
        // The "vol" extra supplies the URLs that onSliderClick opens.
        link = it.getStringArrayListExtra("vol");


        sliderLayout = (SliderLayout) findViewById(R.id.slider);
        Hash_file_maps = new HashMap<String, String>();

        setSliderdata(list,img,link);
    }

    private void setSliderdata(List<String> list,List<String> img,List<String> link){
        int count = 1;
        String[] l = list.toArray(new String[list.size()]);
        String[] i = img.toArray(new String[img.size()]);

        // count is the last index shown, capped at 8. For example, 12 titles give 8 and show
        // indexes 0 to 8 (nine slides), 5 titles give 4 and show all five, and an empty list gives
        // -1 and adds none. img must hold at least count + 1 entries.
        if(l.length >= 9){
            count = 8;
        } else if (l.length < 9) {
            count = l.length - 1;
        }
        for (int k = 0; k <= count; k++) {

            String r = Integer.toString(k);
            r= r+'.';
            // A key such as "3.News" stays unique even when titles repeat, because the index
            // prefix differs.
            r = r+l[k];
                Hash_file_maps.put(r, i[k]);

        }

        // HashMap does not keep insertion order, so slides may appear in any order; the index in
        // the caption, not the slide's position, ties a slide to its link.
        for (String name : Hash_file_maps.keySet()) {

            TextSliderView textSliderView = new TextSliderView(this);

            textSliderView
                    .description(name)
                    .image(Hash_file_maps.get(name))
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this);

            // A bundle must be attached before getBundle is used; onSliderClick reads the "title"
            // entry back.
            textSliderView.bundle(new Bundle());

            textSliderView.getBundle()
                    .putString("title", name);
            textSliderView.getBundle()
                    .putString("extra", name);

            sliderLayout.addSlider(textSliderView);
        }


        sliderLayout.setPresetTransformer(SliderLayout.Transformer.Accordion);
        sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Top);
        sliderLayout.setCustomAnimation(new DescriptionAnimation());
        // Sets the interval between automatic slide changes to 2000 ms.
        sliderLayout.setDuration(2000);
        sliderLayout.addOnPageChangeListener(this);
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        String[] link1 = link.toArray(new String[link.size()]);
        // The slide's index is the leading digit of its title
        String key = slider.getBundle().getString("title");
                // Indexes never exceed 8, so the first character is the whole index; "7.News"
                // gives 7 and opens link1[7].
                key = key.substring(0,1);
        int index = Integer.parseInt(key);

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("" + link1[index]));
        startActivity(i);
    }

    /**
     * These page-change callbacks are required by the listener interface; page changes need no
     * handling here.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
//////////////////////// SlideLayout //////////////////////
}
