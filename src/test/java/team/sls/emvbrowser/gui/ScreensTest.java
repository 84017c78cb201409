package team.sls.emvbrowser.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import androidx.appcompat.app.ActionBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import team.sls.emvbrowser.AppEmvBrowser;
import team.sls.emvbrowser.R;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    static ActivityEmvBrowser start() {
        ActivityController<ActivityEmvBrowser> controller = Robolectric.buildActivity(ActivityEmvBrowser.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void startsOnTheAppsScreen() {
        ActivityEmvBrowser activity = start();
        ActionBar bar = activity.getSupportActionBar();
        assertEquals("Apps", bar.getTitle());
        assertEquals("© Example Corp", bar.getSubtitle());
        assertEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        Menu menu = ReflectionHelpers.getField(activity, "menu");
        assertEquals("Settings", menu.findItem(R.id.itemSettings).getTitle());
        assertEquals("About", menu.findItem(R.id.itemAbout).getTitle());
        assertEquals("Log", menu.findItem(R.id.itemLog).getTitle());
        assertEquals(View.GONE, activity.findViewById(R.id.cardViewReadPaysMode).getVisibility());
    }
}
