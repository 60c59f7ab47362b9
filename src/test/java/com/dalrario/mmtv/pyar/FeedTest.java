/*
 * Robolectric tests of the feed screen (NextActivity with cate 4) against a FeedServer built from
 * a sample JSON file. They cover loading past the first page and the copy cached in the "MyData"
 * preferences under the feed link. They also cover offline fallback to that copy, surviving a
 * recreate, title search, opening a post, and the downloader's empty result when nothing answers.
 * Each test gets a fresh server before it runs and stops it afterwards, and open() polls until the
 * expected number of rows shows.
 */
package com.dalrario.mmtv.pyar;

import static com.dalrario.mmtv.pyar.StartApp.fragment;
import static com.dalrario.mmtv.pyar.StartApp.rows;
import static com.dalrario.mmtv.pyar.StartApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import feed.FeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * Created fresh for each test; JUnit runs stopServing after the test even when it fails.
     */
    private FeedServer server;

    @Before
    public void serveTheSampleFeed() throws Exception {
        server = new FeedServer(new File("stubs/sample-feed.json"));
    }

    @After
    public void stopServing() {
        server.stop();
    }

    /** NextActivity as Z-Developement opens it, for the feed at link. */
    private static ActivityController<NextActivity> feed(String link) {
        // Returned without setup, so a test can call setup() alone or setup() followed by
        // recreate().
        return Robolectric.buildActivity(NextActivity.class, new Intent(RuntimeEnvironment.getApplication(), NextActivity.class)
                .putExtra("title", "Z-Developement").putExtra("link", link).putExtra("cate", 4));
    }

    /** The feed as Z-Developement opens it, once its rows have come (at most five seconds). */
    private NextActivity open(int rows) throws Exception {
        NextActivity next = feed(server.url()).setup().get();
        // Polls at most 25 times and stops early once the count matches; if it never matches, the
        // screen is returned as it stands and the assertions fail.
        for (int i = 0; i < 25 && feedRows(next).size() != rows; i++) {
            StartApp.idle();
        }
        return next;
    }

    private static List<View> feedRows(NextActivity next) {
        return rows(fragment(next, FeedFragment.class).getView());
    }

    @Test
    public void downloadsEveryEntryBeyondTheFirstPageAndCachesTheResponse() throws Exception {
        List<View> rows = feedRows(open(5));
        assertEquals(5, rows.size());
        // With a page smaller than five, getting all five rows proves the screen kept fetching
        // past the first page.
        assertTrue(FeedServer.DEFAULT_PAGE_SIZE < 5);
        assertEquals("Mohinga at home", text(rows.get(0), R.id.title));
        assertEquals("Semolina cake", text(rows.get(4), R.id.title));
        assertTrue(text(rows.get(0), R.id.pub).contains("Fish broth"));
        assertTrue(text(rows.get(1), R.id.pub).startsWith("Fermented tea leaves"));
        // The cache key is the feed link itself, and a missing entry reads as the empty default.
        String cached = RuntimeEnvironment.getApplication().getSharedPreferences("MyData", Context.MODE_PRIVATE)
                .getString(server.url(), "");
        // The cached text must equal one response that asks for all five entries at once.
        assertEquals(JSONDownloader.download(server.url() + "&max-results=5"), cached);
    }

    @Test
    public void offlineShowsTheCachedRowsAndSaysSo() throws Exception {
        // This first online open fills the cache that the offline open below falls back on.
        open(5);
        server.stop();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the device look offline to the screen.
        shadowOf(manager).setActiveNetworkInfo(null);
        NextActivity next = open(5);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertEquals(5, feedRows(next).size());
        assertEquals("Shan noodles", text(feedRows(next).get(2), R.id.title));

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) next.findViewById(R.id.swipeRefreshLayout);
        // The refresh listener is read from the layout's private field so the test can fire it as
        // a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is switched on first, so the assertion below shows that the listener turned
        // it off.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The swipe path shows its own lowercase message, not the one shown on open.
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void aRecreatedScreenKeepsItsFeedAndTheOldDownloadEndingLateIsHarmless() throws Exception {
        // A bound socket that is never served, so a download from it waits instead of failing
        // fast.
        ServerSocket silent = new ServerSocket(0);
        String link = "http://127.0.0.1:" + silent.getLocalPort() + "/feed?alt=json";
        // Seeding the cache under this link lets the screen show rows even though its own download
        // never completes.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyData", Context.MODE_PRIVATE).edit()
                .putString(link, JSONDownloader.download(server.url() + "&max-results=5")).commit();
        // recreate() destroys and rebuilds the activity, and the new instance must still show all
        // five rows.
        NextActivity next = feed(link).setup().recreate().get();
        assertEquals(5, feedRows(next).size());
        // Closing the socket ends the first instance's download late; idling runs whatever it
        // posts, which must not break the recreated screen.
        silent.close();
        StartApp.idle();
    }

    @Test
    public void searchFiltersByTitleIgnoringCaseAndEmptyTextShowsAll() throws Exception {
        NextActivity next = open(5);
        Toolbar toolbar = (Toolbar) next.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
        // An uppercase query against lowercase titles: the filter ignores case and matches
        // anywhere in the title, as "Coconut noodle soup" shows.
        search.setQuery("NOODLE", false);
        List<View> rows = feedRows(next);
        assertEquals(2, rows.size());
        assertEquals("Shan noodles", text(rows.get(0), R.id.title));
        assertEquals("Coconut noodle soup", text(rows.get(1), R.id.title));
        // Clearing the query brings every row back.
        search.setQuery("", false);
        assertEquals(5, feedRows(next).size());
    }

    @Test
    public void aTapOpensThePostWithItsTitleAndRewrittenContent() throws Exception {
        NextActivity next = open(5);
        // The list is laid out so its view holders exist before one is clicked.
        StartApp.layOut(next);
        RecyclerView list = (RecyclerView) next.findViewById(R.id.recyclerview);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent post = shadowOf(next).getNextStartedActivity();
        assertEquals(WebViewerActivity.class.getName(), post.getComponent().getClassName());
        String content = post.getStringExtra("content");
        // The content must reference the s1600 image path and contain neither s400 nor margin-left
        // before the post opens.
        assertTrue(content.contains("/images/s1600/mohinga.png"));
        assertFalse(content.contains("s400") || content.contains("margin-left"));

        WebViewerActivity viewer = Robolectric.buildActivity(WebViewerActivity.class, post).setup().get();
        assertEquals("Mohinga at home", viewer.getSupportActionBar().getTitle());
        WebView web = (WebView) viewer.findViewById(R.id.webview);
        // The WebView receives exactly the content extra, unchanged.
        assertEquals(content, shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void downloaderGivesEmptyTextWhenNothingAnswers() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        // Closing the socket frees the port, so nothing listens there and the connection is
        // refused.
        socket.close();
        // The downloader reports the failure as an empty string rather than throwing.
        assertEquals("", JSONDownloader.download("http://127.0.0.1:" + port + "/feed"));
    }
}
