/*
 * Skins and animates a flyer sprite built from a template layout. It reloads the sprite from the
 * layout while keeping its tag, then applies each ViewSpec of the flyer: an image swap, a multiply
 * tint, or a colour sampled from another child's bitmap. Finally it walks the children of the
 * sprite's first child and reads their string tags as properties. These set pivots, queue rotation
 * sequences and switch children to sprite-sheet animation.
 */
package app.flyer;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.constraintlayout.widget.ConstraintLayout;

import animation.Action;
import animation.AnimationScheduler;
import animation.SpriteNode;
import animation.Vector2;

import app.bubbles.TargetRef;

/**
 * Действие подготовки корабля к полёту
 */
public final class FlyerSetup implements Action {
    public final LevelBuilder owner;
    public final SpriteNode flyerView;
    public final ConstraintLayout layout;
    public final FlyerGroup.FlyerView flyer;

    public FlyerSetup(LevelBuilder owner, SpriteNode flyerView, ConstraintLayout layout, FlyerGroup.FlyerView flyer) {
        this.owner = owner;
        this.flyerView = flyerView;
        this.layout = layout;
        this.flyer = flyer;
    }

    @Override
    public void run() {
        final ConstraintLayout layout = this.layout;
        final SpriteNode flyerView = this.flyerView;
        final FlyerGroup.FlyerView flyer = this.flyer;
        // loadFromView may overwrite the sprite's tag, so the old tag is saved and put back before
        // the sprite is parked at (-1000,-1000).
        Object t = flyerView.tag;
        flyerView.loadFromView(layout);
        flyerView.tag = t;
        flyerView.setPosition(-1000, -1000);
        //--- настройка корабля ---//
        //обработка spec
        for (FlyerGroup.ViewSpec spec : flyer.specs) {
            // A spec with viewId -1 is skipped. Within a spec, an imageRes or tintColor of -1
            // leaves the image or tint as it is, and an anchorId of -1 skips colour sampling.
            if (spec.viewId != -1) {
                SpriteNode view = flyerView.findById(spec.viewId);
                if (spec.imageRes != -1) {
                    view.setDrawableResource(spec.imageRes);
                }

                // MULTIPLY scales each pixel by the resolved colour, so the image keeps its
                // shading, and white leaves it unchanged.
                if (spec.tintColor != -1) {
                    view.drawable.setColorFilter(
                        view.activity.getColor(spec.tintColor),
                        PorterDuff.Mode.MULTIPLY);
                }

                if (spec.anchorId != -1) {
                    //находим вью, с картинки которого берём цвет
                    SpriteNode anchor = flyerView.findById(spec.anchorId);
                    //вычисляем % относительно неё, где брать цвет
                    SpriteNode colorSampler = flyerView.findById(spec.colorSamplerId);
                    // Defaults to the image centre. Example: a sampler centre at (30,20), anchor
                    // position (10,0) and anchor size 40x80 give 0.5 and 0.25, which is pixel
                    // (100,100) on a 200x400 bitmap.
                    float anchorRelX = 0.5f;
                    float anchorRelY = 0.5f;

                    // The sampler centre becomes ratios of the anchor's own size, so the same
                    // point is found whatever scale the anchor's bitmap has.
                    if (colorSampler != null) {
                        Vector2 center = colorSampler.getCenter();
                        anchorRelX = (center.posX - anchor.transform.position.posX) / anchor.width;
                        anchorRelY = (center.posY - anchor.transform.position.posY) / anchor.height;
                    }

                    //ищем точку %
                    int color = 0;
                    Drawable d = anchor.drawable;
                    if (d != null && d instanceof BitmapDrawable) {
                        BitmapDrawable bd = (BitmapDrawable) d;
                        Bitmap bitmap = bd.getBitmap();

                        if (bitmap != null) {
                            color = bitmap.getPixel(
                                (int) (bitmap.getWidth() * anchorRelX),
                                (int) (bitmap.getHeight() * anchorRelY));
                        }
                    }

                    //красим картинку вью в найденный цвет
                    Drawable drawable = view.drawable;
                    // SRC_ATOP draws the sampled colour only where the drawable is already opaque,
                    // so the image keeps its outline. Any earlier filter is cleared first.
                    drawable.clearColorFilter();
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
        //--- //настройка корабля ---//
        //просмотр всех анимаций
        {
            Object tmp;
            int i = 0;
            final SpriteNode node = flyerView;
            // Only direct children of the sprite's first child are walked. A non-null tag is
            // parsed as TagProperties and drives both the rotation block and the sprite-sheet
            // block below.
            SpriteNode view = node.getChild(0);
            while (i < view.getChildCount()) {
                SpriteNode child = view.getChild(i);

                tmp = child.tag;

                if ((tmp != null)) {
                    //добавляем анимацию - поворот
                    String data = (String) tmp;
                    TagProperties tagProps = new TagProperties(data);

                    float pivotXRatio = tagProps.getFloat("PivotXRatio", -1);
                    float pivotYRatio = tagProps.getFloat("PivotYRatio", -1);

                    // Both ratios must be present, since -1 marks a missing key. For example, a
                    // child of 80x40 with ratios 0.25 and 0.5 pivots at (20,20).
                    if (pivotXRatio != -1 && pivotYRatio != -1) {
                        child.setPivot(
                            child.width * pivotXRatio,
                            child.height * pivotYRatio);
                    }

                    int animCount = tagProps.getInt("AnimsCount");
                    AnimationScheduler.SequenceAnimation sequence;

                    // Each AnimData entry is "duration,degrees,counterClockwise". For example,
                    // "1000,90,true" adds a counter-clockwise 90-degree turn lasting 1000, and the
                    // entries play in order as one sequence per child.
                    if (animCount > 0) {
                        sequence = new AnimationScheduler.SequenceAnimation(-1);

                        for (int ii = 0; ii < animCount; ii++) {
                            String animData = tagProps.getString("AnimData" + ii, "");
                            String[] args = animData.split(",");
                            long duration = Long.parseLong(args[0]);
                            float degrees = Float.parseFloat(args[1]);
                            boolean counterClockwise = Boolean.parseBoolean(args[2]);
                            sequence.addChild(
                                new AnimationScheduler.RotateAnimation(
                                    new TargetRef(child),
                                    duration, degrees, false, counterClockwise));
                        }

                        AnimationScheduler.add(sequence);
                    }
                }

                tmp = child.tag;

                //запуск анимации спрайтов
                //если в теге указан спрайт, начинаем его анимировать
                if (tmp != null && (child.drawable != null
                    || child.animation != null)) {
                        String data = (String) tmp;
                        TagProperties tagProps = new TagProperties(data);

                        String spriteName = tagProps.getString("SpriteSheet", "");

                        if (spriteName.length() != 0) {

                            int fCount = tagProps.getInt("FrameCount");
                            int fDelay = tagProps.getInt("FrameDelay");

                            // The drawable is dropped so the created animation takes over. It
                            // restarts at frame 0 from the current time, with FrameDelay per frame
                            // and no looping.
                            child.animation = owner.activity.galaxyGame.createSprite(fCount, spriteName);
                            child.drawable = null;
                            child.frameIndex = 0;
                            child.startTime = System.currentTimeMillis();
                            child.frameDuration = fDelay;
                            child.looping = false;
                        }
                    }

                i++;
            }
        }
    }
}
