// Stand-in for the StartApp ad network's banner callbacks (see Banner).
package com.startapp.android.publish.banner;

import android.view.View;

public interface BannerListener {

    void onReceiveAd(View view);

    void onFailedToReceiveAd(View view);

    void onClick(View view);
}
