// Stand-in for the StartApp ad network's full-screen ad, which can't be had here: it loads and shows
// nothing.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {

    public StartAppAd(Context context) {
    }

    public void loadAd() {
    }

    public boolean showAd() {
        return false;
    }
}
