/*
 * Builds star-themed particle presets, selecting one by the integer type fixed at construction and
 * taking its layers from a shared EmitterPresets. Most branches wrap a single builder layer in
 * ParticlePresets.createGroup, and some return the builder's own ParticleWorld. Cases 5 and 9 pass
 * a rising head and a sprite burst to placeAt along with sound ids. Case 4 shows the caller's
 * bitmap as a full-width image, and types outside 0 to 14 fall through to a colour ring.
 */
package app.particles;

import android.graphics.Bitmap;

import animation.GlRenderer;

import com.torletor.bubbleshooterpro.R;

import particles.EmitterPresets;

public final class StarEffectFactory implements ParticlePresets.PresetFactory {
    /**
     * Final, so every call to create on one instance takes the same branch.
     */
    public final int type;
    public final EmitterPresets factory;

    public StarEffectFactory(EmitterPresets factory, int type) {
        this.type = type;
        this.factory = factory;
    }

    @Override
    public final ParticleWorld create(ParticlePresets.PresetInfo info) {
        // Some pairs of cases make identical calls: 6 and 8 both build a flash effect, and 7 and
        // 11 both build a swirl.
        switch (type) {
            case 0:
                return ParticlePresets.createGroup(
                        factory.arrange(
                                factory.createContainer(),
                                factory.createComets(),
                                2));

            case 1:
                return ParticlePresets.createGroup(factory.createCascadeEffect(factory.createBaseParticle()));

            case 2: {
                FrameAnimation particle = factory.createBaseParticle();
                // sideEmitter is called with true and with false on this one main emitter, and
                // that main emitter is what goes to createGroup.
                ParticleLayer layer = factory.createMainEmitter();
                // the same particle is emitted from both sides
                EmitterPresets.sideEmitter(true, layer).add(particle);
                EmitterPresets.sideEmitter(false, layer).add(particle);
                return ParticlePresets.createGroup(layer);
            }

            // Case 3 gives the star02 sprite burst 2000 and 150, far above the 400 and 50 of the
            // placed bursts in cases 5 and 9, and arranges it with a count of 2.
            case 3:
                return ParticlePresets.createGroup(
                        factory.arrange(
                                factory.createContainer(),
                                factory.createSpriteBurst(R.drawable.star02, 2000, 150),
                                2));


            case 4: {
                ParticleLayer screenLayer = factory.createMainEmitter();
                // The layer sits at half the screen height: with surfaceHeight 1920 that is 960,
                // and the image offset set below is 0.15 * 1920 = 288.
                screenLayer.startPosition.posY = GlRenderer.surfaceHeight * 0.5f;

                // full-width image that keeps the bitmap's aspect ratio
                FrameAnimation image = screenLayer.getParticle();
                // The image's lifetime minimum is 3.6e6, far above the 30000 PartyEffectFactory
                // case 3 gives its image.
                image.lifetimeRange.setMin(3.6e6f);
                image.startBurstCount = 1f;
                image.position.posX = 0f;
                image.position.posY = GlRenderer.surfaceHeight * 0.15f;
                image.startScale = GlRenderer.surfaceWidth;
                // The height keeps the bitmap's aspect ratio at full screen width. A 400x200
                // bitmap on a 1080-wide screen gives 200 / 400 * 1080 = 540. The cast makes the
                // division float, so a taller-than-wide or wider-than-tall ratio is not truncated
                // to a whole number. Without a bitmap the height is left as it is.
                if (info.bitmap != null) {
                    image.endScale = (float) info.bitmap.getHeight() / info.bitmap.getWidth() * image.startScale;
                }
                // tintEnabled is switched on with a tintAmount of 0, as in PartyEffectFactory case
                // 3.
                image.tintEnabled = true;
                image.tintAmount = 0f;
                // The bitmap is checked for null again here. When it is absent, neither endScale
                // nor a frame is set, and the layer is still returned.
                Bitmap bitmap = info.bitmap;
                if (bitmap != null) {
                    // loadTexture gets a non-mutable ARGB_8888 copy, not info.bitmap itself.
                    image.frames.add(GlRenderer.loadTexture(bitmap.copy(Bitmap.Config.ARGB_8888, false)));
                }
                return ParticlePresets.createGroup(screenLayer);
            }


            case 5:
                return ParticlePresets.createGroup(
                        factory.placeAt(
                                info,
                                factory.createRisingHead(info.imageRes),
                                factory.createSpriteBurst(R.drawable.heart01, 400, 50),
                                ParticlePresets.wistle03SoundId,
                                ParticlePresets.explodeSoundId02));

            case 6:
                return factory.createFlashEffect(info);

            case 7:
                return factory.createSwirlEffect(info);

            case 8:
                return factory.createFlashEffect(info);

            case 9:
                return ParticlePresets.createGroup(
                        factory.placeAt(
                                info,
                                factory.createRisingHead(info.imageRes),
                                factory.createSpriteBurst(R.drawable.star01, 400, 50),
                                ParticlePresets.wistle03SoundId,
                                ParticlePresets.explodeSoundId02));

            case 10:
                return factory.createBurstEffect(info);
            case 11:
                return factory.createSwirlEffect(info);

            case 12:
                return ParticlePresets.createGroup(factory.createFireworks());

            // Cases 13 and 14 build the same colour burst and differ only in the arrange count, 4
            // against 2.
            case 13:
                return ParticlePresets.createGroup(
                        factory.arrange(
                                factory.createContainer(),
                                factory.createColorBurst(info.color),
                                4));

            case 14:
                return ParticlePresets.createGroup(
                        factory.arrange(
                                factory.createContainer(),
                                factory.createColorBurst(info.color),
                                2));


            // Every other type, negative ones too, gives a colour ring from info.color arranged
            // with a count of 4.
            default:
                return ParticlePresets.createGroup(
                        factory.arrange(
                                factory.createContainer(),
                                factory.createColorRing(info.color),
                                4));

        }
    }
}
