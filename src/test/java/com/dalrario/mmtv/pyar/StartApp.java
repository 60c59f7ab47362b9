/*
 * Test helpers plus one runnable scenario. fill and node put data into the in-memory database.
 * idle and launched drive Robolectric's main looper between real sleeps so that posted callbacks
 * can land. The slider, fragment and row helpers reach into the built screens to read what they
 * show. start chains these steps: it fills the tree, points mmtvserver/main/zapp at the local
 * feed, runs Splash, hands Splash's started intent to MainActivity and prints the slides, tabs and
 * episode rows.
 */
package com.dalrario.mmtv.pyar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daimajia.slider.library.SliderAdapter;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import feed.FeedServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The app's start: fills the database stand-in from stubs/sample-db.json, serves
 * stubs/sample-feed.json on 127.0.0.1, launches Splash, follows it to MainActivity and prints what
 * the screen shows. Run it with the README's start command; the tests reuse its helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Created before the try so the finally can stop it; if the constructor throws, there is
        // nothing to stop.
        FeedServer feed = new FeedServer(new File("stubs/sample-feed.json"));
        try {
            fill(new File("stubs/sample-db.json"));
            // Written after fill, since fill replaces the whole tree and would otherwise erase
            // this link.
            FirebaseDatabase.getInstance().getReference("mmtvserver/main/zapp").setValue(feed.url());

            Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
            // The intent Splash started carries the extras MainActivity reads; if none was started
            // within the wait, launched gives null.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, launched(splash)).setup().get();
            // Database callbacks are posted to the main looper, so the screen fills only once they
            // run here.
            idle();

            System.out.println("Screen: MainActivity, link " + main.getIntent().getStringExtra("link"));
            for (String title : slideTitles((SliderLayout) main.findViewById(R.id.slider))) {
                System.out.println("Slide: " + title);
            }
            TabLayout tabs = (TabLayout) main.findViewById(R.id.tabLayout);
            for (int i = 0; i < tabs.getTabCount(); i++) {
                System.out.println("Tab " + i + ": " + tabs.getTabAt(i).getText());
            }
            for (View row : rows(fragment(main, EpisodeFragment.class).getView())) {
                System.out.println("Episode row: " + text(row, R.id.title) + " | " + text(row, R.id.vol));
            }
        } finally {
            feed.stop();
        }
    }

    /** Replaces the database's whole tree with a JSON file's objects. */
    static void fill(File json) throws Exception {
        // The whole file is read into memory and decoded as UTF-8 before parsing.
        Map<String, Object> tree = toMap(new JSONObject(new String(Files.readAllBytes(json.toPath()), "UTF-8")));
        FirebaseDatabase.getInstance().getReference().setValue(tree);
    }

    private static Map<String, Object> toMap(JSONObject object) throws Exception {
        Map<String, Object> map = new HashMap<String, Object>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = object.get(key);
            // Nested objects become nested maps; every other value goes in as org.json parsed it.
            map.put(key, value instanceof JSONObject ? toMap((JSONObject) value) : value);
        }
        return map;
    }

    /** A database node from key, value pairs. */
    static Map<String, Object> node(String... keysAndValues) {
        Map<String, Object> node = new HashMap<String, Object>();
        // Arguments are key, value pairs: a duplicate key keeps its last value, and an odd count
        // throws ArrayIndexOutOfBoundsException on the unpaired key, so node("a", "1", "b") fails.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            node.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return node;
    }

    /** The database's value at the path now. */
    static DataSnapshot read(String path) throws InterruptedException {
        // A one-element array lets the anonymous listener hand back its snapshot, since it can
        // only capture final locals.
        final DataSnapshot[] read = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                read[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The callback is posted to the main looper, so read[0] stays null until idle runs it;
        // with nothing delivered, null is returned.
        idle();
        return read[0];
    }

    /** Runs the main looper, with its clock, for a moment, while real threads finish their work. */
    static void idle() throws InterruptedException {
        // Ten rounds of 50 ms looper time and 20 ms of real sleep give 500 ms on the looper's
        // clock and at least 200 ms of wall time.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** The activity that the given one starts, waited for up to five seconds. */
    static Intent launched(android.app.Activity from) throws InterruptedException {
        // 250 tries of 20 ms make the five seconds. getNextStartedActivity takes the intent off
        // Robolectric's queue, so a later call sees only activities started after it.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Measures and lays out the activity's views on a 480 x 800 screen. */
    static void layOut(android.app.Activity activity) {
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force the root to 480 by 800 whatever its layout params ask.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    static List<String> slideTitles(SliderLayout slider) throws Exception {
        SliderAdapter adapter = adapter(slider);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Titles come in the adapter's order; a slide without a title in its bundle adds null.
            titles.add(adapter.getSliderView(i).getBundle().getString("title"));
        }
        return titles;
    }

    static BaseSliderView slider(SliderLayout slider, String title) throws Exception {
        SliderAdapter adapter = adapter(slider);
        for (int i = 0; i < adapter.getCount(); i++) {
            // The first slide whose bundle title equals the argument wins; null when none does.
            if (title.equals(adapter.getSliderView(i).getBundle().getString("title"))) {
                return adapter.getSliderView(i);
            }
        }
        return null;
    }

    private static SliderAdapter adapter(SliderLayout slider) throws Exception {
        // The adapter is read from SliderLayout's private field by reflection; if that field is
        // absent, getDeclaredField throws NoSuchFieldException.
        Field field = SliderLayout.class.getDeclaredField("mSliderAdapter");
        field.setAccessible(true);
        return (SliderAdapter) field.get(slider);
    }

    static <T extends Fragment> T fragment(android.support.v4.app.FragmentActivity activity, Class<T> type) {
        return fragment(activity.getSupportFragmentManager().getFragments(), type);
    }

    /** The first fragment of the type among these and, in turn, the fragments each one holds. */
    private static <T extends Fragment> T fragment(List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            // Depth first: a fragment's own children are searched before its later siblings.
            T found = type.isInstance(fragment) ? type.cast(fragment) : fragment(fragment.getChildFragmentManager().getFragments(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Each row of the list in the view, created and bound by its adapter as the list does. */
    static List<View> rows(View root) {
        RecyclerView list = (RecyclerView) root.findViewById(R.id.recyclerview);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<View>();
        // A list with no adapter gives an empty result. Each row gets a new holder that is never
        // attached to the list or recycled.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    static String text(View row, int id) {
        // The view with this id must be a TextView in the row.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
