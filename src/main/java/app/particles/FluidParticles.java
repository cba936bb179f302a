/*
 * Simulates fluid-like particle motion over a coarse grid of velocity cells. Each update emits
 * particles along the touch movement or, when there is no usable touch and animate is set, along a
 * wandering emitter. That emitter also drags nearby particles and clears the grid around itself.
 * Particles then move, wrap at the edges and trade velocity with the cell just ahead of them. With
 * fade on, the grid is diffused and damped, and setPosition and reset feed the touch state that
 * update reads.
 */
package app.particles;

import animation.Vector2;
import animation.ViewUtils;

import java.util.ArrayList;

public final class FluidParticles extends ParticleSystem {
	
	public FluidParticles(ParticleLayer layer) {
		super(layer);
	}
	
	/**
	 * Indexed [row][col]. Before update runs, it must hold rows × cols filled cells, and width,
	 * height, rows and cols must be nonzero, since update divides and takes remainders by them.
	 */
	public Cell[][] cells;
	public int width;
	public int height;
	public int rows;
	public int cols;
	public static int seed = 1;
	
	/** Cheap deterministic pseudo-random sequence of hundredths in [0, 1). */
	public static float nextRandom() {
		// The pre-increment runs before the multiply. From seed 1 it becomes 2, then 34, giving
		// 0.34, and the next call gives 35 × 17 % 100 = 95, so 0.95.
		seed = ((++seed * 17) % 100);
		return (float) seed / 100.0f * 1 + 0;
	}
	
	public boolean fade = true;
	public int lastX;
	public int lastY;
	public int touchX;
	public int touchY;
	public boolean touching;
	public float maxSpeed = 30;
	
	/**
	 * emit uses this as the launch speed of re-emitted particles, not as a slowdown.
	 */
	public float drag = 20;
	
	public ArrayList<SpriteParticle> particles = new ArrayList<SpriteParticle>();
	
	@Override
	public final void onReset() {
		particles.clear();
	}
	
	@Override
	public final void setPosition(int x, int y) {
		// The first point after reset keeps the -1 marker, so emission starts with the second.
		prevTouchX = touching ? touchX : -1;
		prevTouchY = touching ? touchY : -1;
		touchX = x;
		touchY = y;
		touching = true;
	}
	
	@Override
	public final void reset() {
		touching = false;
		prevTouchX = -1;
		prevTouchY = -1;
	}
	
	public int prevTouchX = -1;
	public int prevTouchY = -1;
	public int frame = 0;
	
	public final void emit(int x, int y, int dx, int dy, int count) {
		// Points off the grid emit nothing. The bounds are inclusive, so x equal to width still
		// passes and wraps to 0 below.
		if (x < 0 || width < x || y < 0 || height < y)
			return;
		
		// The emit rate of the first entry in allParticles, evaluated at the current progress,
		// limits which part of the particle list gets recycled, so particleCount must not exceed
		// particles.size().
		Property countProp = allParticles.get(0).emitRateRange;
		float progress = getProgress();
		countProp.output.sampleFrom(countProp, age);
		int particleCount = (int) countProp.output.evaluate(progress);
		
		while (count-- > 0) {
			SpriteParticle particle = particles.get(ViewUtils.randomIntRange(0, particleCount - 1));
			Vector2 pos = particle.position;
			// Scatter by up to 25 pixels and wrap. Adding width first keeps the sum non-negative:
			// x = 10 with offset -20 and width 800 gives 790.
			pos.posX = (x + ViewUtils.randomIntRange(-25, 25) + width) % width;
			pos.posY = (y + ViewUtils.randomIntRange(-25, 25) + height) % height;
			// The trail is cleared because the particle jumps to a new spot.
			particle.trail = null;
			particle.trailIndex = 0;
			// Launch against the movement direction, scattered by a random angle
			tmp.posX = dx;
			tmp.posY = dy;
			tmp.normalize();
			// The vector is normalized, then scaled by -drag, so each launch has speed drag
			// whatever the step length.
			tmp.scale(-drag);
			tmp.rotate(ViewUtils.randomIntRange(30, 330));
			particle.baseVelocity.set(tmp);
		}
	}
	
	public boolean animate = true;
	public Vector2 tmp = new Vector2();
	
	@Override
	public final boolean update() {
		frame++;
		// prevTouchY > 0 skips the first touch point, whose previous value is the -1 marker. A
		// previous Y of exactly 0 is skipped too.
		if (touching && prevTouchY > 0) {
			emit(touchX, touchY, touchX - prevTouchX, touchY - prevTouchY, 50);
		} else if (animate) {
			// Unequal sine and cosine rates make the emitter wander over 5% to 95% of each
			// dimension.
			int x = (int) ((Math.sin(frame * 0.016) * 0.45f + 0.5) * width);
			int y = (int) ((Math.cos(frame * 0.023) * 0.45f + 0.5) * height);
			
			int dx = x - lastX;
			int dy = y - lastY;
			
			if (dx != 0 || dy != 0) {
				// The influence radius is four times the step length, capped at 100 and cut to
				// 30%. A step of (3, 4) gives 5 × 4 = 20, then 6.
				float radius = (float) Math.sqrt(dx * dx + dy * dy) * 4;
				if (radius > 100)
					radius = 100;
				radius *= 0.3f;
				
				// Nearby particles take on the emitter's movement
				for (SpriteParticle particle : particles) {
					Vector2 pos = particle.position;
					float cx = x - pos.posX;
					float cy = y - pos.posY;
					float dist = (float) Math.sqrt(cx * cx + cy * cy);
					if (dist < radius) {
						// The weight (1 - dist/radius)^5 is 1 at the emitter, so the particle
						// takes its exact step, and 1/32 at half the radius.
						float m = dist / radius;
						m = 1 - m;
						m = m * m * m * m * m;
						particle.baseVelocity.posX = dx * m + particle.baseVelocity.posX * (1 - m);
						particle.baseVelocity.posY = dy * m + particle.baseVelocity.posY * (1 - m);
					}
				}
				
				// Clear the flow field around the emitter
				float cxm = (float) cols / width;
				float cym = (float) rows / height;
				int cx = (int) (x * cxm);
				int cy = (int) (y * cym);
				// Half-widths in cells, doubled. A radius of 6 with 0.1 cells per pixel gives
				// (int) 1.6 = 1, doubled to 2 cells each side.
				int xc = ((int) (radius * cxm  + 1) << 1);
				int yc = ((int) (radius * cym  + 1) << 1);
				
				// oy walks columns and oxc walks rows, matching the [row][col] lookup below.
				for (int oy = cx - xc; oy <= cx + xc; oy++) {
					if (oy < 0 || oy >= cols)
						continue;
					for (int oxc = cy - yc; oxc <= cy + yc; oxc++) {
						if (oxc < 0 || oxc >= rows)
							continue;
						Cell cell = cells[oxc][oy];
						cell.velocity.posX = 0;
						cell.velocity.posY = 0;
						cell.accel.posX = 0;
						cell.accel.posY = 0;
					}
				}
			}
			
			// lastX and lastY start at 0, so the first animated frame sees one large step from the
			// corner.
			lastX = x;
			lastY = y;
			emit(x, y, dx, dy, 20);
		}
		float cxm = (float) cols / width;
		float cym = (float) rows / height;
		for (SpriteParticle particle : particles) {
			particle.updateTrail();
			// About 1% of particles per frame respawn at a random spot with a slow random velocity
			// instead of moving.
			if (Math.random() < 0.01) {
				particle.position.posX = ViewUtils.randomIntRange(0, width);
				particle.position.posY = ViewUtils.randomIntRange(0, height);
				particle.baseVelocity.posX = ViewUtils.randomFloatRange(-0.5f, 0.5f);
				particle.baseVelocity.posY = ViewUtils.randomFloatRange(-0.5f, 0.5f);
			} else {
				float speed = (float) Math.sqrt(particle.baseVelocity.posX * particle.baseVelocity.posX + particle.baseVelocity.posY * particle.baseVelocity.posY);
				// The clamp comes before the jitter and the 0.9 damping, so a moved particle stays
				// near 0.9 × maxSpeed at most.
				if (speed > maxSpeed) {
					particle.baseVelocity.scale(maxSpeed/speed);
				}
				particle.baseVelocity.translate(ViewUtils.randomFloatRange(-0.05f, 0.05f), ViewUtils.randomFloatRange(-0.05f, 0.05f));
				particle.baseVelocity.scale(0.9f);
				// trailPoint keeps the position before the move. On a wrap it is moved along with
				// the particle so both stay on the same side.
				particle.trailPoint.set(particle.position);
				particle.position.add(particle.baseVelocity);
				// Wrap around the screen edges
				if (particle.position.posX < 0)
					particle.trailPoint.posX = (particle.position.posX += width);
				// Each axis wraps at most once, which holds while a step is smaller than the width
				// or height.
				if (particle.position.posX > width)
					particle.trailPoint.posX = (particle.position.posX -= width);
				if (particle.position.posY < 0)
					particle.trailPoint.posY = (particle.position.posY += height);
				if (particle.position.posY > height)
					particle.trailPoint.posY = (particle.position.posY -= height);
				// Look five steps ahead, convert to cell units and wrap. Adding cols first handles
				// slightly negative indices.
				int x = (int) ((particle.position.posX + particle.baseVelocity.posX * 5) * cxm);
				x = (x + cols) % cols;
				int y = (int) ((particle.position.posY + particle.baseVelocity.posY * 5) * cym);
				y = (y + rows) % rows;
				
				Cell cell = cells[y][x];
				
				// Particle pushes the cell ahead of it, and the cell steers the particle
				cell.velocity.translate(particle.baseVelocity.posX * 0.11f, particle.baseVelocity.posY * 0.11f);
				// The cell is pushed first, so the particle feels 0.45 of the already updated cell
				// velocity.
				particle.baseVelocity.translate(cell.velocity.posX * 0.45f, cell.velocity.posY * 0.45f);
			}
		}
		if (fade) {
			float ax, ay, vx, vy, l;
			// Diffuse velocities from the four neighbouring cells, randomly resetting some cells
			for (int ox = cols; ox-- > 0;) {
				for (int oy = rows; oy-- > 0;) {
					Cell c = cells[oy][ox];
					float rand = nextRandom();
					// nextRandom returns whole hundredths, so only a value of 0.00 resets the
					// cell.
					if (rand < 0.01) {
						c.velocity.posX = 0;
						c.velocity.posY = 0;
						c.accel.posX = 0;
						c.accel.posY = 0;
					} else {
						ax = ay = vx = vy = 0;
						
						// Neighbours past the grid edge count as zero. Velocities are only read in
						// this pass, apart from cells zeroed by a reset earlier in the sweep.
						vx += ox > 0 ? cells[oy][ox - 1].velocity.posX : 0;
						vy += ox > 0 ? cells[oy][ox - 1].velocity.posY : 0;
						vx += ox + 1 < cols ? cells[oy][ox + 1].velocity.posX : 0;
						vy += ox + 1 < cols ? cells[oy][ox + 1].velocity.posY : 0;
						vx += oy > 0 ? cells[oy - 1][ox].velocity.posX : 0;
						vy += oy > 0 ? cells[oy - 1][ox].velocity.posY : 0;
						vx += oy + 1 < rows ? cells[oy + 1][ox].velocity.posX : 0;
						vy += oy + 1 < rows ? cells[oy + 1][ox].velocity.posY : 0;
						// The neighbour sum is taken at 10% plus the cell's own velocity at a
						// random fraction, then clamped to length 1, so (3, 4) becomes (0.6, 0.8).
						ax = vx * 0.1f + c.velocity.posX * nextRandom();
						ay = vy * 0.1f + c.velocity.posY * nextRandom();
						l = (float) Math.sqrt(ax * ax + ay * ay);
						if (l > 1) {
							l = 1 / l;
							ax *= l;
							ay *= l;
						}
						c.accel.posX = ax;
						c.accel.posY = ay;
					}
				}
			}
			// Blend each cell's velocity towards its acceleration
			float force = 0.985f;
			for (int ox = cols; ox-- > 0;) {
				for (int oy = rows; oy-- > 0;) {
					Cell cell = cells[oy][ox];
					cell.velocity.posX = (cell.velocity.posX * force) + cell.accel.posX * 0.015f;
					cell.velocity.posY = (cell.velocity.posY * force) + cell.accel.posY * 0.015f;
					cell.velocity.posX *= 1;
					cell.velocity.posY *= 1;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * velocity is what particles push and read, and accel is the diffused target computed in the
	 * fade pass.
	 */
	public static final class Cell {
		public Vector2 velocity;
		public Vector2 accel;
		
		public Cell () {
			this.velocity = new Vector2();
			this.accel = new Vector2();
		}
	}
}
