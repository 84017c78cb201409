package com.google.android.material.theme.overlay;

import androidx.appcompat.view.ContextThemeWrapper;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.google.android.material.R;

/**
 * Utility class that checks for the occurrence of the `materialThemeOverlay` attribute on the node and wraps the node's Context with that theme.
 */
public class ThemeOverlayWrapper {
  private static final int[] themeAttrs = new int[] {android.R.attr.theme, R.attr.theme};
  private static final int[] overlayAttrs = new int[] {R.attr.materialThemeOverlay};

  /**
   * Index 0 is android:theme and index 1 is the library theme attribute; android:theme wins when
   * both are set, and 0 means neither is set.
   */
  private static int readThemeOverlayId(Context context, AttributeSet attrs) {
    TypedArray themeOverlay = context.obtainStyledAttributes(attrs, themeAttrs);
    int overlayId1 = themeOverlay.getResourceId(0, 0);
    int overlayId2 = themeOverlay.getResourceId(1, 0);
    themeOverlay.recycle();
    return (overlayId1 != 0) ? overlayId1 : overlayId2;
  }

  public static Context wrap(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    // The overlay comes from the view attributes, then defStyleAttr, then defStyleRes, so a style
    // can supply it.
    int overlayId = readMaterialOverlayId(context, attrs, defStyleAttr, defStyleRes);
    // Skipping a context that already carries this overlay keeps nested views from wrapping the
    // same theme twice.
    boolean materialContextTheme = (context instanceof ContextThemeWrapper && ((ContextThemeWrapper) context).getThemeResId() == overlayId);
    if (overlayId == 0 || materialContextTheme) return context;

    ContextThemeWrapper themeContext = new ContextThemeWrapper(context, overlayId);
    // The theme attributes are read from the unwrapped context and applied over the overlay with
    // force, so a view's own theme still beats the material overlay.
    int themeOverlayId = readThemeOverlayId(context, attrs);
    if (themeOverlayId != 0)
      themeContext.getTheme().applyStyle(themeOverlayId, true);
    return themeContext;
  }

  private static int readMaterialOverlayId(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    TypedArray materialThemeOverlay = context.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
    int materialOverlayId = materialThemeOverlay.getResourceId(0, 0);
    materialThemeOverlay.recycle();
    return materialOverlayId;
  }
}
