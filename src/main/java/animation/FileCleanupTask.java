/*
 * Running it reads ViewUtils.baseDir into a local and returns.
 */
package animation;

import java.io.File;

public final class FileCleanupTask implements Action {
    @Override
    public final void run() {
        File baseDir = ViewUtils.baseDir;
    }
}
