// Stand-in for the ad service, which is not rebuilt here: while ads are enabled the banner is a
// plain placeholder view, and there is no interstitial.
package app.monetization;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdManager {
    private static AdManager instance;

    private boolean adsEnabled = true;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void enableAds() {
        adsEnabled = true;
    }

    public void disableAds() {
        adsEnabled = false;
    }

    /**
     * Replaces the container's content: a placeholder banner while ads are enabled, else nothing.
     */
    public void showBannerAd(ViewGroup container, Activity activity) {
        container.removeAllViews();
        if (adsEnabled) {
            TextView banner = new TextView(activity);
            banner.setText("Ad");
            banner.setGravity(Gravity.CENTER);
            banner.setTextColor(Color.BLACK);
            banner.setBackgroundColor(Color.parseColor("#FFE082"));
            container.addView(banner, ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * activity.getResources().getDisplayMetrics().density));
        }
    }

    public void showInterstitial() {
    }
}
