/*
 * Robolectric tests of MainActivity, started with parallel "list", "img" and "vol" lists for the
 * slider plus the feed link. They cover the slider's cap of nine slides, the drawer and
 * options-menu actions, the collapsing title and the permission request. They also check that a
 * recreated home keeps its state and that the three tabs stay in step with the pager. ListsTest
 * reuses home(), and pick() drives the drawer through a full open, select and close.
 */
package com.dalrario.mmtv.pyar;

import static com.dalrario.mmtv.pyar.StartApp.fragment;
import static com.dalrario.mmtv.pyar.StartApp.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The tests here only check that this link is passed on to other screens and fragments.
     */
    static final String LINK = "http://127.0.0.1:9/feed?alt=json";
    /**
     * Expected target of the rate action and the tail of the share text.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.dalrario.mmtv.pyar";

    /** MainActivity as Splash starts it, with n slider entries. */
    static MainActivity home(int n) throws InterruptedException {
        // Three parallel lists: entry k has the title "Title k", the image "/images/k.png" and a
        // link ending in k, all matched by index.
        ArrayList<String> list = new ArrayList<String>(), img = new ArrayList<String>(), vol = new ArrayList<String>();
        for (int k = 0; k < n; k++) {
            list.add("Title " + k);
            img.add("/images/" + k + ".png");
            vol.add("https://example.org/" + k);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putStringArrayListExtra("list", list).putStringArrayListExtra("img", img)
                .putStringArrayListExtra("vol", vol).putExtra("link", LINK);
        // setup() and then idle(), so the first round of posted work has run before the test looks
        // at the screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    @Test
    public void sliderHoldsOneSlidePerTitleUpToNineAndASlideOpensItsLink() throws Exception {
        // Twelve entries still give nine slides, so the slider takes at most nine.
        assertEquals(9, StartApp.slideTitles((SliderLayout) home(12).findViewById(R.id.slider)).size());
        MainActivity main = home(9);
        List<String> titles = StartApp.slideTitles((SliderLayout) main.findViewById(R.id.slider));
        assertEquals(9, titles.size());
        for (int k = 0; k < 9; k++) {
            // Each slide's name is its index, a dot and its title, e.g. "4.Title 4" for k = 4.
            assertTrue(titles.contains(k + ".Title " + k));
        }
        BaseSliderView slide = StartApp.slider((SliderLayout) main.findViewById(R.id.slider), "4.Title 4");
        // Clicking the slide for k = 4 must open the link at index 4 of "vol".
        slide.getView().performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/4", opened.getDataString());
    }

    private static Intent pick(MainActivity main, int id) {
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer);
        // Opened without animation and then laid out, so the drawer counts as open before an item
        // is chosen.
        drawer.openDrawer(GravityCompat.START, false);
        StartApp.layOut(main);
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(id, 0);
        // Closing animates, so the slide is run to its end before the test checks that the drawer
        // is shut.
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        return shadowOf(main).getNextStartedActivity();
    }

    /** Runs the drawer's slide to its end, as drawing frames would. */
    private static void settle(DrawerLayout drawer) {
        // Twenty steps of 50 ms give one second of simulated time for the slide.
        for (int i = 0; i < 20; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            // Each step calls computeScroll as a drawn frame would, so the drawer moves one step
            // of its slide.
            drawer.computeScroll();
        }
    }

    @Test
    public void drawerItemsDoTheirJobAndCloseTheDrawer() throws Exception {
        MainActivity main = home(3);
        pick(main, R.id.home);
        // Home starts nothing; it only shows a toast.
        assertEquals("Home", ShadowToast.getTextOfLatestToast());
        Intent rate = pick(main, R.id.ratestar);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE, rate.getDataString());
        Intent zdev = pick(main, R.id.zdev);
        assertEquals(NextActivity.class.getName(), zdev.getComponent().getClassName());
        // The feed item opens NextActivity with cate 4 and passes the home link on.
        assertEquals(4, zdev.getIntExtra("cate", 0));
        assertEquals(LINK, zdev.getStringExtra("link"));
        Intent series = pick(main, R.id.rseries);
        // The series item uses cate 3 with the same link.
        assertEquals(3, series.getIntExtra("cate", 0));
        assertEquals(LINK, series.getStringExtra("link"));
        Intent share = pick(main, R.id.share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the app name, a newline, then the store link.
        assertEquals("Pyar\n" + STORE, share.getStringExtra(Intent.EXTRA_TEXT));
        pick(main, R.id.about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer);
        drawer.openDrawer(GravityCompat.START, false);
        StartApp.layOut(main);
        // The first Back only closes the open drawer; a second Back, with the drawer shut,
        // finishes the activity.
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void optionsMenuRatesAndShowsTheAboutDialog() throws Exception {
        MainActivity main = home(3);
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        MenuItem rate = null, about = null;
        // Items are found by their titles rather than by ids.
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            MenuItem item = toolbar.getMenu().getItem(i);
            if ("Rate 5 Stars".equals(item.getTitle())) rate = item;
            if ("About".equals(item.getTitle())) about = item;
        }
        main.onOptionsItemSelected(rate);
        assertEquals(STORE, shadowOf(main).getNextStartedActivity().getDataString());
        main.onOptionsItemSelected(about);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title view comes from the appcompat alert layout, so its id is taken from that
        // library's R class.
        assertEquals("Pyar", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Product Of Z-Developement", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dismiss run before the check.
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void titleShowsOnlyWhileTheAppBarIsFullyCollapsed() throws Exception {
        MainActivity main = home(3);
        StartApp.layOut(main);
        AppBarLayout bar = (AppBarLayout) main.findViewById(R.id.appBarLayout);
        CollapsingToolbarLayout col = (CollapsingToolbarLayout) main.findViewById(R.id.collapsing_toolbar);
        int range = bar.getTotalScrollRange();
        assertTrue(range > 0);
        // AppBarLayout's private dispatchOffsetUpdates fires the offset listeners, since no real
        // scroll happens in the test.
        Method dispatch = AppBarLayout.class.getDeclaredMethod("dispatchOffsetUpdates", int.class);
        dispatch.setAccessible(true);
        // Offsets go negative as the bar collapses; halfway, at -range/2, the title is a single
        // space.
        dispatch.invoke(bar, -range / 2);
        assertEquals(" ", col.getTitle());
        // Only the exact full collapse at -range shows the app name; -range + 1, one pixel short,
        // blanks it again.
        dispatch.invoke(bar, -range);
        assertEquals("Pyar", col.getTitle());
        dispatch.invoke(bar, -range + 1);
        assertEquals(" ", col.getTitle());
    }

    @Test
    public void storagePermissionIsAskedAndADenialShowsAToast() throws Exception {
        MainActivity main = home(3);
        // Home asks for a permission on start, with request code 1.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(1, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission လိုအပ္ပါသည္။", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecreatedHomeKeepsItsPagesAndLink() throws Exception {
        // Built from the first activity's intent and then recreated, so its pages and link must
        // survive the restart.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home(3).getIntent()).setup().recreate().get();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
        idle();
        assertTrue(fragment(main, RecSeriesFragment.class).getView().isShown());
        // The feed fragment's url field must still hold the link from the intent after recreation.
        assertEquals(LINK, fragment(main, FeedFragment.class).url);
    }

    @Test
    public void threeTabsAndThePagerStayInStep() throws Exception {
        MainActivity main = home(3);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabLayout);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertEquals(3, tabs.getTabCount());
        assertTrue(pager.getAdapter() instanceof HomePager);
        // Pages in order: episodes, series, feed.
        assertTrue(((HomePager) pager.getAdapter()).getItem(0) instanceof EpisodeFragment);
        assertTrue(((HomePager) pager.getAdapter()).getItem(1) instanceof RecSeriesFragment);
        assertTrue(((HomePager) pager.getAdapter()).getItem(2) instanceof FeedFragment);
        tabs.getTabAt(2).select();
        // Selecting a tab moves the pager, and moving the pager selects the tab.
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(1, tabs.getSelectedTabPosition());
    }
}
