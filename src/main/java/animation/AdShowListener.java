/*
 * Maps Unity Ads show callbacks onto three optional actions: failure, click and completion each
 * run their action if it is set and then log the placement. Show start is only logged. Each action
 * runs inside a try block, so an exception it throws is printed and the log line after it is
 * skipped.
 */
package animation;

import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

public final class AdShowListener implements IUnityAdsShowListener {

    /**
     * Any of these may be null; a null action just falls through to the log line.
     */
    public final Action onShowFailure, onShowClick, onShowComplete;

    public AdShowListener(Action onShowFailure, Action onShowClick,
        Action onShowComplete) {
        this.onShowFailure = onShowFailure;
        this.onShowClick = onShowClick;
        this.onShowComplete = onShowComplete;
    }

    @Override
    public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
        try {
            if (onShowFailure != null)
                onShowFailure.run();
            ViewUtils.logMessage("Unity Ads failed to show ad for " + placementId
                + " with error: [" + error + "] " + message);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onUnityAdsShowStart(String placementId) {
        ViewUtils.logMessage("onUnityAdsShowStart: " + placementId);
    }

    @Override
    public void onUnityAdsShowClick(String placementId) {
        try {
            if (onShowClick != null)
                onShowClick.run();
            ViewUtils.logMessage("onUnityAdsShowClick: " + placementId);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
        try {
            // Runs for every completion state, because the state argument is never checked.
            if (onShowComplete != null)
                onShowComplete.run();
            ViewUtils.logMessage("onUnityAdsShowComplete: " + placementId);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
