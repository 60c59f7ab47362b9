/*
 * Stand-in for the IDE's log hook (adrt.ADRTLogCatReader), which only exists inside the IDE that
 * the app was written in. Outside that IDE there is no log reader to connect to, so it does nothing.
 */
package adrt;

import android.content.Context;

public class ADRTLogCatReader {

    public static void onContext(Context context, String ideName) {
    }
}
