/*
 * Reacts to the Unity Ads load result for one placement. On success it dismisses the optional
 * snackbar and shows the ad. It passes the fallback, click and primary actions to an
 * AdShowListener as its failure, click and completion callbacks. On failure it dismisses the
 * snackbar and, if a primary action was supplied, runs the fallback or shows a toast, then logs
 * the error.
 */
package animation;

import com.google.android.material.snackbar.Snackbar;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

public final class AdLoadListener implements IUnityAdsLoadListener {

    public final UnityAdsManager host;
    public final Snackbar snackbar;
    public final String placementId;
    public final Action primaryAction, clickAction, fallbackAction;

    public AdLoadListener(UnityAdsManager host, Snackbar snackbar,
        String placementId, Action primaryAction, Action clickAction,
        Action fallbackAction) {
        this.host = host; this.snackbar = snackbar; this.placementId = placementId;
        this.primaryAction = primaryAction; this.clickAction = clickAction;
        this.fallbackAction = fallbackAction;
    }

    @Override
    public void onUnityAdsAdLoaded(String placementId) {
        if (snackbar != null)
            snackbar.dismiss();
        // Shows the placement stored at construction, not the callback argument; because the
        // primary action becomes the completion callback, it runs when the show finishes.
        UnityAds.show(host.activity, this.placementId, new UnityAdsShowOptions(),
            new AdShowListener(fallbackAction, clickAction, primaryAction)
        );
    }

    @Override
    public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
        // An exception from dismissing, the fallback or the toast is printed here and skips the
        // log line, instead of escaping into the SDK callback.
        try {
            if (snackbar != null)
                snackbar.dismiss();
            // With no primary action, a failed load only dismisses the snackbar and logs.
            if (primaryAction != null) {
                if (fallbackAction != null) fallbackAction.run();
                else ViewUtils.showToast(host.activity, "Ad is not ready yet.");
            }
            ViewUtils.logMessage("Unity Ads failed to load ad for " + placementId
                + " with error: [" + error + "] " + message);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
