/*
 * Tests BER-TLV parsing and encoding: finding nested records by slash-separated tag paths, long
 * length forms and three-byte tags, rejecting malformed input, and indented text output.
 */
package data.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.util.AppException;
import app.util.HexBytes;
import org.junit.Test;

public class BerTlvTest {

    private static HexBytes hex(String s) {
        return HexBytes.fromHex(s);
    }

    @Test
    public void parsesNestedRecordsAndFindsThemByPath() {
        // 6F has length 0E. 84 02 A0 01 is four bytes, A5 08 is two, BF0C 05 is three, 61 03 is
        // two and 4F 01 AA is three, fourteen in all. 9F02 01 05 then follows as a second
        // top-level node.
        BerTlvList list = new BerTlvList(hex("6F 0E 84 02 A0 01 A5 08 BF0C 05 61 03 4F 01 AA  9F02 01 05"));
        assertEquals(2, list.nodes.size());
        assertEquals(0x9F02, list.nodes.get(1).tag);
        assertEquals("AA", list.getChildByPath("6F/A5/BF0C/61/4F").value.toHex());
        // A path that matches nothing gives a node without a tag rather than null.
        assertFalse(list.getChildByPath("6F/A5/9F38/4F").hasTag());
        assertEquals("A001", new BerTlv(hex("6F 0E 84 02 A0 01 A5 08 BF0C 05 61 03 4F 01 AA")).getChild(0x84).value.toHex());
    }

    @Test
    public void readsLongLengthsAndThreeByteTags() {
        HexBytes value = HexBytes.empty().appendZeros(200);
        HexBytes encoded = BerTlv.encode(0x9F7F, value);
        // 200 is above 127, so the length is written as 81 followed by one byte, C8.
        assertTrue(encoded.startsWith("9F7F 81 C8"));
        assertEquals(200, new BerTlv(encoded).value.length());

        HexBytes big = BerTlv.encode(0x9F8101, HexBytes.empty().appendZeros(0x1234));
        // 0x1234 needs two bytes, so the length is written as 82 12 34.
        assertTrue(big.startsWith("9F8101 82 1234"));
        BerTlv node = new BerTlv(big);
        assertEquals(0x9F8101, node.tag);
        assertFalse(node.isConstructed());
        // Whether a tag is constructed is read from bit 0x20 of its first byte: the bit is set in
        // BF and clear in 9F.
        assertTrue(BerTlv.isConstructed(0xBF8101));
        assertEquals(big, node.toBytes());
    }

    @Test
    public void refusesMalformedData() {
        assertFalse(BerTlv.isWellFormed(hex("9F 02 05 00")));          // value cut short
        assertFalse(BerTlv.isWellFormed(hex("5A 01 00 00")));          // bytes after the record
        assertFalse(BerTlv.isWellFormed(hex("9F")));                   // tag cut short
        assertFalse(BerTlv.isWellFormed(hex("9F 80 01 00 01 00")));    // tag's second byte 80
        assertFalse(BerTlv.isWellFormed(hex("5A 80 00 00")));          // indefinite length
        assertFalse(BerTlv.isWellFormed(hex("6F 03 84 05 00")));       // nested record too long
        assertTrue(BerTlv.isWellFormed(hex("5A 03 84 05 00")));        // primitive values aren't parsed
        // For input that isWellFormed rejects, the constructors throw AppException.
        assertThrows(AppException.class, () -> new BerTlv(hex("6F 03 84 05 00")));
        assertThrows(AppException.class, () -> new BerTlvList(hex("5A 02 00")));
    }

    @Test
    public void formatsNestedRecordsIndented() {
        HexBytes data = hex("6F 16 84 02 A0 01 A5 10 50 0A 000102030405060708 09 9F38 01 05");
        // Each nesting level adds four spaces, and each value sits four spaces under its tag. The
        // ten-byte value also shows its length in brackets and is grouped as eight bytes, a gap,
        // then two.
        assertEquals(
                "  6F:\n"
                + "      84:\n"
                + "          A0 01\n"
                + "      A5:\n"
                + "          50 [10]:\n"
                + "              00 01 02 03 04 05 06 07  08 09\n"
                + "          9F38:\n"
                + "              05\n",
                new BerTlvList(data).formatIndented(2));
        StringBuilder told = new StringBuilder();
        // The listener is called once per tag in output order, depth first, constructed tags
        // included. The returned text is the same as what formatIndented gives.
        String withListener = new BerTlvList(data).format(2, tag -> told.append(Integer.toHexString(tag)).append(' '));
        assertEquals(new BerTlvList(data).formatIndented(2), withListener);
        assertEquals("6f 84 a5 50 9f38 ", told.toString());
    }
}
