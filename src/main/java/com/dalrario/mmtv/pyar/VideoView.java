/*
 * Builds the whole screen in onCreate: the layout is inflated first so the video view exists, then
 * a controller is attached, the URI is set from the intent and playback starts at once.
 */
package com.dalrario.mmtv.pyar;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;

/**
 * Plays the video whose URL comes in the "videofilename" extra, with the standard playback
 * controls.
 */
public class VideoView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_view);

        android.widget.VideoView video = (android.widget.VideoView) findViewById(R.id.video);
        MediaController controller = new MediaController(this);
        // Anchoring to the video view places the controls over it.
        controller.setAnchorView(video);
        video.setMediaController(controller);
        video.setVideoURI(Uri.parse(getIntent().getStringExtra("videofilename")));
        video.start();
    }
}
