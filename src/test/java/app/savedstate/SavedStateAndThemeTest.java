/*
 * Sends an ExtendableSavedState through a Parcel and back, and checks when ThemeOverlayWrapper
 * wraps a context. Both run under Robolectric so the Android classes work.
 */
package app.savedstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.customview.view.AbsSavedState;
import com.google.android.material.theme.overlay.ThemeOverlayWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import team.sls.emvbrowser.R;

@RunWith(RobolectricTestRunner.class)
public class SavedStateAndThemeTest {

    @Test
    public void extendableSavedStateKeepsItsBundlesThroughAParcel() {
        ExtendableSavedState state = new ExtendableSavedState(AbsSavedState.EMPTY_STATE);
        Bundle first = new Bundle();
        first.putString("key", "value");
        state.states.put("first", first);
        state.states.put("second", new Bundle());
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it is rewound before reading; otherwise the
        // read would find no data.
        parcel.setDataPosition(0);

        ExtendableSavedState read = ExtendableSavedState.CREATOR.createFromParcel(parcel);
        assertEquals(2, read.states.size());
        assertEquals("value", read.states.get("first").getString("key"));
        // An empty bundle still comes back under its key, so a key is kept even when its bundle
        // carries nothing.
        assertTrue(read.states.get("second").isEmpty());
    }

    @Test
    public void themeOverlayWrapsOnlyWhenTheAttributesCarryOne() {
        Context context = RuntimeEnvironment.getApplication();
        int overlay = R.style.ThemeOverlay_MaterialComponents_Dark;
        Context wrapped = ThemeOverlayWrapper.wrap(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.materialThemeOverlay, "@style/ThemeOverlay.MaterialComponents.Dark").build(), 0, 0);
        // When the materialThemeOverlay attribute is set, the result is a ContextThemeWrapper
        // whose theme is that overlay style.
        assertEquals(overlay, ((ContextThemeWrapper) wrapped).getThemeResId());
        // Without the attribute the very same context instance comes back, not a wrapper.
        assertSame(context, ThemeOverlayWrapper.wrap(context, Robolectric.buildAttributeSet().build(), 0, 0));
    }
}
