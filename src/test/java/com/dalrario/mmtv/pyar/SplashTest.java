/*
 * Seeds the database with two mmtvserver entries and three appslider/mmtv slides, launches Splash
 * and checks what it does. The entry whose server is off shows its server_error as a toast. The
 * other entry's zapp becomes the link of the MainActivity that Splash starts, and the slide
 * titles, covers and links arrive reversed. After Splash is destroyed, new writes to the same
 * nodes must start nothing more.
 */
package com.dalrario.mmtv.pyar;

import static com.dalrario.mmtv.pyar.StartApp.node;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void aServerThatIsNotOffOpensHomeOnceWithTheSliderReversedAndOneThatIsOffShowsItsError() throws Exception {
        DatabaseReference db = FirebaseDatabase.getInstance().getReference();
        db.child("mmtvserver/a").setValue(node("server", "off", "server_error", "Closed for repair", "zapp", "x"));
        db.child("mmtvserver/b").setValue(node("zapp", "http://127.0.0.1:9/feed?alt=json"));
        for (int k = 1; k <= 3; k++) {
            db.child("appslider/mmtv/" + k).setValue(node("title", "T" + k, "cover", "C" + k, "link", "L" + k));
        }

        ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
        Splash splash = controller.get();
        Intent home = StartApp.launched(splash);

        assertEquals("Closed for repair", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Keys 1, 2 and 3 sort as integers, so reversed they give 3, 2, 1.
        assertEquals(Arrays.asList("T3", "T2", "T1"), home.getStringArrayListExtra("list"));
        assertEquals(Arrays.asList("C3", "C2", "C1"), home.getStringArrayListExtra("img"));
        assertEquals(Arrays.asList("L3", "L2", "L1"), home.getStringArrayListExtra("vol"));
        assertEquals("http://127.0.0.1:9/feed?alt=json", home.getStringExtra("link"));
        controller.pause().stop().destroy();
        // These writes reach the nodes Splash read, so a listener it left behind would fire now.
        db.child("mmtvserver/b/zapp").setValue("y");
        db.child("appslider/mmtv/4").setValue(node("title", "T4"));
        StartApp.idle();
        // The sleep and the second idle give work started off the main thread time to post back
        // before the final check.
        Thread.sleep(1200);
        StartApp.idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
