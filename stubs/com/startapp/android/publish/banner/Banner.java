// Stand-in for the StartApp ad network's banner view, which can't be had here: an empty strip that
// never receives an ad.
package com.startapp.android.publish.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class Banner extends FrameLayout {

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void hideBanner() {
        setVisibility(GONE);
    }

    /**
     * The listener is dropped, so none of its callbacks ever fires, unlike the StartApp banner.
     */
    public void setBannerListener(BannerListener listener) {
    }
}
