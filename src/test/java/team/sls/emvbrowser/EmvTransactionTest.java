/*
 * Runs EmvTransaction against scripted cards built with BER-TLV helpers and a TableSession. It
 * covers GPO response formats 1 and 2, and compares strict mode, where only AFL records are read,
 * with lenient mode, which also scans other records and reads tags by GET DATA. It also covers
 * scheme detection from the AID and from the length of D5, and a flow that sends 80A6 and 80AA
 * instead of GPO before reading records.
 */
package team.sls.emvbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.util.AppException;
import app.util.HexBytes;
import common.util.log.NullLogger;
import data.codec.BerTlv;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import team.sls.emvbrowser.counters.CardConfigTags;
import team.sls.emvbrowser.counters.CoreTags;
import team.sls.emvbrowser.counters.VisaTags;

@RunWith(RobolectricTestRunner.class)
public class EmvTransactionTest {

    static String tlv(int tag, String... values) {
        // Joins the hex parts and encodes them as one value under the tag, so nested records are
        // built by calling tlv inside tlv.
        return BerTlv.encode(tag, HexBytes.fromHex(String.join("", values))).toHex();
    }

    static String fci(String aid, String... proprietary) {
        // An FCI holds the AID in 84 and the proprietary items in A5, with status word 9000
        // appended.
        return tlv(0x6F, tlv(0x84, aid), tlv(0xA5, proprietary)) + "9000";
    }

    /** A Visa-like card: PDOL asking for 9F66, AFL SFI 1 records 1 and 2, a record in SFI 2. */
    private static TableSession visaCard(String gpoResponse) {
        // The PDOL entry 9F66 04 makes the GPO data 83 04 A1000000 with Lc 06. In READ RECORD, P2
        // 0C selects SFI 1 and P2 14 selects SFI 2.
        return new TableSession()
                .answer("00A4040007A000000003101000", fci("A0000000031010", tlv(0x50, "56495341"), tlv(0x9F38, "9F6604")))
                .answer("80A80000068304A100000000", gpoResponse)
                .answer("00B2010C00", tlv(0x70, tlv(0x5A, "4111111111111111")) + "9000")
                .answer("00B2020C00", tlv(0x70, tlv(0x5F24, "301231")) + "9000")
                .answer("00B2011400", tlv(0x70, tlv(0x9F4A, "82")) + "9000")
                .answer("80CA9F3600", tlv(0x9F36, "0012") + "9000")
                .answer("80CA9F6800", tlv(0x9F68, "1234") + "9000");
    }

    private static EmvTransaction visa() {
        return new EmvTransaction(HexBytes.fromHex("A0000000031010"), "Visa test");
    }

    @Test
    public void readsAVisaApplicationWithGpoFormat2() {
        // Format 2 is a 77 template holding 82 (AIP) and 94 (AFL); 08 01 02 00 asks for SFI 1
        // records 1 and 2.
        TableSession card = visaCard(tlv(0x77, tlv(0x82, "2000"), tlv(0x94, "08010200")) + "9000");
        EmvTransaction tr = visa();
        tr.execute(card, new NullLogger(), true);

        assertTrue(tr.fci.startsWith("6F"));
        assertEquals("2000", tr.tagValues.get(CoreTags.aip).toHex());
        assertEquals("08010200", tr.tagValues.get(CoreTags.afl).toHex());
        assertEquals(1, tr.records.size());
        assertEquals(1, tr.records.get(0).sfi);
        assertEquals(2, tr.records.get(0).records.size());
        assertEquals(tlv(0x70, tlv(0x5F24, "301231")), tr.records.get(0).records.get(1).data.toHex());
        // Strict mode: no record scan and no tag reads.
        assertEquals(4, card.sent.size());
        // The four commands are the select, the GPO and two READ RECORDs, and the scheme stays
        // empty in strict mode.
        assertEquals("", tr.scheme);
    }

    @Test
    public void takesTheAflAfterTheAipInGpoFormat1() {
        // In format 1 the 80 value is the two-byte AIP followed directly by the AFL, so 2000 and
        // 08010200 are stored as separate tags.
        TableSession card = visaCard(tlv(0x80, "2000", "08010200") + "9000");
        EmvTransaction tr = visa();
        tr.execute(card, new NullLogger(), true);
        assertEquals("2000", tr.tagValues.get(CoreTags.aip).toHex());
        assertEquals("08010200", tr.tagValues.get(CoreTags.afl).toHex());
        assertEquals(2, tr.records.get(0).records.size());
    }

    @Test
    public void lenientModeScansRecordsAndReadsTags() {
        TableSession card = visaCard(tlv(0x80, "2000", "08010200") + "9000");
        EmvTransaction tr = visa();
        tr.execute(card, new NullLogger(), false);

        assertEquals("Visa", tr.scheme);
        // The scan finds the SFI 2 record that the AFL never names, so there are two SFI entries.
        assertEquals(2, tr.records.size());
        assertEquals(2, tr.records.get(1).sfi);
        assertEquals("0012", tr.tagValues.get(CoreTags.atc).toHex());
        assertEquals("1234", tr.tagValues.get(VisaTags.cardAdditionalProcesses).toHex());
        // The PIN try counter has no table entry, so the 6A82 answer leaves it out of the map
        // rather than storing an empty value.
        assertFalse(tr.tagValues.containsKey(CoreTags.pinTryCounter));
        // AFL records are not read twice by the scan.
        assertEquals(1, card.sent.stream().filter("00B2010C00"::equals).count());
    }

    @Test
    public void strictModeFailsOnAnAbsentAflRecord() {
        // AFL 08 01 03 00 asks for record 3 of SFI 1, which the table lacks. Strict mode throws,
        // while lenient mode keeps the two records it did get.
        TableSession card = visaCard(tlv(0x80, "2000", "08010300") + "9000");
        AppException e = assertThrows(AppException.class, () -> visa().execute(card, new NullLogger(), true));
        assertEquals("AFL Record is absent", e.getMessage());

        EmvTransaction lenient = visa();
        lenient.execute(visaCard(tlv(0x80, "2000", "08010300") + "9000"), new NullLogger(), false);
        assertEquals(2, lenient.records.get(0).records.size());
    }

    @Test
    public void refusedSelectMeansNoSuchInstance() {
        // An empty table answers every command with 6A82, the select included.
        AppException e = assertThrows(AppException.class,
                () -> new EmvTransaction(HexBytes.fromHex("A0000000999999"), "x").execute(new TableSession(), new NullLogger(), false));
        assertEquals("No such instance", e.getMessage());
    }

    @Test
    public void tellsMChipSchemesByTheApplicationControlLength() {
        // Only the length of the D5 value differs: two bytes give MChip 4 Select, six give MChip
        // Advance, and five give no scheme name.
        String[][] cases = {{"1234", "MChip 4 Select"}, {"112233445566", "MChip Advance"}, {"1122334455", ""}};
        for (String[] c : cases) {
            TableSession card = new TableSession()
                    .answer("00A4040007A000000004101000", fci("A0000000041010", tlv(0x50, "4D43")))
                    .answer("80A80000", tlv(0x80, "1980", "08010100") + "9000")
                    .answer("00B2010C00", tlv(0x70, tlv(0x5A, "5500000000000004")) + "9000")
                    .answer("80CA00D500", tlv(0xD5, c[0]) + "9000")
                    .answer("80CA00C300", tlv(0xC3, "0000000000") + "9000");
            EmvTransaction tr = new EmvTransaction(HexBytes.fromHex("A0000000041010"), "");
            // The initial scheme is set from the AID before any command is sent.
            assertEquals("Mastercard", tr.initialScheme);
            tr.execute(card, new NullLogger(), false);
            assertEquals(c[1], tr.scheme);
            // The issuer action code tag ends up in the map only when the scheme begins with MChip
            // 4, even though C3 is answered in every case.
            assertEquals(c[1].startsWith("MChip 4"), tr.tagValues.containsKey(CardConfigTags.cardIssuerActionCodeDecline));
        }
    }

    @Test
    public void nspcPerformsThenCompletesAndTakesTheAflFromTag94() {
        TableSession card = new TableSession()
                .answer("00A4040007A000000658101000", fci("A0000006581010", tlv(0xDF70, "0001020000"), tlv(0xDF6F, "9F02069C01")))
                .answer("80A6000007" + "00000000000000" + "00", tlv(0x77, tlv(0x9F36, "0001")) + "9000")
                .answer("80AA000000", tlv(0x77, tlv(0x9F27, "80"), tlv(0x9F26, "1122334455667788"), tlv(0x94, "10010100")) + "9000")
                .answer("00B2011400", tlv(0x70, tlv(0x5A, "2200000000000000")) + "9000");
        EmvTransaction tr = new EmvTransaction(HexBytes.fromHex("A0000006581010"), "Mir");
        tr.execute(card, new NullLogger(), true);

        assertEquals("10010100", tr.tagValues.get(CoreTags.afl).toHex());
        assertEquals(2, tr.records.get(0).sfi);
        // The four commands are the select, 80A6, 80AA and one READ RECORD, with no GPO in
        // between.
        assertEquals(4, card.sent.size());
        assertFalse(card.sent.stream().anyMatch(c -> c.startsWith("80A8")));

        // A first cryptogram byte of 00 sends the read back to GPO.
        card.answer("80AA000000", tlv(0x77, tlv(0x9F27, "00")) + "9000")
                .answer("80A80000", tlv(0x80, "0000", "10010100") + "9000");
        // The same transaction runs again on the changed table. The table is a map keyed by
        // command, so answer replaced the earlier 80AA entry.
        tr.execute(card, new NullLogger(), true);
        assertTrue(card.sent.stream().anyMatch(c -> c.startsWith("80A8")));
        assertEquals(1, tr.records.size());
    }
}
