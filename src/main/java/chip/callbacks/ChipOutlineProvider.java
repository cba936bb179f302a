/*
 * Asks the chip for its drawable each time an outline is needed, so the outline follows whichever
 * drawable the chip holds at that moment.
 */
package chip.callbacks;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;

/**
 * Gives the chip's view an outline taken from its chip drawable.
 */
public final class ChipOutlineProvider
        extends ViewOutlineProvider {

    public final Chip chip;

    @Override
    @TargetApi(21)
    public final void getOutline(final View view, final Outline outline) {
        final com.google.android.material.chip.ChipDrawable drawable = (com.google.android.material.chip.ChipDrawable) chip.getChipDrawable();
        if (null != drawable) {
            drawable.getOutline(outline);
        } else {
            // Without a chip drawable the outline's alpha is set to 0, so no shadow is drawn from
            // it.
            outline.setAlpha(0.00f);
        }
    }

    public ChipOutlineProvider(final Chip chip) {
        super();

        this.chip = chip;
    }
}
