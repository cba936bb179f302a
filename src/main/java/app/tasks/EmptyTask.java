/*
 * Does nothing when run, whatever its kind, because both switch branches are empty, making it a
 * no-op Action.
 */
package app.tasks;

import animation.Action;

public final class EmptyTask implements Action {
    public final int kind;

    public EmptyTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
            }
            default -> {
            }
        }
    }
}
