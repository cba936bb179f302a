/*
 * Steers the particles of this system along a grid of direction vectors while the particles in
 * turn bend that grid. After the base update, each sprite whose parent id matches this system is
 * turned partly toward its cell's vector at a constant speed of 20 and wrapped at the edges. The
 * sprite then drags the cell's direction toward its own without changing the cell's length. ripple
 * twists a round patch of the grid at random.
 */
package app.particles;

import android.graphics.Canvas;

import animation.LinkedQueue;
import animation.Vector2;
import animation.ViewUtils;

import java.util.Iterator;

public final class ForceField extends ParticleSystem {

	public ForceField(ParticleLayer layer) {
		super(layer);
	}

	public int columns = 90;
	/**
	 * Indexed [col][row]. It needs columns × rows vectors and a nonzero cellSize before update or
	 * ripple.
	 */
	public Vector2[][] cells;
	public int cellSize;
	public int rows;
	public Vector2 tmp = new Vector2();
	
	@Override
	public final void draw(Canvas canvas) {
	}
	
	@Override
	public final boolean update() {
		super.update();
		for (Iterator<LinkedQueue<SpriteParticle>> it = system.spritesByTexture.values().iterator(); it.hasNext();) {
			for (LinkedQueue.Node<SpriteParticle> node = it.next().head; node != null; node = node.next) {
				SpriteParticle p = node.value;
				if (p.parent.id != id)
					continue;
				Vector2 pos = p.position;
				// Positions outside the grid clamp to the nearest edge cell.
				int col = (int) (pos.posX / cellSize);
				int maxCol = columns - 1;
				col = (col < 0 ? 0 : col > maxCol ? maxCol : col);
				int row = (int) (pos.posY / cellSize);
				int maxRow = rows - 1;
				row = (row < 0 ? 0 : row > maxRow ? maxRow : row);
				Vector2 vec = cells[col][row];
				// Steer the particle along the field at constant speed
				Vector2 vel = p.baseVelocity;
				vel.normalize();
				vel.scale(20);
				tmp.set(vec);
				tmp.scale(0.07f);
				vel.add(tmp);
				vel.normalize();
				vel.scale(20);
				// Wrap around the screen edges
				float xx = pos.posX < 0 ? baseWidth : pos.posX;
				xx = pos.posX > baseWidth ? 0 : xx;
				float yy = pos.posY < 0 ? baseHeight : pos.posY;
				yy = pos.posY > baseHeight ? 0 : yy;
				pos.posX = xx;
				pos.posY = yy;
				// The particle bends the field cell while keeping its strength
				float len = (float) Math.sqrt(vec.posY * vec.posY + vec.posX * vec.posX);
				tmp.set(p.baseVelocity);
				tmp.scale(0.05f);
				vec.add(tmp);
				vec.normalize();
				vec.scale(len);
			}
		}
		return false;
	}
	
	@Override
	public final void onReset() {
	}
	
	/**Create a ripple effect
	 * 
	 */
	public final void ripple() {
		int ripplePosX = ViewUtils.randomIntRange(0,columns - 1); int ripplePosY = ViewUtils.randomIntRange(0,rows - 1);
		final float maxRippleDist = 600;
		// Cells within 600 pixels, centre to centre, turn by the angle scaled from full at the
		// ripple centre to none at the limit. At 300 pixels a cell turns by half the angle.
		final float angle = ViewUtils.randomIntRange(1, 359);
		for (int col = 0; col < this.columns; col++) for (int row = 0; row < this.rows; row++) {
			float relX = cellCenter(ripplePosX) - cellCenter(col);
			float relY = cellCenter(ripplePosY) - cellCenter(row);
			float d = (float) Math.sqrt(relX * relX + relY * relY);
			float a = (d > maxRippleDist ? 0 : (maxRippleDist - d)/maxRippleDist);
			if (a != 0)
				cells[col][row].rotate(a * angle);
		}
	}

	public final float cellCenter(int cell) {
		// With cellSize 20, cell 3 has centre 70.
		return cell * cellSize + cellSize / 2f;
	}
	
	public final static int ORIGIN;

	static {
		ORIGIN = 0;
	}
}
