/*
 * Groups an id, a Paint, a Path and a list of Vector2 points. The constructor starts with an empty
 * point list and an empty Path.
 */
package animation;

import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;

public final class PathGroup {
    /**
     * The Paint object for this group.
     */
    public Paint paint;

    public Path path;

    public int id;
    public ArrayList<Vector2> items;

    public PathGroup(int id, Paint paint) {
        this.id = id;
        this.paint = paint;
        items = new ArrayList<>();
        path = new Path();
    }
}
