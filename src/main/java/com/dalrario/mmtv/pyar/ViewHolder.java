/*
 * Holds the views of one list row and loads its image by URL with Picasso, falling back to the
 * icon drawable if the load fails. Touches on that image feed a ScaleGestureDetector, whose
 * listener zooms the image by replacing a shared matrix on every scale event.
 */
package com.dalrario.mmtv.pyar;

import android.graphics.Matrix;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class ViewHolder extends RecyclerView.ViewHolder {
    public TextView titlle;
    public TextView part;
    TextView title;
    TextView vol;
    TextView body;
    TextView count;
    TextView textView_decription;
    TextView status;
    TextView pdate;
    TextView tv_view;
    ImageView imageView;
    ImageView imageView2;
    View mView;
    TextView date;
    TextView minute;
    TextView size;
    /**
     * Reused for every scale event; setScale overwrites it, so each event's factor stands alone
     * rather than multiplying onto the previous one.
     */
    private Matrix matrix = new Matrix();
    private ScaleGestureDetector scaleGestureDetector;
    TextView v1;
    TextView v2;
    TextView ic;
    TextView vTitle;
    CardView cv;
    public TextView   textView_title;
    public ViewHolder(View itemView) {
        super(itemView);
        mView = itemView;

        title = (TextView) itemView.findViewById(R.id.title);
        vol = (TextView) itemView.findViewById(R.id.vol);
         count=(TextView)itemView.findViewById(R.id.count);
        imageView = (ImageView) itemView.findViewById(R.id.ic);
        // The row image's touches go to the pinch zoom below.
        scaleGestureDetector = new ScaleGestureDetector(itemView.getContext(), new ScaleListener());
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent m) {
                // Every touch on the image is handed to the detector through this holder's own
                // handler.
                return onTouchEvent(m);
            }
        });
    }

    public void setImage(String url) {
        // The drawable set by error() replaces the image only when the URL cannot be loaded.
        Picasso.with(mView.getContext()).load(url).error(R.drawable.icon).into(imageView);
    }

    public boolean onTouchEvent(MotionEvent m) {
        scaleGestureDetector.onTouchEvent(m);
        // Returning true consumes the down event, which the view must do to keep receiving the
        // rest of a pinch.
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Clamps the factor to the range 0.1 to 5.0: a factor of 1.2 stays 1.2, 7.0 becomes
            // 5.0 and 0.05 becomes 0.1.
            float scale = Math.max(0.1f, Math.min(detector.getScaleFactor(), 5.0f));
            matrix.setScale(scale, scale);
            imageView.setImageMatrix(matrix);
            return true;
        }
    }
}
