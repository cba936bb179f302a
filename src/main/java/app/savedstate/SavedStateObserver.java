package app.savedstate;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import checks.NullChecks;

public final class SavedStateObserver implements LifecycleEventObserver {
    public final androidx.savedstate.a_2 owner;

    public SavedStateObserver(androidx.savedstate.a_2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        androidx.savedstate.a_2 owner = this.owner;
        // Fails fast on a null owner before looking at the event.
        NullChecks.checkParameterNotNull("this$0", owner);
        // Only ON_START and ON_STOP touch owner; all other events are ignored.
        if (event == Lifecycle.Event.ON_START) {
            owner.getClass();
        } else if (event == Lifecycle.Event.ON_STOP) {
            owner.getClass();
        }
    }
}
