/*
 * Sets up the activity's screen and runs a few follow-up actions, selected by mode. Mode 0 only
 * queues a mode-1 task on the decor view. Mode 1 does the one-time wiring: it hides the splash,
 * creates gesture handlers, the ads manager and the GL renderer, and attaches click actions that
 * build further task objects. It also scrolls the preset list and schedules a later refresh of row
 * covers. Mode 4 formats an engine status line for the UI thread; unlisted modes apply settings.
 */
package app.tasks;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import animation.Action;
import animation.GestureHandler;
import animation.GlRenderer;
import animation.RecyclerAdapter;
import animation.UnityAdsManager;
import animation.ViewUtils;

import app.particles.ParticleWorld;

import com.torletor.bubbleshooterpro.ActivityTestingParticleSystem;
import com.torletor.bubbleshooterpro.R;

public final class ScreenSetupTask implements Action
{
    public final int mode;
    public final ActivityTestingParticleSystem activity;

    public ScreenSetupTask(ActivityTestingParticleSystem activity, int mode)
    {
        this.mode = mode;
        this.activity = activity;
    }
    @Override
    public final void run()
    {
        switch (mode) {
            case 0: {
                // The setup is not done inline; a fresh mode-1 task is handed to the decor view to
                // run.
                ViewUtils.postToDecorView(activity, new ScreenSetupTask(activity, 1));
                return;
            }
            case 1: {
                ViewUtils.setGone(activity.findViewById(R.id.layoutSplash));
                new GestureHandler(activity.findViewById(R.id.touchPad), new ParticleTouchHandler(activity));
                // Stored on the activity because the spawner below reaches it through its owner.
                activity.unityAds = new UnityAdsManager(activity, "YOUR_GAME_ID");
                activity.coverImage = (ImageView) activity.findViewById(R.id.videoRecordStart);
                activity.menuImage = (ImageView) activity.findViewById(R.id.videoRecordEnd);
                ViewUtils.setGone(activity.menuImage);
                ViewUtils.setOnClickAction(activity.coverImage, new ParticleActionTask(activity, 2));
                ViewUtils.setOnClickAction(activity.menuImage, new MenuActionTask(activity, 4));
                // The static initialized flag is reset before a new renderer is created. The debug
                // panel's Y is truncated to int, so 412.7 becomes 412.
                GlRenderer.initialized = false;
                activity.loop = GlRenderer.create(activity, (int) activity.activity.findViewById(R.id.debugPanel).getY());
                // Written through the static engine, which therefore must already exist when this
                // mode runs.
                ActivityTestingParticleSystem.engine.glHelper = activity.loop;
                // These static hooks are assigned, not added to, so any actions set earlier are
                // replaced.
                GlRenderer.surfaceChangedAction = new EmptyTask(0);
                GlRenderer.frameAction = new ParticleActionTask(activity, 3);
                // Raised after the renderer is created; the debug panel is raised last, so if both
                // share a parent it ends on top.
                activity.findViewById(R.id.touchPad).bringToFront();
                activity.findViewById(R.id.debugPanel).bringToFront();
                ImageView playStopImage = (ImageView) activity.findViewById(R.id.imagePlayStop);
                // The same play/stop view goes to its own PlayPauseTask and to the rewind
                // DispatchTask, so both act on one image.
                ViewUtils.setOnClickAction(playStopImage, new PlayPauseTask(activity, playStopImage, 1));
                ViewUtils.setOnClickAction(activity.findViewById(R.id.imageNextSteps), new MenuActionTask(activity, 6));
                ViewUtils.setOnClickAction(activity.findViewById(R.id.imageRewind), new DispatchTask(activity, 3, playStopImage));
                // One settings-window view is shared by the settings button, the menu-close action
                // and the background click action.
                View view = activity.findViewById(R.id.settingsWindow);
                ViewUtils.setOnClickAction(activity.findViewById(R.id.imageSettings), new SoundToggleTask(activity, view, 0));
                ViewUtils.setOnClickAction(activity.findViewById(R.id.layoutContactUs), new ParticleActionTask(activity, 0));
                ViewUtils.setOnClickAction(activity.findViewById(R.id.layoutShare), new MenuActionTask(activity, 2));
                ViewUtils.setOnClickAction(activity.findViewById(R.id.layoutPrivacyPolicy), new ScreenSetupTask(activity, 2));
                ViewUtils.setOnClickAction(activity.findViewById(R.id.imageClosePrivacyPolicy), new ParticleActionTask(activity, 1));
                ViewUtils.setOnClickAction(activity.findViewById(R.id.imageMenuClose), new UiActionTask(activity, 2, view));
                ViewUtils.setOnClickAction(activity.findViewById(R.id.overallBackgroundMenu), new SoundToggleTask(activity, view, 1));
                activity.presetAdapter = new RecyclerAdapter<>(activity, R.id.listViewTesting, activity.getPresets().presetNames, R.layout.layout_image_item, new ListItemBinder(activity));
                // A presetPos of -1 falls back to lastPresetPos.
                int i = activity.presetPos;
                if (i == -1) {
                    i = activity.lastPresetPos;
                }
                final RecyclerAdapter adapter = activity.presetAdapter;
                // The scroll target is two rows before the preset, clamped to the list: preset 1
                // gives -1 and then 0, while preset 10 in a 5-item list gives 8 and then 4. With
                // an empty list, lastIndex is -1, so any target from 0 up becomes -1.
                int position = i - 2;
                int lastIndex = adapter.getItemCount() - 1;
                if (position < 0) {
                    position = 0;
                } else if (position > lastIndex) {
                    position = lastIndex;
                }
                adapter.recyclerView.scrollToPosition(position);
                // Runs 500 ms after the scroll request, and MenuActionTask mode 1 then updates
                // covers for whichever rows are visible at that moment.
                ViewUtils.runAfterDelay(500, new MenuActionTask(activity, 1));
                ConstraintLayout captureRect = (ConstraintLayout) activity.findViewById(R.id.layoutCaptureRect);
                ViewUtils.setGone(captureRect);
                ViewUtils.setOnClickAction(activity.findViewById(R.id.imageCapture), new ScreenSetupRunnable(4, captureRect));
                activity.previewImage = (ImageView) activity.findViewById(R.id.imageViewRect);
                ViewUtils.runOnUiThread(activity, new MenuActionTask(activity, 3));
                new GestureHandler(activity.findViewById(R.id.rectDragPanel), new PanelDragHandler(activity));
                // Taking a picture runs this class again in mode 3.
                ViewUtils.setOnClickAction(activity.findViewById(R.id.imageTakePicture), new ScreenSetupTask(activity, 3));
                // Runs before the two flag checks, which may then hide the debug panel or the side
                // menu.
                activity.toggleSideMenu();
                if (activity.showLoader) {
                    ViewUtils.setInvisible(activity.findViewById(R.id.debugPanel));
                }
                if (activity.animateSplash) {
                    ViewUtils.setInvisible(activity.findViewById(R.id.layoutSideMenu));
                }
                ActivityTestingParticleSystem.BubbleSpawner spawner = new ActivityTestingParticleSystem.BubbleSpawner(activity);
                UnityAdsManager adsManager = spawner.owner.unityAds;
                // One MissileSetupTask instance fills all three callback slots of
                // showInterstitial.
                final MissileSetupTask missileTask = new MissileSetupTask(50, 0, spawner);
                adsManager.showInterstitial(missileTask, missileTask, missileTask);
                // The next button gets a separate ParticleSystemTask built with the same 50 and 0
                // arguments.
                ViewUtils.setOnClickAction(activity.findViewById(R.id.layoutNext), new ParticleSystemTask(activity, 50, 0));
                return;
            }
            case 2: {
                ViewUtils.setVisible(activity.findViewById(R.id.layoutPrivacyPolicyContent));
                return;
            }
            case 3: {
                ViewUtils.getViewWidth(activity.previewImage);
                ViewUtils.getViewHeight(activity.previewImage);
                activity.previewImage.getX();
                activity.previewImage.getY();
                // Always ends in a NullPointerException
                throw null;
            }
            case 4: {
                String frame = "" + ActivityTestingParticleSystem.engine.frameCounter;
                ParticleWorld engine = ActivityTestingParticleSystem.engine;
                // E counts emitterSystems entries, and P comes from countParticles.
                int debrisCount = engine.emitterSystems.size;
                int particleCount = engine.countParticles();
                // When no particles and no emitterSystems remain, "<Stopped> " replaces the frame number.
                // Otherwise it reads like "Fm: 120, E: 3, P: 40".
                String string = particleCount == 0 && debrisCount == 0 ? "<Stopped> " : frame;
                String status = ActivityTestingParticleSystem.engine != null
                        ? "Fm: " + string + ", E: " + debrisCount + ", P: " + particleCount
                        : "(null)";
                // The finished text goes to UiActionTask mode 1, which is run on the UI thread.
                ViewUtils.runOnUiThread(activity, new UiActionTask(activity, 1, status));
                return;
            }
            // Any mode other than 0 to 4 applies settings.
            default: {
                activity.applySettings();
                return;
            }
        }
    }
}
