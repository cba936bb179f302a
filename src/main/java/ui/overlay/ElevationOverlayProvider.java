package ui.overlay;

import android.content.Context;

import com.google.android.material.color.MaterialColors;

import com.torletor.bubbleshooterpro.R;

import com.google.android.material.resources.MaterialAttributes;

/**
 * Holds the theme values used for elevation overlays: whether they are enabled,
 * the overlay, accent and surface colors, and the display density.
 */
public final class ElevationOverlayProvider {

  /**
   * Math.round of 5.1 gives 5.
   */
  public static final int DEFAULT_ELEVATION = (int) Math.round(5.1000000000000005);

  public final boolean enabled;

  public final int overlayColor;

  public final int accentColor;

  public final int surfaceColor;

  public final float displayDensity;

  /** Reads the overlay values from the theme of the given context. */
  public ElevationOverlayProvider(Context context) {
    this.enabled = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
    this.overlayColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
    this.accentColor = MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0);
    this.surfaceColor = MaterialColors.getColor(context, R.attr.colorSurface, 0);
    // Density scales dp to pixels; at 2.0, 5 dp becomes 10 px.
    this.displayDensity = context.getResources().getDisplayMetrics().density;
  }
}
