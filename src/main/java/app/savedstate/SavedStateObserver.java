/*
 * Lifecycle observer over a SavedStateRegistry: every event first requires the registry to be
 * non-null, and only ON_START and ON_STOP reach a branch, each calling getClass on it.
 */
package app.savedstate;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.Objects;

public final class SavedStateObserver implements LifecycleEventObserver {
    public final androidx.savedstate.SavedStateRegistry owner;

    public SavedStateObserver(androidx.savedstate.SavedStateRegistry owner) {
        this.owner = owner;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // A null registry throws NullPointerException here, before the event is examined.
        Objects.requireNonNull(owner, "this$0");
        if (event == Lifecycle.Event.ON_START) {
            owner.getClass();
        } else if (event == Lifecycle.Event.ON_STOP) {
            owner.getClass();
        }
    }
}
