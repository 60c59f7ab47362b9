/*
 * Robolectric tests of NextActivity's detail screens, opened with the same extras a list row
 * sends. Each cate from 3 to 7, except 6, must host its own fragment. The video screen (cate 5)
 * plays through VideoView and downloads only after a confirmed dialog and a granted permission.
 * The app screen (cate 7) opens its link and saves its package under a fixed folder. Helpers build
 * the activity, tap dialog buttons and read queued requests from the shadow DownloadManager, with
 * StartApp.idle() after each step.
 */
package com.dalrario.mmtv.pyar;

import static com.dalrario.mmtv.pyar.StartApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /**
     * Passed as the "video" extra; the tests expect it both as the player's URI and as the
     * download source.
     */
    private static final String VIDEO = "https://example.org/ep.mp4";
    /**
     * For cate 7 the "length" extra carries this link and "size" carries it plus ".apk", the file
     * the download fetches.
     */
    private static final String APP = "https://example.org/app";

    /** NextActivity as a list's row opens it. */
    private static NextActivity next(int cate, String title) throws Exception {
        // Only cate 7 gets the link pair in length and size; other screens get "42" and "180",
        // which the video screen shows inside its length and size labels.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NextActivity.class).putExtra("cate", cate)
                .putExtra("title", title).putExtra("vol", "Part 1").putExtra("image", "/c.png").putExtra("video", VIDEO)
                .putExtra("length", cate == 7 ? APP : "42").putExtra("size", cate == 7 ? APP + ".apk" : "180");
        // setup() takes the activity through create, start and resume, so its fragment and views
        // exist before the test touches them.
        NextActivity next = Robolectric.buildActivity(NextActivity.class, intent).setup().get();
        StartApp.idle();
        return next;
    }

    /** Taps a button of the confirmation dialog that the Download button shows. */
    private static void download(NextActivity next, int button) throws Exception {
        // Each click shows a new dialog, so the latest dialog is the one this click opened.
        next.findViewById(R.id.down).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        StartApp.idle();
    }

    private static ShadowDownloadManager downloads() {
        // Requests the app queues land in this shadow, so their count tells whether a download was
        // started.
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private static DownloadManager.Request request() {
        return downloads().getRequest(0);
    }

    @Test
    public void eachCateHostsItsFragmentUnderTheTitleAndUpFinishes() throws Exception {
        // Indexed by cate minus 3, so cate 3 to 7 map to these five entries; the null at cate 6
        // skips that value.
        Class<?>[] fragments = {RecSeriesFragment.class, FeedFragment.class, ViewerFragment.class, null, ApkView.class};
        for (int cate = 3; cate <= 7; cate++) {
            if (fragments[cate - 3] == null) {
                continue;
            }
            NextActivity next = next(cate, "Screen " + cate);
            assertTrue(fragments[cate - 3].isInstance(next.getSupportFragmentManager().findFragmentById(R.id.main_container)));
            assertEquals("Screen " + cate, next.getSupportActionBar().getTitle());
            // The banner is the third child of the container's parent; only the video screen (cate
            // 5) hides it.
            View banner = ((ViewGroup) next.findViewById(R.id.main_container).getParent()).getChildAt(2);
            assertEquals(cate == 5 ? View.GONE : View.VISIBLE, banner.getVisibility());
            next.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
            assertTrue(next.isFinishing());
        }
    }

    @Test
    public void videoScreenShowsTheVideoPlaysItAndDownloadsItOnlyOnceConfirmedAndAllowed() throws Exception {
        NextActivity next = next(5, "Episode 1");
        View screen = next.findViewById(R.id.main_container);
        assertEquals("Episode 1", text(screen, R.id.title));
        assertEquals("Part 1", text(screen, R.id.vol));
        assertTrue(text(screen, R.id.size).contains("-180 "));
        assertTrue(text(screen, R.id.length).contains("-42 "));

        next.findViewById(R.id.play).performClick();
        Intent play = shadowOf(next).getNextStartedActivity();
        assertEquals(VideoView.class.getName(), play.getComponent().getClassName());
        VideoView player = Robolectric.buildActivity(VideoView.class, play).setup().get();
        ShadowVideoView video = shadowOf((android.widget.VideoView) player.findViewById(R.id.video));
        assertEquals(VIDEO, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // Cancel first, then confirm: neither may queue anything until the permission result comes
        // back, as the count of 0 shows.
        download(next, DialogInterface.BUTTON_NEGATIVE);
        download(next, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, downloads().getRequestCount());
        ShadowActivity.PermissionsRequest asked = shadowOf(next).getLastRequestedPermission();
        // A grant for the exact request the screen made lets the pending download go ahead, so one
        // request is queued.
        next.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, downloads().getRequestCount());
        assertEquals(VIDEO, shadowOf(request()).getUri().toString());
        assertTrue(shadowOf(request()).getDestination().getPath().contains("/Pyar/"));
        assertEquals("Download Started", ShadowToast.getTextOfLatestToast());

        // A denial with request code 1, sent straight to the ViewerFragment, must show the
        // permission toast instead of downloading.
        StartApp.fragment(next, ViewerFragment.class).onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission \u101c\u102d\u102f\u1021\u1015\u1039\u1015\u102b\u101e\u100a\u1039\u104b", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appScreenOpensItsLinkAndDownloadsTheApkInsideItsFolderOnly() throws Exception {
        NextActivity next = next(7, "River");
        assertEquals("Part 1", text(next.findViewById(R.id.main_container), R.id.vol));
        next.findViewById(R.id.play).performClick();
        Intent play = shadowOf(next).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(APP, play.getDataString());

        // A title of "../x" would climb out of the download folder, so the screen must refuse it
        // with a failure toast and queue nothing.
        download(next(7, "../x"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download Failed"));
        assertEquals(0, downloads().getRequestCount());
        download(next, DialogInterface.BUTTON_POSITIVE);
        assertEquals(APP + ".apk", shadowOf(request()).getUri().toString());
        // The destination comes from the title: "River" becomes River.apk inside the
        // MyanmarMiniSeriesApp folder.
        assertTrue(shadowOf(request()).getDestination().getPath().endsWith("/MyanmarMiniSeriesApp/River.apk"));
        assertEquals("Download Started", ShadowToast.getTextOfLatestToast());
    }
}
