/*
 * Deferred UI actions in which caseId decides what first and second are and what is done with
 * them. The cases resume and open settings in the shooter, set or remove views in the particle
 * test activity, and start a sprite point animation. Others build the ball menu's grids and
 * buttons, apply a body tag, remove a board cell image, run a callback and dismiss a message box.
 * The rest create the GL surface view and post a reminder notification. Callers must pass the
 * types each case casts to. GameMenuTask case 0 queues case 4 with a menu and a game.
 */
package app.tasks;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import animation.Action;
import animation.AnimationScheduler;
import animation.GlRenderer;
import animation.MessageBox;
import animation.SpriteNode;
import animation.Vector2;
import animation.ViewUtils;

import app.board.BallMenu;
import app.board.BoardCell;
import app.board.MenuSetupTask;
import app.bubbles.TargetRef;
import physics.BodyEntry;
import app.flyer.SpriteRemoveTask;

import com.torletor.bubbleshooterpro.ActivityBubbleShooter;
import com.torletor.bubbleshooterpro.ActivityGame;
import com.torletor.bubbleshooterpro.ActivityTestingParticleSystem;
import com.torletor.bubbleshooterpro.MainActivity;
import com.torletor.bubbleshooterpro.R;
import com.torletor.bubbleshooterpro.Share.Notifier;

public final class UiActionTask
		implements Action {

	public final Object first;
	public final Object second;
	public final int caseId;

	public UiActionTask(Object first,int caseId,Object second) {
		this.caseId   = caseId;
		this.first    = first;
		this.second   = second;
	}

	@Override public final void run() {
		switch (caseId) {
			case 0: {
				ActivityBubbleShooter shooter = (ActivityBubbleShooter) first;
				ViewUtils.setGone((View)second);
				// The flag is cleared before showSettingsEditor so the editor already sees the game
				// as unpaused.
				shooter.paused = false;
				shooter.showSettingsEditor();
				break;
			}
			case 1: {
				ActivityTestingParticleSystem activity = (ActivityTestingParticleSystem) first;
				((TextView) activity.findViewById(R.id.textViewInfo)).setText((String)second);
				break;
			}
			case 2: {
				ActivityTestingParticleSystem activity = (ActivityTestingParticleSystem) first;
				ViewUtils.removeFromParent((View)second, false);
				activity.paused = false;
				break;
			}
			case 3: {
				SpriteNode node = (SpriteNode) first;
				SpriteNode target = (SpriteNode) second;
				node.visibility = 0;
				// The node is placed at the centre of target's bounds before the animation is
				// built.
				Vector2 position = target.bounds.center();
				node.setPosition(position.posX,position.posY);

				AnimationScheduler.Animation animation = new AnimationScheduler.PointAnimation(
					(new TargetRef(node)),(new TargetRef(target)));
				// SpriteRemoveTask with caseId 2 is set as onEnd before the animation is added, so
				// it is already attached when the scheduler receives it.
				animation.onEnd = new SpriteRemoveTask(2,node);
				AnimationScheduler.add(animation);
				break;
			}
			case 4: {
				BallMenu menu = (BallMenu) first;
				ActivityGame game = (ActivityGame) second;
				ViewGroup group = (ViewGroup) menu.game.findViewById(R.id.layoutMenuBalls);
				// Children from a previous opening are cleared before a new grid is built in the
				// same container; the same applies to the machine container below.
				group.removeAllViews();
				menu.ballSlots = ViewUtils.createGrid(group,4,3);
				// TargetDispatchTask is posted only after ballSlots is assigned, and MenuSetupTask
				// only after machineSlots is assigned, so each posted task finds its slots set.
				ViewUtils.runOnUiThread(game,new TargetDispatchTask(6,menu));
				ViewGroup machineGroup = (ViewGroup) menu.game.findViewById(R.id.layoutMenuBallMachines);
				machineGroup.removeAllViews();
				menu.machineSlots = ViewUtils.createGrid(machineGroup,3,1);
				ViewUtils.runOnUiThread(game,new MenuSetupTask(menu,0));
				// Contact opens the email through GameMenuTask case 2, and share goes to
				// GameToggleTask case 2. Close is looked up inside menu.layout and runs
				// MenuSetupTask case 1.
				ViewUtils.setOnClickAction(menu.game.findViewById(R.id.layoutContactUs),new GameMenuTask(game,2));
				ViewUtils.setOnClickAction(menu.game.findViewById(R.id.layoutShare),new GameToggleTask(game,2));
				ViewUtils.setOnClickAction(menu.layout.findViewById(R.id.layoutMenuClose),new MenuSetupTask(menu,1));
				break;
			}
			case 5:
				((BodyEntry) first).applyTag((String)second);
				break;
			case 6:
				((BoardCell) first).parentView.removeView((ImageView)second);
				break;
			case 7: {
				Action action = (Action) first;
				MessageBox box = (MessageBox) second;
				// A null action is allowed, and the box is dismissed either way. If action throws,
				// dismiss is not reached.
				if (action != null) {
					action.run();
				}
				box.dismiss();
				break;
			}
			case 8: {
				GlRenderer renderer = (GlRenderer) first;
				ViewGroup container = (ViewGroup) second;
				int width = ViewUtils.getViewWidth(container);
				int height = ViewUtils.getViewHeight(container);
				// width is rounded down to even, height to a multiple of ten
				ViewUtils.setSize(container,GlRenderer.surfaceWidth = width - width % 2,GlRenderer.surfaceHeight = height - height % 10);
				(renderer.surfaceView = renderer.new GameSurfaceView(renderer.activity)).setId(View.generateViewId());
				container.addView(renderer.surfaceView);
				// Keeping the EGL context on pause and then calling onResume are standard
				// GLSurfaceView calls that start rendering for the new view.
				renderer.surfaceView.setPreserveEGLContextOnPause(true);
				renderer.surfaceView.onResume();
				break;
			}
			default: {
				Notifier notifier = (Notifier) first;
				Context context = (Context) second;
				ViewUtils.logMessage("");
				ViewUtils.logMessage("Entering onReceive()");
				// While Notifier.inForeground is set, only the log line is written and nothing is
				// posted.
				if (Notifier.inForeground) {
					ViewUtils.logMessage("App is running live - not sending Notification.");
				} else {
					String appName = context.getString(R.string.app_name);
					String title = appName + " - Notification";
					String text = appName + " invites you for your daily brain workout";
					String message;
					// If the string lookup fails, the big-text message falls back to one that
					// holds the exception text.
					try {
						message = context.getString(R.string.app_name)
								+ " invites you for your daily brain workout\n\nHello  there, take a few minutes to solve these nice puzzles. Continue?";
					} catch (Exception e) {
						message = new StringBuilder("Failed in getFullMessage ").append(e.toString())
								.toString();
					}
					try {
						ViewUtils.logMessage("Entering sendNotification");
						// The channel is created on every run. Creating a channel with an existing
						// id again updates it rather than adding a duplicate.
						NotificationChannel channel = new NotificationChannel(notifier.channelId,"AppNotificationChannel",NotificationManager.IMPORTANCE_DEFAULT);
						channel.setDescription("AppNotificationChannel - description");
						context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
						Intent intent = new Intent(context,MainActivity.class);
						// Setting the action to the current time makes each intent differ from
						// earlier ones, so the PendingIntent with request code 0 is not matched to
						// an older one.
						intent.setAction(Long.toString(System.currentTimeMillis()));
						// NEW_TASK is required when starting an activity from a non-activity
						// context, and CLEAR_TASK makes MainActivity the only activity in that
						// task.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						PendingIntent pendingIntent = PendingIntent.getActivity(context,0,intent,PendingIntent.FLAG_IMMUTABLE);
						NotificationCompat.Builder builder = new NotificationCompat.Builder(context,notifier.channelId);
						builder.setSmallIcon(R.drawable.app_icon_tiny);
						builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.app_icon));
						builder.setContentTitle(title);
						builder.setContentText(text);
						NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
						style.bigText(message);
						builder.setStyle(style);
						builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
						builder.setContentIntent(pendingIntent);
						builder.setAutoCancel(true);
						builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
						// The id is the current time cast to int, so notifications posted a moment
						// apart get different ids and stack instead of replacing each other.
						NotificationManagerCompat.from(context).notify((int) System.currentTimeMillis(),builder.build());
					} catch (Exception e) {
						// Any failure while building or posting is logged, and no notification is
						// shown.
						ViewUtils.logException(e);
					}
				}
				break;
			}
		}
	}
}
