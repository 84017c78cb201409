/*
 * Stand-in for the host (the phone): starts the app in Robolectric from its manifest, presents the
 * card files named in -Dcards (stubs/cards/visa.card when none is named) one after another, and
 * after each read prints what the main screen shows. It only does the host's part.
 *
 *     mvn -q -B test -Dtest=EmvBrowserStart -Dcards="stubs/cards/visa.card stubs/cards/mchip.card"
 */
package team.sls.emvbrowser.gui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cardstub.ContactlessCard;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

import team.sls.emvbrowser.R;

@RunWith(RobolectricTestRunner.class)
public class EmvBrowserStart {

    /** Starts the app with NFC present and on; returns its NFC adapter. */
    public static NfcAdapter startNfc() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    /** The title and subtitle, the message, and the list's rows, each folder opened as a user would. */
    public static String screen(ActivityEmvBrowser activity) {
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder text = new StringBuilder();
        text.append(activity.getSupportActionBar().getTitle()).append(" | ")
                .append(activity.getSupportActionBar().getSubtitle()).append('\n');
        text.append(((TextView) activity.findViewById(R.id.textViewMessage)).getText()).append('\n');
        ListView list = activity.findViewById(R.id.listView);
        AppsAdapter adapter = (AppsAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            AppsAdapter.AppTreeNode node = (AppsAdapter.AppTreeNode) adapter.getItem(i);
            if (node.expandable && !node.expanded) {
                list.performItemClick(null, i, 0);
            }
            View row = adapter.getView(i, null, list);
            TextView status = row.findViewById(R.id.status);
            text.append("  ".repeat(node.indentLevel / 80))
                    .append(((TextView) row.findViewById(R.id.title)).getText())
                    .append(status.getVisibility() == View.VISIBLE ? " -- " + status.getText() : "")
                    .append('\n');
        }
        return text.toString();
    }

    @Test
    public void start() throws Exception {
        NfcAdapter adapter = startNfc();
        ActivityEmvBrowser activity = Robolectric.buildActivity(ActivityEmvBrowser.class).setup().get();
        for (String file : System.getProperty("cards", "stubs/cards/visa.card").trim().split("[\\s,]+")) {
            ContactlessCard.load(Paths.get(file)).present(adapter);
            System.out.println("== " + file + "\n" + screen(activity));
        }
    }
}
