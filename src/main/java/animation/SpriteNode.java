/*
 * Scene-graph node that mirrors an Android view tree and draws it onto a Canvas. loadFromView
 * copies size, position, scale, rotation, pivot, alpha and image from a view, recursing into child
 * views. Each pass, layout resets the quad and position, and applyTransforms scales, rotates and
 * translates the quads, pushing each ancestor's transform into its descendants. computeMatrix then
 * turns the quad back into scale, rotation and origin, which draw uses to paint the trail,
 * drawable, animation frame and children in key order.
 */
package animation;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torletor.bubbleshooterpro.Share.MyDrawingPanel;

import java.util.TreeMap;

public final class SpriteNode {

    /**
     * Shared counter giving each new node its key and default viewId; children iterate in
     * ascending key, which is creation order unless a key is reassigned.
     */
    public static int nextKey = 0;

    /** SpriteNode key to make it easier to locate in the childNodes map. */ public int key = -1;
    /** Id of the view this sprite is based on. */ public int viewId = -1;

    /** How the drawable is scaled to fit the sprite. */ public ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;
    /** Name to quickly identify this sprite. */ public String name = "";

    /** Parent of this sprite. */ public SpriteNode parent = null;
    /** Local transform (position, scale, rotation) of this sprite. */ public Pose transform = new Pose();
    /** A quad containing this sprite's borders. */ public Quad bounds = new Quad();
    /** Stores the x, y position of this sprite. */ public Vector2 position = new Vector2();
    /** The height and width of this sprite. */ public float height, width;
    /** A rectangle containing this sprite's borders. */ public RectF rect = new RectF();

    /** Optional data linked to this sprite. */ public Object tag = null;
    /** Data to be displayed by the drawable. */ public Drawable drawable = null;
    /** Data to be displayed by the sprite. */ public SpawnContext animation = null;
    /** Alpha value, between 0.0 and 1.0. */ public float alpha = 1.0F; // 0.0 - 1.0
    /** Any children linked to this group. */ public TreeMap<Integer, SpriteNode> children = null;

    /** Visibility of the sprite.*/ public int visibility = View.VISIBLE;

    // The center point of this sprite, computed from its position and size.
    public Vector2 center = new Vector2();

    /**
     * Local point that scaling and rotation turn around; layout defaults it to the middle of width
     * and height when it is still null.
     */
    public Vector2 pivot;
    /**
     * Filled by computeMatrix from the transformed quad and read by drawDrawable; originX and
     * originY are the quad's center in canvas coordinates, rotation is in degrees.
     */
    public float rotation, originX, originY, scaleX, scaleY;

    /**
     * Rebuilt from the four quad corners on every draw, rewound rather than reallocated.
     */
    public Path path = new Path();

    public int frameIndex = 0;
    /**
     * Millisecond timestamp that getCurrentFrame measures elapsed time from; frameDuration is
     * milliseconds per frame.
     */
    public long startTime = 0;
    public int frameDuration = 200;
    public boolean looping = false;

    public Activity activity;

    public SpriteNode() {
        activity = null; parent = null; width = height = 100;
        // viewId starts equal to key; loadFromView replaces it with the real view id.
        key = viewId = nextKey;
        nextKey += 1;
    }

    public SpriteNode(View view) {
        this();
        // The view's context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) view.getContext();
        loadFromView(view);
    }

    public void addChild(SpriteNode node) {
        if (this.children == null)
            this.children = new TreeMap<>();
        // Keyed by the child's key, so adding the same node twice keeps one entry; the node is not
        // removed from an earlier parent's map.
        this.children.put(node.key, node);
        node.parent = this;
    }

    public void layout() {
        bounds.setRect(0, 0, width, height);
        if (pivot == null)
            pivot = new Vector2(width * 0.5F, height * 0.5F);
        // Position restarts at the pivot on every layout because applyTransforms adds
        // transform.position to it; running applyTransforms twice without layout would add the
        // offset twice.
        position.set(pivot);
        if (children == null)
            return;
        for (SpriteNode child : children.values())
            child.layout();
    }

    /**
     * Makes a new empty node that shares only the activity and attaches it as this node's child;
     * no geometry or image is copied.
     */
    public SpriteNode duplicate() {
        var node = new SpriteNode();
        node.activity = this.activity;
        addChild(node);
        return node;
    }

    public void draw(Canvas canvas) {
        try {

            if (visibility != View.VISIBLE)
                return;

            if (name.equals("UserShip")) {
                // no-op
            }

            // Trail first, so the sprite's own image paints over it.
            drawTrail(canvas);

            // Build the outline path from the bounding quad.
            path.rewind();
            path.moveTo(bounds.topLeft.posX, bounds.topLeft.posY);
            path.lineTo(bounds.topRight.posX, bounds.topRight.posY);
            path.lineTo(bounds.bottomRight.posX, bounds.bottomRight.posY);
            path.lineTo(bounds.bottomLeft.posX, bounds.bottomLeft.posY);
            path.lineTo(bounds.topLeft.posX, bounds.topLeft.posY);
            // A static drawable and an animation frame can both be set; the frame is drawn on top.
            if (drawable != null)
                drawDrawable(drawable, canvas);

            if (animation != null) {

                // Get the current frame.
                var frame = getCurrentFrame();
                if (frame != null)
                    drawDrawable(frame, canvas);

            }

            // Children draw after their parent, so they appear above it.
            if (children == null)
                return;

            // Then draw children.
            for (var child : children.values())
                child.draw(canvas);

        }
        catch (Exception ex) {
            // An exception here skips this node's remaining steps and all its children; each child
            // catches its own.
            ViewUtils.logException(ex);
        }
    }

    public void drawDrawable(Drawable drawable, Canvas canvas) {

        int mWidth = drawable.getIntrinsicWidth();
        int mHeight = drawable.getIntrinsicHeight();
        // Image aspect ratio as width over height, so a 200x100 drawable gives 2.
        float unitWidth = mWidth / (float) mHeight;
        float sprWidth = this.width;
        float sprHeight = this.height;

        // Adjust the width or height to match aspect ratio.
        if (scaleType != ImageView.ScaleType.FIT_XY) {
            // Unless FIT_XY, the box shrinks to the image's aspect. A 100x100 sprite with ratio 2
            // has 1, which is not greater than 2, so the height becomes 100 / 2 = 50 and the box
            // is 100x50.
            if ((sprWidth / sprHeight) > unitWidth)
                sprWidth = unitWidth * sprHeight;
            else
                sprHeight = sprWidth / unitWidth;
        }

        // Applies the scale derived by computeMatrix, then centers the box on originX and originY;
        // the int casts below truncate toward zero.
        sprWidth *= this.scaleX;
        sprHeight *= this.scaleY;
        float bLeft = this.originX - (sprWidth * 0.5F);
        float bTop = this.originY - (sprHeight * 0.5F);

        drawable.setBounds(
            (int)bLeft, (int)bTop,
            (int)(bLeft + sprWidth), (int)(bTop + sprHeight)
        );

        // Rotate and flip the canvas, draw the drawable, then restore.
        canvas.save();
        // Rotation and origin come from computeMatrix, so computeMatrix must run after
        // applyTransforms and before draw.
        canvas.rotate(this.rotation, originX, originY);
        // transform.flipX and flipY hold +1 or -1 from setScale, so a negative scale mirrors the
        // canvas about the origin.
        canvas.scale(this.transform.flipX, this.transform.flipY, originX, originY);

        // Maps alpha 0.0 to 1.0 onto 0 to 255; 0.5 gives 127.
        drawable.setAlpha((int)(this.alpha * 255));
        drawable.draw(canvas);
        // Restores the canvas so the rotation and mirroring do not carry over to the next sprite
        // drawn.
        canvas.restore();
    }

    /**
     * trail.items holds recent center points, trail.id caps how many are kept, and trail.path and
     * trail.paint draw each circle.
     */
    public PathGroup trail = null;

    // Draws the sprite's trail when moving.
    public void drawTrail(Canvas canvas) {
        if (trail == null) return;
        var current = getCenter();
        // The newest point gets a circle of radius half the smaller side.
        float maxSize = Math.min(width, height) * 0.5F;
        if (maxSize <= 0)
            return;
        var items = trail.items;
        // Only record a new point when the sprite has moved.
        boolean unchanged = false;
        if (items.size() > 0) {
            var last = items.get(items.size() - 1);
            // Skips recording when the center has not moved, so a still sprite does not fill the
            // list with copies of one point.
            unchanged = ViewUtils.isNearZero(last.posX - current.posX)
                && ViewUtils.isNearZero(last.posY - current.posY);
        }
        if (!unchanged) {
            // Copied because getCenter returns the shared center field, which the next call
            // overwrites.
            items.add(new Vector2(current));
            // Drops the oldest point once more than trail.id are stored; with id 5, adding a sixth
            // point removes the first.
            if (items.size() > trail.id)
                items.remove(0);
        }
        for (int i = 0; i < items.size(); i++) {
            var item = items.get(i);
            // Older points draw smaller: with 4 points and maxSize 20 the radii are 5, 10, 15 and
            // 20.
            float factor = (float)(i + 1) / items.size();
            float newSize = factor * maxSize;
            var path = trail.path;
            path.reset();
            path.addCircle(item.posX, item.posY, newSize, Path.Direction.CW);
            canvas.drawPath(path, trail.paint);
        }
    }

    public void loadFromView(View view) {
        viewId = view.getId();
        // Size is set before position because setPosition subtracts half the width and height to
        // get the top-left.
        setSize(ViewUtils.getViewWidth(view), ViewUtils.getViewHeight(view));
        var center = ViewUtils.getCenterPoint(view);
        setPosition(center.posX, center.posY);
        setScale(view.getScaleX(), view.getScaleY());
        transform.rotation = view.getRotation();
        // Pivot stays in the view's local coordinates, which layout then uses as the node's
        // position.
        setPivot(view.getPivotX(), view.getPivotY());
        alpha = view.getAlpha();
        tag = view.getTag();
        if (view instanceof ViewGroup) {
            var viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                var childView = viewGroup.getChildAt(i);
                // Drawing-panel children are left out of the mirrored tree.
                if (childView instanceof MyDrawingPanel)
                    continue;
                // Each child view becomes a child node through the same constructor, so the whole
                // subtree is copied recursively.
                addChild(new SpriteNode(childView));
            }
        }
        if (view instanceof ImageView) {
            var imageView = (ImageView) view;
            var ld = imageView.getDrawable();
            if (ld != null)
                drawable = ld.getConstantState().newDrawable().mutate();
            scaleType = imageView.getScaleType();
        }
    }

    /**
     * Checks direct children first, then searches each subtree depth-first; the node itself is
     * never matched.
     */
    public SpriteNode findById(int viewId) {
        if (this.children == null)
            return null;
        for (var child : children.values()) {
            if (child.viewId == viewId)
                return child;
        }
        for (var child : children.values()) {
            var result = child.findById(viewId);
            if (result != null)
                return result;
        }
        return null;
    }

    public Vector2 getCenter() {
        // Center is the top-left plus half the size: a top-left of 10,20 on a 100x50 sprite gives
        // 60,45.
        center.posX = transform.position.posX + (width * 0.5F);
        center.posY = transform.position.posY + (height * 0.5F);
        return center;
    }

    public float getCenterX() {
        return getCenter().posX;
    }

    public SpriteNode getChild(int index) {
        // Index is the position in key order, not the key; out-of-range and negative indexes give
        // null, and the walk grows with the index.
        if (children == null || children.size() < index + 1)
            return null;
        int current = 0;
        for (var child : children.values()) {
            if (current++ == index)
                return child;
        }
        return null;
    }

    public int getChildCount() {
        return children == null ? 0 : children.size();
    }

    public BitmapDrawable getCurrentFrame() {
        var animation = this.animation;
        if (looping && frameIndex >= animation.count)
            return null;
        // Elapsed time wraps at one full cycle, then divides into frames: 4 frames of 200 ms with
        // 1000 ms elapsed gives 1000 % 800 = 200, so frame 1. The long cast keeps the cycle length
        // from overflowing int.
        int index = (int)((System.currentTimeMillis() - startTime)
            % ((long) frameDuration * animation.count) / frameDuration);
        if (index > animation.count - 1) frameIndex = animation.count - 1;
        else frameIndex = index;
        return animation.sheet.getFrame(frameIndex);
    }

    /**
     * With weak false, only this node leaves its parent and its subtree stays intact; with weak
     * true, every descendant is unlinked too.
     */
    public void detach(boolean weak) {
        if (!weak) {
            if (parent != null)
                parent.children.remove(key);
            this.parent = null;
            return;
        }
        if (this.children == null) {
            if (parent != null)
                parent.children.remove(key);
            this.parent = null;
            return;
        }
        for (var child : children.values()) {
            // Clearing the parent first keeps the child's detach from removing it from this map
            // during iteration, which would throw ConcurrentModificationException.
            child.parent = null;
            child.detach(true);
        }
        children.clear();
        children = null;
        if (parent != null)
            parent.children.remove(key);
        this.parent = null;
    }

    /** Sets the position for a specific sprite view.
     * @param x The sprite x-axis.
     * @param y The sprite y-axis.
     */
    public void setPosition(float x, float y) {
        var spPos = transform.position;
        // Stores the top-left: setPosition(60, 45) on a 100x50 sprite gives 10,20.
        spPos.posX = x - (width * 0.5F);
        spPos.posY = y - (height * 0.5F);
    }

    public void setX(float x) {
        // x is a center; compare setY, which stores y directly as the top edge.
        transform.position.posX = x - (width * 0.5F);
    }

    public void setDrawableResource(int resourceId) {
        // Needs activity, which only the View constructor and duplicate set.
        this.drawable = activity.getDrawable(resourceId);
    }

    /** Sets the desired height for this specific sprite group.
     * @param desiredHeight the desired height.
     */
    public void setHeight(float desiredHeight) {
        // Resizing keeps the center fixed: going from 100 to 150 gives a scale of 1.5 and moves
        // the top up by 25.
        float scale = desiredHeight / this.height;
        this.transform.position.posY -= (desiredHeight - this.height) * 0.5f;
        this.height = desiredHeight;
        if (children != null) {
            for (var child : children.values()) {
                // Each child's center y is scaled by the same ratio and its top recomputed before
                // its own height is scaled, which recurses down the tree.
                float childY = child.getCenter().posY * scale;
                var childPos = child.transform.position;
                childPos.posY = childY - (child.height * 0.5F);
                child.setHeight(child.height * scale);
            }
        }
    }

    public void setPivot(float x, float y) {
        if (pivot == null)
            pivot = new Vector2();
        pivot.posX = x;
        pivot.posY = y;
    }

    /**
     * The magnitude goes to transform.scale and the sign to transform.flipX and flipY, which
     * drawDrawable uses to mirror. setScale(-2, 1) gives scale 2,1 and flipX -1.
     */
    public void setScale(float x, float y) {
        var scale = transform.scale;
        scale.posX = Math.abs(x);
        scale.posY = Math.abs(y);
        transform.flipX = (x < 0) ? -1F : 1F;
        transform.flipY = (y < 0) ? -1F : 1F;
    }

    @Override
    public String toString() {
        return (name + " TopLeft: (" + transform.position + ")" + " Center: (" + getCenter() + ")"
            + " W: " + (int)width + ", H: " + (int)height);
    }

    /** Sets the desired width for this specific sprite group.
     * @param desiredWidth the desired width value.
     */
    public void setWidth(float desiredWidth) {
        float scale = desiredWidth / this.width;
        // Moves the left edge by half the growth so the center stays put; going from 100 to 60
        // wide moves it right by 20.
        this.transform.position.posX -= (desiredWidth - this.width) * 0.5f;
        this.width = desiredWidth;
        if (children == null) return;
        for (var child : children.values()) {
            // setX expects a center, so the scaled center x is passed.
            child.setX(child.getCenterX() * scale);
            child.setWidth(child.width * scale);
        }
    }

    public void setSize(float w, float h) {
        setWidth(w);
        // Width then height, each resized around the current center.
        setHeight(h);
    }

    public void setY(float y) {
        transform.position.posY = y;
    }

    public void computeMatrix() {
        // Children first, so each descendant's fields are ready before its parent's.
        if (children != null)
            for (var child : children.values())
                child.computeMatrix();
        // Scale is edge length over the local size: a top edge 200 long on a 100-wide sprite gives
        // scaleX 2.
        this.scaleX = Math.abs(ViewUtils.pointDistance(bounds.topLeft, bounds.topRight) / width);
        this.scaleY = Math.abs(ViewUtils.pointDistance(bounds.topRight, bounds.bottomRight) / height);
        // Angle of the top edge, 0 to 360 degrees, used as the canvas rotation.
        this.rotation = Vector2.angleBetween(bounds.topLeft, bounds.topRight);
        this.originX = bounds.centerX;
        this.originY = bounds.centerY;
        this.rect.set(bounds.minX, bounds.minY, bounds.maxX, bounds.maxY);
    }

    /** Applies the sprite transforms (translate, rotate, scale) to ensure they apply correctly
     * even when having multiple child sprites.
     */
    public void applyTransforms() {
        if (children != null) {
            for (var child : children.values())
                child.applyTransforms();
            // Runs before this node's position is offset at the end, so descendants turn around
            // the same local pivot as this node's corners. Then it moves by the same offset.
            applyParentTransform(transform, position);
        }

        var bounds = this.bounds;
        var transform = this.transform;
        var pos = position;
        var scale = transform.scale;
        Vector2[] vectors = { bounds.topLeft, bounds.topRight, bounds.bottomRight, bounds.bottomLeft };
        // Corners are scaled about the pivot, then rotated about it, then translated; scaling
        // after rotating would stretch along the wrong axes.
        for (var point : vectors)
            point.scaleRelativeTo(scale, pos);

        Vector2.rotatePoints(pos, transform.rotation, vectors);

        var posAbs = transform.position;
        float tx = posAbs.posX, ty = posAbs.posY;
        for (var point : vectors)
            point.translate(tx, ty);

        bounds.updateBounds();
        // position becomes pivot plus offset, which is why layout must reset it before the next
        // pass.
        position.add(transform.position);
    }

    public void applyParentTransform(Pose transform, Vector2 position) {
        if (children == null)
            return;
        // One array reused for every child's four corners.
        Vector2[] vectors = new Vector2[4];
        for (var child : children.values()) {

            // First do the recursive call.
            child.applyParentTransform(transform, position);
            var pos = child.position;

            pos.scaleRelativeTo(transform.scale, position);
            // rotate turns about the origin, so the pivot is subtracted before and added back
            // after.
            pos.subtract(position);
            pos.rotate(transform.rotation);
            pos.add(position);
            pos.add(transform.position);

            var bounds = child.bounds;
            vectors[0] = bounds.topLeft;
            vectors[1] = bounds.topRight;
            vectors[2] = bounds.bottomRight;
            vectors[3] = bounds.bottomLeft;

            var scale = transform.scale;
            for (var point : vectors)
                point.scaleRelativeTo(scale, position);

            Vector2.rotatePoints(position, transform.rotation, vectors);

            var posAbs = transform.position;
            float tx = posAbs.posX, ty = posAbs.posY;
            for (var point : vectors)
                point.translate(tx, ty);

            // Called after the corners move, so the extents and center that computeMatrix reads
            // match them.
            bounds.updateBounds();

        }
    }

}
