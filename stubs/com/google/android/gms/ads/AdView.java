/*
 * Stand-in for the ads SDK's banner view (com.google.android.gms.ads.AdView): there is no ad
 * service here, so a load never delivers an ad and the banner stays empty.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
