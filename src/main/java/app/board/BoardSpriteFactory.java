/*
 * Creates board views that are also physics bodies. Each add method makes an ImageView in the
 * board ConstraintLayout, lays it out at the given centre and size, writes body settings into its
 * tag as semicolon-separated key=value pairs, and only then registers it with the PhysicsWorld.
 * SlotPlacer is the callback GameBoard.buildShelf uses to fill each shelf slot.
 */
package app.board;

import android.app.Activity;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import animation.ViewUtils;

import com.torletor.bubbleshooterpro.R;

import java.util.ArrayList;

import physics.BodyEntry;
import physics.PhysicsWorld;

public final class BoardSpriteFactory
{
    public PhysicsWorld world;
    public Activity activity;
    public ConstraintLayout boardLayout;


    public BoardSpriteFactory(PhysicsWorld world, ConstraintLayout boardLayout)
    {
        this.world= world;
        this.boardLayout= boardLayout;
        // The layout's context must be an Activity, or this cast throws.
        this.activity= (Activity) boardLayout.getContext();
    }

    public interface SlotPlacer
    {
        /**
         * buildShelf passes the slot's left x, the row's top y, slot width, row height, the row
         * index counted from the bottom, whether the slot may carry an item, and the list that
         * collects new view ids.
         */
        void place(float coordX, float coordY, float coordWidth, float coordHeight, int row, boolean withItem, ArrayList<Integer> viewIds);
    }

    public ImageView addGoodie(float posX, float posY, float iw, float ih)
    {
        ImageView image = new ImageView(activity);

        ViewUtils.addViewWithId(boardLayout, image);
        ViewUtils.layoutCentered(image, posX, posY, iw, ih);

        String tags= "bodyType=dynamic;shape=rectangle;restitution=0.5;"
            +"friction=0.4;density=2;linearDumping=1;massData=0.01;"
            +"label=diamond;category=goodies"
            ;
        image.setTag(tags);
        BodyEntry bodyEntry= world.register(image);

        if(ViewUtils.randomBoolean())
        {
            ViewUtils.setImageResource(image, R.drawable.star_gold);
            bodyEntry.type= "star";
        }
        else
        {
            ViewUtils.setImageResource(image, R.drawable.bomb03);
            bodyEntry.type= "candy";
        }
        return image;
    }

    public ImageView addMatch(float cx, float cy, float iw, float ih, float angle)
    {
        ImageView view = new ImageView(activity);
        ViewUtils.addViewWithId(boardLayout, view);
        ViewUtils.layoutCentered(view, cx, cy, iw, ih);
        ViewUtils.setImageResource(view, R.drawable.match01);
        view.setRotation(angle);

        String tags= "bodyType=dynamic;shape=rectangle;restitution=0.5;"+
            "friction=0.4;density=2;linearDumping=1;"+
            "massData=0.01;label=match;category=matches";
        view.setTag(tags);
        world.register(view);

        return view;
    }
}
