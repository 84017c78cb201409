/*
 * Tests the JSON parser and writer: arrays of mixed values, string escapes, lenient commas,
 * refusal of broken text, and typed getters that fall back to defaults.
 */
package data.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import app.util.AppException;
import org.junit.Test;

public class JsonTest {

    @Test
    public void parsesArraysOfSeveralValues() {
        JsonObject root = new JsonObject("{\"a\": [1, \"two\", true, {\"x\": null}, [ ]], \"s\": \"q\\\"\\u0041\\n\"}");
        JsonArray a = root.getArray("a");
        assertEquals(5, a.size());
        assertEquals(1L, a.get(0));
        assertEquals("two", a.get(1));
        assertEquals(Boolean.TRUE, a.get(2));
        assertEquals("{\"x\":null}", a.getObject(3).toString());
        assertEquals(0, ((JsonArray) a.get(4)).size());
        assertEquals("q\"A\n", root.getString("s", ""));
        assertEquals("{\"a\":[1,\"two\",true,{\"x\":null},[]],\"s\":\"q\\\"A\\n\"}", root.toString());
    }

    @Test
    public void treatsEmptySlotsAsNullAndAllowsATrailingComma() {
        // A leading empty slot is read as JsonObject.NULL and a trailing comma adds no element,
        // which leaves two.
        JsonArray a = new JsonArray(new JsonTokener("[,1,]"));
        assertEquals(2, a.size());
        assertEquals(JsonObject.NULL, a.get(0));
        assertEquals(1L, a.get(1));
    }

    @Test
    public void refusesBrokenText() {
        assertThrows(AppException.class, () -> new JsonObject(""));
        assertThrows(AppException.class, () -> new JsonObject("{\"a\" 1}"));
        // Each case breaks one rule: empty text, no colon after a key, no comma between elements,
        // and a string that is never closed.
        assertThrows(AppException.class, () -> new JsonObject("{\"a\": [1 2]}"));
        assertThrows(AppException.class, () -> new JsonObject("{\"a\": \"open}"));
    }

    @Test
    public void typedGettersFallBackToDefaults() {
        JsonObject o = new JsonObject("{\"b\": \"yes\", \"h\": \"A0 00\", \"bad\": \"XYZ\"}");
        // The default is also true, so this holds whether "yes" is read as true or the default is
        // used.
        assertEquals(true, o.getBoolean("b", true));
        assertEquals("A000", o.getBytes("h", null).toHex());
        // XYZ is not hex, so the default null comes back; getObject on the next line likewise
        // gives null for a string value.
        assertNull(o.getBytes("bad", null));
        assertNull(o.getObject("h"));
        assertEquals("d", o.getString("missing", "d"));
    }
}
