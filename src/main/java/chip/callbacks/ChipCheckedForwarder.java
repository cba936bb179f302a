package chip.callbacks;

import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

/**
 * Passes every checked-state change on to chip.k.
 */
public final class ChipCheckedForwarder implements CompoundButton.OnCheckedChangeListener {

    public final Chip chip;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // chip.k is read on each change, so a later reassignment takes effect; while it is null
        // the change is dropped.
        final CompoundButton.OnCheckedChangeListener listener = chip.k;
        if (listener != null) {
            listener.onCheckedChanged(compoundButton, z);
        }
    }

    public ChipCheckedForwarder(final Chip chip) {
        super();

        this.chip = chip;
    }
}
