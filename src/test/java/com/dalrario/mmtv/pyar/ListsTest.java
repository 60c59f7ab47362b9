/*
 * Robolectric tests of the two database-backed home lists. Setup writes two episodes, two series
 * and two view records for series path p1 to Firebase, then starts MainActivity with one slide.
 * The tests check the episode list's order and detail intent, the series grid's view counts and
 * the view a tap records, the floating buttons of both lists, and a pinch on a row image. pinch()
 * and touch() build raw two-finger MotionEvents to drive that gesture.
 */
package com.dalrario.mmtv.pyar;

import static com.dalrario.mmtv.pyar.StartApp.fragment;
import static com.dalrario.mmtv.pyar.StartApp.node;
import static com.dalrario.mmtv.pyar.StartApp.rows;
import static com.dalrario.mmtv.pyar.StartApp.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    private MainActivity main;

    @Before
    public void fillTheDatabaseAndStartHome() throws Exception {
        DatabaseReference db = FirebaseDatabase.getInstance().getReference();
        for (int k = 1; k <= 2; k++) {
            // Episode k gets "Ep k", "Vk", "/ck", length "4k" and size "10k", so ep2 has length 42
            // and size 102.
            db.child("myanmarseries/post/pyar/ep" + k).setValue(node("title", "Ep " + k, "vol", "V" + k,
                    "cover", "/c" + k, "video", "https://example.org/" + k + ".mp4", "length", "4" + k, "size", "10" + k));
            // Series rows carry a path, with the app link in length and its package link in size,
            // as the app screen reads them.
            db.child("myanmarseries/list/s" + k).setValue(node("title", "Series " + k, "vol", "S" + k, "cover", "/s" + k,
                    "path", "p" + k, "length", "https://example.org/app" + k, "size", "https://example.org/app" + k + ".apk"));
        }
        // Two pushed records under p1 give series 1 a count of 2; series 2, with path p2, has none
        // and shows 0.
        db.child("allmyanmar/views/post/sitepyo/p1").push().setValue(new PlusViewer("someone"));
        db.child("allmyanmar/views/post/sitepyo/p1").push().setValue(new PlusViewer("someone"));
        main = HomeTest.home(1);
    }

    @Test
    public void episodesShowNewestFirstAndATapOrTheFabOpensTheDetailScreen() throws Exception {
        View view = fragment(main, EpisodeFragment.class).getView();
        // The waiting layout must be hidden once the entries have arrived.
        assertEquals(View.GONE, view.findViewById(R.id.waitrl).getVisibility());
        List<View> rows = rows(view);
        assertEquals(2, rows.size());
        // Ep 2, written last, is listed first.
        assertEquals("Ep 2", text(rows.get(0), R.id.title));
        assertEquals("V2", text(rows.get(0), R.id.vol));
        assertEquals("Ep 1", text(rows.get(1), R.id.title));

        rows.get(0).performClick();
        Intent tap = shadowOf(main).getNextStartedActivity();
        assertEquals(NextActivity.class.getName(), tap.getComponent().getClassName());
        // A tapped episode opens the video screen, cate 5, carrying every field of its row.
        assertEquals(5, tap.getIntExtra("cate", 0));
        assertEquals("Ep 2", tap.getStringExtra("title"));
        assertEquals("V2", tap.getStringExtra("vol"));
        assertEquals("/c2", tap.getStringExtra("image"));
        assertEquals("https://example.org/2.mp4", tap.getStringExtra("video"));
        assertEquals("42", tap.getStringExtra("length"));
        assertEquals("102", tap.getStringExtra("size"));

        view.findViewById(R.id.fab).performClick();
        Intent fab = shadowOf(main).getNextStartedActivity();
        // The episode list's floating button opens the feed screen, cate 4, with its own title and
        // the home link.
        assertEquals(4, fab.getIntExtra("cate", 0));
        assertEquals("Create Video Category", fab.getStringExtra("title"));
        assertEquals(HomeTest.LINK, fab.getStringExtra("link"));
    }

    @Test
    public void seriesGridShowsViewCountsAndATapRecordsAViewAndOpensTheAppScreen() throws Exception {
        View view = fragment(main, RecSeriesFragment.class).getView();
        List<View> rows = rows(view);
        StartApp.idle();
        assertEquals(View.GONE, view.findViewById(R.id.waitrl).getVisibility());
        assertEquals("Series 1", text(rows.get(0), R.id.title));
        assertEquals("S1", text(rows.get(0), R.id.vol));
        assertEquals("2", text(rows.get(0), R.id.count));
        assertEquals("0", text(rows.get(1), R.id.count));

        rows.get(0).performClick();
        Intent tap = shadowOf(main).getNextStartedActivity();
        // A tapped series opens the app screen, cate 7, whose size extra is the package link.
        assertEquals(7, tap.getIntExtra("cate", 0));
        assertEquals("https://example.org/app1.apk", tap.getStringExtra("size"));
        DataSnapshot views = StartApp.read("allmyanmar/views/post/sitepyo/p1");
        // The tap pushed one more record, so two become three.
        assertEquals(3, views.getChildrenCount());
        DataSnapshot last = null;
        for (DataSnapshot child : views.getChildren()) {
            last = child;
        }
        // Push keys sort in creation order, so the last child is the record the tap added, with
        // uid "uidpr".
        assertEquals("uidpr", last.getValue(PlusViewer.class).uid);

        view.findViewById(R.id.fab).performClick();
        Intent fab = shadowOf(main).getNextStartedActivity();
        assertEquals(4, fab.getIntExtra("cate", 0));
        // The series button also passes an "id" of 2; reading it through getExtras checks that it
        // is stored as an Integer.
        assertEquals(2, fab.getExtras().get("id"));
        assertEquals(HomeTest.LINK, fab.getStringExtra("link"));
    }

    @Test
    public void pinchScalesTheRowImageWithinATenthAndFiveTimes() throws Exception {
        View row = rows(fragment(main, EpisodeFragment.class).getView()).get(0);
        StartApp.idle();
        // The row is given a width of 480 and free height so the image has a real size for the
        // gesture.
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, 480, row.getMeasuredHeight());
        ImageView image = (ImageView) row.findViewById(R.id.ic);
        // A spread far wider than the start must stop at the upper bound of 5, and the squeeze
        // below far narrower at the lower bound of 0.1.
        pinch(image, 200, 300, 1800);
        assertEquals(5f, scale(image), 0.001f);
        pinch(image, 4000, 4100, 205);
        assertEquals(0.1f, scale(image), 0.001f);
    }

    /** Two fingers down spans apart, then moved to each span in turn, then lifted. */
    private static void pinch(View view, float start, float... spans) {
        touch(view, MotionEvent.ACTION_DOWN, 0);
        // The second finger is pointer index 1, shifted into the action's index bits; the first
        // sits at x = 0, so the span equals the second finger's x.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, start);
        for (float span : spans) {
            touch(view, MotionEvent.ACTION_MOVE, 0, span);
        }
        // The second finger lifts at the last span, then the first finger ends the gesture.
        touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, spans[spans.length - 1]);
        touch(view, MotionEvent.ACTION_UP, 0);
    }

    private static void touch(View view, int action, float... xs) {
        // One pointer per x value, with ids 0, 1 and so on, all at y = 50.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 50;
        }
        // Marked as a touchscreen finger event and sent through dispatchTouchEvent, so the view's
        // own touch handling sees it.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    private static float scale(ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // MSCALE_X of the image matrix is the horizontal scale the pinch left behind.
        return values[Matrix.MSCALE_X];
    }
}
