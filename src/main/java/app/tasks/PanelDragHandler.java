/*
 * Lets the user move and resize the preview image inside the drag panel of the particle test
 * activity. onPress decides, from where the finger lands, whether the gesture resizes one edge or
 * drags the whole image, and records the finger's offset from the image centre. onDrag then
 * applies that mode on each move and afterwards clamps the image's size and position to the drag
 * panel. Tap callbacks do nothing, and onFlingEnd clears every mode, so later moves only re-run
 * the clamping until the next press.
 */
package app.tasks;

import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import animation.GestureHandler;
import animation.ViewUtils;

import com.torletor.bubbleshooterpro.ActivityTestingParticleSystem;
import com.torletor.bubbleshooterpro.R;

public final class PanelDragHandler implements GestureHandler.Callbacks
{
    public final ActivityTestingParticleSystem activity;

    /**
     * onPress sets at most one of dragging and the four edge flags; all stay false when the press
     * misses the image by more than 60 px.
     */
    public boolean dragging;
    public boolean edgeBottom;
    public boolean edgeLeft;
    public boolean edgeRight;
    public boolean edgeTop;

    /**
     * Offset from the image centre to the press point, kept so the image does not jump under the
     * finger: centre (200,300) pressed at (230,310) gives (30,10), and a drag to (330,410) then
     * centres it at (300,400).
     */
    public int dragOffsetX;
    public int dragOffsetY;


    public PanelDragHandler(ActivityTestingParticleSystem a)
    {
        this.activity = a;
        dragging = false;
        edgeBottom = edgeLeft = edgeRight = edgeTop = false;
    }

    @Override
    public void onSingleTap(int x, int y)
    {
    }

    @Override
    public void onDoubleTapped()
    {
    }

    @Override
    public void onTapUp(int x, int y)
    {
    }

    @Override
    public void onFlingEnd(float velocity, int x, int y)
    {
        edgeTop = edgeRight = edgeBottom = edgeLeft = dragging = false;
    }

    @Override
    public void onPress(int x, int y)
    {
        edgeTop = edgeRight = edgeBottom = edgeLeft = dragging = false;

        final float w = ViewUtils.getViewWidth(activity.previewImage);
        final float h = ViewUtils.getViewHeight(activity.previewImage);
        final float left = activity.previewImage.getX();
        final float top = activity.previewImage.getY();

        final int imageCenterX = (int)ViewUtils.getCenterX(activity.previewImage);
        final int imageCenterY = (int)ViewUtils.getCenterY(activity.previewImage);

        dragOffsetX = x - imageCenterX;
        dragOffsetY = y - imageCenterY;

        // Edges are tested before the whole rectangle, so a press near an edge resizes
        if (isNearRect(x, y, left, top, left, top + h))
        {
            edgeLeft = true;
        }
        else if (isNearRect(x, y, left + w, top, left + w, top + h))
        {
            edgeRight = true;
        }
        else if (isNearRect(x, y, left, top, left + w, top))
        {
            edgeTop = true;
        }
        else if (isNearRect(x, y, left, top + h, left + w, top + h))
        {
            edgeBottom = true;
        }
        else if (isNearRect(x, y, left, top, left + w, top + h))
        {
            dragging = true;
        }
    }

    /**
     * Smallest width or height in pixels an edge drag may leave; a move that would reach it or go
     * below is ignored.
     */
    private static final int minSize = 180;

    @Override
    public void onDrag(int x, int y)
    {
        final float w = ViewUtils.getViewWidth(activity.previewImage);
        final float h = ViewUtils.getViewHeight(activity.previewImage);
        final float left = activity.previewImage.getX();
        final float top = activity.previewImage.getY();
        final float right = left + w;
        final float bottom = top + h;

        if (dragging)
        {
            ViewUtils.centerView(activity.previewImage, x - dragOffsetX, y - dragOffsetY);
        }

        if (edgeRight)
        {
            final float newLeft;
            // Right-edge resizing is symmetric: the left edge moves out by as much as the finger
            // passes the right edge. With left 100, right 400 and the finger at 450, left becomes
            // 50 and width 400. The step is skipped when the width would be 180 or less.
            if ((newLeft = left - (x - right)) >= x - minSize)
            {
            }
            else
            {
                activity.previewImage.setX(newLeft);
                ViewUtils.setWidth(activity.previewImage, (int)(x - newLeft));
            }
        }

        if (edgeLeft)
        {
            // The left edge mirrors this: the right edge moves by the amount the finger moved past
            // the left edge, and X goes to the finger.
            final float newRight = left + w + (left - x);
            final float newWidth = newRight - x;

            if (newWidth <= minSize)
            {
            }
            else
            {
                activity.previewImage.setX(x);
                ViewUtils.setWidth(activity.previewImage, (int)newWidth);
            }
        }

        if (edgeBottom)
        {
            // Bottom and top repeat the same symmetric rule vertically, setting height through the
            // layout params.
            final float newTop = top - (y - bottom);

            if (y - newTop <= minSize)
            {
            }
            else
            {
                activity.previewImage.setY(newTop);
                final View image = activity.previewImage;
                final ViewGroup.LayoutParams params = image.getLayoutParams();
                params.height = (int)(y - newTop);
                image.setLayoutParams(params);
            }
        }

        if (edgeTop)
        {
            final float newHeight = (top + h + (top - y)) - y;

            if (newHeight <= minSize)
            {
            }
            else
            {
                activity.previewImage.setY(y);
                final View image = activity.previewImage;
                final ViewGroup.LayoutParams params = image.getLayoutParams();
                params.height = (int)newHeight;
                image.setLayoutParams(params);
            }
        }

        // Clamping runs after every move, whatever the mode: size is capped to the panel first,
        // then X and Y are kept between 0 and panel size minus view size.
        int viewWidth = ViewUtils.getViewWidth(activity.previewImage);
        int viewHeight = ViewUtils.getViewHeight(activity.previewImage);

        final ConstraintLayout rectDragPanel = activity.findViewById(R.id.rectDragPanel);

        final int maxWidth = ViewUtils.getViewWidth(rectDragPanel);
        final int maxHeight = ViewUtils.getViewHeight(rectDragPanel);

        if (viewWidth > maxWidth)
        {
            ViewUtils.setWidth(activity.previewImage, maxWidth);
            viewWidth = maxWidth;
        }

        if (viewHeight > maxHeight)
        {
            final View image = activity.previewImage;
            final ViewGroup.LayoutParams params = image.getLayoutParams();
            params.height = maxHeight;
            image.setLayoutParams(params);
            viewHeight = maxHeight;
        }

        if (activity.previewImage.getX() < 0)
        {
            activity.previewImage.setX(0);
        }

        if (activity.previewImage.getY() < 0)
        {
            activity.previewImage.setY(0);
        }

        if (activity.previewImage.getX() + viewWidth > maxWidth)
        {
            activity.previewImage.setX(maxWidth - viewWidth);
        }

        if (activity.previewImage.getY() + viewHeight > maxHeight)
        {
            activity.previewImage.setY(maxHeight - viewHeight);
        }
    }

    public static boolean isNearRect(float x, float y, float left, float top, float right, float bottom)
    {
        // Inclusive test that (x, y) lies inside the rectangle grown by 60 px on each side.
        final boolean retval = left - 60 <= x && x <= right + 60 && top - 60 <= y && y <= bottom + 60;

        return retval;
    }
}
