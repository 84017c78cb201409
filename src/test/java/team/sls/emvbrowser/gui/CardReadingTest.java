/*
 * Drives the whole app under Robolectric with a stub NFC adapter, a card described by a text file,
 * and the activity's list of rows. Each test sets options, presents the card, lets the main thread
 * run, then compares the screen text or the detail text of a row. Appending lines such as
 * leave-after or techs to the card text changes how the stub card behaves.
 */
package team.sls.emvbrowser.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.widget.ListView;
import android.widget.TextView;
import cardstub.ContactlessCard;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import team.sls.emvbrowser.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class CardReadingTest {
    private NfcAdapter adapter;
    private String visaCard;

    @Before
    public void setUp() throws Exception {
        adapter = EmvBrowserStart.startNfc();
        // The card description is read from a path relative to the working directory.
        visaCard = new String(Files.readAllBytes(Paths.get("stubs/cards/visa.card")));
    }

    private ActivityEmvBrowser read(String cardText) {
        ActivityEmvBrowser activity = ScreensTest.start();
        // The activity starts before the card is presented, and idle runs the queued work so the
        // read finishes before any checks.
        ContactlessCard.parse(cardText).present(adapter);
        ScreensTest.idle();
        return activity;
    }

    /** The text that a row's detail screen shows. */
    private static String detail(ActivityEmvBrowser activity, String title) {
        // Walks every adapter row and returns the value of the first leaf row with a matching
        // title, or null if there is none. Expandable rows with the same title are skipped.
        ListView list = activity.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            AppsAdapter.AppTreeNode node = (AppsAdapter.AppTreeNode) list.getAdapter().getItem(i);
            if (node.title.equals(title) && !node.expandable)
                return node.value;
        }
        return null;
    }

    @Test
    public void readsUidAtrCplcAndThePaymentApplications() {
        ScreensTest.addApps("A0000000031010", "My Visa", "A0000000041010", "Mastercard", "A0000000651010", "Inactive");
        // The third application is made inactive after it is added, and it gets no row on the
        // screen at all.
        ScreensTest.app().settings.aids.get(2).active = false;
        ActivityEmvBrowser activity = read(visaCard);
        String screen = EmvBrowserStart.screen(activity);

        // The rows appear in this order: card properties, the payment directory, the application
        // it lists, then each active configured AID, found or not.
        assertEquals("Apps | © Example Corp\nThe card was read\n"
                + "Card properties\n  UID\n  ATR\n  CPLC\n"
                + "325041592E5359532E4444463031 (Payment applications) -- found\n  FCI\n"
                + "A0000000031010 (Visa) -- found\n  FCI\n  Tags\n  Files\n    SFI 1\n        RECORD 1\n        RECORD 2\n"
                + "    SFI 2\n        RECORD 1\n"
                + "A0000000031010 (My Visa) -- found\n  FCI\n  Tags\n  Files\n    SFI 1\n        RECORD 1\n        RECORD 2\n"
                + "    SFI 2\n        RECORD 1\n"
                + "A0000000041010 (Mastercard) -- not found\n", screen);
        assertEquals("UID = 046A2B9C4E5180", detail(activity, "UID"));
        assertEquals("ATR = 3B8580018073C821100E", detail(activity, "ATR"));
        String cplc = detail(activity, "CPLC");
        // CPLC field names are padded to thirty characters before their values.
        assertTrue(cplc.contains("IC Serial Number              10943211\n"));
        assertTrue(cplc.endsWith("Probable Card ID: NXP JCOP J3D041Y, 2.4.2R2"));
        assertTrue(detail(activity, "Tags").contains("9F36 -- ATC:\n  00 23"));
    }

    @Test
    public void switchesLeaveTheirRowsOutAndPaysModeReadsStrictly() {
        // Turning these three switches off removes the UID, CPLC and directory rows, and pays mode
        // makes the read strict.
        ScreensTest.app().settings.readUid = false;
        ScreensTest.app().settings.readCplc = false;
        ScreensTest.app().settings.readPaymentApps = false;
        ScreensTest.app().settings.readPaysMode = true;
        ScreensTest.addApps("A0000000031010", "My Visa");
        ActivityEmvBrowser activity = read(visaCard);
        assertEquals("Apps | © Example Corp\nThe card was read\nCard properties\n  ATR\n"
                + "A0000000031010 (My Visa) -- found\n  FCI\n  Tags\n  Files\n    SFI 1\n        RECORD 1\n        RECORD 2\n"
                + "    SFI 2\n        RECORD 1\n", EmvBrowserStart.screen(activity));
        // Only the AIP and the AFL: no tag reads.
        assertEquals(2, detail(activity, "Tags").split(":\n").length - 1);
    }

    @Test
    public void aCardThatLeavesMidReadKeepsTheRowsReadSoFar() {
        // With leave-after 3 the stub card goes away part way through. The screen then shows the
        // lost-card message and keeps the rows finished before that point.
        String screen = EmvBrowserStart.screen(read(visaCard + "leave-after 3\n"));
        assertEquals("Apps | © Example Corp\nThe card was lost. Attach the card again\n"
                + "Card properties\n  UID\n  ATR\n  CPLC\n"
                + "325041592E5359532E4444463031 (Payment applications) -- found\n  FCI\n"
                + "A0000000031010 (Visa) -- found\n  FCI\n", screen);
    }

    @Test
    public void aCardWithNfcAAloneStillShowsItsUid() {
        ScreensTest.addApps("A0000000031010", "My Visa");
        // When only NfcA is offered, the UID is still read, but the ATR is empty and no
        // application is found.
        ActivityEmvBrowser activity = read(visaCard + "techs NfcA\n");
        String screen = EmvBrowserStart.screen(activity);
        assertEquals("Apps | © Example Corp\nThe card was read\nCard properties\n  UID\n  ATR\n  CPLC\n"
                + "325041592E5359532E4444463031 (Payment applications) -- not found\n"
                + "A0000000031010 (My Visa) -- not found\n", screen);
        assertEquals("UID = 046A2B9C4E5180", detail(activity, "UID"));
        assertEquals("ATR = ", detail(activity, "ATR"));
    }

    @Test
    public void readerModeFollowsTheSystemNfcSwitch() {
        ActivityEmvBrowser activity = ScreensTest.start();
        // Reader mode is on while the adapter is on; a STATE_OFF broadcast turns it off and
        // STATE_ON turns it back on.
        assertTrue(shadowOf(adapter).isInReaderMode());
        activity.sendBroadcast(new Intent(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED).putExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF));
        ScreensTest.idle();
        assertFalse(shadowOf(adapter).isInReaderMode());
        activity.sendBroadcast(new Intent(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED).putExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_ON));
        ScreensTest.idle();
        assertTrue(shadowOf(adapter).isInReaderMode());
    }

    @Test
    public void theLogShowsTheExchange() {
        ActivityEmvBrowser activity = read(visaCard);
        ScreensTest.open(activity, R.id.itemLog);
        String log = ((TextView) activity.findViewById(R.id.textViewLog)).getText().toString();
        // Each log entry starts with a timestamp to the millisecond and " -- ", followed by the
        // location of the calling method.
        assertTrue(log.matches("(?s).*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} -- .*"));
        assertTrue(log.contains(" -- team.sls.emvbrowser.EmvTransaction.readNonAflRecords(EmvTransaction.java:"));
        // P2 F4 is 30 << 3 | 4, so this reads record 1 of SFI 30, and the card answers 6A82.
        assertTrue(log.contains("READ RECORD\n>> 00B201F400\n-------------------------\nSW: 6A82\n"));
        assertTrue(log.contains("{EMV} GET DATA\n>> 80CA9F3600\n-------------------------\n<< 9F36020023\nSW: 9000\n"));
        assertTrue(log.contains("Command time: "));
    }
}
