/*
 * Running it reads the renderer's surface width into a local and returns.
 */
package animation;

public final class ConstantReader implements Runnable {
    @Override
    public final void run() {
        int viewWidth = GlRenderer.surfaceWidth;
    }
}
