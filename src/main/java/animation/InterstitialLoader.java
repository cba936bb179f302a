/*
 * Wraps an interstitial ad load as an Action for later use, such as by runWhenReady. When run, it
 * shows a progress Snackbar on the manager's activity if onStart is set. It then asks the Unity
 * Ads SDK to load a fixed placement, passing the manager, the Snackbar and all three callbacks to
 * an AdLoadListener.
 */
package animation;

import com.google.android.material.snackbar.Snackbar;

public final class InterstitialLoader implements Action {
  public final UnityAdsManager adsManager;
  public final String placementId;
  public final Action onStart;
  public final Action onSuccess;
  public final Action onFailure;

  public InterstitialLoader(
      UnityAdsManager adsManager,
      Action onStart,
      Action onSuccess,
      Action onFailure) {
    this.adsManager = adsManager;
    // The placement is fixed, and no constructor argument can change it.
    this.placementId = "Interstitial_Android";
    this.onStart = onStart;
    this.onSuccess = onSuccess;
    this.onFailure = onFailure;
  }

  @Override
  public final void run() {
    UnityAdsManager manager = adsManager;
    String placementId = this.placementId;
    Action onStart = this.onStart;
    Action onSuccess = this.onSuccess;
    Action onFailure = this.onFailure;


    // Determine initial progress Snackbar if onStart was defined
    final Snackbar bannerStart;
    // Without onStart no message is shown, and bannerStart is handed on as null.
    if (onStart != null) {
      bannerStart = ViewUtils.showMessageSnackbar(manager.activity, "Loading an Ad...");
    } else {
      bannerStart = null;
    }

    // Start loading an Ad
    com.unity3d.ads.UnityAds.load(
        placementId, new AdLoadListener(manager, bannerStart, placementId, onStart, onSuccess, onFailure));
  }
}
