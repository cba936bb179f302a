/*
 * Builds party-themed particle presets, picking one by the integer type given at construction and
 * delegating most of the building to a shared EmitterPresets. Most branches wrap one builder layer
 * in ParticlePresets.createGroup, and a few return the builder's own ParticleWorld. Others pass
 * info, a rising head, an explosion layer and two sound ids to placeAt. Case 3 puts the caller's
 * bitmap on a screen-sized image ringed by eight party pieces, case 9 hand-builds a coloured smoke
 * burst, and case 12 links twenty effects and nineteen delays into one chain. Types outside 0 to
 * 14 fall through to a colour spiral.
 */
package app.particles;

import android.graphics.Bitmap;

import animation.GlRenderer;

import com.torletor.bubbleshooterpro.R;

import particles.EffectFactory;
import particles.EmitterPresets;

    public final class PartyEffectFactory implements ParticlePresets.PresetFactory {
        /**
         * Read by the switch on every create call; being final, it fixes which preset this
         * instance builds.
         */
        public final int type;
        /**
         * Source of every layer, particle and effect below; case 9 also reads its context to build
         * the explosion layer with new.
         */
        public final EmitterPresets factory;

        public PartyEffectFactory(EmitterPresets factory, int type) {
            this.type = type;
            this.factory = factory;
        }

        @Override
        public final ParticleWorld create(ParticlePresets.PresetInfo info) {
            // Cases 5 and 7 make the same createSplashEffect call, so both give the same effect.
            // Cases 5, 7, 8 and 11 return the builder's ParticleWorld directly instead of wrapping
            // a layer.
            switch (type) {
                case 0:
                    return ParticlePresets.createGroup(
                            factory.arrange(
                                    factory.createContainer(),
                                    factory.createGlitter(),
                                    3));

                case 1:
                    return ParticlePresets.createGroup(
                            factory.arrange(
                                    factory.createContainer(),
                                    factory.createStreamers(),
                                    8));

                case 2:
                    // Rain gets a new base particle here, whereas case 12 passes its shared
                    // particle to createRainEffect.
                    return ParticlePresets.createGroup(factory.createRainEffect(factory.createBaseParticle()));

                case 3: {
                    // The layer and its image both get the same lifetime minimum, 30000.
                    ParticleLayer starRect = factory.createMainEmitter();
                    starRect.lifetimeRange.setMin(30000f);
                    starRect.startPosition.posY = GlRenderer.surfaceHeight * 0.9f;

                    FrameAnimation celestialAnimation = starRect.getParticle();
                    celestialAnimation.lifetimeRange.setMin(30000f);
                    celestialAnimation.startBurstCount = 1f;
                    celestialAnimation.position.posX = 0f;
                    // This offsets the image by the layer's distance from mid-screen. With
                    // surfaceHeight 1920 the layer sits at 1728 and the image at -(1728 - 960) =
                    // -768, so layer plus offset is 960, half the screen height.
                    celestialAnimation.position.posY = -(starRect.startPosition.posY - GlRenderer.surfaceHeight * 0.5f);
                    // Surface width and height go to startScale and endScale, the same pairing
                    // StarEffectFactory case 4 uses for its image. Here the height is the full
                    // surface height, not one kept to the bitmap's aspect ratio.
                    celestialAnimation.startScale = GlRenderer.surfaceWidth;
                    celestialAnimation.endScale = GlRenderer.surfaceHeight;
                    // tintEnabled is switched on with tintAmount 0, the same pair
                    // StarEffectFactory sets on its image.
                    celestialAnimation.tintEnabled = true;
                    celestialAnimation.tintAmount = 0f;
                    // With no bitmap no frame is added, but the layer is still built and returned
                    // with its party pieces.
                    Bitmap bitmap = info.bitmap;
                    if (bitmap != null) {
                        // loadTexture gets an ARGB_8888 copy made with isMutable false, not the
                        // caller's bitmap object itself.
                        celestialAnimation.frames.add(GlRenderer.loadTexture(bitmap.copy(Bitmap.Config.ARGB_8888, false)));
                    }

                    celestialAnimation.scaleYRange.setMin(1f);
                    // Eight party pieces are added: parts 01 to 04 with false and parts 05 to 08
                    // with true. The flag goes to createPartyPiece unchanged.
                    starRect.add(factory.createPartyPiece(R.drawable.party_part01,
                            false));
                    starRect.add(factory.createPartyPiece(R.drawable.party_part02,
                            false));
                    starRect.add(factory.createPartyPiece(R.drawable.party_part03,
                            false));
                    starRect.add(factory.createPartyPiece(R.drawable.party_part04,
                            false));


                    starRect.add(factory.createPartyPiece(R.drawable.party_part05,
                            true));
                    starRect.add(factory.createPartyPiece(R.drawable.party_part06,
                            true));
                    starRect.add(factory.createPartyPiece(R.drawable.party_part07,
                            true));
                    starRect.add(factory.createPartyPiece(R.drawable.party_part08,
                            true));


                    return ParticlePresets.createGroup(starRect);


                }
                // Like cases 6, 9 and 10, this builds the head from info.imageRes and passes it to
                // placeAt with an explosion layer and two sound ids.
                case 4:
                    return ParticlePresets.createGroup(
                            factory.placeAt(
                                    info,
                                    factory.createRisingHead(info.imageRes),
                                    factory.createColorRing(info.color),
                                    ParticlePresets.wistle03SoundId,
                                    ParticlePresets.explodeSoundId03));

                case 5:
                    return factory.createSplashEffect(info);

                case 6:
                    // Cases 6 and 10 differ only in the sprite burst: star03 with 300 here, star02
                    // with 400 there, both with 50.
                    return ParticlePresets.createGroup(
                            factory.placeAt(
                                    info,
                                    factory.createRisingHead(info.imageRes),
                                    factory.createSpriteBurst(R.drawable.star03, 300, 50),
                                    ParticlePresets.wistle02SoundId,
                                    ParticlePresets.explodeSoundId03));

                case 7:
                    return factory.createSplashEffect(info);

                case 8:
                    return factory.createGlowEffect(info);

                case 9: {
                    // The head comes from the builder; only the explosion layer, model, is built
                    // by hand below.
                    ParticleLayer base = factory.createRisingHead(info.imageRes);
                    // info.color is read once. It feeds both the layer's system colours and the
                    // first two colours of the particle's colour curve.
                    int color = info.color;
                    ParticleLayer model = new ParticleLayer(factory.context);
                    model.endBurstCount = 1f;
                    model.lifetimeRange.setMin(1000f);
                    model.startScale = 50f;
                    model.endScale = 50f;
                    model.shape = 2;
                    model.evenLayout = true;
                    model.positionJitter = 1.5f;
                    model.systemColors.setColors(color);
                    // As in MainEffectFactory case 3, the child and particle settings follow
                    // addChild, and this order has to be kept.
                    model.addChild(factory.createSmokeEmitter());

                    ParticleLayer child = model.getChild();
                    // These child settings follow the shape of MainEffectFactory case 3 with other
                    // numbers, for example a moveSpeedRange base of 7 against 1 and a
                    // gravityYRange base of 2.3 against 2.
                    child.startBurstCount = EmitterState.sumSteps(4);
                    child.lifetimeRange.setMin(2500f);
                    Property speed = child.moveSpeedRange;
                    speed.range.setBase(7f);
                    speed.setValues(EffectFactory.curve(1.0, 0.1));
                    Property size = child.gravityYRange;
                    size.range.setBase(2.3f);
                    size.setKeyframes(new float[]{1f, 1f, 0f}, EffectFactory.curve(0.0, 0.7, 1.0));
                    child.rotation = 0.05f;
                    child.directionMode = 5;
                    // emitCountRange and scaleY each get a single curve from setUniformCurve,
                    // rather than a base value plus keyframes.
                    child.emitCountRange.setUniformCurve(EffectFactory.bezier(1.7, 0.5));
                    child.scaleY.setUniformCurve(new float[]{2f, 1f});
                    child.turnRange.setMin(20f);

                    FrameAnimation particle = child.getParticle();
                    particle.emitRateRange.setMin(50f);
                    particle.lifetimeRange.setMin(1400f);
                    particle.startScale = 15f;
                    particle.endScale = 15f;
                    // This particle gets its frame with setFrame and circle_white, where
                    // MainEffectFactory case 3 uses addFrame with a star gradient.
                    particle.setFrame(R.drawable.circle_white);
                    particle.tintEnabled = true;
                    particle.glowRange.setMin(0f);
                    particle.colorSourceMode = 3;
                    // Four positions from EffectFactory.bezier are passed with four colours:
                    // info.color twice, then orange2 and WHITE.
                    particle.colorSource.setColorCurve(EffectFactory.bezier(0.0, 0.35, 0.7, 1.0), color, color,
                            R.color.orange2, R.color.WHITE);
                    // Three alpha values, 1, 1 and 0, are passed with three positions from
                    // EffectFactory.bezier.
                    particle.spriteAlphaRange.setCurvePoints(new float[]{1f, 1f, 0f}, EffectFactory.bezier(0.0, 0.7, 1.0));
                    Property rotation = particle.scaleXRange;
                    rotation.range.setBase(0.2f);
                    rotation.setValues(EffectFactory.curve(0.6, 1.0, 0.3));
                    particle.scaleYRange.setMin(1.2f);

                    // base and model go to placeAt together with the wistle03 and explode02 sound
                    // ids.
                    return ParticlePresets.createGroup(
                            factory.placeAt(info, base, model, ParticlePresets.wistle03SoundId, ParticlePresets.explodeSoundId02));
                }

                case 10:
                    return ParticlePresets.createGroup(
                            factory.placeAt(
                                    info,
                                    factory.createRisingHead(info.imageRes),
                                    factory.createSpriteBurst(R.drawable.star02, 400, 50),
                                    ParticlePresets.wistle02SoundId,
                                    ParticlePresets.explodeSoundId03));

                case 11:
                    return factory.createFlashEffect(info);
                // Even slots hold effects and odd slots hold delays, twenty effects and nineteen
                // delays in all. The createDelay arguments total 116000.
                case 12: {
                    // These three objects are made once and reused. sharedParticle goes to the
                    // cascade, the fountain, both side emitters and the rain; streamers goes to
                    // slots 20 and 32; colorBurst goes to slots 18, 24, 28 and 36 with counts 4,
                    // 2, 4 and 5.
                    FrameAnimation sharedParticle = factory.createBaseParticle();
                    ParticleLayer streamers = factory.createStreamers();
                    ParticleLayer colorBurst = factory.createColorBurst(info.color);
                    // The length must equal the highest index plus one. Writing sequence[39] would
                    // throw ArrayIndexOutOfBoundsException, and an unused trailing slot would stay
                    // null and be skipped by the chaining loop.
                    ParticleLayer[] sequence = new ParticleLayer[39];

                    // Fireworks, sparkles, cascade, fountain, the side-emitter layer and rain are
                    // stored directly. Every other effect is wrapped by arrange with a new
                    // container.
                    sequence[0] = factory.createFireworks();
                    sequence[1] = factory.createDelay(14000);
                    sequence[2] = factory.arrange(factory.createContainer(), factory.createShootingStars(), 2);
                    sequence[3] = factory.createDelay(11000);
                    sequence[4] = factory.arrange(factory.createContainer(), factory.createColorSpiral(info.color), 2);
                    sequence[5] = factory.createDelay(5000);
                    sequence[6] = factory.arrange(factory.createContainer(), factory.createGlitter(), 2);
                    sequence[7] = factory.createDelay(8000);
                    sequence[8] = factory.arrange(factory.createContainer(), factory.createComets(), 2);
                    sequence[9] = factory.createDelay(9000);
                    sequence[10] = factory.arrange(factory.createContainer(), factory.createColorRing(info.color), 4);
                    sequence[11] = factory.createDelay(4000);

                    sequence[12] = factory.createFireworks();
                    sequence[13] = factory.createDelay(14000);
                    sequence[14] = factory.arrange(factory.createContainer(), factory.createComets(), 2);
                    sequence[15] = factory.createDelay(5000);
                    sequence[16] = factory.createSparkles();
                    sequence[17] = factory.createDelay(8000);
                    sequence[18] = factory.arrange(factory.createContainer(), colorBurst, 4);
                    sequence[19] = factory.createDelay(3000);


                    sequence[20] = factory.arrange(factory.createContainer(), streamers, 8);
                    sequence[21] = factory.createDelay(5000);
                    sequence[22] = factory.arrange(factory.createContainer(), factory.createGlitter(), 3);
                    sequence[23] = factory.createDelay(8000);
                    sequence[24] = factory.arrange(factory.createContainer(), colorBurst, 2);
                    sequence[25] = factory.createDelay(5000);


                    sequence[26] = factory.createCascadeEffect(sharedParticle);

                    sequence[27] = factory.createDelay(2000);

                    sequence[28] = factory.arrange(factory.createContainer(), colorBurst, 4);
                    sequence[29] = factory.createDelay(3000);


                    sequence[30] = factory.createFountainEffect(sharedParticle);
                    sequence[31] = factory.createDelay(3000);
                    sequence[32] = factory.arrange(factory.createContainer(), streamers, 8);
                    sequence[33] = factory.createDelay(3000);


                    ParticleLayer sides = factory.createMainEmitter();
                    // sideEmitter is called once with true and once with false on the same main
                    // emitter, and each returned emitter gets sharedParticle, matching
                    // StarEffectFactory case 2.
                    EmitterPresets.sideEmitter(true, sides).add(sharedParticle);
                    EmitterPresets.sideEmitter(false, sides).add(sharedParticle);
                    sequence[34] = sides;
                    sequence[35] = factory.createDelay(3000);

                    sequence[36] = factory.arrange(factory.createContainer(), colorBurst, 5);
                    sequence[37] = factory.createDelay(3000);

                    sequence[38] = factory.createRainEffect(sharedParticle);

                    // chain the entries so that each one starts after the previous one
                    ParticleLayer previous = null;
                    // Null slots are skipped, so the chain bridges any gap. The last entry's
                    // nextLayer is left as it was.
                    for (int i = 0; i < sequence.length; i++) {
                        ParticleLayer current = sequence[i];
                        if (current != null) {
                            if (previous != null) {
                                // Every slot is filled here, so this runs 38 times, linking slot 0
                                // to slot 1 through slot 37 to slot 38.
                                previous.nextLayer = current;
                            }
                            previous = current;
                        }
                    }
                    // Only the head goes to createGroup; the other entries are reachable solely
                    // through the nextLayer links set above. This means sequence[0] must never be
                    // null.
                    return ParticlePresets.createGroup(sequence[0]);
                }

                case 13:
                    return ParticlePresets.createGroup(
                            factory.arrange(
                                    factory.createContainer(),
                                    factory.createComets(),
                                    2));

                // Cases 13 and 14 use the same container and count, 2, and differ only in comets
                // versus shooting stars.
                case 14:
                    return ParticlePresets.createGroup(
                            factory.arrange(
                                    factory.createContainer(),
                                    factory.createShootingStars(),
                                    2));


                // Any other type, negative ones included, gives a colour spiral built from
                // info.color.
                default:
                    return ParticlePresets.createGroup(
                            factory.arrange(
                                    factory.createContainer(),
                                    factory.createColorSpiral(info.color),
                                    2));

            }
        }
    }
