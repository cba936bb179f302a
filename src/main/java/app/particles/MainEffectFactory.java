/*
 * Maps a fixed integer type to one particle preset and builds it on demand through a shared
 * EmitterPresets instance. The constructor stores the type and the builder, and each create call
 * switches on that type. Most branches wrap a layer from the builder with
 * ParticlePresets.createGroup, some return a ParticleWorld the builder already produced, and one
 * assembles a smoke-driven burst field by field. The PresetInfo argument supplies colour, image
 * resource and other data to the branches that read it, and any type outside 0 to 15 falls through
 * to a fireworks layer.
 */
package app.particles;

import com.torletor.bubbleshooterpro.R;

import particles.EffectFactory;
import particles.EmitterPresets;

public final class MainEffectFactory implements ParticlePresets.PresetFactory {
    /**
     * Final and set once in the constructor, so every create call on one instance takes the same
     * branch.
     */
    public final int type;
    /**
     * Supplies every layer, particle and effect used below; case 3 also reads its context to make
     * a layer with new.
     */
    public final EmitterPresets factory;


    public MainEffectFactory(EmitterPresets factory, int type) {
        this.type = type;
        this.factory = factory;
    }

    @Override
    public final ParticleWorld create(ParticlePresets.PresetInfo info) {
        // Only type is switched on. Branches 4, 5 and 9 to 12 return the builder's ParticleWorld
        // as it is, with no createGroup wrapping.
        switch (type) {
            case 0:
                return ParticlePresets.createGroup(factory.createSparkles());

            case 1:
                return ParticlePresets.createGroup(factory.createFountainEffect(factory.createBaseParticle()));


            // Cases 2 and 15 build the same colour burst from info.color and differ only in the
            // count given to arrange, 5 here and 4 there.
            case 2:
                return ParticlePresets.createGroup(
                        factory.arrange(
                                factory.createContainer(),
                                factory.createColorBurst(info.color),
                                5));

            case 3: {
                // The container is made first and is combined with the hand-built layer by arrange
                // at the end of this case, with a count of 1.
                ParticleLayer container = factory.createContainer();

                // Unlike the other branches, this layer is made with new from the builder's
                // context and configured field by field; only its smoke child comes from the
                // builder.
                ParticleLayer mainEmitter = new ParticleLayer(factory.context);
                mainEmitter.name = "MainEmitter";
                // This lifetime minimum of 10000 is four times the 2500 minimum the child gets
                // below.
                mainEmitter.lifetimeRange.setMin(10000f);
                mainEmitter.endBurstCount = 1f;
                mainEmitter.startScale = 60f;
                mainEmitter.endScale = 60f;
                mainEmitter.shape = 2;
                mainEmitter.evenLayout = true;
                mainEmitter.positionJitter = 2f;
                mainEmitter.addChild(factory.createSmokeEmitter());

                // The child and particle settings run after addChild(...), so they apply to
                // whatever the layer holds once the smoke layer is in place. Keep this order.
                ParticleLayer child = mainEmitter.getChild();
                Range childLifetime = child.lifetimeRange;
                childLifetime.min.setValue(2500f);
                childLifetime.setVariance(500f);
                child.shape = 3;
                child.startBurstCount = EmitterState.sumSteps(4);
                Property speed = child.moveSpeedRange;
                speed.range.setBase(1f);
                speed.range.setVariance(0.4f);
                // In this file the value and position arrays given to setKeyframes always have
                // equal lengths, and each position array starts at 0 and ends at 1.
                speed.setKeyframes(new float[]{4f, 0.2f}, new float[]{0f, 1f});
                Property size = child.gravityYRange;
                size.range.setBase(2f);
                size.setValues(new float[]{1f, 0.7f});
                child.directionMode = 5;
                child.rotation = 0.15f;
                Property spread = child.emitCountRange;
                spread.range.setBase(1f);
                spread.setKeyframes(new float[]{0.5f, 1f, 0.1f}, new float[]{0f, 0.1f, 1f});
                Property angle = child.scaleX;
                angle.range.setBase(1f);
                angle.setKeyframes(new float[]{0.5f, 1f, 1f}, new float[]{0f, 0.2f, 1f});
                Property rate = child.childSpeedRange;
                rate.range.setBase(1f);
                // The childSpeedRange values come from EffectFactory.curve(2.0, 0.2) instead of a
                // literal array.
                rate.setValues(EffectFactory.curve(2.0, 0.2));

                // The particle is fetched from the child, not from mainEmitter, so everything from
                // here on configures the child's particle.
                FrameAnimation particle = child.getParticle();
                particle.name = "Particle";
                particle.startScale = 30f;
                particle.endScale = 30f;
                // The particle's only frame is the star_gradient8 drawable, added at 0.
                particle.addFrame(0f, R.drawable.star_gradient8, false);
                particle.glowRange.setMin(6f);
                particle.directionMode = 1;
                // Four positions are passed with four colour resources, the last of them black at
                // position 1.
                particle.colorSource.setColorCurve(new float[]{0f, 0.58f, 0.85f, 1f}, R.color.orange2, R.color.orange,
                        R.color.orange, R.color.black);
                Property alpha = particle.spriteAlphaRange;
                alpha.range.setBase(1f);
                alpha.setKeyframes(new float[]{1f, 1f, 0f}, new float[]{0f, 0.8f, 1f});
                Property fade = particle.scaleYRange;
                fade.range.setBase(1f);
                fade.setValues(new float[]{0.7f, 0.3f, 0.3f});
                Range particleLifetime = particle.lifetimeRange;
                particleLifetime.min.setValue(1800f);
                particleLifetime.setVariance(300f);
                particle.emitRateRange.setMin(200f);
                Property velocity = particle.moveSpeedRange;
                velocity.range.setBase(0.5f);
                velocity.range.setVariance(0.6f);
                velocity.setValues(new float[]{1f, 0f});
                particle.turnRange.setMin(0f);
                particle.gravityYRange.setMin(1f);
                Property spin = particle.rotationStepRange;
                spin.range.setBase(0f);
                // The rotationStepRange base is 0, and setRate is the only other call on it, with
                // 10.
                spin.setRate(10f);

                // arrange gets the container made at the start of this case and the hand-built
                // layer, with a count of 1.
                return ParticlePresets.createGroup(
                        factory.arrange(
                                container,
                                mainEmitter,
                                1));
            }


            case 4:
                return factory.createGlowEffect(info);

            case 5:
                return factory.createBurstEffect(info);

            case 6:
                return ParticlePresets.createGroup(
                        factory.placeAt(
                                info,
                                factory.createRisingHead(info.imageRes),
                                factory.createTintedBurst(R.drawable.circle_02, 0.4f, false, info.color),
                                ParticlePresets.wistle01SoundId,
                                ParticlePresets.explodeSoundId02));

            case 7:
                return ParticlePresets.createGroup(
                        factory.placeAt(
                                info,
                                factory.createRisingHead(info.imageRes),
                                factory.createTintedBurst(R.drawable.star_gradient6, 3f, true, info.color),
                                ParticlePresets.wistle02SoundId,
                                ParticlePresets.explodeSoundId03));

            case 8:
                return ParticlePresets.createGroup(
                        factory.placeAt(
                                info,
                                factory.createRisingHead(info.imageRes),
                                factory.createSpriteBurst(R.drawable.heart02, 400, 50),
                                ParticlePresets.wistle03SoundId,
                                ParticlePresets.explodeSoundId02));


            // Cases 9 and 12 make the same createTwinkleEffect call, so both type values give the
            // same effect.
            case 9:
                return factory.createTwinkleEffect(info);

            case 10:
                return factory.createSplashEffect(info);

            case 11:
                return factory.createSwirlEffect(info);

            case 12:
                return factory.createTwinkleEffect(info);


            case 13:
                // Case 13 arranges glitter with a count of 2, where PartyEffectFactory case 0
                // arranges the same glitter with 3.
                return ParticlePresets.createGroup(factory.arrange(factory.createContainer(), factory.createGlitter(), 2));

            case 14:
                return ParticlePresets.createGroup(factory.arrange(factory.createContainer(), factory.createStreamers(), 8));

            case 15:
                return ParticlePresets.createGroup(factory.arrange(factory.createContainer(), factory.createColorBurst(info.color), 4));


            default:
                // Negative type values land here too.
                return ParticlePresets.createGroup(factory.createFireworks());

        }
    }
}
