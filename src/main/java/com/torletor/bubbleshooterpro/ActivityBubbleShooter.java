/*
 * Runs a bubble shooter game screen: it loads the bubble kinds and the four-slot switcher, then
 * steps a game-state machine from updateGame on each frame. In the aiming state it traces the shot
 * path from the shooter through wall bounces to a target cell, storing the corners in route.
 * Firing turns that route into a particle emitter that carries the loaded bubble. At level end it
 * rates the moves with stars. gameState, route, gameBoard, switcher and effects are shared by all
 * of these steps, and BubbleTypes must be built before Switcher because the slots start with its
 * basic bubbles.
 */
package com.torletor.bubbleshooterpro;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import animation.ActionBackCallback;
import animation.AnimationScheduler;
import animation.CallbackQueue;
import animation.CountdownTimer;
import animation.GlRenderer;
import animation.IntPairMap;
import animation.PathMotion;
import animation.RandomSource;
import animation.RedrawQueue;
import animation.SafeRunnable;
import animation.SegmentPair;
import animation.SettingsStore;
import animation.TaggedStringMap;
import animation.UnityAdsManager;
import animation.Vector2;
import animation.ViewUtils;

import app.base.AppActivity;

import app.board.Prefs;

import app.bubbles.LevelMap;
import app.bubbles.BubbleAction;
import app.bubbles.BubbleBoard;
import app.bubbles.BubbleRefreshAction;
import app.bubbles.BubbleResetAction;
import app.bubbles.BubbleVisitor;
import app.bubbles.LevelTable;

import app.counters.CountingVisitor;

import app.particles.FrameAnimation;
import app.particles.ParticleLayer;
import app.particles.ParticlePresets;
import app.particles.ParticleSystem;
import app.particles.ParticleWorld;
import app.particles.Property;
import app.particles.Range;

import app.tasks.AnimationEndTask;
import app.tasks.BubbleDrawingCallbacks;
import app.tasks.BubbleShooterTask;
import app.tasks.CandidateListener;
import app.tasks.DispatchTask;
import app.tasks.FloatAnimationListener;
import app.tasks.LevelSetupTask;
import app.tasks.ShooterActionTask;
import app.tasks.ShooterSetupTask;
import app.tasks.TextPositionTask;
import app.tasks.ViewPostTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;

public class ActivityBubbleShooter extends AppActivity {

	/**
	 * Values of gameState. In this class, READY turns into PAUSED and FIRING into BALL_REMOVAL,
	 * LEVEL_END turns into LEVEL_DATA, and SHOOTING is only read, by Switcher.reset.
	 */
	private final int GAME_STATE_READY = 1;
	private final int GAME_STATE_PAUSED = 2;
	private final int GAME_STATE_WAITING_FOR_SHOOTER = 3;
	private final int GAME_STATE_SHOOTING = 4;
	private final int GAME_STATE_AIMING = 5;
	private final int GAME_STATE_FIRING = 6;
	private final int GAME_STATE_BALL_REMOVAL = 7;
	private final int GAME_STATE_LEVEL_END = 8;
	private final int GAME_STATE_LEVEL_DATA = 9;

	/**
	 * Next id that Bubble.load hands out. BubbleTypes resets it to 0, so ids follow creation
	 * order: basic bubbles 0 to 5, bomb 6, big bomb 7, curling 8, the three swords 9 to 11, rock
	 * 12, and so on.
	 */
	public static int bubbleIdCounter;
	/**
	 * Raised by the instance initializer and lowered in finalize, so it counts activity objects
	 * created but not yet finalized.
	 */
	public static AtomicInteger instanceCount = new AtomicInteger();
	public static Vector2 scratchPoint = new Vector2();
	/**
	 * Created in onCreate before anything is enqueued. BubbleSlot.setBubble posts to it, so no
	 * slot may be built while it is null, and onDestroy sets it back to null.
	 */
	public RedrawQueue scheduler;
	public BubbleBoard gameBoard;
	/**
	 * Id-to-Bubble lookup, created by the BubbleTypes constructor and filled by Bubble.load.
	 * Switcher.nextBubble resolves queued ids through it.
	 */
	public HashMap<Integer, Bubble> bubblesById;
	/**
	 * GL texture ids used by drawSegment, spawnStarBurst and the route drawing. Passing -1 to
	 * drawSegment selects lineTexture.
	 */
	public int lineTexture;
	public int pathTexture;
	public int guideTexture;
	public int shadowTexture;
	public int sparkTexture;
	public int highlightTexture;
	public int glowTexture;
	public int dangerTexture;
	public int wallTexture;
	public int hintTexture;
	public int starTextureGood;
	public int starTextureBad;
	public int outlineTexture;
	public ParticleWorld effects;
	public CallbackQueue callbackQueue;
	public BubbleTypes bubbleTypes;
	public Switcher switcher;
	/**
	 * onPause and onDestroy set this. onResume clears it only when neither the settings window nor
	 * the levels UI is visible.
	 */
	public boolean paused;
	public ViewGroup buttonsLayout;
	public View touchPad;
	public ImageView soundButton;
	public ImageView imageSettings;
	public ImageView imageSkipIntro;
	/**
	 * True when the stored level is 1 at onCreate. It makes the aim sweep by itself and draws the
	 * hint quad beside the guide.
	 */
	public boolean firstLevel;
	public ConstraintLayout infoScreensLayout;
	public LevelRecords levelRecords;
	public LevelsData levelsData;
	public LevelMap levelSelectMap;
	public StarsPerLevel starsPerLevel;
	public ConstraintLayout levelHintLayout;
	public ObjectAnimator fadeAnimator;
	public ParticlePresets effectsManager;
	/**
	 * Polyline of the current aim: the shooter point, each wall-bounce point, then the end point.
	 */
	public Route route;
	public GlRenderer glRenderer = null;
	public RestartReceiver restartReceiver;
	public LevelTable levelTable = new LevelTable();
	/**
	 * Together with levelCode, written into a levels_data entry when a debug build sets a new move
	 * record.
	 */
	public ArrayList<Integer> levelBubbleIds = new ArrayList<>();
	public String levelCode = "";
	public int gameState = GAME_STATE_READY;
	/**
	 * Moves used in the level. -1 means unknown: it is then never stored as a record, and it rates
	 * 3 stars.
	 */
	public int moveCount = -1;
	public UnityAdsManager adManager = null;
	/**
	 * Aim target in surface pixels. A value of aimY below the surface height (greater than it)
	 * stops the route from being traced.
	 */
	public float aimX = 0;
	public float aimY = 0;
	/**
	 * resolveBoard goes back to AIMING only when a touch is still held at a y inside the surface.
	 */
	public boolean touchHeld = false;
	public int touchY = -1;
	/**
	 * Game logic advances only when this 33 ms timer restarts, about 30 steps a second. Drawing
	 * happens on every updateGame call.
	 */
	public CountdownTimer frameTimer = new CountdownTimer(33L);
	public long lastMemoryMb = -1;
	/**
	 * Line objects reused on each frame: aimPath is the ray being traced, leftBound and rightBound
	 * are the walls, and scratchLine is used for drawing dashes.
	 */
	public SegmentPair aimPath = new SegmentPair();
	public SegmentPair leftBound = new SegmentPair();
	public SegmentPair rightBound = new SegmentPair();
	public SegmentPair scratchLine = new SegmentPair();

	{
		// Counts each new activity object; finalize undoes it.
		instanceCount.incrementAndGet();
	}

	/**
	 * Narrows each double to a float, for example (1.0, 0.7) becomes {1.0f, 0.7f}. It lets curve
	 * points be written as literals.
	 */
	public static float[] toFloatArray(double...  arr) {
		float[] ret = new float[arr.length];
		for (int i = 0 ; i < arr.length ; i++)  {
			ret[i] = (float) arr[i];
		}
		return ret;
	}

	/**
	 * Best known move count per level, stored as level:moves pairs, for example level 12 has a
	 * record of 9. Debug builds also parse the saved level_records.txt into the same map after the
	 * built-in pairs.
	 */
	public static final class LevelRecords {
		public IntPairMap records;
		public LevelRecords() {
			String initData = "5:2,6:5,7:2,8:1,9:2,10:2,11:1,12:9,13:4,14:3,15:3,16:1,17:2,18:3,19:2,20:2,21:2,22:4,23:3,24:2,25:4,26:1,27:3,28:1,29:1,30:6,31:2,32:3,33:4,34:2,35:1,36:4,37:8,38:2,39:2,40:4,41:2,42:10,43:2,44:3,45:5,46:1,47:10,48:1,49:1,50:2,51:1,52:9,53:3,54:2,55:2,56:3,57:7,58:3,59:4,60:3,61:4,62:14,63:1,64:3,65:4,66:3,67:14,68:2,69:1,70:1,71:2,72:10,73:2,74:1,75:3,76:1,77:10,78:2,79:1,80:4,81:1,82:4,83:1,84:4,85:6,86:1,87:5,88:2,89:2,90:7,91:1,92:9,93:1,94:1,95:2,96:4,97:16,98:2,99:3,100:4,101:6,102:14,103:2,104:3,105:1,106:4,107:11,108:2,109:1,110:6,111:1,112:5,113:1,114:10,115:7,116:4,117:13,118:1,119:2,120:5,121:3,122:5,123:1,124:1,125:3,126:1,127:22,128:1,129:3,130:7,131:1,132:4,133:2,134:2,135:4,136:3,137:13,138:1,139:1,140:4,141:2,142:5,143:3,144:1,145:4,146:1,147:18,148:1,149:3,150:6,151:3,152:13,153:1,154:1,155:4,156:2,157:3,158:2,159:3,160:3,161:1,162:3,163:1,164:3,165:4,166:2,167:9,168:2,169:1,170:7,171:3,172:12,173:5,174:8,175:1,176:2,177:9,178:2,179:2,180:3,181:2,182:15,183:1,184:2,185:2,186:3,187:10,188:4,189:1,190:7,191:5,192:3,193:1,194:1,195:4,196:1,197:7,198:1,199:1,200:2";
			records = new IntPairMap();
			records.parse(initData);
			// Debug builds also load the records saved on the device
			if (ViewUtils.isDebug()) {
				String fileContent = ViewUtils.readFile("level_records.txt");
				records.parse(fileContent);
			}
		}
	}

	/**
	 * Debug-only store of per-level data read from levels_data.txt. Empty entries and entries that
	 * do not split into exactly one key and one value are skipped. A key that is not a number
	 * makes Integer.parseInt throw, which onCreate's catch then logs. Right after loading, the
	 * cleaned format is written to levels_data_clean.txt.
	 */
	public static final class LevelsData {
		public TaggedStringMap dataStore;
		public LevelsData() {
			dataStore = new TaggedStringMap();
			String currContent = ViewUtils.readFile("levels_data.txt");
			String[] entries = currContent.split(dataStore.entrySeparator);
			for (String currEntryStr : entries) {
				if (currEntryStr.length() == 0) {
					continue;
				}
				String[] split = currEntryStr.split(dataStore.keySeparator);
				if (split.length != 2) {
					continue;
				}
				int key = Integer.parseInt(split[0]);
				String value = split[1];
				dataStore.entries.put(key, value);
			}
			String levelsDataClean = dataStore.format(false);
			ViewUtils.writeFile("levels_data_clean.txt", levelsDataClean);
		}
	}

	/**
	 * The best stars earned per level, parsed from the "UserStarsPerLevel" preference. The
	 * level-end step raises entries and writes the map back.
	 */
	public static final class StarsPerLevel {
		public IntPairMap stars;
		public StarsPerLevel() {
			stars = new IntPairMap();
			String initData = Prefs.getStore().getString("UserStarsPerLevel");
			if (initData.length() == 0) {
				initData = "";
			}
			stars.parse(initData);
		}
	}

	/**
	 * On a configuration change it starts MainActivity flagged "AppRestarting" and then ends the
	 * whole process with System.exit(0), so no game state carries over.
	 */
	public static final class RestartReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (intent.getAction() != null && intent.getAction().equals("android.intent.action.CONFIGURATION_CHANGED")) {
				ViewUtils.startActivityWithData((Activity) context, MainActivity.class, "AppRestarting");
				System.exit(0);
			}
		}
	}

	/**
	 * Builds every bubble kind once per activity. rng is seeded with 0, so the random flyer, the
	 * palettes and the picks come out in the same sequence on each run.
	 */
	public final class BubbleTypes {
		public RandomSource rng;
		public Bubble[] basicBubbles;
		public Bubble bombBubble;
		public Bubble bigBombBubble;
		public Bubble curlingBubble;
		public Bubble swordBubble;
		public Bubble longSwordBubble;
		public Bubble shortSwordBubble;
		public Bubble rockBubble;
		public Bubble[] flyerBubbles;
		public Bubble glowBubble;
		public Bubble circleBubble;
		public Bubble randomFlyerBubble;
		public int[][] colorPairs;
		public int[][] tripleColorPalettes;
		public int[][] fiveColorPalettes;

		/**
		 * Resetting the counter and creating bubblesById here is why this object must exist before
		 * any Bubble is made. The construction order below fixes each kind's id, which queuedIds
		 * and levelBubbleIds refer to.
		 */
		public BubbleTypes() {
			rng = new RandomSource(0);
			// Every level start hands out the same bubble ids
			ActivityBubbleShooter.bubbleIdCounter = 0;
			bubblesById = new HashMap<>();
			basicBubbles = new Bubble[6];
			basicBubbles[0] = new Bubble(R.drawable.bubbles5_blue);
			basicBubbles[1] = new Bubble(R.drawable.bubbles5_green);
			basicBubbles[2] = new Bubble(R.drawable.bubbles5_orange);
			basicBubbles[3] = new Bubble(R.drawable.bubbles5_purple);
			basicBubbles[4] = new Bubble(R.drawable.bubbles5_red);
			basicBubbles[5] = new Bubble(R.drawable.bubbles5_yellow);
			// Three-argument bubbles are type 2, with a power and an angle. For example the bomb
			// has power 2 and angle 0, and the plain sword has power 5 and angle 90.
			bombBubble = new Bubble(R.drawable.bomb05, 2, 0);
			bigBombBubble = new Bubble(R.drawable.bomb04, 3, 0);
			curlingBubble = new Bubble(R.drawable.curling01, 4, 0);
			swordBubble = new Bubble(R.drawable.sword05, 5, 90);
			longSwordBubble = new Bubble(R.drawable.sword05, 6, 30);
			shortSwordBubble = new Bubble(R.drawable.sword05, 7, -30);
			// Two-argument bubbles take their type directly: rock 5, flyers 6, glow 4, circle 3.
			// resolveBoard treats type 5 as leftover rock, and aiming looks for type 3 neighbours.
			rockBubble = new Bubble(R.drawable.rock02, 5);
			flyerBubbles = new Bubble[7];
			flyerBubbles[0] = new Bubble(R.drawable.flyer02_blue, 6);
			glowBubble = new Bubble(R.drawable.circle_white_glow, 4);
			circleBubble = new Bubble(R.drawable.circle_02, 3);
			flyerBubbles[1] = new Bubble(R.drawable.flyer01_blue, 6);
			flyerBubbles[2] = new Bubble(R.drawable.flyer04_green, 6);
			flyerBubbles[3] = new Bubble(R.drawable.flyer03_green, 6);
			flyerBubbles[4] = new Bubble(R.drawable.flyer05_blue, 6);
			flyerBubbles[5] = new Bubble(R.drawable.flyer06_green, 6);
			flyerBubbles[6] = new Bubble(R.drawable.flyer07_blue, 6);
			// Chosen once at construction; it does not change during the activity.
			randomFlyerBubble = flyerBubbles[rng.nextIntBelow(flyerBubbles.length)];

			// Each row is a set of color resources. bubblesFromPalette turns one chosen row into
			// the matching basic bubbles.
			colorPairs = new int[][] {
					{ R.color.RED, R.color.YELLOW },
					{ R.color.blue4, R.color.GREEN },
					{ R.color.purple1, R.color.YELLOW },
					{ R.color.orange, R.color.GREEN },
					{ R.color.GREEN, R.color.RED },
					{ R.color.YELLOW, R.color.blue4 },
					{ R.color.purple1, R.color.GREEN },
			};

			tripleColorPalettes = new int[][] {
					{ R.color.RED, R.color.YELLOW, R.color.blue4 },
					{ R.color.RED, R.color.blue4, R.color.GREEN },
					{ R.color.purple1, R.color.YELLOW, R.color.RED },
					{ R.color.orange, R.color.GREEN, R.color.blue4 },
					{ R.color.GREEN, R.color.RED, R.color.blue4 },
					{ R.color.YELLOW, R.color.blue4, R.color.orange },
					{ R.color.purple1, R.color.GREEN, R.color.orange },
			};

			fiveColorPalettes = new int[][] {
					{ R.color.RED, R.color.YELLOW, R.color.blue4, R.color.purple1, R.color.orange },
					{ R.color.RED, R.color.GREEN, R.color.blue4, R.color.purple1, R.color.orange },
			};
		}

		/**
		 * Picks one palette at random and maps each color resource to a basic bubble, with any
		 * unlisted color falling back to blue. For example {RED, YELLOW, blue4} yields
		 * basicBubbles 4, 5 and 0.
		 */
		public final ArrayList<Bubble> bubblesFromPalette(int[][] palettes) {
			int[] palette = palettes[rng.nextIntBelow(palettes.length)];
			ArrayList<Bubble> ret = new ArrayList<Bubble>();
			for (int id : palette) {
				Bubble b = null;
				switch (id) {
					case R.color.RED: {
						b = basicBubbles[4];
						break;
					}
					case R.color.GREEN: {
						b = basicBubbles[1];
						break;
					}
					case R.color.blue4: {
						b = basicBubbles[0];
						break;
					}
					case R.color.YELLOW: {
						b = basicBubbles[5];
						break;
					}
					case R.color.purple1: {
						b = basicBubbles[3];
						break;
					}
					case R.color.orange: {
						b = basicBubbles[2];
						break;
					}
					default: {
						b = basicBubbles[0];
						break;
					}
				}
				ret.add(b);
			}
			return ret;
		}

		/**
		 * Picks among the distinct bubble kinds that BubbleDrawingCallbacks collects from the
		 * board. The kinds are sorted by id first, so the seeded rng picks the same one whatever
		 * order the HashSet iterates in. An empty result gives the blue bubble.
		 */
		public final Bubble pickBubble() {
			BubbleBoard board = gameBoard;
			// Before the board exists any basic bubble will do
			if (board == null) {
				return basicBubbles[rng.nextIntBelow(basicBubbles.length)];
			}

			HashSet uniqueBubbles = new HashSet<>();
			board.forEachBubble(0, new BubbleDrawingCallbacks(uniqueBubbles));
			ArrayList candidates = new ArrayList<>(uniqueBubbles);
			if (candidates.size() == 0) {
				return basicBubbles[0];
			}

			Collections.sort(candidates);
			return (Bubble) candidates.get(rng.nextIntBelow(candidates.size()));
		}

		/**
		 * Maps draws 1 to 6 to the six special bubbles. Any other value returns the bomb.
		 */
		public final Bubble pickSpecialBubble() {
			int bonusIntRand = rng.nextIntInRange(1, 6);
			switch (bonusIntRand) {
				case 1:
					return bombBubble;
				case 2:
					return swordBubble;
				case 3:
					return longSwordBubble;
				case 4:
					return shortSwordBubble;
				case 5:
					return curlingBubble;
				case 6:
					return bigBombBubble;
				default:
					return bombBubble;
			}
		}
	}

	/**
	 * A bubble kind (image, GL texture, color, type, power, angle), not a cell on the board.
	 * Ordering is by id.
	 */
	public final class Bubble implements Comparable {
		public int id;
		public int glTextureId;
		public int pixelColor;
		public int drawLayer;
		/**
		 * load always overwrites this default.
		 */
		public int type = 4;
		public int power = 1;
		public float angle;
		public Bitmap bitmap;

		public Bubble(int resourceId) {
			load(resourceId, 1);
		}

		public Bubble(int aResourceId, int aType) {
			load(aResourceId, aType);
		}

		/**
		 * The GL texture is uploaded in load from the plain image. Only the bitmap field is then
		 * replaced by the copy painted over a white circle, so transparent parts of the image show
		 * white in views.
		 */
		public Bubble(int aResourceId, int aPower, int anAngle) {
			load(aResourceId, 2);
			power = aPower;
			angle = anAngle;
			// Paint the bubble image over a white circle of the same size
			final Bitmap whiteCircle = ViewUtils.drawableToBitmap(ActivityBubbleShooter.this, R.drawable.circle_white);
			final Bitmap backedBitmap = Bitmap.createScaledBitmap(whiteCircle, bitmap.getWidth(), bitmap.getHeight(), false);
			final Canvas canvas = new Canvas(backedBitmap);
			canvas.drawBitmap(bitmap, 0, 0, null);
			bitmap = backedBitmap;
		}

		@Override
		public final String toString() {
			return type + ", " + power + ", Angle: " + angle + ", Tx: " + glTextureId;
		}

		/**
		 * Takes the next id, uploads the texture and samples the color at (width/8, height/2), for
		 * example pixel (16, 64) on a 128×128 image. Every type other than 1 uses white instead.
		 * The bubble registers itself in bubblesById, and flyers (type 6) get draw layer 1.
		 */
		public final void load(int aResourceId, int aType) {
			final Bitmap aBitmap = ViewUtils.drawableToBitmap(ActivityBubbleShooter.this, aResourceId);
			id = ActivityBubbleShooter.bubbleIdCounter++;
			bitmap = aBitmap;
			type = aType;
			glTextureId = GlRenderer.loadTexture(aBitmap);
			pixelColor = aBitmap.getPixel(aBitmap.getWidth() / 8, aBitmap.getHeight() / 2);
			if (aType != 1) {
				pixelColor = ActivityBubbleShooter.this.getColor(R.color.WHITE);
			}
			bubblesById.put(id, this);
			if (aType == 6) {
				drawLayer = 1;
			}
		}

		/**
		 * Returns -1, 0 or 1 by id, which is what the sort in pickBubble relies on.
		 */
		@Override
		public final int compareTo(Object other) {
			final Bubble otherBubble = (Bubble) other;
			return (id == otherBubble.id) ? 0 : id > otherBubble.id ? 1 : -1;
		}
	}

	/**
	 * A spare image view used to fly a bubble between slots, together with the animator currently
	 * moving it, if any.
	 */
	public static final class MovableBubbleHolder {
		public AnimatorHolder flyAnimation;
		public ImageView image;

		public MovableBubbleHolder(ImageView anImage) {
			image = anImage;
		}
	}

	/**
	 * One switcher position: the bubble it holds, its centre in pixels, and its image, which is
	 * created without a resource.
	 */
	public final class BubbleSlot {
		public Bubble bubble;
		public Vector2 position;
		public ImageView image;

		public BubbleSlot(ViewGroup container, Bubble aBubble, Vector2 aPosition, float bubbleSize) {
			position = aPosition;
			image = ViewUtils.createImageViewWithImage(container, -1);
			setBubble(aBubble);
			ViewUtils.layoutCentered(image, aPosition.posX, aPosition.posY, bubbleSize, bubbleSize);
		}

		/**
		 * The field changes at once, but the image changes only when the redraw queue runs the
		 * dispatched task.
		 */
		public final void setBubble(Bubble newBubble) {
			bubble = newBubble;
			// The image itself is updated through the redraw queue
			scheduler.enqueue(new DispatchTask(this, 1, newBubble));
		}

		@Override
		public final String toString() {
			return bubble + " " + position;
		}
	}

	/**
	 * Four slots: 0 at x = 0, 1 and 2 two bubble sizes left and right of centre at 1.1 times the
	 * surface height, and 3 at the centre on the surface edge. Slot 3, the last slot, holds the
	 * bubble that aiming previews and firing launches.
	 */
	public final class Switcher {
		public final ActivityBubbleShooter owner = ActivityBubbleShooter.this;
		public int flightCount;
		public ArrayList<Integer> queuedIds = new ArrayList<>();
		public int specialChance = 70;
		public RandomSource random = new RandomSource(0);
		/**
		 * Three flyer images, indexed by the flyer index given to animateSwap.
		 */
		public MovableBubbleHolder[] ghostHolders = new MovableBubbleHolder[3];
		public ViewGroup switchLayout = (ViewGroup) findViewById(R.id.layoutSwitcher);
		/**
		 * For a 1080×2340 screen this is min(135, 146.25) = 135 pixels.
		 */
		public float bubbleSize = Math.min(ViewUtils.getScreenWidth() / 8.0f, ViewUtils.getScreenHeight() / 16.0f);
		public BubbleSlot[] slots;
		public ImageView leftWheel;
		public ImageView rightWheel;

		/**
		 * Reads bubbleTypes and GlRenderer.surfaceHeight, so both must be ready. With width 1080
		 * and size 135, slots 1 and 2 sit at x 270 and 810, and the wheels at x 405 and 675.
		 */
		public Switcher() {
			float xCenter = ViewUtils.getScreenWidth() / 2.0f;
			float h = GlRenderer.surfaceHeight;
			slots = new BubbleSlot[4];
			slots[0] = new BubbleSlot(switchLayout, bubbleTypes.basicBubbles[0], new Vector2(0, h * 1.1f), bubbleSize);
			slots[1] = new BubbleSlot(switchLayout, bubbleTypes.basicBubbles[0], new Vector2(xCenter - bubbleSize * 2, h * 1.1f), bubbleSize);
			slots[2] = new BubbleSlot(switchLayout, bubbleTypes.basicBubbles[0], new Vector2(2.0f * bubbleSize + xCenter, h * 1.1f), bubbleSize);
			slots[3] = new BubbleSlot(switchLayout, bubbleTypes.basicBubbles[0], new Vector2(xCenter, h), bubbleSize);

			leftWheel = ViewUtils.createImageViewWithImage(switchLayout, R.drawable.switch_wheel);
			ViewUtils.layoutCentered(leftWheel, xCenter - bubbleSize, h * 1.05f, bubbleSize * 0.9f, bubbleSize * 0.9f);
			rightWheel = ViewUtils.createImageViewWithImage(switchLayout, R.drawable.switch_wheel);
			ViewUtils.layoutCentered(rightWheel, xCenter + bubbleSize, h * 1.05f, bubbleSize * 0.9f, bubbleSize * 0.9f);
			// Copies of the first slot image used to animate bubbles between slots
			for (int i = 0 ; i < 3 ; i++) {
				final ImageView templateImageView = slots[0].image;
				final ViewGroup parentView = (ViewGroup) templateImageView.getParent();
				final ImageView newImageView = ViewUtils.createImageView(parentView);
				ViewUtils.setSize(newImageView, ViewUtils.getViewWidth(templateImageView), ViewUtils.getViewHeight(templateImageView));
				newImageView.setX(templateImageView.getX());
				newImageView.setY(templateImageView.getY());
				newImageView.setScaleX(templateImageView.getScaleX());
				newImageView.setScaleY(templateImageView.getScaleY());
				newImageView.setRotation(templateImageView.getRotation());
				newImageView.setAlpha(templateImageView.getAlpha());
				newImageView.setElevation(templateImageView.getElevation());
				newImageView.setTag(templateImageView.getTag());
				newImageView.setImageDrawable(templateImageView.getDrawable());
				newImageView.setScaleType(templateImageView.getScaleType());
				newImageView.setTag("MovableBubbleAvailable");
				ghostHolders[i] = new MovableBubbleHolder(newImageView);
			}

			final TextView textView = (TextView) switchLayout.findViewById(R.id.textShotsNumber);
			// The shots counter is placed in a posted task that receives the text view and the
			// surface height.
			ViewUtils.postRunnable(textView, new TextPositionTask(this, textView, h));
		}

		/**
		 * Hides both slot images and flies a flyer from slot1 to slot2 along a PathMotion, over a
		 * 250 ms linear animator. Any flight still running on that flyer is cancelled first. The
		 * end listener runs AnimationEndTask, and each update dispatches the motion with the
		 * flyer.
		 */
		public final void animateSwap(BubbleSlot slot1, BubbleSlot slot2, boolean isFirstSwap, boolean isSecondSwap, int aFlyerIndex) {
			ViewUtils.setVisibleIf(slot1.image, false);
			ViewUtils.setVisibleIf(slot2.image, false);
			final Vector2 center1 = slot1.position;
			final Vector2 center2 = slot2.position;
			Vector2 anchor = null;
			// The arc's middle point lies equally far from both centres, 30 degrees off the line
			// between them. For centres 200 apart, half the gap is 100, divided by cos 30 gives
			// 115.5, and the point sits 57.7 off the midpoint.
			if (isFirstSwap) {
				anchor = new Vector2(center2);
				anchor.subtract(center1);
				anchor.scale(0.5f);
				float cos30 = (float) Math.cos(Math.toRadians(30));
				if (cos30 != 0) {
					anchor.posX /= cos30;
					anchor.posY /= cos30;
				}
				anchor.rotate(30);
				anchor.add(center1);
			}
			final ArrayList<Vector2> validPoints = isFirstSwap ? Vector2.asList(center1, anchor, center2) : Vector2.asList(center1, center2);
			final PathMotion motion = new PathMotion(validPoints);
			// reset sets this back to zero.
			flightCount++;
			MovableBubbleHolder holder = ghostHolders[aFlyerIndex];
			AnimatorHolder previousFlight = holder.flyAnimation;
			if (previousFlight != null) {
				previousFlight.animator.cancel();
				holder.flyAnimation = null;
			}
			MovableBubbleHolder flyer = ghostHolders[aFlyerIndex];
			ImageView sourceImage = slot1.image;
			final AnimationEndTask endTask = new AnimationEndTask(this, isSecondSwap, slot1, slot2, aFlyerIndex);
			AnimatorHolder runningFlight = flyer.flyAnimation;
			if (runningFlight != null) {
				runningFlight.animator.cancel();
				flyer.flyAnimation = null;
			}
			// The flyer starts exactly over the source image, with its rotation and drawable, so
			// the swap looks like the bubble itself moving.
			Vector2 sourceCenter = ViewUtils.getCenterPoint(sourceImage);
			ViewUtils.centerView(flyer.image, sourceCenter.posX, sourceCenter.posY);
			flyer.image.setRotation(sourceImage.getRotation());
			flyer.image.setImageDrawable(sourceImage.getDrawable());
			ViewUtils.setVisible(flyer.image);
			flyer.flyAnimation = new AnimatorHolder();
			flyer.flyAnimation.animator.addListener(new AnimatorEndListener(endTask));
			AnimatorHolder flight = flyer.flyAnimation;
			DispatchTask updateTask = new DispatchTask(flyer, 2, motion);
			flight.animator.addUpdateListener(new FloatAnimationListener(flight, updateTask));
			flight.animator.start();
		}

		/**
		 * Queued ids are used first, oldest first, and an id missing from bubblesById yields null.
		 * Levels up to the number of info-screen children never get specials. Otherwise specials
		 * come through random.chance(specialChance), and plain picks go through the repeat check
		 * below.
		 */
		public final Bubble nextBubble() {
			if (queuedIds.size() > 0) {
				int id = queuedIds.get(0).intValue();
				queuedIds.remove(0);
				return bubblesById.get(id);
			}
			if (Prefs.getLevel() <= infoScreensLayout.getChildCount()) {
				return bubbleTypes.pickBubble();
			}
			if (random.chance(specialChance)) {
				return bubbleTypes.pickSpecialBubble();
			}
			Bubble ret = bubbleTypes.pickBubble();

			// Try a few times to avoid the same bubble in both side slots
			int searchForUniqueBubbleCount = 10;
			// It picks again only while the pick equals the bubble in both slot 1 and slot 2.
			// After 10 picks the last one is returned anyway.
			while (searchForUniqueBubbleCount-- > 0) {
				boolean switchersHaveSameBubbles = true;
				for (int i = 1; i < slots.length - 1; i++) {
					if (ret != slots[i].bubble) {
						switchersHaveSameBubbles = false;
						break;
					}
				}
				if (!switchersHaveSameBubbles) {
					break;
				}
				ret = bubbleTypes.pickBubble();
			}
			return ret;
		}

		/**
		 * Every slot goes back to the blue bubble and is shown. A SHOOTING state moves on to
		 * AIMING on the first level and to WAITING_FOR_SHOOTER otherwise.
		 */
		public final void reset() {
			int i = slots.length;
			while (--i >= 0) {
				slots[i].setBubble(bubbleTypes.basicBubbles[0]);
			}
			for (BubbleSlot s : slots) {
				ViewUtils.setVisible(s.image);
			}

			if (gameState == GAME_STATE_SHOOTING) {
				gameState = firstLevel ? GAME_STATE_AIMING : GAME_STATE_WAITING_FOR_SHOOTER;
			}
			flightCount = 0;
		}
	}

	/**
	 * A 0-to-1 float animator lasting 250 ms with a linear interpolator, used for each switcher
	 * flight.
	 */
	public static final class AnimatorHolder {
		public float progress;
		public ValueAnimator animator;

		public AnimatorHolder() {
			animator = ValueAnimator.ofFloat(0, 1);
			animator.setDuration(250L);
			animator.setInterpolator(new LinearInterpolator());
		}
	}

	/**
	 * Fixed store of 150 points. count tracks the used ones, and unused points hold (-1, -1),
	 * which clear and the firing step treat as the end marker.
	 */
	public final class Route {
		public int count;
		public Vector2[] points = new Vector2[150];

		public Route() {
			for (int i = 0 ; i < points.length; i++) {
				points[i] = new Vector2(-1, -1);
			}
		}

		/**
		 * Writes into the existing point object. Points past 150 are silently dropped.
		 */
		public final void addPoint(float x, float y) {
			if (count > points.length - 1) {
				return;
			}
			count++;
			final Vector2 last = points[count - 1];
			last.posX = x;
			last.posY = y;
		}

		/**
		 * New objects are created instead of writing -1 into the old ones, so the Vector2s handed
		 * to a PathMotion when firing stay unchanged. A real point with x exactly -1 would end
		 * this loop early.
		 */
		public final void clear() {
			int i = 0;
			// Used points are replaced by fresh (-1, -1) markers
			while (i < points.length && points[i].posX != -1) {
				points[i] = new Vector2(-1, -1);
				i++;
			}
			count = 0;
		}
	}

	/**
	 * Returns false when the path misses the wall. Otherwise both path ends move to the wall hit
	 * point, the end is laid out over the remaining length and rotated by 180 minus the path
	 * angle, which reflects the path off a vertical wall, and the hit point joins the route. For
	 * example, a 1000-long path at 60 degrees that hits after 400 continues 600 at 120 degrees.
	 */
	public final boolean tryAimPath(SegmentPair wall, SegmentPair bubblePath) {
		final Vector2 wallPoint = bubblePath.intersect(wall.startPoint, wall.endPoint, true);
		if (wallPoint == null) {
			return false;
		}
		// Mirror the rest of the path at the wall
		final float pathAngle = Vector2.angleBetween(bubblePath.startPoint, bubblePath.endPoint);
		final float lineLength = bubblePath.startPoint.distanceTo(bubblePath.endPoint);
		final float remainingLength = lineLength - ViewUtils.pointDistance(bubblePath.startPoint, wallPoint);
		bubblePath.endPoint.posX = wallPoint.posX;
		bubblePath.endPoint.posY = wallPoint.posY;
		bubblePath.startPoint.posX = wallPoint.posX;
		bubblePath.startPoint.posY = wallPoint.posY;
		bubblePath.endPoint.translate(remainingLength, 0);
		bubblePath.endPoint.subtract(bubblePath.startPoint);
		bubblePath.endPoint.rotate(180.0f - pathAngle);
		bubblePath.endPoint.add(bubblePath.startPoint);
		route.addPoint(wallPoint.posX, wallPoint.posY);
		return true;
	}

	@Override
	public final void finalize() throws Throwable {
		try {
			instanceCount.decrementAndGet();
		} finally {
			super.finalize();
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		try {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			super.onCreate(savedInstanceState);

			// Both cached screen sizes are reset to -1 before the layout is set.
			ViewUtils.screenWidth = -1;
			ViewUtils.screenHeight = -1;

			ViewUtils.hideSystemUi(this);
			BubbleShooterTask callback = new BubbleShooterTask(this, 0);
			ActionBackCallback cb = new ActionBackCallback(callback);
			// Back presses are routed to BubbleShooterTask with code 0.
			this.getOnBackPressedDispatcher().addCallback(cb);
			setContentView(R.layout.activity_bubble_shooter);

			ViewGroup rootView = ViewUtils.getContentRoot(this);
			ViewUtils.postRunnable(rootView, new ViewPostTask(rootView, 1));
			ViewUtils.setGone(findViewById(R.id.layoutSettingsEditor));
			ViewUtils.setGone(findViewById(R.id.layoutSwitcher));
			buttonsLayout = findViewById(R.id.layoutButtons);
			ViewUtils.setInvisible(buttonsLayout);
			touchPad = findViewById(R.id.touchPad);
			soundButton = findViewById(R.id.imageSoundButton);
			imageSettings = findViewById(R.id.imageSettings);
			imageSkipIntro = findViewById(R.id.imageSkipIntro);

			Prefs.putBoolean("Log", true);
			AnimationScheduler.clear();
			updateLevelText();
			firstLevel = Prefs.getLevel() == 1;
			hideInfoScreens();
			ViewUtils.logMessage("onCreate");
			scheduler = new RedrawQueue(this);
			levelHintLayout = findViewById(R.id.layoutLevelHint);
			// Enqueued right after the queue exists, since anything posted while scheduler is null
			// would fail.
			scheduler.enqueue(new ShooterActionTask(this, 8));
			levelRecords = new LevelRecords();
			if (ViewUtils.isDebug()) {
				levelsData = new LevelsData();
			}
			ViewUtils.setGone(findViewById(R.id.layoutLevelsUI));
			ViewUtils.setGone(findViewById(R.id.imageSkipIntro));
			starsPerLevel = new StarsPerLevel();
			adManager = new UnityAdsManager(this, "YOUR_UNITY_GAME_ID");

			ViewUtils.setVisible(findViewById(R.id.layoutFirstAppScreen));

			ViewUtils.postToDecorView(this, new ShooterActionTask(this, 0));

			// Restart the app when the configuration changes
			restartReceiver = new RestartReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
			registerReceiver(restartReceiver, filter);

			if (ViewUtils.isDebug()) {
				// Debug builds run BubbleShooterTask with code 8 after 500 ms.
				ViewUtils.runAfterDelay(500, new BubbleShooterTask(this, 8));
			}

			ShooterSetupTask sliceTask = new ShooterSetupTask(this, 6);
			SafeRunnable safeProxy = new SafeRunnable(2, sliceTask);
			Thread loadThread = new Thread(safeProxy);
			loadThread.setName("SliceThread");
			loadThread.start();
		} catch (Exception e) {
			ViewUtils.logException(e);
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		paused = true;
		if (restartReceiver != null) {
			unregisterReceiver(restartReceiver);
		}
		if (glRenderer != null) {
			glRenderer.destroySurface();
		}

		// The level select map is released before the board and effects are.
		LevelMap map = levelSelectMap;
		if (map != null) {
			map.release();
		}
		levelSelectMap = null;

		ParticleWorld particleSystem = effects;
		if (particleSystem != null) {
			particleSystem.clear(true);
		}
		effects = null;
		if (effectsManager != null) {
			effectsManager.engine = null;
		}
		effectsManager = null;

		BubbleBoard board = gameBoard;
		if (board != null) {
			board.resetBubbleStates();
			board.clearSelection();
			board.grid = null;
		}
		gameBoard = null;
		AnimationScheduler.clear();
		RedrawQueue redrawQueue = scheduler;
		if (redrawQueue != null) {
			synchronized (redrawQueue) {
				ViewUtils.removeFromParent(redrawQueue.view, false);
			}
		}
		scheduler = null;
		ViewUtils.logMessage("onDestroy");
	}

	@Override
	public final void onPause() {
		super.onPause();
		paused = true;
		GlRenderer renderer = glRenderer;
		if (renderer != null) {
			GLSurfaceView surfaceView = renderer.surfaceView;
			if (surfaceView != null) {
				surfaceView.onPause();
			}
		}
		ParticleWorld particleSystem = effects;
		if (particleSystem != null) {
			particleSystem.sounds.trimStreams(0);
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		GlRenderer renderer = glRenderer;
		if (renderer != null) {
			GLSurfaceView surfaceView = renderer.surfaceView;
			if (surfaceView != null) {
				surfaceView.onResume();
			}
		}
		if (!ViewUtils.isVisible(findViewById(R.id.settingsWindow))
				&& !ViewUtils.isVisible(findViewById(R.id.layoutLevelsUI))) {
			paused = false;
		}
	}

	/**
	 * Shows the container but hides every child. nextBubble also uses this container's child count
	 * as the last level that gets no specials.
	 */
	public final void hideInfoScreens() {
		ViewUtils.setVisible(infoScreensLayout = findViewById(R.id.layoutInfoScreens));
		ViewGroup screens = infoScreensLayout;
		for (int i = 0; i < screens.getChildCount(); i++) {
			ViewUtils.setVisibleIf(screens.getChildAt(i), false);
		}
	}

	/**
	 * Sets the icon and the sound flag. effects must already exist, and the value is saved only
	 * when save is true.
	 */
	public final void setSoundIcon(int viewId, boolean soundOn, boolean save) {
		ViewUtils.setImageResource((ImageView) findViewById(viewId), soundOn ? R.drawable.sound_on : R.drawable.sound_off);
		effects.sounds.enabled = soundOn;
		if (save) {
			Prefs.putBoolean("SoundOn", soundOn);
		}
	}

	/**
	 * Flips the stored flag, which defaults to on. Both icons are updated but the value is saved
	 * once, by the second call, and the label shows the new state.
	 */
	public final void toggleSound() {
		boolean soundWasOn = Prefs.getBoolean("SoundOn", true);
		boolean soundOn = !soundWasOn;
		setSoundIcon(R.id.imageMenuSound, soundOn, false);
		setSoundIcon(R.id.imageSoundButton, soundOn, true);
		((TextView) findViewById(R.id.textSound)).setText("Sound is " + (!soundWasOn ? "On" : "Off"));
	}

	/**
	 * Adds to anchor a child that fires once after burstDelay and leads into a star emitter at
	 * (aX, aY), whose emit count curve runs 1, 1, 0.2 at times 0, 0.2, 1. Both outcomes show a
	 * star sprite; a loss uses the bad star, scaled 0.9 on x, and stops there. A victory also
	 * plays the sword sound and adds a stream of highlight sprites at rate 250, colored from BLUE
	 * and green.
	 */
	public final void spawnStarBurst(ParticleLayer anchor, float aX, float aY, float burstDelay, boolean isVictory) {
		ParticleLayer trailEmitter = anchor.createChild();
		trailEmitter.lifetimeRange.setMin(burstDelay);
		trailEmitter.startBurstCount = 1;
		ParticleLayer sparkEmitter = new ParticleLayer(this);
		sparkEmitter.name = "starEmitter";
		sparkEmitter.lifetimeRange.setMin(2000);
		sparkEmitter.startScale = 0.0f;
		sparkEmitter.startPosition.posX = aX;
		sparkEmitter.startPosition.posY = aY;
		sparkEmitter.emitCountRange.setCurvePoints(toFloatArray(1.0, 1.0, 0.2), toFloatArray(0, 0.2, 1));
		if (isVictory) {
			sparkEmitter.startSoundId = ParticlePresets.sword02SoundId;
		}
		trailEmitter.nextLayer = sparkEmitter;

		FrameAnimation animation = sparkEmitter.createItem();
		animation.addFrameId(isVictory ? starTextureGood : starTextureBad);
		animation.lifetimeRange.setMin(3000);
		animation.startBurstCount = 1;
		animation.endScale = 200;
		animation.startScale = 200;
		animation.tintEnabled = true;
		animation.tintAmount = 0;
		animation.scaleXRange.setValue(isVictory ? 1f : 0.9f);

		if (!isVictory) {
			return;
		}
		animation = sparkEmitter.createItem();
		animation.addFrameId(highlightTexture);
		animation.lifetimeRange.setMin(3000);
		animation.emitRateRange.setValue(250);
		animation.endScale = 200;
		animation.startScale = 200;
		animation.scaleXRange.setValue(0.08f);
		Property sizeCurve = animation.moveSpeedRange;
		sizeCurve.range.setMin(3);
		sizeCurve.range.setMax(1);
		sizeCurve.setUniformCurve(toFloatArray(1.0, 0.7));
		animation.glowRange.setValue(10f);
		animation.tintEnabled = true;
		animation.tintAmount = 1;
		animation.colorSource.setColors(R.color.BLUE, R.color.green);
		animation.colorSourceMode = 2;
		animation.directionSpreadRange.setMin(40);
		animation.directionRange.setMin(-90);
		Property fadeCurve = animation.spriteAlphaRange;
		fadeCurve.range.setMin(1.0f);
		fadeCurve.setCurvePoints(toFloatArray(1.0, 1.0, 0.2), toFloatArray(0.0, 0.7, 1.0));
	}

	/**
	 * A null emitter is ignored. Otherwise it is wrapped in a ParticleSystem and added to effects,
	 * which must exist.
	 */
	public final void addEmitter(ParticleLayer emitter) {
		if (emitter == null) {
			return;
		}
		effects.add(new ParticleSystem(emitter));
	}

	/**
	 * Debug builds append the memory use and the level's record, or -1 when there is none, for
	 * example "LEVEL 12,180,9". A snackbar appears when memory grew by more than 20 since the
	 * previous call.
	 */
	public final void updateLevelText() {
		TextView levelLabel = findViewById(R.id.textViewLevelNumber);
		String levelText = "LEVEL " + Prefs.getLevel();
		if (ViewUtils.isDebug()) {
			long currentMemory = ViewUtils.getMemoryUsage(this);
			if (lastMemoryMb != -1 && currentMemory - lastMemoryMb > 20) {
				ViewUtils.showMessageSnackbar(this, "Memory jumped in " + (currentMemory - lastMemoryMb) + " MB");
			}
			lastMemoryMb = currentMemory;
			levelText += "," + currentMemory;
			if (levelRecords != null) {
				levelText += "," + levelRecords.records.valueOr(Prefs.getLevel(), -1);
			}
		}
		levelLabel.setText(levelText);
	}

	/**
	 * Draws a quad as long as the segment and thickness wide, centred on its midpoint and rotated
	 * to the segment's angle. For example (0,0) to (100,0) at thickness 10 gives a quad from x 0
	 * to 100 and y -5 to 5 at 0 degrees.
	 */
	public final void drawSegment(float startX, float startY, float endX, float endY, float thickness, int segmentTexture, int defaultColor) {
		float width = ViewUtils.distance(startX, startY, endX, endY);
		float angleDeg = ViewUtils.angleDegrees(startX, startY, endX, endY);
		float xPos = (startX + endX) * 0.5f - width * 0.5f;
		float yPos = (startY + endY) * 0.5f - thickness * 0.5f;
		// A segmentTexture of -1 selects lineTexture.
		if (segmentTexture == -1) {
			segmentTexture = lineTexture;
		}
		GlRenderer.drawQuad(segmentTexture, xPos, yPos, xPos + width, yPos + thickness, angleDeg, defaultColor, false, 0);
	}

	/**
	 * Debug builds only: shows the settings JSON indented by 1, read while holding the settings
	 * lock. The save button runs BubbleShooterTask with code 1.
	 */
	public final void showSettingsEditor() {
		if (!ViewUtils.isDebug()) {
			return;
		}
		ViewUtils.setVisible(findViewById(R.id.layoutSettingsEditor));
		SettingsStore settings = Prefs.settings;
		String settingsText;
		if (settings != null) {
			synchronized (settings) {
				try {
					settingsText = settings.settingsCache.toString(1);
				} catch (JSONException e) {
					e.printStackTrace();
					settingsText = "Failed to read Json";
				}
			}
		} else {
			settingsText = "";
		}
		TextView editTextSettings = findViewById(R.id.editTextSettings);
		editTextSettings.setText(settingsText);
		ViewUtils.setOnClickAction(findViewById(R.id.imageButtonSettingEditorSave), new BubbleShooterTask(this, 1));
	}

	/**
	 * Runs after a shot settles. It ends the level when row 3 is empty, or when the board is
	 * cleared; otherwise it returns to aiming or waiting. The board's busy field is reused here as
	 * the "only rocks left" flag.
	 */
	public final void resolveBoard() {
		route.clear();
		BubbleBoard board = gameBoard;
		// An empty row 3 ends the level before any other check.
		if (board.isRowEmpty(3)) {
			gameState = GAME_STATE_LEVEL_END;
			return;
		}
		boolean isBoardClear = false;
		if (board.hasFlyers) {
			board.pendingDrops = 0;
			// Boards with flyers count with action 1 into pendingDrops, and the level ends when that
			// count stays 0.
			board.forEachBubble(0, new BubbleAction(board, 1));
			isBoardClear = board.pendingDrops == 0;
		} else {
			// The level is done when only rocks are left
			board.busy = true;
			// busy starts true. The first settled bubble that is not a rock sets it false and
			// stops the search, so the board counts as clear when every settled bubble is type 5
			// or none is settled.
			colorTest: for (int r = 0; r < board.rows; r++) {
				for (int c = 0; c < board.columns; c++) {
					app.bubbles.Bubble current = board.grid[r][c];
					if (current != null && current.isSettled()) {
						if (current.info.type == 5) {
							board.busy &= true;
						} else {
							board.busy = false;
						}
						if (!board.busy) {
							break colorTest;
						}
					}
				}
			}
			isBoardClear = board.busy;
		}
		if (isBoardClear) {
			gameState = GAME_STATE_LEVEL_END;
			return;
		}
		gameBoard.resetBubbleStates();
		// Aiming resumes only if the player is still touching inside the play surface.
		gameState = touchHeld && touchY < GlRenderer.surfaceHeight ? GAME_STATE_AIMING : GAME_STATE_WAITING_FOR_SHOOTER;
		if (ViewUtils.isDebug()) {
			scheduler.enqueue(new ShooterActionTask(this, 4));
		}
	}

	/**
	 * Called on every frame. It does nothing until the switcher exists, and game logic steps only
	 * when frameTimer restarts. Then the route, the bubbles and the effects are drawn on every
	 * call.
	 */
	public final void updateGame() {
		if (switcher == null) {
			return;
		}
		if (frameTimer.restart()) {
			AnimationScheduler.tick();
			switch (gameState) {
				case GAME_STATE_READY: {
					// PAUSED blocks any second ad call. The same task is passed for all three ad
					// outcomes.
					gameState = GAME_STATE_PAUSED;
					BubbleShooterTask adDone = new BubbleShooterTask(this, 2);
					adManager.showInterstitial(adDone, adDone, adDone);
					break;
				}
				case GAME_STATE_AIMING: {
					// The route is rebuilt from scratch on each logic step.
					route.clear();
					if (firstLevel) {
						// Sweep the aim from side to side on the first level
						aimY = GlRenderer.surfaceHeight * 0.7f;
						// The parity of aimX stores the direction: even values move by +8 and stay
						// even, odd values move by -8 and stay odd. With width 1000 the low clamp
						// gives 100 (even, so it turns right) and the high clamp 899 (odd, so it
						// turns left).
						aimX += (aimX % 2 == 0 ? 1 : -1) * 8;
						if (aimX < GlRenderer.surfaceWidth * 0.1f) {
							aimX = ((int) (GlRenderer.surfaceWidth * 0.1f) / 2) * 2;
						}
						if (aimX > GlRenderer.surfaceWidth * 0.9f) {
							aimX = ((int) (GlRenderer.surfaceWidth * 0.9f) / 2) * 2 - 1;
						}
					}
					// A touch below the surface means no aim. States and selection are then
					// cleared after the switch.
					if (!(aimY > GlRenderer.surfaceHeight)) {
						final app.bubbles.Bubble lastHit = gameBoard.selectedBubble;
						float shooterX = ViewUtils.getScreenWidth() / 2.0f;
						float shooterY = GlRenderer.surfaceHeight * 1.0f;
						// The walls sit 0.58 of bubbleRadius inside each screen edge.
						float sideEdgeInset = gameBoard.bubbleRadius * 0.58f;
						leftBound.setPoints(sideEdgeInset, GlRenderer.surfaceHeight, sideEdgeInset, 0f);
						rightBound.setPoints(GlRenderer.surfaceWidth - sideEdgeInset, GlRenderer.surfaceHeight, GlRenderer.surfaceWidth - sideEdgeInset, 0f);
						// aimY is clamped to 20–96% of the surface height.
						aimY = ViewUtils.clamp(aimY, GlRenderer.surfaceHeight * 0.2f, GlRenderer.surfaceHeight * 0.96f);
						aimPath.setPoints(shooterX, shooterY, aimX, aimY);
						aimPath.nudge(0f, -16000f);
						route.addPoint(shooterX, shooterY);
						// Follow the aim path, bouncing off the side walls, until it ends on a bubble
						boolean firstBounce = true;
						// 0 means no wall hit yet, 1 the left wall, 2 the right wall. After the
						// first bounce the walls alternate, and the loop ends when a bounce fails.
						int bounceWall = 0;
						while (true) {
							BubbleBoard board = gameBoard;
							board.clearSelection();
							// 10000 acts as "no candidate yet" for the nearest-contact search.
							BubbleBoard.bestDistance = 10000.0f;
							board.forEachBubble(1, new CandidateListener(board, aimPath));
							boolean targetFound;
							if (board.hoverBubble != null) {
								BubbleBoard.bestDistance = 10000.0f;
								for (int side = 0; side <= 5; side++) {
									app.bubbles.Bubble neighbour = board.neighborAt(board.hoverBubble, side);
									if (neighbour != null && neighbour.info.type == 3) {
										Vector2 contact;
										// A neighbour within 0.55 of bubbleRadius of the path start
										// is hit at the start itself. With bubbleRadius 100 that
										// radius is 55.
										if (ViewUtils.pointDistance(aimPath.startPoint, neighbour.position) <= neighbour.board.bubbleRadius * 0.5f * 1.1f) {
											contact = aimPath.startPoint;
										} else {
											contact = neighbour.bounceOff(aimPath, 1.1f);
											if (contact == null) {
												continue;
											}
										}
										float contactDistance = ViewUtils.pointDistance(aimPath.startPoint, contact);
										// Ties go to the later side, since only a strictly larger
										// distance is rejected.
										if (!(contactDistance > BubbleBoard.bestDistance)) {
											BubbleBoard.bestDistance = contactDistance;
											Vector2 hitPoint = board.dragPoint;
											hitPoint.posX = contact.posX;
											hitPoint.posY = contact.posY;
											board.selectedBubble = neighbour;
										}
									}
								}
								targetFound = board.hoverBubble != null && board.selectedBubble != null;
							} else {
								board.clearSelection();
								BubbleBoard.bestDistance = -1.0f;
								board.forEachBubble(3, new BubbleVisitor(board, 0, aimPath));
								targetFound = board.selectedBubble != null;
							}
							boolean pathEnds;
							if (targetFound) {
								BubbleBoard targetBoard = gameBoard;
								Vector2 hitPoint = targetBoard.dragPoint;
								// A hit point above the top edge (negative y) is rejected and the
								// path keeps bouncing.
								if (!(hitPoint.posY < 0.0f)) {
									aimPath.endPoint.posX = hitPoint.posX;
									aimPath.endPoint.posY = hitPoint.posY;
									// The target cell previews the loaded bubble from the last
									// slot.
									gameBoard.selectedBubble.assignInfo(switcher.slots[switcher.slots.length - 1].bubble);
									route.addPoint(hitPoint.posX, hitPoint.posY);
									pathEnds = true;
								} else {
									targetBoard.clearSelection();
									pathEnds = false;
								}
							} else {
								pathEnds = false;
							}
							// A path continues through bounces when it found no target or when its
							// start went above the top.
							if (!pathEnds || aimPath.startPoint.posY < 0.0f) {
								if (firstBounce) {
									bounceWall = tryAimPath(leftBound, aimPath) ? 1 : 0;
									if (bounceWall == 0) {
										bounceWall = tryAimPath(rightBound, aimPath) ? 2 : 0;
									}
									firstBounce = false;
									continue;
								}
								if (bounceWall != 0) {
									if (bounceWall == 1) {
										bounceWall = tryAimPath(rightBound, aimPath) ? 2 : 0;
										continue;
									}
									bounceWall = tryAimPath(leftBound, aimPath) ? 1 : 0;
									continue;
								}
								// With no wall left to hit, the route ends at the path's end and
								// nothing stays selected.
								route.addPoint(aimPath.endPoint.posX, aimPath.endPoint.posY);
								gameBoard.clearSelection();
							}
							break;
						}
						// Highlight the group connected to a newly selected bubble
						BubbleBoard board = gameBoard;
						app.bubbles.Bubble selectedBall = board.selectedBubble;
						// The connected group is recomputed only when the selected cell differs
						// from the one at the start of the step, not on every frame the aim stays
						// put.
						if (selectedBall != null && lastHit != selectedBall) {
							board.resetBubbleStates();
							ArrayList<app.bubbles.Bubble> lastList = new ArrayList<>();
							lastList.add(selectedBall);
							HashSet<app.bubbles.Bubble> lastResult = new HashSet<>();
							lastResult.add(selectedBall);
							board.collectConnected(selectedBall, true, lastList, lastResult);
							HashSet<app.bubbles.Bubble> visitedBallSet = new HashSet<>(lastList);
							board.floodCollect(new ArrayList<>(lastList), lastList, visitedBallSet);
							for (app.bubbles.Bubble bubble : lastList) {
								bubble.selected = true;
							}
						}
						BubbleBoard currentBoard = gameBoard;
						if (currentBoard.selectedBubble == null) {
							currentBoard.resetBubbleStates();
						}
						break;
					}
					gameBoard.resetBubbleStates();
					gameBoard.clearSelection();
					break;
				}
				case GAME_STATE_FIRING: {
					// A shot with no selected target goes straight to resolveBoard.
					if (gameBoard.selectedBubble == null) {
						resolveBoard();
						break;
					}
					effects.sounds.playDefault(ParticlePresets.ballSelectedSoundId);
					BubbleShooterTask resolveAction = new BubbleShooterTask(this, 4);
					ParticleLayer shotEmitter = new ParticleLayer(this);
					shotEmitter.name = "MainEmitter";
					shotEmitter.startPosition.set(route.points[0]);
					shotEmitter.lifetimeRange.setMin(0f);
					final Vector2[] routePoints = route.points;
					ArrayList<Vector2> routePointList = new ArrayList<>();
					int idx = 0;
					// Used route points are collected up to the (-1, -1) marker. At least two are
					// needed, since the last segment is read from the final two.
					while (idx < routePoints.length - 1 && routePoints[idx].posX != -1) {
						routePointList.add(routePoints[idx]);
						idx++;
					}
					int pointCount = routePointList.size();
					SegmentPair lastSegment = new SegmentPair(route.points[pointCount - 2], route.points[pointCount - 1]);
					// Drop the last corner when the final segment is short
					if (lastSegment.startPoint.distanceTo(lastSegment.endPoint) < 300.0f) {
						routePointList.remove(pointCount - 2);
					}
					PathMotion routeMotion = new PathMotion(routePointList, 0);
					float totalRouteDistance = 0;
					int pointIdx = 1;
					// The distance sums every original segment, including a dropped corner. A
					// 1500-pixel route gives a lifetime of 600.
					while (pointIdx < route.points.length - 1 && route.points[pointIdx].posX != -1) {
						totalRouteDistance += route.points[pointIdx - 1].distanceTo(route.points[pointIdx]);
						pointIdx++;
					}
					ParticleLayer move = shotEmitter.createChild();
					move.name = "MoveInRoute";
					move.lifetimeRange.setMin((int) (totalRouteDistance * 0.4f));
					move.startBurstCount = 1;
					move.position.posX = 0;
					move.position.posY = 0;
					move.shape = 3;
					move.evenLayout = true;
					move.positionJitter = 2f;
					move.motionMode = 5;
					move.motionPath = routeMotion;
					move.directionRange.setMin(0f);
					move.directionSpreadRange.setMin(0f);
					move.childSpeedRange.setUniformCurve(toFloatArray(1.0, 0.2));
					// BubbleShooterTask with code 4 runs when the moving layer finishes.
					move.onFinish = resolveAction;

					// Two sprite streams use the loaded bubble's texture: a dense tinted one at
					// rate 12000 and a lighter untinted white one at rate 3000.
					FrameAnimation selectGlow = move.createItem();
					selectGlow.addFrameId(switcher.slots[switcher.slots.length - 1].bubble.glTextureId);
					selectGlow.startScale = 8;
					selectGlow.endScale = 8;
					Range glowLifetime = selectGlow.lifetimeRange;
					glowLifetime.min.setValue(700f);
					glowLifetime.setMax(300f);
					selectGlow.emitRateRange.setValue(12000f);
					selectGlow.glowRange.setValue(0f);
					selectGlow.tintEnabled = true;
					selectGlow.tintAmount = 0.1f;
					selectGlow.scaleXRange.setValue(0.5f);
					Property sizeCurve = selectGlow.moveSpeedRange;
					sizeCurve.range.setMin(20f);
					sizeCurve.range.setMax(15f);
					sizeCurve.setCurvePoints(toFloatArray(1.0, 0.3, 0.0, 0.0), toFloatArray(0.0, 0.05, 0.8, 1.0));
					Property fadeCurve = selectGlow.spriteAlphaRange;
					fadeCurve.range.setMin(1.0f);
					fadeCurve.setUniformCurve(new float[]{1.0f, 1.0f, 0.0f});

					FrameAnimation trailGlow = move.createItem();
					trailGlow.addFrameId(switcher.slots[switcher.slots.length - 1].bubble.glTextureId);
					trailGlow.startScale = 8;
					trailGlow.endScale = 8;
					Range trailLifetime = trailGlow.lifetimeRange;
					trailLifetime.min.setValue(700f);
					trailLifetime.setMax(300f);
					trailGlow.emitRateRange.setValue(3000f);
					trailGlow.glowRange.setValue(0f);
					trailGlow.tintEnabled = false;
					trailGlow.colorSource.setColors(R.color.white);
					trailGlow.scaleXRange.setValue(0.5f);
					Property trailSizeCurve = trailGlow.moveSpeedRange;
					trailSizeCurve.range.setMin(14f);
					trailSizeCurve.range.setMax(8f);
					trailSizeCurve.setCurvePoints(toFloatArray(1.0, 0.3, 0.0, 0.0), toFloatArray(0.0, 0.05, 0.8, 1.0));
					Property trailFadeCurve = trailGlow.spriteAlphaRange;
					trailFadeCurve.range.setMin(1.0f);
					trailFadeCurve.setUniformCurve(new float[]{1.0f, 1.0f, 0.0f});
					addEmitter(shotEmitter);
					// The state leaves FIRING, so the emitter is built only once per shot.
					gameState = GAME_STATE_BALL_REMOVAL;
					break;
				}
				case GAME_STATE_LEVEL_END: {
					// Runs once per win, because the state moves on to LEVEL_DATA at the end.
					gameBoard.resetBubbleStates();
					gameBoard.clearSelection();
					scheduler.enqueue(new ShooterActionTask(this, 3));
					effects.sounds.playDefault(ParticlePresets.levelWinSoundId);
					int starsGained;
					if (levelRecords != null) {
						if (ViewUtils.isDebug()) {
							// Debug builds keep the best move counts on the device
							boolean recordUpdated = false;
							if (moveCount != -1 && ViewUtils.isDebug()) {
								int record = levelRecords.records.valueOr(Prefs.getLevel(), -1);
								if (record == -1 || record > moveCount) {
									levelRecords.records.map.put(Prefs.getLevel(), moveCount);
									ViewUtils.writeFile("level_records.txt", levelRecords.records.serialize());
									recordUpdated = true;
								}
							}
							if (recordUpdated) {
								int recordLevel = Prefs.getLevel();
								StringBuilder ids = new StringBuilder();
								for (int i = 0; i < levelBubbleIds.size(); i++) {
									if (i > 0) {
										ids.append(',');
									}
									ids.append(levelBubbleIds.get(i));
								}
								String entry = "{\"" + recordLevel + "\", \"" + ids.toString() + "\", \"" + levelCode + "\"},\n";
								levelsData.dataStore.entries.put(Prefs.getLevel(), entry);
								ViewUtils.writeFile("levels_data.txt", levelsData.dataStore.format(true));
								ViewUtils.writeFile("levels_data_clean.txt", levelsData.dataStore.format(false));
							}
						}
						int previousRecord = levelRecords.records.valueOr(Prefs.getLevel(), -1);
						if (previousRecord != -1) {
							// With a record r, moves up to r give 3 stars, up to 2r give 2, and
							// more give 1. For r = 4: 4 moves give 3, 7 give 2, 9 give 1. An
							// unknown moveCount or a missing record gives 3.
							if (previousRecord < moveCount && moveCount <= previousRecord * 2) {
								starsGained = 2;
							} else {
								starsGained = 3;
							}
							if (previousRecord * 2 < moveCount) {
								starsGained = 1;
							}
						} else {
							starsGained = 3;
						}
						int level = Prefs.getLevel();
						// Stored stars only go up; a lower result leaves the saved value as it is.
						if (starsGained > starsPerLevel.stars.valueOr(level, 0)) {
							starsPerLevel.stars.map.put(level, starsGained);
							String starsData = starsPerLevel.stars.serialize();
							Prefs.getStore().putString("UserStarsPerLevel", starsData);
						}
					} else {
						starsGained = 3;
					}
					BubbleBoard board = gameBoard;
					LevelSetupTask nextLevelTask = new LevelSetupTask(starsGained, 0, this);
					try {
						AtomicInteger bubbleCount = new AtomicInteger();
						// Either way the next level is scheduled 1500 ms later. When bubbles
						// remain, BubbleAction with code 0 is first run on each of them.
						board.forEachBubble(1, new CountingVisitor(1, bubbleCount));
						if (bubbleCount.get() == 0) {
							board.activity.callbackQueue.schedule(1500L, nextLevelTask);
						} else {
							board.forEachBubble(1, new BubbleAction(board, 0));
							board.activity.callbackQueue.schedule(1500L, nextLevelTask);
						}
					} catch (Exception e) {
						ViewUtils.logException(e);
					}
					gameState = GAME_STATE_LEVEL_DATA;
					break;
				}
				default:
					break;
			}
		}

		GlRenderer.clearAndDraw();

		if (gameState == GAME_STATE_AIMING) {
			Route currentRoute = route;
			if (currentRoute != null && currentRoute.count > 1) {
				// Mix 80% of the next bubble color with 20% white
				int bubbleColor = switcher.slots[switcher.slots.length - 1].bubble.pixelColor;
				Color color = Color.valueOf(Color.red(bubbleColor), Color.green(bubbleColor), Color.blue(bubbleColor));
				// Opaque white, so each channel reads 255.
				Color white = Color.valueOf(Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE));
				if (white != null) {
					if (color == null) {
						color = white;
					} else {
						float red = (color.red() * 0.8f + white.red() * 0.2f) / 1.0f / 255.0f;
						float green = (color.green() * 0.8f + white.green() * 0.2f) / 1.0f / 255.0f;
						float blue = (color.blue() * 0.8f + white.blue() * 0.2f) / 1.0f / 255.0f;
						color = Color.valueOf(red, green, blue);
					}
				}
				int routeColor = color.toArgb();
				int segmentIndex = 0;
				// Each segment gets a dashed thin line, then a 15-wide path texture in the route
				// color. The first segment also gets the guide quad.
				while (segmentIndex < route.count - 1) {
					final Vector2 first = route.points[segmentIndex];
					int nextIndex = segmentIndex + 1;
					final Vector2 second = route.points[nextIndex];
					scratchLine.startPoint.posX = first.posX;
					scratchLine.startPoint.posY = first.posY;
					scratchLine.endPoint.posX = second.posX;
					scratchLine.endPoint.posY = second.posY;
					float lineLength = scratchLine.startPoint.distanceTo(scratchLine.endPoint);
					float currentStart = 30.0f;
					scratchLine.nudge(0.0f, lineLength - 30.0f);
					drawSegment(scratchLine.startPoint.posX, scratchLine.startPoint.posY, scratchLine.endPoint.posX, scratchLine.endPoint.posY, 10.0f, -1, -1);
					// Dashes along the segment
					float totalLen = ViewUtils.pointDistance(first, second);
					// currentStart advances by up to 50, and the loop stops when fewer than 20
					// pixels remain. For a 175-long segment it moves 30 → 80 → 130 → 175, drawing
					// three more dashes.
					while (currentStart < totalLen) {
						float segmentShift;
						if (currentStart + 50.0f > totalLen) {
							segmentShift = totalLen - currentStart;
						} else {
							segmentShift = 50.0f;
						}
						if (segmentShift < 20.0f) {
							break;
						}
						currentStart += segmentShift;
						scratchLine.nudge(0.0f, -segmentShift);
						scratchLine.nudge(50.0f, 0.0f);
						drawSegment(scratchLine.startPoint.posX, scratchLine.startPoint.posY, scratchLine.endPoint.posX, scratchLine.endPoint.posY, 10.0f, -1, -1);
					}

					drawSegment(first.posX, first.posY, second.posX, second.posY, 15.0f, pathTexture, routeColor);

					if (segmentIndex == 0) {
						Vector2 startPoint = new Vector2(first);
						Vector2 endPoint = new Vector2(second);
						float segmentLen = ViewUtils.pointDistance(first, endPoint);
						// The guide covers at most the first 250 pixels from the shooter. For
						// example, a 600-long segment has its end pulled back by 350.
						if (segmentLen > 250.0f) {
							endPoint.moveTowards(segmentLen - 250.0f, first);
						}
						startPoint.moveTowards(0.0f, endPoint);
						drawSegment(startPoint.posX, startPoint.posY, endPoint.posX, endPoint.posY, switcher.bubbleSize * 1.5f, guideTexture, routeColor);

						if (firstLevel) {
							// The hint sits beyond the guide's end, at twice the guide's length
							// from its start.
							endPoint.moveTowards(-ViewUtils.pointDistance(startPoint, endPoint) * 1.0f, startPoint);
							float hintX = endPoint.posX;
							float hintY = endPoint.posY;
							GlRenderer.drawQuad(hintTexture, hintX + 10.0f, hintY, hintX + 180.0f, hintY + 135.0f, 0.0f, Color.BLACK, true, 0.0f);
						}
					}
					segmentIndex = nextIndex;
				}
			}
		}

		BubbleBoard board = gameBoard;
		// The bubbles are drawn on every call, after the route, in two passes: flyers last.
		board.forEachBubble(0, new BubbleRefreshAction(0));
		board.forEachBubble(0, new BubbleResetAction(1));
		// Effects are drawn over the bubbles, after which the vertex attributes are disabled for
		// the next frame.
		effects.draw(null, false);
		GlRenderer.disableAttribs();
	}
}
