/*
 * Builds one of several fixed particle effects, picked by the caseId given at construction. create
 * switches on caseId. Cases 0 to 6 each build a tree of ParticleLayer emitters, with children from
 * createChild and FrameAnimation items from createItem, set their ranges and curves, and return
 * ParticlePresets.createGroup of the root. Any other id wraps a layer in FluidParticles, adds it
 * to a ParticleWorld and spawns its first particles directly. Every root layer takes its engine
 * from the library. Case 3 and the default branch also read and write static fields of
 * ParticlePresets, so that state is shared beyond this instance.
 */
package effects;

import animation.AnimationScheduler;
import animation.Vector2;
import animation.ViewUtils;

import app.particles.EmitterState;
import app.particles.FluidParticles;
import app.particles.FrameAnimation;
import app.particles.Modifier;
import app.particles.Particle;
import app.particles.SpriteParticle;
import app.particles.ParticleLayer;
import app.particles.ParticlePresets;
import app.particles.ParticleWorld;
import app.particles.Property;

import com.torletor.bubbleshooterpro.R;

import java.lang.reflect.Array;
import java.util.ArrayList;
import particles.EffectFactory;

/**
 * Each instance is bound to one library and one preset id. Every call to create builds a new layer
 * tree; only the static ParticlePresets fields used by case 3 and the default branch carry over
 * between calls.
 */
public final class PresetBuilder implements ParticlePresets.PresetFactory {
    /**
     * Picks the branch in create. Values 0 to 6 choose a fixed preset, and any other value,
     * negatives included, reaches the fluid branch.
     */
    public final int caseId;
    /**
     * Supplies, as an EffectFactory, the engine handed to each new root ParticleLayer. The static
     * fields that case 3 fills are reached through the ParticlePresets class, not through this
     * reference.
     */
    public final ParticlePresets library;

    /**
     * Stores both arguments as given with no range check on caseId, because the default branch of
     * create accepts any id.
     */
    public PresetBuilder(ParticlePresets library, int caseId) {
        this.caseId = caseId;
        this.library = library;
    }

    /**
     * Called through the PresetFactory interface.
     */
    @Override
    public final ParticleWorld create(ParticlePresets.PresetInfo info) {
        // All cases share one switch scope, so a local declared in one case, such as
        // particleSource2 in case 2, is visible in later cases; case 3 reuses that variable. Each
        // case ends in a return, so nothing falls through.
        switch (this.caseId) {
            // The root holds one rising emitter. That emitter carries three items, two
            // single-burst circles at scale 100 and 10 and a stream of scale-5 particles, plus a
            // child layer that emits the star-sprite sparks.
            case 0:
                EffectFactory entry = library;
                // The root starts at (500, 1400). Everything below hangs from it through
                // createChild and createItem, so the group returned at the end is built from this
                // layer alone.
                ParticleLayer scannable = new ParticleLayer(entry.engine);
                scannable.lifetimeRange.setMin(800f);
                scannable.startScale = 50f;
                scannable.startPosition.posX = 500f;
                scannable.startPosition.posY = 1400f;

                // createChild attaches the new layer under the root, and the settings that follow
                // apply only to this child.
                ParticleLayer risingEmitter = scannable.createChild();
                risingEmitter.name = "Rising emitter";
                risingEmitter.lifetimeRange.setMin(1600f);
                risingEmitter.emitRateRange.setMin(2f);
                risingEmitter.moveSpeedRange.range.setMin(30f);
                // The range minimum of 30 goes on moveSpeedRange.range, and the curve values 1 and
                // 0.3 are passed with no times, so the speed falls from its full value to 0.3 of
                // it over the curve.
                risingEmitter.moveSpeedRange.setUniformCurve(new float[]{1f, 0.3f});
                risingEmitter.directionMode = 1;
                risingEmitter.directionRange.setMin(90f);
                risingEmitter.directionSpreadRange.setMin(40f);
                risingEmitter.gravityYRange.setMin(2f);
                // Four color resources are given to this emitter's systemColors; evenAngles and
                // spread are set on the same emitter just after.
                risingEmitter.systemColors.setColors(R.color.GREEN, R.color.purple1, R.color.yellow, R.color.red);
                risingEmitter.evenAngles = true;
                risingEmitter.spread = 0.4f;

                // First item of the rising emitter: one sprite from a start burst of 1, with equal
                // start and end scale of 100, so its size does not change over its 1600 lifetime.
                FrameAnimation item = risingEmitter.createItem();
                item.lifetimeRange.setMin(1600f);
                item.addFrame(R.drawable.circle_01);
                item.startBurstCount = 1f;
                item.endScale = 100f;
                item.startScale = 100f;
                item.motionMode = 4;
                item.colorSource.setColors(R.color.white);
                item.spriteAlphaRange.setMin(0.7f);
                item.glowRange.setMin(0f);
                item.colorSourceMode = 1;

                // Matches the item above in lifetime, burst count and alpha, but uses scale 10,
                // the circle_blue frame and colorSourceMode 4 instead of 1.
                FrameAnimation risingLight = risingEmitter.createItem();
                risingLight.name = "head-light of rising emitter";
                risingLight.lifetimeRange.setMin(1600f);
                risingLight.addFrame(R.drawable.circle_blue);
                risingLight.startBurstCount = 1f;
                risingLight.endScale = 10f;
                risingLight.startScale = 10f;
                risingLight.motionMode = 4;
                risingLight.colorSource.setColors(R.color.WHITE);
                risingLight.spriteAlphaRange.setMin(0.7f);
                risingLight.glowRange.setMin(0f);
                risingLight.colorSourceMode = 4;

                // Unlike the two single-burst items, this one emits continuously, with emit rate
                // minimum 300 and lifetime 1000, at a fixed scale of 5.
                FrameAnimation item5 = risingEmitter.createItem();
                item5.name = "Particles around rising emitter";
                item5.lifetimeRange.setMin(1000f);
                item5.addFrame(R.drawable.circle_01);
                item5.emitRateRange.setMin(300f);
                item5.endScale = 5f;
                item5.startScale = 5f;
                item5.moveSpeedRange.range.setMin(1f);
                // Values and times pair index by index, so 3 comes at 0, 1 at 0.2 and 1 at 1. The
                // curve drops from 3 to 1 over the first fifth of the life and then holds.
                item5.moveSpeedRange.setCurvePoints(new float[]{3f, 1f, 1f}, new float[]{0f, 0.2f, 1f});
                item5.moveSpeedRange.setMax(1f);
                // Color times 0, 0.8 and 1 map to RED, RED and TRANSPARENT, so the color holds
                // until 0.8 and moves to TRANSPARENT over the last fifth.
                item5.colorSource.setColorCurve(new float[]{0, 0.8f, 1}, R.color.RED, R.color.RED, R.color.TRANSPARENT);
                item5.glowRange.setMin(2f);
                item5.colorSourceMode = 4;
                item5.directionRange.setMin(0f);
                item5.directionSpreadRange.setMin(40f);
                item5.directionMode = 4;

                // This layer is a child of the rising emitter, not of the root, so its sparks
                // belong to that emitter's subtree. It sets endBurstCount to 100 and no start
                // burst.
                ParticleLayer trailingSparkEmitter = risingEmitter.createChild();
                trailingSparkEmitter.lifetimeRange.min.setValue(2000f);
                trailingSparkEmitter.lifetimeRange.setMax(100f);
                trailingSparkEmitter.endBurstCount = 100f;
                trailingSparkEmitter.endScale = 10f;
                trailingSparkEmitter.startScale = 10f;
                trailingSparkEmitter.moveSpeedRange.range.setMin(10f);
                trailingSparkEmitter.moveSpeedRange.setUniformCurve(new float[]{1f, 0.6f, 0.1f});
                trailingSparkEmitter.moveSpeedRange.setMax(3f);
                trailingSparkEmitter.scaleXRange.setUniformCurve(new float[]{1f, 0.8f, 0f, 0f});
                trailingSparkEmitter.gravityYRange.setMin(2f);
                trailingSparkEmitter.directionRange.setMin(0f);
                trailingSparkEmitter.directionSpreadRange.setMin(360f);
                trailingSparkEmitter.directionMode = 1;

                // The child size curve is set through a local alias of childSizeRange; changes
                // made through behavior3 land on the spark layer itself.
                Property behavior3 = trailingSparkEmitter.childSizeRange;
                behavior3.range.setMin(1f);
                // Values 0.1, 1 and 1 at times 0, 0.4 and 1: the size rises from 0.1 to full by
                // 0.4 of the life and then holds.
                behavior3.setCurvePoints(new float[]{0.1f, 1f, 1f}, new float[]{0f, 0.4f, 1f});

                // Star item of the spark layer. Its frame is loaded with loadFrame at 0 with
                // false, where the earlier items use addFrame.
                FrameAnimation triangle = trailingSparkEmitter.createItem();
                triangle.lifetimeRange.min.setValue(1500f);
                triangle.lifetimeRange.setMax(600f);
                triangle.emitRateRange.setMin(100f);
                triangle.loadFrame(0, R.drawable.star_gradient3, false);
                triangle.startScale = 60f;
                triangle.endScale = 60f;
                triangle.scaleXRange.range.setMin(1f);
                // The x-scale curve runs 3 at time 0, 1 at 0.02 and 0.1 at 1: a sharp drop within
                // the first fiftieth of the life, then a long taper.
                triangle.scaleXRange.setCurvePoints(new float[]{3f, 1f, 0.1f}, new float[]{0f, 0.02f, 1f});
                triangle.moveSpeedRange.range.setMin(1f);
                triangle.moveSpeedRange.setUniformCurve(new float[]{1f, 0f});
                triangle.gravityYRange.setMin(1f);
                triangle.spriteAlphaRange.setMin(0.7f);
                triangle.glowRange.setMin(8f);
                triangle.colorSourceMode = 5;
                triangle.directionRange.setMin(0);
                triangle.directionSpreadRange.setMin(20f);
                triangle.directionMode = 4;
                triangle.rotationStepRange.setMin(10000000);
                // Only the root is passed to createGroup; the child layers and items reach the
                // group through the tree built above.
                return ParticlePresets.createGroup(scannable);
            // Three levels: a main emitter with shape 2, one sub emitter of shape 3, and one
            // particle item. Every ...Factor field set on the two layers here gets the value 1.
            case 1:
                EffectFactory element = library;
                ParticleLayer particleSource = new ParticleLayer(element.engine);
                particleSource.name = "MainEmitter";
                particleSource.lifetimeRange.setMin(10000f);
                particleSource.startPosition.posX = 540f;
                particleSource.startPosition.posY = 700f;
                particleSource.shape = 2;
                particleSource.evenLayout = true;
                particleSource.positionJitter = 0.5f;
                particleSource.emitAngleRange.setMin(0f);
                particleSource.childSizeRange.setMin(1f);
                particleSource.childSizeFactor.setMin(1f);
                particleSource.spriteAlphaFactor.setMin(1f);
                particleSource.tintAmountFactor.setMin(1f);
                particleSource.startScale = 20f;
                particleSource.endScale = 20f;
                particleSource.lifetimeFactor.setMin(1f);
                particleSource.emitCountFactor.setMin(1f);
                particleSource.directionRange.setMin(90f);
                particleSource.directionSpreadRange.setMin(360f);
                particleSource.speedFactor.setMin(1f);
                particleSource.gravityFactor.setMin(1f);
                particleSource.rotationStepFactor.setMax(1f);

                // The sub emitter is drawn at start and end scale 0, and the particles it emits
                // come from the item created below.
                ParticleLayer particleSource1 = particleSource.createChild();
                particleSource1.name = "SubEmitter";
                particleSource1.startScale = 0f;
                particleSource1.endScale = 0f;
                particleSource1.shape = 3;
                particleSource1.evenLayout = true;
                particleSource1.directionMode = 5;
                particleSource1.scaleXRange.setMin(1f);
                particleSource1.childScaleRange.setMin(1f);
                // Kept in a local because the frame count for the item's scale curves below is
                // derived from it. Changing it changes both this layer's lifetime and those curve
                // times.
                float subLifetime = 2000;
                particleSource1.lifetimeRange.setMin(subLifetime);
                particleSource1.moveSpeedRange.range.setMin(60f);
                particleSource1.moveSpeedRange.setCurvePoints(new float[]{1f, 0f}, new float[]{0f, 1f});
                particleSource1.rotation = 0.04f;
                particleSource1.emitRateRange.setMin(0f);
                // Emit rate minimum is 0 on the next line, so this layer's output comes from the
                // start burst count that EmitterState.sumSteps(4) returns.
                particleSource1.startBurstCount = EmitterState.sumSteps(4);
                particleSource1.wobble.setMin(0f);
                particleSource1.gravityYRange.range.setMin(4.5f);
                particleSource1.gravityYRange.setCurvePoints(new float[]{1f, 0.5f}, new float[]{0f, 1f});
                particleSource1.rotationStepRange.setMin(0f);
                particleSource1.directionRange.setMin(90f);
                particleSource1.directionSpreadRange.setMin(360f);
                particleSource1.evenAngles = true;
                particleSource1.spread = 0.3f;
                particleSource1.motionMode = 1;
                particleSource1.scaleY.setMin(1f);
                particleSource1.emitCountRange.setMin(1f);
                particleSource1.childSpeedRange.setMin(1f);
                particleSource1.scaleX.setMin(1f);
                particleSource1.childSizeFactor.setMin(1f);
                particleSource1.spriteAlphaFactor.setMin(1f);
                particleSource1.tintAmountFactor.setMin(1f);
                particleSource1.lifetimeFactor.setMin(1f);
                particleSource1.emitCountFactor.setMin(1f);
                particleSource1.speedFactor.setMin(1f);
                particleSource1.wobble.setMin(0f);
                particleSource1.gravityFactor.setMin(1f);
                particleSource1.rotationStepFactor.setMax(1f);

                // Only item of the sub emitter. Its size runs from start scale 20 to end scale 150
                // over its life.
                FrameAnimation particleAnimationFrame = particleSource1.createItem();
                particleAnimationFrame.name = "Particle";
                particleAnimationFrame.startScale = 20f;
                particleAnimationFrame.endScale = 150f;
                particleAnimationFrame.tintAmount = 1f;
                particleAnimationFrame.tintEnabled = false;
                particleAnimationFrame.loadFrame(-0.5f, R.drawable.circle_white, false);
                particleAnimationFrame.frameSpan = 17;
                particleAnimationFrame.glowRange.setMin(1.5f);
                particleAnimationFrame.directionMode = 1;
                // Four color resources feed colorSource, read with colorSourceMode 1, which is set
                // below.
                particleAnimationFrame.colorSource.setColors(R.color.orange, R.color.yellow, R.color.red, R.color.gray);
                particleAnimationFrame.spriteAlphaRange.range.setMin(1f);
                // Alpha values 1, 1, 1 and 0, passed with no times: full opacity for most of the
                // life, ending at 0.
                particleAnimationFrame.spriteAlphaRange.setUniformCurve(new float[]{1f, 1f, 1f, 0f});
                particleAnimationFrame.colorSourceMode = 1;
                // Later assignments win. This item ends with tintEnabled false and scale 0, not the
                // scale of 1 set near its top.
                particleAnimationFrame.tintEnabled = false;
                // Overrides the tintAmount of 1 set at the top of this item, so the item ends with
                // tint amount 0.
                particleAnimationFrame.tintAmount = 0f;
                particleAnimationFrame.motionMode = 1;

                // Curve times are scaled from 0..1 to the number of frames (~33 ms each) of the sub emitter's lifetime
                float[] lifeValues = EffectFactory.bezier(0.35, 0.7);
                // Worked example: 2000 / 33 is float division and gives about 60.6, so after the
                // loop lifeTimes is {0, 60.6}.
                float[] lifeTimes = {0f, 1f};
                float frameCount = subLifetime / 33L;
                // The bound 2 matches the length of lifeTimes; adding points to the times array
                // needs a matching change here.
                for (int i = 0; i < 2; i++) {
                    lifeTimes[i] *= frameCount;
                }
                // The curve goes on the minimum of scaleXRange's range, not on scaleXRange's own
                // curve points, which this item leaves unset.
                particleAnimationFrame.scaleXRange.range.min.setCurve(lifeValues, lifeTimes, true);

                // The range minimum goes from 0.35 to 0.7 over the same frame-scaled times used for
                // scaleXRange. The curve itself then gets a second set of points whose times lie
                // between 0 and 1.
                Property alphaCurve = particleAnimationFrame.scaleYRange;
                // Same construction as lifeValues above, repeated for the y-scale range.
                float[] alphaPoints = EffectFactory.bezier(0.35, 0.7);
                float[] alphaTimes = {0f, 1f};
                for (int i = 0; i < 2; i++) {
                    alphaTimes[i] *= frameCount;
                }
                alphaCurve.range.min.setCurve(alphaPoints, alphaTimes, true);
                alphaCurve.setCurvePoints(EffectFactory.bezier(0.2, 1.0, 1.0), EffectFactory.bezier(0.0, 0.3, 1.0));

                // The item lives 3000 while its sub emitter lives subLifetime, 2000.
                particleAnimationFrame.lifetimeRange.setMin(3000f);
                particleAnimationFrame.emitRateRange.setMin(60f);
                particleAnimationFrame.directionRange.setMin(0f);
                particleAnimationFrame.directionSpreadRange.setMin(0f);
                particleAnimationFrame.moveSpeedRange.range.setMin(0f);
                particleAnimationFrame.moveSpeedRange.setUniformCurve(new float[]{1f, 0f});
                particleAnimationFrame.turnJitterRange.setMin(0f);
                // Looping is turned off only on this item; the layers above keep their own
                // settings.
                particleAnimationFrame.loop = false;
                particleAnimationFrame.gravityYRange.setMin(0f);
                particleAnimationFrame.rotationStepRange.range.setMin(0f);
                particleAnimationFrame.rotationStepRange.setMax(0f);
                // As in case 0, only the root is wrapped.
                return ParticlePresets.createGroup(particleSource);
            // A single root at (550, 1000) holds one tinted sprite item: emit rate minimum 5,
            // direction 90 with no spread, constant scale 20, and zero x, y velocity and gravity
            // minimums.
            case 2:
                EffectFactory element1 = library;
                ParticleLayer particleSource2 = new ParticleLayer(element1.engine);
                particleSource2.lifetimeRange.setMin(8000f);
                particleSource2.startPosition.posX = 550f;
                particleSource2.startPosition.posY = 1000f;
                FrameAnimation prototype = particleSource2.createItem();
                prototype.addFrame(R.drawable.ball_02_09);
                prototype.colorSource.setColors(R.color.white);
                prototype.emitRateRange.setMin(5f);
                prototype.tintEnabled = true;
                prototype.tintAmount = 0.8f;
                prototype.lifetimeRange.setMin(4950f);
                prototype.startScale = 20f;
                prototype.endScale = 20f;
                prototype.velocityXRange.setMin(0f);
                prototype.velocityYRange.setMin(0f);
                prototype.gravityYRange.setMin(0f);
                prototype.directionRange.setMin(90f);
                prototype.directionSpreadRange.setMin(0f);
                prototype.directionMode = 1;
                prototype.rotationStepRange.setMin(10000000);
                prototype.scaleXRange.setMin(2.4f);
                prototype.moveSpeedRange.setMin(16f);
                // Used only as the turn curve values below. Its four entries pair with the four
                // times passed there.
                float[] fadeValues = {1f, 1f, 0.5f, 0.5f};
                prototype.turnRange.range.setMin(6f);
                // 1 at times 0 and 0.2, then 0.5 at 0.21 and 1: the turn value holds, halves
                // almost at once just after a fifth of the life, and stays halved.
                prototype.turnRange.setCurvePoints(fadeValues, new float[]{0f, 0.2f, 0.21f, 1.0f});
                prototype.offsetXRange.setMin(0f);
                // Returns the group built from the layer made in this case, not from any earlier
                // one.
                return ParticlePresets.createGroup(particleSource2);
            // Turns a recorded stroke into velocity curves. Every fourth sample gives an x step, a
            // y step and an elapsed time, all stored in static ParticlePresets arrays. The first
            // sample's coordinates become the layer's start position.
            case 3:
                EffectFactory element2 = library;
                // Recorded path as "x:y" points with matching timestamps; every fourth sample is used
                String emitter = "531:1675,523:1673,515:1673,506:1673,497:1674,490:1676,480:1679,472:1682,466:1685,458:1688,451:1690,445:1692,438:1692,432:1692,424:1690,417:1687,410:1684,403:1678,396:1672,389:1665,381:1654,373:1643,367:1630,361:1617,358:1604,356:1591,354:1578,353:1562,354:1548,355:1533,358:1519,362:1501,367:1484,371:1468,377:1452,384:1436,390:1421,397:1408,403:1396,408:1387,413:1379,419:1371,424:1363,429:1357,433:1351,438:1344,445:1336,452:1329,458:1320,466:1308,474:1294,482:1278,488:1264,493:1246,499:1228,503:1212,506:1197,508:1181,510:1169,510:1156,509:1147,507:1138,506:1130,503:1124,500:1118,496:1114,492:1110,483:1103,475:1098,466:1094,456:1090,448:1086,440:1083,431:1079,422:1076,414:1072,406:1069,398:1065,391:1061,384:1058,375:1053,367:1048,359:1044,351:1041,343:1037,335:1034,328:1029,322:1025,317:1022,311:1017,306:1012,301:1006,294:996,288:986,284:978,278:966,274:956,270:946,266:936,262:927,257:918,253:908,249:899,246:888,243:876,240:863,238:849,238:833,238:818,239:800,240:784,241:767,243:750,246:733,248:716,252:699,256:682,261:666,266:649,271:631,277:614,284:596,292:577,299:563,308:547,318:532,327:519,337:507,345:496,354:487,363:479,375:470,384:465,393:461,401:458,410:456,420:453,429:453,439:452,452:452,463:452,477:452,489:453,503:455,517:456,529:458,540:459,550:461,560:464,569:467,577:471,584:475,591:479,597:485,602:490,610:500,617:509,624:520,630:530,636:540,640:548,646:558,650:566,653:575,657:583,659:591,661:598,663:606,664:612,665:621,666:629,666:638,666:647,665:657,665:667,664:675,664:686,663:696,662:707,662:717,661:728,660:739,659:750,657:762,656:774,654:787,653:798,652:808,652:820,652:832,652:843,652:853,652:863,652:873,653:883,653:893,653:903,653:912,653:922,653:932,654:941,656:951,658:961,661:971,664:977,667:983,671:987,674:990,685:998,692:1002,700:1004,708:1005,717:1007,724:1007,731:1007,740:1008,749:1009,759:1011,768:1014,779:1017,788:1021,796:1026,804:1031,811:1035,816:1039,820:1042,824:1046,828:1052,833:1058,836:1065,839:1072,842:1080,846:1093,848:1106,850:1121,852:1136,854:1156,855:1175,855:1193,855:1217,852:1236,849:1256,845:1277,840:1296,836:1313,831:1329,825:1344,821:1357,816:1369,812:1379,808:1388,804:1398,800:1407,796:1416,792:1425,788:1434,786:1441,785:1447,783:1454,783:1457";

                // Each entry is an "x:y" pair. The loop splits on ":" again for the x and y of
                // both the current and the previous sample.
                String[] points = emitter.split(",");
                String timestamp = "1698758193760,1698758193769,1698758193777,1698758193786,1698758193794,1698758193802,1698758193810,1698758193819,1698758193827,1698758193835,1698758193844,1698758193852,1698758193860,1698758193869,1698758193877,1698758193886,1698758193893,1698758193902,1698758193910,1698758193918,1698758193927,1698758193935,1698758193943,1698758193952,1698758193960,1698758193968,1698758193977,1698758193985,1698758193993,1698758194001,1698758194010,1698758194018,1698758194026,1698758194035,1698758194043,1698758194052,1698758194060,1698758194068,1698758194076,1698758194085,1698758194093,1698758194101,1698758194110,1698758194118,1698758194126,1698758194135,1698758194143,1698758194151,1698758194159,1698758194168,1698758194176,1698758194184,1698758194193,1698758194201,1698758194209,1698758194218,1698758194226,1698758194234,1698758194243,1698758194251,1698758194259,1698758194268,1698758194276,1698758194284,1698758194292,1698758194301,1698758194309,1698758194317,1698758194326,1698758194335,1698758194342,1698758194351,1698758194359,1698758194367,1698758194375,1698758194384,1698758194392,1698758194400,1698758194409,1698758194417,1698758194425,1698758194434,1698758194442,1698758194451,1698758194459,1698758194467,1698758194475,1698758194483,1698758194492,1698758194500,1698758194509,1698758194517,1698758194525,1698758194533,1698758194542,1698758194550,1698758194558,1698758194567,1698758194575,1698758194583,1698758194591,1698758194600,1698758194608,1698758194617,1698758194625,1698758194633,1698758194641,1698758194650,1698758194659,1698758194667,1698758194675,1698758194684,1698758194692,1698758194700,1698758194708,1698758194717,1698758194725,1698758194733,1698758194741,1698758194750,1698758194758,1698758194766,1698758194775,1698758194783,1698758194792,1698758194800,1698758194808,1698758194816,1698758194824,1698758194833,1698758194841,1698758194849,1698758194858,1698758194866,1698758194874,1698758194883,1698758194891,1698758194899,1698758194907,1698758194916,1698758194924,1698758194932,1698758194941,1698758194949,1698758194957,1698758194966,1698758194975,1698758194982,1698758194991,1698758194999,1698758195007,1698758195015,1698758195024,1698758195032,1698758195040,1698758195049,1698758195057,1698758195065,1698758195074,1698758195082,1698758195090,1698758195099,1698758195107,1698758195115,1698758195123,1698758195132,1698758195140,1698758195148,1698758195157,1698758195165,1698758195173,1698758195182,1698758195190,1698758195198,1698758195207,1698758195215,1698758195223,1698758195231,1698758195240,1698758195248,1698758195257,1698758195264,1698758195273,1698758195281,1698758195290,1698758195298,1698758195307,1698758195315,1698758195323,1698758195331,1698758195340,1698758195348,1698758195356,1698758195364,1698758195373,1698758195381,1698758195389,1698758195398,1698758195406,1698758195414,1698758195423,1698758195431,1698758195439,1698758195448,1698758195456,1698758195464,1698758195473,1698758195481,1698758195489,1698758195497,1698758195506,1698758195514,1698758195522,1698758195531,1698758195539,1698758195547,1698758195556,1698758195564,1698758195572,1698758195581,1698758195589,1698758195597,1698758195606,1698758195614,1698758195623,1698758195630,1698758195639,1698758195647,1698758195656,1698758195664,1698758195672,1698758195680,1698758195689,1698758195697,1698758195706,1698758195714,1698758195722,1698758195730,1698758195739,1698758195747,1698758195756,1698758195764,1698758195772,1698758195780,1698758195789,1698758195797,1698758195805,1698758195813,1698758195822,1698758195830,1698758195839,1698758195847,1698758195855,1698758195863,1698758195872,1698758195880,1698758195888,1698758195896,1698758195905,1698758195913";
                // ts is read with the same index as points, so it needs an entry at every index
                // the loop visits.
                String[] ts = timestamp.split(",");

                // These static arrays are replaced each time this case runs, so a later call
                // discards the earlier curves. Integer division gives one slot per fourth sample.
                ParticlePresets.hueValues = new float[points.length / 4];
                ParticlePresets.alphaValues = new float[points.length / 4];
                ParticlePresets.sizeValues = new float[points.length / 4];
                // Running total of elapsed time from the first used sample. After the loop it
                // holds the total span, which is used to normalise the times.
                float fade2 = 0f;
                // Trace of the first two passes: index 0 reads 531:1675 and stores steps 0, 0 and
                // time 0. Index 4 reads 497:1674, with previous point 531:1675 and dt = ...794 -
                // ...760 = 34, so slot 1 gets -34, -1 and time 34.
                for (int pointIndex = 0; pointIndex < points.length; pointIndex += 4) {
                    int x = Integer.parseInt(points[pointIndex].split(":")[0]);
                    int y = Integer.parseInt(points[pointIndex].split(":")[1]);
                    long t = Long.parseLong(ts[pointIndex]);
                    long dt = 0L;
                    int prevX;
                    int prevY;
                    // From the second used sample on, the previous point and dt come from the
                    // sample four positions back, which is the last one used.
                    if (pointIndex >= 4) {
                        int prevIndex = pointIndex - 4;
                        dt = t - Long.parseLong(ts[prevIndex]);
                        prevX = Integer.parseInt(points[prevIndex].split(":")[0]);
                        prevY = Integer.parseInt(points[prevIndex].split(":")[1]);
                    } else {
                        // minSpeed and maxSpeed keep the first sample's x and y, which become the
                        // layer's start position further down.
                        ParticlePresets.minSpeed = x;
                        ParticlePresets.maxSpeed = y;
                        prevX = x;
                        prevY = y;
                    }
                    // sizeValues never decreases as long as the timestamps never decrease, which
                    // keeps the curve times in order.
                    fade2 += (float) dt;
                    int slot = pointIndex / 4;
                    // Slots hold steps between used samples, not absolute coordinates; the layer
                    // starts at the first sample and the curves carry the motion.
                    ParticlePresets.hueValues[slot] = x - prevX;
                    ParticlePresets.alphaValues[slot] = y - prevY;
                    ParticlePresets.sizeValues[slot] = fade2;
                }
                // Normalise the accumulated times to 0..1
                for (int timeIndex = 0; timeIndex < ParticlePresets.sizeValues.length; timeIndex++) {
                    // Each time is divided by the final total, so slot 0 stays 0 and the last slot
                    // becomes exactly 1. If the total were 0, the divisions would yield NaN.
                    ParticlePresets.sizeValues[timeIndex] /= fade2;
                }

                // A new root replaces the layer variable left from case 2. Its start position is
                // read back from the static fields set in the loop.
                particleSource2 = new ParticleLayer(element2.engine);
                particleSource2.lifetimeRange.setMin(8000f);
                particleSource2.startPosition.posX = ParticlePresets.minSpeed;
                particleSource2.startPosition.posY = ParticlePresets.maxSpeed;
                FrameAnimation debris2 = particleSource2.createItem();
                debris2.addFrame(R.drawable.circle_green);
                debris2.lifetimeRange.setMin(2500f);
                debris2.emitRateRange.setMin(1000f);
                debris2.startScale = 7f;
                debris2.endScale = 7f;
                debris2.colorSource.setColors(R.color.green);
                // Range minimum 1 comes before the curve, so the x velocity follows the stored
                // steps.
                debris2.velocityXRange.range.setMin(1f);
                // The x steps are keyed by the normalised times, and velocityYRange below pairs the y
                // steps with the same times. The three arrays therefore always have equal length.
                debris2.velocityXRange.setCurvePoints(ParticlePresets.hueValues, ParticlePresets.sizeValues);
                debris2.velocityYRange.range.setMin(1f);
                debris2.velocityYRange.setCurvePoints(ParticlePresets.alphaValues, ParticlePresets.sizeValues);
                debris2.gravityYRange.setMin(0f);
                debris2.motionMode = 2;

                // Each axis has six values, paired index by index with the six times in coord1,
                // which are spaced 0.2 apart. All three arrays must stay the same length. Worked
                // example: offsetXRange's curve reaches 2 at 0.2 and -1 at 0.8.
                float[] coord2x = new float[]{0f, 2f, 0f, 1f, -1f, 0f};
                float[] coord2y = new float[]{0f, 2f, 1f, 1f, 2f, 0.3f};
                // The same times drive both offset curves below, so changing one of the three
                // arrays' lengths means changing all three.
                float[] coord1 = new float[]{0f, 0.2f, 0.4f, 0.6f, 0.8f, 1f};
                // Each offset range gets a maximum of 50 before its looped curve is set with true.
                debris2.offsetXRange.range.setMax(50f);
                debris2.offsetXRange.setCurveLooped(coord2x, coord1, true);
                debris2.offsetYRange.range.setMax(50f);
                debris2.offsetYRange.setCurveLooped(coord2y, coord1, true);
                debris2.rotationStepRange.setMin(10000000);
                debris2.scaleXRange.setMin(1f);
                return ParticlePresets.createGroup(particleSource2);
            // A single item on a shape-3 root with lifetime 120000. The item has emit rate minimum
            // 0.05 and lifetime 20000, and grows from scale 300 to 600.
            case 4:
                EffectFactory stroke = library;
                ParticleLayer item3 = new ParticleLayer(stroke.engine);
                item3.lifetimeRange.setMin(120000f);
                item3.shape = 3;
                item3.startPosition.posX = 500f;
                item3.startPosition.posY = 1000f;
                FrameAnimation object = item3.createItem();
                object.lifetimeRange.setMin(20000f);
                // loadFrame gets true as its last argument here, unlike the other loadFrame calls
                // in this method.
                object.loadFrame(0.0f, R.drawable.aaa32356_04, true);
                object.emitRateRange.setMin(0.05f);
                object.directionRange.setMin(0f);
                object.directionSpreadRange.setMin(0f);
                object.directionMode = 4;
                object.startScale = 300f;
                object.endScale = 600f;
                object.moveSpeedRange.setMin(1f);
                object.glowRange.setMin(0f);
                object.tintAmount = 0f;
                object.tintEnabled = true;
                object.scaleXRange.setMin(3f);
                return ParticlePresets.createGroup(item3);
            // Same three-level layout as case 1, with the main layer at scale 0 and factors other
            // than 1. The sub emitter's emit rate is a short burst curve.
            case 5:
                EffectFactory particleSource3 = library;
                ParticleLayer card1 = new ParticleLayer(particleSource3.engine);
                card1.name = "MainEmitter";
                card1.lifetimeRange.setMin(10000f);
                card1.startPosition.posX = 500f;
                card1.startPosition.posY = 1100f;
                card1.childSizeRange.setMin(1.685f);
                card1.childSizeFactor.setMin(0.662f);
                card1.spriteAlphaFactor.setMin(1f);
                card1.tintAmountFactor.setMin(1f);
                card1.startScale = 0f;
                card1.endScale = 0f;
                card1.lifetimeFactor.setMin(1.015f);
                card1.emitCountFactor.setMin(2.263f);
                card1.directionRange.setMin(90f);
                card1.directionSpreadRange.setMin(360f);
                card1.speedFactor.setMin(1.985f);
                card1.gravityFactor.setMin(1.992f);
                card1.rotationStepFactor.setMax(1f);

                // Sub emitter of the main layer. Its lifetime is set with a minimum value of
                // 1079.45 and a max of 3242.38.
                ParticleLayer particleSource5 = card1.createChild();
                particleSource5.name = "SubEmitter";
                particleSource5.directionMode = 2;
                particleSource5.childScaleRange.range.setMin(1f);
                particleSource5.childScaleRange.setMax(1.031f);
                particleSource5.lifetimeRange.min.setValue(1079.4543f);
                particleSource5.lifetimeRange.setMax(3242.376f);
                particleSource5.emitRateRange.range.setMin(1f);
                // 208.47 at times 0 and 0.009, then 0 from 0.012 to 1: emission happens only in
                // roughly the first hundredth of the sub emitter's life and stops after 0.012.
                particleSource5.emitRateRange.setCurvePoints(new float[]{208.46667f, 208.46667f, 0f, 0f}, new float[]{0f, 0.009f, 0.012f, 1f});
                // Emit count values 2 and 0.985, passed with no times, so the count falls across
                // the curve.
                particleSource5.emitCountRange.setUniformCurve(new float[]{2f, 0.985f});
                particleSource5.moveSpeedRange.range.setMin(8.59234f);
                particleSource5.moveSpeedRange.range.setMax(6.549787f);
                particleSource5.moveSpeedRange.setUniformCurve(new float[]{2f, 1.38f, 0.923f});
                particleSource5.gravityYRange.setMin(3.6217494f);
                particleSource5.rotationStepRange.setMin(0f);
                particleSource5.childSizeRange.range.setMin(1f);
                particleSource5.childSizeRange.range.setMax(0.192f);
                particleSource5.childSizeRange.setCurvePoints(new float[]{0.6f, 1f, 1f}, new float[]{0f, 1f, 1f});
                particleSource5.childSizeFactor.setMin(1.5f);
                particleSource5.spriteAlphaFactor.setMin(0.5f);
                particleSource5.tintAmountFactor.setMin(0.5f);
                particleSource5.lifetimeFactor.setMin(0.692f);
                particleSource5.emitCountFactor.setMin(0.577f);
                particleSource5.directionRange.setMin(270f);
                particleSource5.directionSpreadRange.setMin(44.6f);
                particleSource5.speedFactor.setMin(1f);
                particleSource5.gravityFactor.setMin(3.2476594f);
                particleSource5.rotationStepFactor.setMax(1f);

                // The only item of the sub emitter, a star sprite at a fixed scale of 428.
                FrameAnimation particleAnimationFrame2 = particleSource5.createItem();
                particleAnimationFrame2.name = "Particle";
                particleAnimationFrame2.startScale = 428f;
                particleAnimationFrame2.endScale = 428f;
                particleAnimationFrame2.tintAmount = 1f;
                particleAnimationFrame2.tintEnabled = false;
                particleAnimationFrame2.addFrame(R.drawable.star_gradient1);
                particleAnimationFrame2.frameSpan = 17;
                particleAnimationFrame2.glowRange.setMin(15f);
                particleAnimationFrame2.directionMode = 1;
                // Colors at times 0, 0.58, 0.85 and 1: orange2 to orange by 0.58, then black by
                // 0.85, held to the end.
                particleAnimationFrame2.colorSource.setColorCurve(new float[]{0, 0.58f, 0.85f, 1f}, R.color.orange2, R.color.orange, R.color.black, R.color.black);
                // Alpha holds at 1 for the first tenth of the life, then falls to 0 at the end.
                // The setMin(1) a few lines below then sets the range minimum.
                particleAnimationFrame2.spriteAlphaRange.setCurvePoints(new float[]{1f, 1f, 0f}, new float[]{0f, 0.1f, 1f});
                particleAnimationFrame2.scaleXRange.range.setMin(0.16f);
                // Range minimum 0.16 with curve 0.415 held to time 0.06, then falling to 0.123 at
                // the end.
                particleAnimationFrame2.scaleXRange.setCurvePoints(new float[]{0.415f, 0.415f, 0.123f}, new float[]{0f, 0.06f, 1f});
                particleAnimationFrame2.spriteAlphaRange.setMin(1f);
                particleAnimationFrame2.lifetimeRange.min.setValue(1600f);
                particleAnimationFrame2.lifetimeRange.setMax(1200f);
                particleAnimationFrame2.emitRateRange.setMin(96f);
                particleAnimationFrame2.directionRange.setMin(0f);
                particleAnimationFrame2.directionSpreadRange.setMin(360f);
                particleAnimationFrame2.moveSpeedRange.setMin(1.7157447f);
                particleAnimationFrame2.gravityYRange.setMin(0.5673759f);
                particleAnimationFrame2.rotationStepRange.setMin(0f);
                // Only the main layer is wrapped; the sub emitter and its item come along through
                // the tree.
                return ParticlePresets.createGroup(card1);
            // The main layer is drawn at scale 0. It holds one sub emitter with a start burst of 1
            // and lifetime 300000, and that emitter carries the smoke item.
            case 6:
                EffectFactory smokeFactory = library;
                ParticleLayer smokeMain = new ParticleLayer(smokeFactory.engine);
                smokeMain.name = "MainEmitter";
                smokeMain.lifetimeRange.setMin(200000f);
                smokeMain.startPosition.posX = 500f;
                smokeMain.startPosition.posY = 1600f;
                smokeMain.childSizeRange.setMin(1.685f);
                smokeMain.childSizeFactor.setMin(0.662f);
                smokeMain.spriteAlphaFactor.setMin(1f);
                smokeMain.tintAmountFactor.setMin(1f);
                smokeMain.startScale = 0f;
                smokeMain.endScale = 0f;
                smokeMain.lifetimeFactor.setMin(1f);
                smokeMain.emitCountFactor.setMin(1f);
                smokeMain.directionRange.setMin(90f);
                smokeMain.directionSpreadRange.setMin(360f);
                smokeMain.speedFactor.setMin(1f);
                smokeMain.gravityFactor.setMin(1f);
                smokeMain.rotationStepFactor.setMax(1f);

                ParticleLayer smokeEmitter = smokeMain.createChild();
                smokeEmitter.name = "SubEmitter";
                smokeEmitter.startScale = 1f;
                smokeEmitter.endScale = 1f;
                smokeEmitter.shape = 3;
                smokeEmitter.directionMode = 1;
                smokeEmitter.scaleXRange.setMin(1f);
                smokeEmitter.childScaleRange.setMin(1f);
                // This lifetime is longer than the main layer's 200000.
                smokeEmitter.lifetimeRange.setMin(300000f);
                smokeEmitter.startBurstCount = 1f;
                smokeEmitter.wobble.setMin(0f);
                smokeEmitter.rotationStepRange.setMin(0f);
                smokeEmitter.emitCountRange.setMin(1f);
                smokeEmitter.spriteAlphaFactor.setMin(1f);
                smokeEmitter.lifetimeFactor.setMin(1f);
                smokeEmitter.emitCountFactor.setMin(1f);
                smokeEmitter.speedFactor.setMin(1f);
                smokeEmitter.wobble.setMin(0f);
                smokeEmitter.gravityFactor.setMin(1f);
                smokeEmitter.rotationStepFactor.setMax(1f);

                // The smoke item emits at rate minimum 50 with lifetime 8000, heading at direction
                // 90 with 30 of spread.
                FrameAnimation smoke = smokeEmitter.createItem();
                smoke.name = "Particle";
                smoke.startScale = 300f;
                smoke.endScale = 300f;
                smoke.tintAmount = 1f;
                smoke.tintEnabled = true;
                // Two loadFrame calls give this one item both the smoke_02 and smoke_03 frames;
                // frameSpan 17 follows.
                smoke.loadFrame(0f, R.drawable.smoke_02, false);
                smoke.loadFrame(0f, R.drawable.smoke_03, false);
                smoke.frameSpan = 17;
                smoke.glowRange.range.setMin(2f);
                // Glow range minimum 2 with curve values 1, 0.2 and 0: the glow fades over the
                // life.
                smoke.glowRange.setUniformCurve(new float[]{1f, 0.2f, 0f});
                smoke.directionMode = 1;
                // Colors at times 0, 0.58, 0.85 and 1: orange2 to orange, then white by 0.85, held
                // to the end.
                smoke.colorSource.setColorCurve(new float[]{0f, 0.58f, 0.85f, 1f}, R.color.orange2, R.color.orange, R.color.white, R.color.white);
                // Alpha values 0, 0.4, 0.4 and 0: the item fades in, holds at 0.4, and fades out.
                smoke.spriteAlphaRange.setUniformCurve(new float[]{0f, 0.4f, 0.4f, 0f});
                // As in case 1, these override the earlier assignments, so the smoke item ends
                // with tintEnabled false and scale 0.
                smoke.tintEnabled = false;
                smoke.tintAmount = 0f;
                // X scale range minimum 3 with curve values 1 and 0.4, so the width shrinks to 0.4
                // of its start.
                smoke.scaleXRange.range.setMin(3f);
                smoke.scaleXRange.setUniformCurve(new float[]{1f, 0.4f});
                smoke.spriteAlphaRange.setMin(1f);
                smoke.lifetimeRange.setMin(8000f);
                smoke.emitRateRange.setMin(50f);
                smoke.directionRange.setMin(90f);
                smoke.directionSpreadRange.setMin(30f);
                smoke.moveSpeedRange.range.setMin(8f);
                smoke.moveSpeedRange.setMax(5f);
                smoke.turnJitterRange.setMin(0f);
                smoke.rotationStepRange.range.setMin(0f);
                // Rotation step range with minimum 0 and maximum 3.
                smoke.rotationStepRange.setMax(3f);
                return ParticlePresets.createGroup(smokeMain);
            // Any id outside 0 to 6 builds a fluid effect. A screen-sized layer with one
            // long-lived item is wrapped in FluidParticles and added to a ParticleWorld, then
            // given a grid and its first particles directly instead of through createGroup.
            default:
                EffectFactory fluidFactory = library;
                ParticleLayer fluidLayer = new ParticleLayer(fluidFactory.engine);
                // 3.6E06 is 3,600,000; the droplet item below uses the same lifetime.
                fluidLayer.lifetimeRange.setMin(3.6E06F);
                // On this layer startScale and endScale receive the screen width and height.
                fluidLayer.startScale = ViewUtils.getScreenWidth();
                fluidLayer.endScale = ViewUtils.getScreenHeight();
                fluidLayer.velocityXRange.setMin(0f);
                fluidLayer.velocityYRange.setMin(0f);
                fluidLayer.gravityYRange.setMin(0f);
                // Item that supplies the particle settings, with emit rate minimum 1500, fixed
                // scale 5 and motionMode 6.
                FrameAnimation droplet = fluidLayer.createItem();
                droplet.addFrame(R.drawable.shape_frame15);
                droplet.lifetimeRange.setMin(3.6E06F);
                droplet.emitRateRange.setMin(1500f);
                droplet.colorSource.setColors(R.color.GREEN);
                droplet.startScale = 5f;
                droplet.endScale = 5f;
                droplet.gravityYRange.setMin(0f);
                droplet.glowRange.setMin(0f);
                droplet.motionMode = 6;

                // The fluid wraps fluidLayer, and its position (550, 900) is set on the fluid
                // itself.
                FluidParticles fluid = new FluidParticles(fluidLayer);
                fluid.position.posX = 550f;
                fluid.position.posY = 900f;
                // Uses the shared world when one exists, otherwise a new one. This code does not
                // store the new world back into sharedGroup.
                ParticleWorld group = ParticlePresets.sharedGroup;
                if (group == null) {
                    group = new ParticleWorld(null, null);
                }
                group.add(fluid);
                // Only a newly made world is registered with AnimationScheduler, so the shared
                // world is not added twice. While sharedGroup stays null, each call creates and
                // registers another world.
                if (ParticlePresets.sharedGroup == null) {
                    AnimationScheduler.add(group);
                }

                // Simulation grid of 100 rows by 200 columns over the screen
                int screenWidth = (int) ViewUtils.getScreenWidth();
                // The int casts truncate the screen size. width and height on the fluid are ints
                // and set the size of the spawn box below.
                int screenHeight = (int) ViewUtils.getScreenHeight();
                fluid.width = screenWidth;
                fluid.height = screenHeight;
                fluid.rows = 100;
                fluid.cols = 200;
                int cellWidth = screenWidth / 200;
                int cellHeight = screenHeight / 100;
                // With dimensions 100 and 200, Array.newInstance builds a rectangular
                // cells[row][col] whose cells start as null. The loops fill every cell. Their
                // bounds must match rows and cols as set above.
                fluid.cells = (FluidParticles.Cell[][]) Array.newInstance(FluidParticles.Cell.class, 100, 200);
                // Filled row by row, so cells[row][col] has a Cell for every row below 100 and col
                // below 200.
                for (int row = 0; row < 100; row++) {
                    for (int col = 0; col < 200; col++) {
                        fluid.cells[row][col] = new FluidParticles.Cell();
                    }
                }

                // Spawn the initial particles at random positions around the origin
                Property initialSpeed = fluid.allParticles.get(0).emitRateRange;
                // The count comes from emitRateRange of the first entry in allParticles. Its
                // output Modifier is sampled with the fluid's age as seed, then evaluated at the
                // current progress.
                int seed = fluid.age;
                float progress = fluid.getProgress();
                Modifier evaluator = initialSpeed.output;
                evaluator.sampleFrom(initialSpeed, seed);
                float count = evaluator.evaluate(progress);
                // count is a float, so for positive values the loop runs ceil(count) times: 2.5
                // gives n = 0, 1, 2, three particles. A count of 0 or less gives none.
                for (int n = 0; n < count; n++) {
                    // Each particle is a SpriteParticle built from the same template and the
                    // fluid's age, and gets the fluid as its parent.
                    FrameAnimation template = (FrameAnimation) fluid.allParticles.get(0);
                    Particle particle = new SpriteParticle(fluid.age, template);
                    particle.parent = fluid;
                    int width = fluid.width;
                    // The offsets span half the field in each direction, so particles start
                    // anywhere in a field-sized box centred on position. With position x 550 and a
                    // 1080-wide field, x runs from 10 to 1090.
                    float dx = ViewUtils.randomFloatRange(-width * 0.5F, width * 0.5F);
                    // The y offset uses the fluid's height in the same way as the x offset uses
                    // its width.
                    int height = fluid.height;
                    float dy = ViewUtils.randomFloatRange(-height * 0.5F, height * 0.5F);
                    Vector2 particlePosition = particle.position;
                    // The particle's vector takes the fluid's position first, and translate then
                    // moves only the particle's vector.
                    particlePosition.set(fluid.position);
                    particlePosition.translate(dx, dy);
                    // Rotation is applied before the particle is added to fluid.system.
                    fluid.applyRotation(particle, template, 1, 1);
                    fluid.system.add(particle);
                    Vector2 particleVelocity = particle.baseVelocity;
                    // Each base velocity component is drawn from -0.5 to 0.5, independent of the
                    // position offset.
                    float vx = ViewUtils.randomFloatRange(-0.5F, 0.5F);
                    float vy = ViewUtils.randomFloatRange(-0.5F, 0.5F);
                    particleVelocity.posX = vx;
                    // The particle is also added to fluid.particles through a raw ArrayList cast,
                    // which throws ClassCastException if that list has another runtime type.
                    particleVelocity.posY = vy;
                    ((ArrayList) fluid.particles).add(particle);
                }
                // Returns the world itself, not a createGroup result as the other cases do. When
                // sharedGroup exists, this is the shared world with the fluid added.
                return group;
        }
    }
}
