/*
 * Drives the app's single activity under Robolectric on a phone-sized screen and checks each
 * screen through the action bar's title, subtitle and back arrow. Each test seeds the shared
 * application's settings and starts the activity. It then moves between screens by clicking menu
 * items or cards and pressing back. Where settings change, it builds a second application object
 * over the same base context to prove the change was stored. The helpers that start or navigate
 * end by idling the main looper, so posted work such as a screen switch has run before the next
 * assertion.
 */
package team.sls.emvbrowser.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import java.time.Duration;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import app.util.HexBytes;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import team.sls.emvbrowser.AppEmvBrowser;
import team.sls.emvbrowser.EmvTransaction;
import team.sls.emvbrowser.R;

/** On a phone-sized screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class ScreensTest {

    /**
     * The application Robolectric made for this test. Settings changed on it before start() are
     * what the new activity shows, as the CPLC switch in the settings test proves.
     */
    static AppEmvBrowser app() {
        return (AppEmvBrowser) RuntimeEnvironment.getApplication();
    }

    static void idle() {
        // Advances the paused main-looper clock by 100 ms and runs every task due by then, so
        // short delayed posts run too; anything delayed longer stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static ActivityEmvBrowser start() {
        // setup() takes the activity through create, start, resume and visible, so the menu is
        // inflated and the first screen is drawn before any assertion.
        ActivityEmvBrowser activity = Robolectric.buildActivity(ActivityEmvBrowser.class).setup().get();
        idle();
        return activity;
    }

    static void open(ActivityEmvBrowser activity, int menuItem) {
        // Acts as if the item were chosen from the options menu, then idles so the resulting
        // screen switch has happened.
        shadowOf(activity).clickMenuItem(menuItem);
        idle();
    }

    static void back(ActivityEmvBrowser activity) {
        // Goes through the dispatcher, so registered back callbacks get the press just as they
        // would for the system back button.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    static ActionBar bar(ActivityEmvBrowser activity) {
        return activity.getSupportActionBar();
    }

    static boolean backArrow(ActivityEmvBrowser activity) {
        // Masks out every display flag but home-as-up; it is set only while the bar shows the back
        // arrow.
        return (bar(activity).getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    static String text(ActivityEmvBrowser activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Takes alternating AID and name arguments; an odd count fails on the last AID with an index
     * error.
     */
    static void addApps(String... aidsAndNames) {
        // With six arguments i takes 0, 2 and 4, reading AIDs from even positions and names from
        // odd ones into the live settings list.
        for (int i = 0; i < aidsAndNames.length; i += 2)
            app().settings.aids.add(new EmvTransaction(HexBytes.fromHex(aidsAndNames[i]), aidsAndNames[i + 1]));
    }

    /** A new application object reading the same preferences, as after a restart. */
    static AppEmvBrowser restarted() {
        AppEmvBrowser fresh = new AppEmvBrowser();
        // attach is not public, so it is called by reflection; it gives the new object the running
        // app's base context and therefore the same preference files.
        ReflectionHelpers.callInstanceMethod(Application.class, fresh, "attach",
                ClassParameter.from(Context.class, app().getBaseContext()));
        // onCreate loads settings from those preferences, so fresh.settings reflects only what was
        // written, not the running app's memory.
        fresh.onCreate();
        return fresh;
    }

    @Test
    public void startsOnTheAppsScreen() {
        ActivityEmvBrowser activity = start();
        assertEquals("Apps", bar(activity).getTitle());
        assertEquals("© Example Corp", bar(activity).getSubtitle());
        assertFalse(backArrow(activity));
        // The options menu is read from the activity's private field to check each item's title
        // and that the log item is shown.
        Menu menu = ReflectionHelpers.getField(activity, "menu");
        assertEquals("Settings", menu.findItem(R.id.itemSettings).getTitle());
        assertEquals("About", menu.findItem(R.id.itemAbout).getTitle());
        assertEquals("Log", menu.findItem(R.id.itemLog).getTitle());
        assertTrue(menu.findItem(R.id.itemLog).isVisible());
        // Pays-mode reading starts off, so its card on the apps screen is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.cardViewReadPaysMode).getVisibility());
    }

    @Test
    public void settingsShowStoredValuesAndKeepChangesAfterARestart() {
        // Set before start() so the CPLC switch must come up unchecked while the other read
        // switches are checked.
        app().settings.readCplc = false;
        ActivityEmvBrowser activity = start();
        open(activity, R.id.itemSettings);
        assertEquals("Settings", bar(activity).getTitle());
        assertTrue(backArrow(activity));
        Switch paysMode = activity.findViewById(R.id.switchReadPaysMode);
        Switch uid = activity.findViewById(R.id.switchReadUid);
        assertFalse(paysMode.isChecked());
        assertTrue(uid.isChecked());
        assertTrue(((Switch) activity.findViewById(R.id.switchReadAtr)).isChecked());
        assertFalse(((Switch) activity.findViewById(R.id.switchReadCplc)).isChecked());
        assertTrue(((Switch) activity.findViewById(R.id.switchReadPaymentApps)).isChecked());
        assertEquals("Read Pays Mode", paysMode.getText().toString());

        // Each click flips a switch: pays mode goes from off to on, and UID from on to off.
        paysMode.performClick();
        uid.performClick();
        // Leaving settings returns to the apps screen, where the pays-mode card now shows because
        // its switch is on.
        back(activity);
        assertEquals("Apps", bar(activity).getTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cardViewReadPaysMode).getVisibility());

        // Read through a fresh application, so these values prove the two clicks reached
        // preferences while CPLC and ATR kept theirs.
        AppEmvBrowser.SettingsStore stored = restarted().settings;
        assertTrue(stored.readPaysMode);
        assertFalse(stored.readUid);
        assertFalse(stored.readCplc);
        assertTrue(stored.readAtr);
    }

    @Test
    public void applicationsListTogglesDeletesRestoresAndMoves() {
        addApps("A0000000031010", "Visa", "A0000000041010", "Mastercard", "A0000006581010", "Mir");
        ActivityEmvBrowser activity = start();
        open(activity, R.id.itemSettings);
        RecyclerView list = activity.findViewById(R.id.recyclerViewApps);
        assertEquals(3, list.getChildCount());
        // Each row's view is the Switch itself, labeled as AID then name in parentheses. Clicking
        // it turns the first app off.
        Switch first = (Switch) list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("A0000000031010 (Visa)", first.getText().toString());
        first.performClick();

        // The list's first item decoration is treated as its ItemTouchHelper. Its callback is read
        // by reflection so moves and swipes run without touch events.
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(list.getItemDecorationAt(0), "mCallback");
        // Moving row 0 onto row 1 swaps the first two apps. The order becomes second, first,
        // third, which is what the stored list checks.
        callback.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        idle();

        // Cancel and dismissing both put the row back.
        callback.onSwiped(list.findViewHolderForAdapterPosition(2), ItemTouchHelper.LEFT);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        callback.onSwiped(list.findViewHolderForAdapterPosition(2), ItemTouchHelper.RIGHT);
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertEquals(3, list.getAdapter().getItemCount());

        // Row 2 is still the third app. The positive button confirms the delete and leaves two
        // rows.
        callback.onSwiped(list.findViewHolderForAdapterPosition(2), ItemTouchHelper.LEFT);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        // The description stays visible while the list has entries.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewAppsDescription).getVisibility());
        back(activity);

        AppEmvBrowser.SettingsStore stored = restarted().settings;
        assertEquals(2, stored.aids.size());
        // The stored order follows the move, and the app switched off at the start keeps its
        // inactive flag while the other stays active.
        assertEquals("Mastercard", stored.aids.get(0).label);
        assertEquals("Visa", stored.aids.get(1).label);
        assertFalse(stored.aids.get(1).active);
        assertTrue(stored.aids.get(0).active);

        open(activity, R.id.itemSettings);
        for (int i = 0; i < 2; i++) {
            // The list and its callback are looked up again on each pass, so they come from the
            // settings screen just opened rather than the one left by back().
            callback = ReflectionHelpers.getField(((RecyclerView) activity.findViewById(R.id.recyclerViewApps)).getItemDecorationAt(0), "mCallback");
            callback.onSwiped(((RecyclerView) activity.findViewById(R.id.recyclerViewApps)).findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        // Two confirmed deletes of row 0 empty the list, and then the description is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.textViewAppsDescription).getVisibility());
    }

    @Test
    public void addApplicationChecksItsInputAndAppendsTheNewOne() {
        addApps("A0000000031010", "Visa");
        ActivityEmvBrowser activity = start();
        open(activity, R.id.itemSettings);
        activity.findViewById(R.id.cardViewAddApp).performClick();
        idle();
        assertEquals("Add application", bar(activity).getTitle());
        EditText name = activity.findViewById(R.id.editTextName);
        EditText aid = activity.findViewById(R.id.editTextAid);
        View ok = activity.findViewById(R.id.fabOk);

        // With both fields empty, OK sets an error on each field and stays on the add screen.
        ok.performClick();
        assertEquals("Enter the AID", aid.getError().toString());
        assertEquals("Enter the name", name.getError().toString());
        // The AID holds a non-hex character and the name matches a listed one, so each field gets
        // its own error.
        aid.setText("A0 00 0X");
        name.setText("Visa");
        ok.performClick();
        assertEquals("The AID must be hex bytes", aid.getError().toString());
        assertEquals("This name is already listed", name.getError().toString());
        // Spaces around it and lower case still parse as the listed AID, so it is refused as a
        // duplicate and the screen stays open.
        aid.setText(" a0000000031010 ");
        ok.performClick();
        assertEquals("This AID is already listed", aid.getError().toString());
        assertEquals("Add application", bar(activity).getTitle());

        aid.setText("A0000006581010");
        name.setText("Mir");
        // The IME done action on the AID field submits like OK, returning to settings with the new
        // app appended at position 1.
        aid.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals("Settings", bar(activity).getTitle());
        RecyclerView list = activity.findViewById(R.id.recyclerViewApps);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("A0000006581010 (Mir)", ((Switch) list.findViewHolderForAdapterPosition(1).itemView).getText().toString());
        // Adding an app leaves no current AID set.
        assertNull(app().settings.currentAid);

        // A second add through the OK button appends a third row, so the form works again after
        // returning from it.
        activity.findViewById(R.id.cardViewAddApp).performClick();
        idle();
        ((EditText) activity.findViewById(R.id.editTextAid)).setText("A0000000041010");
        ((EditText) activity.findViewById(R.id.editTextName)).setText("Mastercard");
        activity.findViewById(R.id.fabOk).performClick();
        idle();
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recyclerViewApps)).getAdapter().getItemCount());
    }

    @Test
    public void aboutLogAndDetailScreensGoBackToTheOneBefore() {
        ActivityEmvBrowser activity = start();
        open(activity, R.id.itemAbout);
        assertEquals("About", bar(activity).getTitle());
        assertEquals("Version 1.7, build 2022.12.05", text(activity, R.id.textViewBuild));
        assertTrue(backArrow(activity));
        // Returns true because the activity handled the up arrow, here by going back to the apps
        // screen.
        assertTrue(activity.onSupportNavigateUp());
        idle();
        assertEquals("Apps", bar(activity).getTitle());

        StringBuilder log = new StringBuilder("HEAD");
        // The log starts as HEAD (4 characters) and grows by 10 at a time: 5,000 blocks reach
        // 50,004, and TAIL makes 50,008.
        while (log.length() < 50000)
            log.append("0123456789");
        log.append("TAIL");
        app().traceLog.print(log.toString());
        open(activity, R.id.itemLog);
        assertEquals("Log", bar(activity).getTitle());
        String shown = text(activity, R.id.textViewLog);
        // Only the last 40,000 of the 50,008 characters are shown, so TAIL remains and HEAD is
        // dropped.
        assertEquals(40000, shown.length());
        assertTrue(shown.endsWith("TAIL"));
        back(activity);
        assertEquals("Apps", bar(activity).getTitle());

        ListView rows = activity.findViewById(R.id.listView);
        ((AppsAdapter) rows.getAdapter()).addUid(HexBytes.fromHex("04A1B2C3"));
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0);
        assertEquals(2, rows.getAdapter().getCount());
        rows.performItemClick(null, 1, 0);
        idle();
        assertEquals("UID", bar(activity).getTitle());
        assertEquals("UID", bar(activity).getSubtitle());
        assertEquals("UID = 04A1B2C3", text(activity, R.id.textViewLog));
        back(activity);
        assertEquals("Apps", bar(activity).getTitle());
        // Back returns to the list with the UID row still expanded to two rows.
        assertEquals(2, ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount());
    }
}
