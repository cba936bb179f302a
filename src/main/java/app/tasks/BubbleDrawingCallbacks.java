/*
 * A callback object whose owner is cast to a different type by each interface method. draw treats
 * it as an ActivityTestingRendering, apply as a HashSet that collects bubble data, and place as a
 * BoardSpriteFactory. An instance only works for the callbacks that match the owner it was built
 * with. A mismatched owner throws ClassCastException, and only draw catches that.
 */
package app.tasks;

import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import animation.ViewUtils;

import app.board.BoardSpriteFactory;
import app.bubbles.Bubble;
import app.bubbles.BubbleBoard;

import com.torletor.bubbleshooterpro.ActivityBubbleShooter;
import com.torletor.bubbleshooterpro.ActivityTestingRendering;
import com.torletor.bubbleshooterpro.R;
import com.torletor.bubbleshooterpro.Share.MyDrawingPanel;

import java.util.ArrayList;
import java.util.HashSet;

public final class BubbleDrawingCallbacks
		implements MyDrawingPanel.DrawListener,
		BubbleBoard.BubbleCallback,
		BoardSpriteFactory.SlotPlacer {

	public final Object owner;

	public BubbleDrawingCallbacks(Object owner) {
		this.owner    = owner;
	}

	@Override public final void draw(Canvas canvas) {
		// Exceptions thrown while drawing a frame are logged and swallowed, so draw always returns
		// normally to the panel.
		try {
			((ActivityTestingRendering) owner).drawFrame(
				canvas,true);
		} catch (Exception e) {
			ViewUtils.logException(e);
		}
	}

	@Override public final void apply(Bubble bubble) {
		ActivityBubbleShooter.Bubble data = bubble.info;
		// Only bubbles of type 1 are collected, and the set ignores duplicates.
		if (data.type == 1) {
			((HashSet) this.owner).add(data);
		}
	}

	/**
	 * Centres a sprite in the box (x, y, width, height) and appends its view id to ids. For
	 * example, x=10 and width=40 give centerX 30. Physical slots become goodies. All others become
	 * coloured block views registered with the physics world.
	 */
	@Override public final void place(float x,float y,float width,float height,int index,boolean physical,ArrayList ids) {
		BoardSpriteFactory factory = (BoardSpriteFactory) this.owner;
		float centerX = width / 2.0F + x;
		float centerY = height / 2.0F + y;
		if (physical) {
			// A goodie is 80% of the box width, so a 50-wide box gives a 40-wide goodie.
			ids.add(Integer.valueOf(factory.addGoodie(centerX,centerY,width * 0.8F,height).getId()));
		} else {
			ConstraintLayout layout = factory.boardLayout;
			View view = new ImageView(factory.activity);
			ViewUtils.addViewWithId(layout,view);
			// odd slots are drawn wider than even ones
			ViewUtils.layoutCentered(view,centerX,centerY,width * (index % 2 != 1 ? 0.4F : 0.8F),height);
			ViewUtils.setBackgroundColorRes(view,
					ViewUtils.randomItem(R.color.blue2,R.color.red_strong,R.color.green,R.color.red_light,R.color.red_light2));
			// The tag holding the body settings is set before world.register(view), so the
			// settings are already on the view when the world receives it.
			view.setTag("bodyType=dynamic;shape=rectangle;restitution=0.5;friction=0.4;density=2;linearDumping=1;massData=0.01;label=block");
			factory.world.register(view);
			ids.add(Integer.valueOf(view.getId()));
		}
	}
}
