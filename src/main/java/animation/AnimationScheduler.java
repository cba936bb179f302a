/*
 * Runs time-based animations from one shared static list. add appends an Animation and resets it
 * to the shared clock, and each tick advances the clock by the measured wall-clock gap and passes
 * it to each animation's update. An animation that returns true is removed and its onEnd action
 * runs. Each animation measures progress as elapsed minus startTime, both taken from clock.total
 * at reset, so reset must run before the first update. The concrete kinds move, rotate, tween or
 * follow a TargetRef holding a view or a sprite, and SequenceAnimation chains or runs children
 * together with repeats.
 */
package animation;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.bubbles.TargetRef;
import app.tasks.UiUpdateTask;
import mapping.TypeCodeMapper;

import java.util.ArrayList;
import java.util.Locale;

public final class AnimationScheduler
{
	/**
	 * Live animations in the order added; tick walks it by index and removes finished entries in
	 * place.
	 */
	public static ArrayList<Animation> animations =
		new ArrayList<>();
	
	/**
	 * While true, tick returns before reading the time, so lastTime goes stale; a pause longer
	 * than a second then lands in a skipped frame and never reaches clock.total, while a shorter
	 * one is added as a single large delta.
	 */
	public static boolean paused = false;
	
	/**
	 * Shared time base: lastTime is the wall-clock time of the previous tick, delta the last gap
	 * and total the sum of accepted gaps, which every animation's startTime and elapsed are
	 * measured against.
	 */
	public static TimeState clock =
		new TimeState();
	
	/**
	 * Incremented by each Animation constructor, giving every instance a distinct id.
	 */
	public static long nextId = 0L;
	
	public static void add(Animation animation)
	{
		animations.add(animation);
		// Reset after appending so the start time is the current clock.total, not the total when
		// the animation was constructed.
		animation.reset();
	}
	
	public static void clear()
	{
		animations.clear();
	}
	
	/**
	 * direction is the heading at which the curved path arrives; it is ignored when curve is
	 * false.
	 */
	public static MoveAnimation createMove(SpriteNode sprite, Vector2 toPoint, long duration, boolean curve, float direction)
	{
		return new MoveAnimation(new TargetRef(sprite), toPoint, duration, curve, direction);
	}
	
	public static void tick()
	{
		if (paused) return;
		
		long now = System.currentTimeMillis();
		long delta = now - clock.lastTime;
		clock.delta = delta;
		clock.lastTime = now;
		
		// A gap of more than a second skips this frame without advancing the clock
		if (delta > 1000L) return;
		clock.total += delta;
		
		// size() is re-read each pass, so an animation added by an onEnd action joins the list and
		// is updated later in this same tick.
		for (int i = 0; i < animations.size(); i++)
		{
			Animation animation = animations.get(i);
			
			if (animation.update(clock.delta))
			{
				// Decrementing i keeps the element that slides into slot i from being skipped;
				// removal comes before onEnd, so the action can add or clear animations without
				// disturbing this entry.
				animations.remove(i--);
				if (animation.onEnd != null)
				{
					try { animation.onEnd.run(); }
					catch (Exception ex) { ViewUtils.logException(ex); }
				}
			}
		}
	}
	
	/**
	 * Base animation that never finishes by itself: update only runs onUpdate and adds the time to
	 * elapsed, and subclasses call it first, then compare elapsed - startTime with duration.
	 */
	public static class Animation
	{
		public long duration;
		/**
		 * repeatCount and repeatIndex are read only by SequenceAnimation, where -1 means repeat
		 * forever.
		 */
		public int repeatCount = 1;
		public int repeatIndex = 1;
		
		public Action onEnd = null;
		
		public UiUpdateTask onUpdate = null;
		
		public long id = nextId++;
		public long startTime;
		/**
		 * The chained assignment makes elapsed equal startTime at construction, so elapsed -
		 * startTime is the total time fed to update since the last reset.
		 */
		public long elapsed = startTime = clock.total;
		
		public void reset()
		{
			startTime = clock.total;
			elapsed = startTime;
		}
		
		public boolean update(long time)
		{
			if (onUpdate != null)
			{
				// A throwing onUpdate is logged and the frame continues.
				try { onUpdate.run(); }
				catch (Exception ex) { ViewUtils.logException(ex); }
			}
			
			elapsed += time;
			return false;
		}
		
		public boolean isFinished()
		{
			return false;
		}
	}
	
	/**
	 * Steers the follower toward the leader for duration: each frame it turns the follower's
	 * heading by at most maxStep degrees toward the leader and steps it along the new heading,
	 * ending early if either target is gone.
	 */
	public static final class AngleFollowAnimation
		extends Animation
	{
		public Vector2 startVector = new Vector2();
		public Vector2 endVector = new Vector2();
		public TargetRef follower;
		public TargetRef leader;
		public float maxStep = 2f;
		/**
		 * Passed to moveTowards as the step toward a point one unit ahead along the new heading.
		 */
		public float gain = 5f;
		
		public Vector2 tempVector = new Vector2();
		
		public AngleFollowAnimation(TargetRef follower, TargetRef leader, long time)
		{
			super();
			
			this.duration = time;
			this.follower = follower;
			this.leader = leader;
		}
		
		@Override
		public boolean isFinished()
		{
			return follower.getTarget() == null || leader.getTarget() == null;
		}
		
		@Override
		public void reset()
		{
			super.reset();
			
			startVector = follower.getPosition(startVector);
			endVector = leader.getPosition(endVector);
		}
		
		@Override
		public boolean update(long time)
		{
			super.update(time);
			
			if (isFinished()) return true;
			
			long elapsed = this.elapsed - startTime;
			if (elapsed > duration)
				return true;
			
			// Positions are re-read every frame, so the pursuit tracks a moving leader.
			follower.getPosition(startVector);
			leader.getPosition(endVector);
			
			float course = follower.getAngle();
			float bearing = Vector2.angleBetween(startVector, endVector);
			
			course = ViewUtils.normalizeAngle(course);
			bearing = ViewUtils.normalizeAngle(bearing);
			// Worked example: course 350, bearing 10 gives turnGap 340; since course is larger and turnGap is not
			// below 180, the turn is +2 to 352, crossing 360 on the short side.
			float turnGap = course - bearing;
			
			float angle;
			
			// Within maxStep the heading snaps to the bearing instead of overshooting, e.g. course
			// 90 and bearing 91.5 give 91.5.
			if (Math.abs(turnGap) < maxStep)
				angle = bearing;
			else
			{
				// Turn by at most maxStep in the shorter direction
				boolean turnBack = (course < bearing) ?
					!(bearing - course < 180f) : (turnGap < 180f);
				
				// Another case: course 10, bearing 350: course is smaller and the difference 340
				// is not below 180, so turnBack is true and the heading becomes 8.
				angle = course + maxStep * (turnBack ? -1 : 1);
			}
			
			// Build a unit vector, rotate it to the new heading and offset it from the follower,
			// giving the point it steps toward.
			tempVector.posX = 1f;
			tempVector.posY = 0f;
			tempVector.rotate(angle);
			tempVector.add(startVector);
			startVector.moveTowards(gain, tempVector);
			
			follower.setPosition(startVector);
			follower.setAngle(angle);
			
			return false;
		}
	}
	
	/**
	 * Does nothing but finish once more than duration has passed since reset; with duration 500
	 * and 16 ms frames the 32nd update (512) returns true.
	 */
	public static final class DelayAnimation
		extends Animation
	{
		public DelayAnimation(long time)
		{
			super();
			duration = time;
		}
		
		@Override
		public boolean update(long time)
		{
			super.update(time);
			return (elapsed - startTime > duration);
		}
	}
	
	/**
	 * Turns the target from its angle at reset at a constant rate and snaps it to toAngle once
	 * duration has passed; in absolute mode the constructor's angle is the goal, in relative mode
	 * it is the amount to turn.
	 */
	public static final class RotateAnimation
		extends Animation
	{
		public boolean clockwise;
		public boolean relative;
		
		public TargetRef target;
		
		public float fromAngle;
		public float toAngle;
		public float startAngle;
		public float angularSpeed;
		
		public RotateAnimation(TargetRef target, long duration, float angle, boolean relative, boolean clockwise)
		{
			super();
			
			this.duration = duration;
			this.target = target;
			this.fromAngle = angle;
			this.toAngle = angle;
			this.clockwise = clockwise;
			this.relative = relative;
		}
		
		@Override
		public boolean isFinished()
		{
			return target.getTarget() == null;
		}
		
		@Override
		public void reset()
		{
			super.reset();
			
			startAngle = target.getAngle();
			float tar = ViewUtils.normalizeAngle(fromAngle);
			startAngle = ViewUtils.normalizeAngle(startAngle);
			
			float angle;
			
			if (!relative)
			{
				if (clockwise)
				{
					// Clockwise to a smaller angle wraps past 360: start 300, goal 30 gives 390 -
					// 300 = 90.
					if (!(tar >= startAngle))
						tar = 360f + tar;
					
					angle = tar - startAngle;
				}
				else
				{
					// Counterclockwise covers the remaining arc: start 300, goal 30 gives 300 - 30
					// = 270.
					if (tar <= startAngle)
						angle = startAngle - tar;
					else
						angle = 360f - tar + startAngle;
				}
				
				angle = ViewUtils.normalizeAngle(angle);
			}
			else
			{
				angle = tar;
				// toAngle is the start angle plus the turn in its direction, so the final snap lands
				// where the frames end.
				toAngle = startAngle + (clockwise ? angle : -angle);
			}
			
			// Degrees per unit of update time; duration must be above zero, or this division
			// yields an infinite or NaN speed.
			angularSpeed = angle / (float)duration;
		}
		
		@Override
		public boolean update(long time)
		{
			super.update(time);
			
			if (isFinished()) return true;
			
			long elapsed = this.elapsed - startTime;
			if (elapsed > duration)
			{
				target.setAngle(toAngle);
				return true;
			}
			
			float s = clockwise ? angularSpeed : -angularSpeed;
			// The angle is computed from the start rather than accumulated, so uneven frame times
			// do not drift it; clockwise adds, counterclockwise subtracts.
			s = startAngle + elapsed * s;
			target.setAngle(s);
			
			return false;
		}
	}
	
	/**
	 * Moves the target along a PathMotion at constant speed, placing it at elapsed / duration *
	 * pathLength; with length 400, duration 1000 and elapsed 250 it sits 100 along.
	 */
	public static final class PathAnimation
		extends Animation
	{
		public float pathLength;
		public PathMotion path;
		public TargetRef target;
		public boolean reverse;
		
		public PathAnimation(PathMotion path, TargetRef target, boolean reverse, long duration)
		{
			super();
			
			this.path = path;
			this.target = target;
			this.duration = duration;
			this.reverse = reverse;
			// The length is cached here, so the speed is fixed by the path as it is at
			// construction.
			this.pathLength = path.totalLength();
		}
		
		@Override
		public boolean isFinished()
		{
			return target.getTarget() == null;
		}
		
		@Override
		public boolean update(long time)
		{
			super.update(time);
			
			if (isFinished()) return true;
			
			long elapsed = this.elapsed - startTime;
			boolean finished = (elapsed > duration);
			
			// Views may only be moved on the main thread
			if (Looper.myLooper() != Looper.getMainLooper())
			{
				View v = target.view;
				if (v != null)
				{
					// The view's context must be an Activity or this cast throws; the move is
					// posted, so update reports finished before the move has run.
					ViewUtils.runOnUiThread((Activity) v.getContext(),
					() -> moveAlongPath(finished, elapsed));
				}
				else
					moveAlongPath(finished, elapsed);
			}
			else
				moveAlongPath(finished, elapsed);
			
			return finished;
		}
		
		public void moveAlongPath(boolean finished, long elapsed)
		{
			// The finishing snap uses the end of the last segment, or Vector2.ZERO when there are
			// no segments, so the target lands exactly there whatever the frame timing.
			if (finished)
			{
				Vector2 end;
				if (path.segments.size() == 0)
					end = Vector2.ZERO;
				else
					end = path.segments.get(path.segments.size() - 1).end;
				
				target.setPosition(end);
			}
			else
			{
				float dist = ((float)elapsed / (float)duration) * pathLength;
				View v = target.view;
				// A view takes precedence; the sprite is used only when the reference holds no
				// view.
				if (v != null)
					path.applyToView(v, dist, reverse);
				else
					path.applyToTarget(target.sprite, dist, reverse);
			}
		}
	}
	
	/**
	 * Property names become codes 2 to 10 and unknown names become 1; both switches dispatch on
	 * TypeCodeMapper.map of that code, not the code itself.
	 */
	public static final class PropertyAnimation
		extends Animation
	{
		public TargetRef target;
		
		public float startValue;
		public float endValue;
		public float step;
		
		public int property;
		
		public PropertyAnimation(TargetRef target, String property, float end, long time)
		{
			super();
			
			this.duration = time;
			this.target = target;
			this.endValue = end;
			
			// Trimming and upper-casing with Locale.ROOT lets " scaleX" match SCALEX (code 9)
			// whatever the device locale.
			property = property.trim().toUpperCase(Locale.ROOT);
			this.property = property.equals("X") ? 2 :
							property.equals("Y") ? 3 :
							property.equals("ALPHA") ? 4 :
							property.equals("WIDTH") ? 5 :
							property.equals("HEIGHT") ? 6 :
							property.equals("CENTER_X") ? 7 :
							property.equals("CENTER_Y") ? 8 :
							property.equals("SCALEX") ? 9 :
							property.equals("SCALEY") ? 10 : 1;
		}
		
		@Override
		public boolean isFinished()
		{
			return target.getTarget() == null;
		}
		
		@Override
		public void reset()
		{
			super.reset();
			
			// Stays 0 when the mapped code matches no case, so the tween then starts from 0.
			float start = 0f;
			
			View p = null;
			switch (TypeCodeMapper.map(property))
			{
				case 1:
					p = target.view;
					// Without a view the sprite is read, so the reference must hold one of the
					// two.
					start = p != null ? p.getX() : target.sprite.transform.position.posX;
					break;
				case 2:
					p = target.view;
					start = p != null ? p.getY() : target.sprite.transform.position.posY;
					break;
				case 3:
					p = target.view;
					start = p != null ? p.getAlpha() : target.sprite.alpha;
					break;
				case 4:
					p = target.view;
					start = p != null ? p.getWidth() : target.sprite.width;
					break;
				case 5:
					p = target.view;
					start = p != null ? p.getHeight() : target.sprite.height;
					break;
				case 6:
					p = target.view;
					start = p != null ? ViewUtils.getCenterX(p) : target.sprite.getCenterX();
					break;
				case 7:
					p = target.view;
					start = p != null ? ViewUtils.getCenterY(p) : target.sprite.getCenter().posY;
					break;
				case 8:
					p = target.view;
					start = p != null ? p.getScaleX() : target.sprite.transform.scale.posX;
					break;
				case 9:
					p = target.view;
					start = p != null ? p.getScaleY() : target.sprite.transform.scale.posY;
					break;
			}
			
			this.startValue =  start;
			// Linear rate per unit time: alpha from 1 to 0 over 500 gives -0.002, so at elapsed
			// 250 applyValue receives 0.5.
			step = (endValue - startValue) / (float) duration;
		}
		
		@Override
		public boolean update(long time)
		{
			super.update(time);
			
			if (isFinished()) return true;
			
			long elapsed = this.elapsed - startTime;
			if (elapsed > duration)
			{
				applyValue(endValue);
				return true;
			}
			
			// Computed from the start value rather than accumulated, so each frame lands exactly
			// on the line.
			applyValue(startValue + elapsed * step);
			return false;
		}
		
		public void applyValue(float value)
		{
			// In every case the sprite, when there is one, is written as well as the view.
			View p = null;
			switch (TypeCodeMapper.map(property))
			{
				case 1:
					p = target.view;
					if (p != null)
						p.setX(value);
					if (target.sprite != null)
						target.sprite.transform.position.posX = value;
					break;
				case 2:
					p = target.view;
					if (p != null)
						p.setY(value);
					if (target.sprite != null)
						target.sprite.setY(value);
					break;
				case 3:
					p = target.view;
					if (p != null)
						p.setAlpha(value);
					if (target.sprite != null)
						target.sprite.alpha = value;
					break;
				case 4:
					p = target.view;
					if (p != null)
						ViewUtils.setWidth(p, (int) value);
					if (target.sprite != null)
						target.sprite.setWidth(value);
					break;
				case 5:
					p = target.view;
					if (p != null)
					{
						// Height goes through the layout params, which are set back so the view
						// lays out again.
						ViewGroup.LayoutParams params = p.getLayoutParams();
						params.height = (int) value;
						p.setLayoutParams(params);
					}
					if (target.sprite != null)
						target.sprite.setHeight(value);
					break;
				case 6:
					p = target.view;
					if (p != null)
						ViewUtils.setCenteredX(p, value);
					if (target.sprite != null)
						target.sprite.setX(value);
					break;
				case 7:
					p = target.view;
					if (p != null)
						ViewUtils.setCenteredY(p, value);
					SpriteNode sn = target.sprite;
					if (sn != null)
						sn.transform.position.posY = value - sn.height * 0.5f;
					break;
				case 8:
					p = target.view;
					if (p != null)
						p.setScaleX(value);
					sn = target.sprite;
					// The scale cases keep the other axis at its current value.
					if (sn != null)
						sn.setScale(value, sn.transform.scale.posY);
					break;
				case 9:
					p = target.view;
					if (p != null)
						p.setScaleY(value);
					sn = target.sprite;
					if (sn != null)
						sn.setScale(sn.transform.scale.posX, value);
					break;
			}
		}
	}
	
	/**
	 * Keeps first at a fixed offset from second for 4000 time units, so first is carried along
	 * wherever second moves.
	 */
	public static final class PointAnimation
		extends Animation
	{
		public TargetRef first;
		public TargetRef second;
		public Vector2 startPoint = new Vector2();
		public Vector2 tempPoint = new Vector2();
		
		public PointAnimation(TargetRef first, TargetRef second)
		{
			super();
			
			duration = 4000;
			this.first = first;
			this.second = second;
		}
		
		@Override
		public boolean isFinished()
		{
			return first.getTarget() == null || second.getTarget() == null;
		}
		
		@Override
		public void reset()
		{
			super.reset();
			
			// Keep the offset of first relative to second
			first.getPosition(startPoint);
			// After the subtraction startPoint holds first minus second.
			Vector2 secondPosition = new Vector2();
			second.getPosition(secondPosition);
			startPoint.subtract(secondPosition);
		}
		
		@Override
		public boolean update(long time)
		{
			super.update(time);
			
			if (isFinished()) return true;
			
			long elapsed = this.elapsed - startTime;
			if (elapsed > duration)
				return true;
			
			// Each frame places first at second's current position plus the saved offset.
			second.getPosition(tempPoint);
			tempPoint.add(startPoint);
			first.setPosition(tempPoint);
			
			return false;
		}
	}
	
	/**
	 * Animates the caller's from vector in place, moving it toward to at constant speed and
	 * setting it equal to to once duration has passed.
	 */
	public static final class CurveAnimation
		extends Animation
	{
		public float curveLength;
		public Vector2 startCurve;
		public Vector2 tempCurve = new Vector2();
		public Vector2 from;
		public Vector2 to;
		
		public CurveAnimation(Vector2 from, Vector2 to, long time)
		{
			super();
			
			this.from = from;
			this.duration = time;
			this.to = to;
		}
		
		@Override
		public void reset()
		{
			super.reset();
			// A copy is needed because from itself changes every frame; after a finished run from
			// equals to, so a second reset gives length 0.
			startCurve = new Vector2(from);
			
			curveLength = to.distanceTo(startCurve);
		}
		
		@Override
		public boolean update(long time)
		{
			super.update(time);
			
			float elapsed = this.elapsed - startTime;
			if (elapsed > duration)
			{
				from.set(to);
				return true;
			}
			
			// ratio runs from 0 to 1, e.g. elapsed 300 of 1200 moves a quarter of curveLength from
			// the start.
			float ratio = (elapsed / (float)duration);
			tempCurve.set(startCurve);
			tempCurve.moveTowards(ratio * curveLength, to);
			from.set(tempCurve);
			
			return false;
		}
	}
	
	/**
	 * Moves the target to endPoint, either in a straight line at constant speed or, with useCurve,
	 * along a four-point path driven by an inner PathAnimation.
	 */
	public static final class MoveAnimation
		extends Animation
	{
		public Vector2 startPoint;
		public Vector2 endPoint;
		public Vector2 currentPoint = new Vector2();
		
		public float distance;
		public float angle;
		
		public boolean useCurve;
		
		public TargetRef target;
		public PathAnimation pathAnimation;
		
		public MoveAnimation(TargetRef target, Vector2 toPoint, long duration, boolean useCurve, float angle)
		{
			super();
			
			this.target = target;
			this.duration = duration;
			this.endPoint = toPoint;
			this.useCurve = useCurve;
			this.angle = angle;
		}
		
		@Override
		public boolean isFinished()
		{
			return target.getTarget() == null;
		}
		
		@Override
		public void reset()
		{
			super.reset();
			
			if (!useCurve)
			{
				Vector2 from = new Vector2();
				// The start is captured at reset, so a later reset starts from wherever the target
				// is then.
				target.getPosition(from);
				
				this.startPoint = from;
				this.distance = endPoint.distanceTo(startPoint);
			}
			else
			{
				// Control points 200 units ahead of the start and behind the end
				ArrayList<Vector2> path = new ArrayList<>();
				
				Vector2 from = new Vector2();
				target.getPosition(from);
				path.add(from);
				Vector2 v = new Vector2(200f, 0f);
				v.rotate(target.getAngle());
				v.add(path.get(0));
				path.add(v);
				
				v = new Vector2(200f, 0f);
				// angle + 180 points back from the arrival heading, so the path approaches
				// endPoint travelling along angle.
				v.rotate(angle + 180f);
				v.add(endPoint);
				path.add(v);
				path.add(endPoint);
				
				PathMotion pm = new PathMotion(path);
				// A new path and inner animation are built on every reset from the target's
				// position and heading at that moment.
				pathAnimation = new PathAnimation(pm, target, useCurve, duration);
				pathAnimation.reset();
			}
		}
		
		@Override
		public boolean update(long time)
		{
			super.update(time);
			
			if (isFinished()) return true;
			
			// In curve mode the inner animation advances by the same time and decides completion;
			// its own onUpdate is null, so onUpdate runs once per frame, through this class.
			if (!useCurve)
			{
				float elapsed = this.elapsed - startTime;
				if (elapsed > duration)
				{
					target.setPosition(endPoint);
					return true;
				}
				
				currentPoint.set(startPoint);
				currentPoint.moveTowards
				((elapsed / (float)duration) * distance, endPoint);
				target.setPosition(currentPoint);
			}
			else
				return pathAnimation.update(time);
			
			return false;
		}
	}
	
	/**
	 * Runs children one after another or, with sequential false, all at once, restarting the group
	 * until repeatIndex reaches repeatCount; an empty group finishes on its first update in either
	 * mode.
	 */
	public static final class SequenceAnimation
		extends Animation
	{
		public ArrayList<Animation> children = new ArrayList<>();
		public boolean sequential = true;
		
		public int index;
		
		public SequenceAnimation(int repeatCount)
		{
			super();
			
			this.repeatCount = repeatCount;
		}
		
		@Override
		public void reset()
		{
			super.reset();
			index = 0;
			
			// Drops children that are already finished or are empty sequences, resets the rest and
			// restarts nested sequences' repeat counts.
			for (int i = 0; i < children.size(); i++)
			{
				Animation p = children.get(i);
				boolean isSeq = (p instanceof SequenceAnimation);
				
				if (p.isFinished() || (isSeq && ((SequenceAnimation)p).children.isEmpty()))
					children.remove(i--);
				else
				{
					// Every child is reset here, but in sequential mode later children are reset
					// again when their turn comes, so each one's start time is that moment.
					p.reset();
					if (isSeq) p.repeatIndex = 1;
				}
			}
		}
		
		@Override
		public boolean update(long time)
		{
			super.update(time);
			boolean finished = true;
			
			if (sequential)
			{
				// Past the last child (a parallel parent still updating it) it stays finished.
				if (index < children.size())
				{
					finished = children.get(index).update(time);
					
					if (finished)
					{
						// Finishing a child advances index and resets the next one at the current
						// clock; the group itself is not done yet.
						index++;
						finished = false;
						
						if (index < children.size())
							children.get(index).reset();
						else
						{
							// A repeat count of -1 repeats forever
							if (repeatIndex != repeatCount ||
								repeatCount == -1)
							{
								// With repeatCount 2 the first pass ends with repeatIndex 1, so it
								// becomes 2 and reset restarts the group; the second pass matches
								// and the group finishes.
								repeatIndex++;
								finished = false;
								reset();
							}
							else
								finished = true;
						}
					}
				}
			}
			else if (children.size() != 0)
			{
				// &= does not short-circuit, so every child is updated each frame, including ones
				// already finished; the timed kinds keep returning true because their elapsed only
				// grows.
				for (Animation p : children)
					finished &= p.update(time);
				
				if (finished)
				{
					if (repeatIndex != repeatCount ||
						repeatCount == -1)
					{
						repeatIndex++;
						finished = false;
						reset();
					}
					else
						finished = true;
				}
			}
			
			return finished;
		}
		
		public void addChild(Animation child)
		{
			children.add(child);
		}
	}
}
