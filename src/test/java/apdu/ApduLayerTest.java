/*
 * Checks the APDU layer against fixed hex: building commands, which tags GET DATA accepts, filling
 * data object lists, expanding AFL entries, and reading and splitting CPLC data. The card is a
 * TableSession that answers each command from a table and returns 6A82 for anything it lacks. A
 * TraceLogger collects the log text that some checks look at.
 */
package apdu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import apdu.emv.EmvCommands;
import apdu.emv.EmvDataBuilder;
import apdu.gp.CplcParser;
import apdu.gp.GpCommandImpl;
import apdu.gp.GpGetData;
import app.util.AppException;
import app.util.HexBytes;
import app.util.Pair;
import app.util.TagUtil;
import common.util.log.NullLogger;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import team.sls.emvbrowser.TraceLogger;
import team.sls.emvbrowser.TableSession;

@RunWith(RobolectricTestRunner.class)
public class ApduLayerTest {

    /**
     * Forty-two bytes once the spaces are removed, which matches the 2A length that
     * readsAndSplitsTheCplc puts after tag 9F7F.
     */
    static final String cplc = "4790 5168 4791 0000 0000 0000 11223344 0001 0002 0003 0004 0005 0006 0007 55667788 0008 0009 99AABBCC";

    @Test
    public void buildsShortApdus() {
        assertEquals("00A4040007A000000003101000", ApduCommands.select(HexBytes.fromHex("A0000000031010")).toBytes().toHex());
        // P2 is 3 << 3 | 4 = 0x1C, so the record number goes in P1 and the SFI in the top five
        // bits of P2.
        assertEquals("00B2031C00", ApduCommands.readRecord(3, 3).toBytes().toHex());
        assertEquals("80CA9F1700", EmvCommands.getData(0x9F17).toBytes().toHex());
        // An empty PDOL value is still wrapped as 83 00, which gives Lc 02 and a trailing Le 00.
        assertEquals("80A8000002830000", EmvCommands.getProcessingOptions(HexBytes.empty()).toBytes().toHex());
    }

    @Test
    public void acceptsOnlyTagsThatFitP1P2() {
        for (int tag : new int[] {0x9F17, 0xDF02, 0xBF0C, 0xC1, 0x9F7F})
            assertTrue(Integer.toHexString(tag), TagUtil.isValidTag(tag));
        // The rejected cases are zero, single bytes whose low five bits announce a further byte, a
        // three-byte tag, a second byte with its top bit set, and a two-byte value whose first
        // byte announces no second byte.
        for (int tag : new int[] {0, 0x1F, 0x9F, 0xBF8101, 0x9F80, 0x5A01})
            assertFalse(Integer.toHexString(tag), TagUtil.isValidTag(tag));
        assertThrows(AppException.class, () -> EmvCommands.getData(0xBF8101));
    }

    @Test
    public void fillsDataObjectListsFromTheMap() {
        Map<Integer, HexBytes> values = new LinkedHashMap<>();
        values.put(0x9F66, HexBytes.fromHex("A1000000"));
        values.put(0x9A, HexBytes.fromHex("261218FF"));
        values.put(0x5F2A, HexBytes.fromHex("06"));
        HexBytes dol = HexBytes.fromHex("9F66 04 9A 03 5F2A 02 9F37 04");
        // Each DOL entry takes its length from the list. 9A keeps the first three of its four
        // bytes, 5F2A is padded on the right to 0600, and 9F37 is not in the map, so it becomes
        // four zero bytes.
        assertEquals("A1000000" + "261218" + "0600" + "00000000", EmvDataBuilder.build(dol, values).toHex());
        // A tag with no length byte after it makes the list malformed.
        assertThrows(AppException.class, () -> EmvDataBuilder.build(HexBytes.fromHex("9F66"), values));
    }

    @Test
    public void expandsAflEntriesIntoRecordKeys() {
        // In each four-byte entry the top five bits of the first byte give the SFI, followed by a
        // record range. So 08 01 03 is SFI 1 records 1 to 3, and 18 02 02 is SFI 3 record 2.
        List<HexBytes> keys = EmvDataBuilder.parseAfl(HexBytes.fromHex("08 01 03 00  18 02 02 01"), null);
        assertEquals("[0101, 0102, 0103, 0302]", keys.stream().map(HexBytes::toHex).toList().toString());
        assertTrue(keys.contains(HexBytes.fromHex("0302")));
    }

    @Test
    public void readsAndSplitsTheCplc() {
        TableSession card = new TableSession().answer("80CA9F7F00", "9F7F2A" + cplc.replace(" ", "") + "9000");
        TraceLogger log = new TraceLogger();
        GpGetData getData = new GpGetData(card, log);
        getData.setVerbose(true);
        getData.execute();
        assertTrue(log.getText().contains("9F7F: OK"));
        HexBytes value = getData.getValue(0x9F7F);
        assertEquals(42, value.length());
        // 9F7E has no table entry, so the session answers 6A82 and the stored value is empty.
        assertTrue(getData.getValue(0x9F7E).isEmpty());

        List<Pair<String, HexBytes>> fields = CplcParser.parse(value);
        assertEquals(18, fields.size());
        assertEquals("IC Fabricator", fields.get(0).first);
        assertEquals("4790", fields.get(0).second.toHex());
        assertEquals("IC Serial Number", fields.get(6).first);
        assertEquals("11223344", fields.get(6).second.toHex());
        assertEquals("99AABBCC", fields.get(17).second.toHex());
        assertTrue(fields.stream().allMatch(f -> f.first.length() <= 30));
        // Fifteen bytes hold the six two-byte fields but not the four-byte seventh, so a field
        // that is cut short is dropped.
        assertEquals(6, CplcParser.parse(value.prefix(15)).size());
    }

    @Test
    public void transceivesThroughGpCommandImplWithSecureMessagingLines() {
        TableSession card = new TableSession().answer("80CA9F7F00", "9F7F0101 9000");
        TraceLogger log = new TraceLogger();
        card.setOutput(log);
        ApduCommand command = apdu.gp.GpCommands.getGpData(0x9F7F);
        command.secureMessaging = true;
        ResponseHandler response = card.transceiveIntercepted(new GpCommandImpl(), command, 3);

        assertTrue(response.isSuccess());
        assertEquals("9F7F0101", response.data.toHex());
        assertEquals("9000", card.statusWord.toHex());
        String text = log.getText();
        // The number of split pieces minus one is the number of times the secure messaging marker
        // appears in the log, here two.
        assertEquals(2, text.split("\\+ Secure Messaging \\+").length - 1);
        assertTrue(text.contains("{GP} GET DATA"));
        assertTrue(text.contains(">> 80CA9F7F00"));
        assertTrue(text.contains("SW: 9000 (secure messaging)"));
        assertTrue(text.contains("Command time: "));

        card.setOutput(new NullLogger());
        card.transceive(command);
        // Each transceive sends one command, so the second call, which logs nothing, brings the
        // sent list to two.
        assertEquals(2, card.sent.size());
    }
}
