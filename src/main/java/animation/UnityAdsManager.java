package animation;

import android.app.Activity;
import android.util.Log;

import app.board.Prefs;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;

/**
 * A class responsible for managing Unity Ads SDK integration.
 */
public final class UnityAdsManager {

    // Global test mode flag (set to true for test ads)
    public static Boolean testMode = false;

    /**
     * Starting at -1 makes the first time check pass, since the current time minus -1 far exceeds
     * 120000.
     */
    public static long lastShownTime = -1;

    /** Reference to the activity used to initialize the SDK */
    public Activity activity;

    /** The Unity ads game ID. */
    public String gameId;

    /**
     * 0 means not started or failed, 1 in progress, 2 completed.
     */
    public int initState = 0;

    public final Object lock = new Object();

    public BannerLogger bannerListener = new BannerLogger();

    /**
     * Constructor:
     *
     * @param activity The activity used to initialize the SDK.
     * @param gameId The application Unity ads GameID
     */
    public UnityAdsManager(Activity activity, String gameId) {
        this.activity = activity;
        this.gameId = gameId;
        // Initialization starts as soon as the manager is built.
        initialize(activity);
    }

    /**
     * Initialize the SDK
     */
    public final void initialize(final Activity activity) {
        synchronized (lock) {
            // Only one initialization runs at a time; repeated calls during or after it return
            // here.
            if (initState != 0) {
                return;
            }
            initState = 1;
            // Initialize Unity Ads
            UnityAds.initialize(activity, gameId, testMode, new IUnityAdsInitializationListener() {
                @Override
                public final void onInitializationComplete() {
                    ViewUtils.logMessage("UnityAds Initialize completed");
                    initState = 2;
                }

                @Override
                public final void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                    // Resetting to 0 lets the delayed retry pass the guard at the top. Retries
                    // repeat every 100 ms until initialization succeeds.
                    initState = 0;
                    // Retry the initialization after a short delay
                    ViewUtils.runDelayed(100, () -> initialize(activity));
                }
            });
        }
    }

    /**
     * Attempt to execute an action when the SDK is fully initialized,
     * with a number of retry attempts
     *
     * @param retryAttempts The number of retry attempts before using onFailure Action
     * @param onSuccess The success (and retry) action.
     * @param onFailure The failure Action.
     */
    public final void runWhenReady(final int retryAttempts, final Action onSuccess, final Action onFailure) {
        // With n retry attempts the state is checked up to n + 1 times, one second apart. For
        // example, showInterstitial passes 1: it checks now and about one second later, then runs
        // onFailure.
        try {
            // If the Game has completed initialization, run success action
            if (initState == 2) {
                onSuccess.run();
            } else {
                // If no more retry attempts, run failure Action if not null
                if (retryAttempts <= 0) {
                    if (onFailure != null) {
                        onFailure.run();
                    }
                    return;
                }
                // Queue the same action (onSuccess) again with one less retry attempt
                int nextRetryAttempts = retryAttempts - 1;
                ViewUtils.runDelayed(1000, () -> {
                    runWhenReady(nextRetryAttempts, onSuccess, onFailure);
                });
            }
        } catch (Exception e) {
            // Exceptions from onSuccess or onFailure are logged, not passed to the caller.
            ViewUtils.logException(e);
        }
    }


    public final void showInterstitial(Action onStart, Action onSuccess, Action onFailure) {

        // Interstitials need no marker file, at least 5 sessions, and 120000 ms (two minutes)
        // since the last attempt.
        boolean useInterstitials = !ViewUtils.isDebug()
                && (Prefs.getSessionCount() >= 5)
                && (System.currentTimeMillis() - lastShownTime >= 120000L);

        // When skipped, only onStart runs, and its exceptions are printed. onSuccess and onFailure
        // are never called.
        if (!useInterstitials) {
            if (onStart != null) {
                try {
                    onStart.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        // Stamped before loading, so a failed or unready load still starts the two-minute gap.
        lastShownTime = System.currentTimeMillis();

        // Load the interstitial once the SDK is ready
        runWhenReady(1, new InterstitialLoader(this, onStart, onSuccess, onFailure), onFailure);
    }

    /**
     * Only logs banner events.
     */
    public static final class BannerLogger implements BannerView.IListener {
        public BannerLogger() {
        }

        @Override
        public final void onBannerLoaded(BannerView bannerAdView) {
            Log.v("UnityAdsExample", "onBannerLoaded: " + bannerAdView.getPlacementId());
        }

        @Override
        public final void onBannerClick(BannerView bannerAdView) {
            Log.v("UnityAdsExample", "onBannerClick: " + bannerAdView.getPlacementId());
        }

        @Override
        public final void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
            Log.e("UnityAdsExample", "Unity Ads failed to load banner for " + bannerAdView.getPlacementId() + " with error: [" + errorInfo.errorCode + "] " + errorInfo.errorMessage);
        }

        @Override
        public final void onBannerLeftApplication(BannerView bannerAdView) {
            Log.v("UnityAdsExample", "onBannerLeftApplication: " + bannerAdView.getPlacementId());
        }
    }
}
