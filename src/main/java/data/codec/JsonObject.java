/*
 * Keeps a JSON object as a LinkedHashMap from names to values, so output follows first insertion
 * order. The JsonTokener constructor parses one object, reading nested objects and arrays through
 * the tokener's nextValue; write renders the map back, recursing through writeValue for nested
 * JsonObject and JsonArray values. Getters return null or the given default when a key is missing
 * or holds another type.
 */
package data.codec;

import app.util.AppException;
import app.util.HexBytes;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An unordered set of name/value pairs, kept in the order they were put. toString gives compact
 * JSON text; the String constructor parses it.
 */
public class JsonObject
{
    /** JSON's null, distinct from a missing value. */
    public static final Object NULL = new Object()
    {
        // writeValue writes this through String.valueOf, so it comes out as the word null.
        @Override
        public String toString()
        { return "null"; }
    };

    private final Map<String, Object> map = new LinkedHashMap<>();

    public JsonObject()
    {}

    public JsonObject(String source)
    {
        this(new JsonTokener(source));
    }

    public JsonObject(JsonTokener x)
    {
        if (x.nextClean() != '{')
            throw x.syntaxError("A JSONObject text must begin with '{'");
        // An immediate '}' gives an empty object; otherwise back() returns the character so
        // nextValue reads it as the start of the first key.
        if (x.nextClean() == '}')
            return;
        x.back();
        for (;;)
        {
            // Keys are parsed as any value and then checked, so an unquoted key such as a already
            // fails in the tokener with Bad value.
            Object key = x.nextValue();
            if (!(key instanceof String))
                throw x.syntaxError("A JSONObject key must be a string");
            if (x.nextClean() != ':')
                throw x.syntaxError("Expected a ':' after a key");
            // A repeated key replaces the earlier value but keeps the earlier position, as
            // LinkedHashMap does.
            map.put((String) key, x.nextValue());
            switch (x.nextClean())
            {
                case ',':
                    break;
                case '}':
                    return;
                // A trailing comma as in {"a":1,} fails on the next pass, where nextValue meets
                // '}' and reports Missing value.
                default:
                    throw x.syntaxError("Expected a ',' or '}'");
            }
        }
    }

    public JsonObject getObject(String key)
    {
        Object value = map.get(key);
        // Returns null both for a missing key and for a value of another type, including NULL.
        return value instanceof JsonObject ? (JsonObject) value : null;
    }

    public JsonArray getArray(String key)
    {
        Object value = map.get(key);
        return value instanceof JsonArray ? (JsonArray) value : null;
    }

    public boolean getBoolean(String key, boolean defaultValue)
    {
        Object value = map.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public String getString(String key, String defaultValue)
    {
        Object value = map.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    /** A value written by putBytes, as a hex string. */
    public HexBytes getBytes(String key, HexBytes defaultValue)
    {
        Object value = map.get(key);
        try
        {
            // A string that fromHex rejects, such as odd-length text, yields defaultValue through
            // the catch.
            return value instanceof String ? HexBytes.fromHex((String) value) : defaultValue;
        }
        catch (AppException e)
        {
            return defaultValue;
        }
    }

    public JsonObject put(String key, Object value)
    {
        map.put(key, value);
        return this;
    }

    public JsonObject putBoolean(String key, boolean value)
    { return put(key, value); }

    public JsonObject putBytes(String key, HexBytes value)
    { return put(key, value.toHex()); }

    /** Collections and arrays become JsonArrays, null becomes NULL; other values stay. */
    public static Object wrap(Object value)
    {
        // Java null maps to NULL so that it writes as null.
        if (value == null)
            return NULL;
        if (value instanceof Collection)
            return new JsonArray((Collection<?>) value);
        if (value.getClass().isArray())
            return new JsonArray(value);
        return value;
    }

    public static void indent(Writer writer, int indent) throws IOException
    {
        for (int i = 0; i < indent; i++)
            writer.write(' ');
    }

    public static void writeValue(Writer writer, Object value, int indentFactor, int indent) throws IOException
    {
        // Nested objects and arrays write themselves at the current indent, strings are quoted and
        // escaped, and anything else, such as Long, Double, Boolean or NULL, goes through
        // String.valueOf.
        if (value instanceof JsonObject)
            ((JsonObject) value).write(writer, indentFactor, indent);
        else if (value instanceof JsonArray)
            ((JsonArray) value).write(writer, indentFactor, indent);
        else if (value instanceof String)
            writeString(writer, (String) value);
        else
            writer.write(String.valueOf(value));
    }

    private static void writeString(Writer writer, String s) throws IOException
    {
        writer.write('"');
        for (char c : s.toCharArray())
        {
            switch (c)
            {
                case '"': writer.write("\\\""); break;
                case '\\': writer.write("\\\\"); break;
                case '\n': writer.write("\\n"); break;
                case '\r': writer.write("\\r"); break;
                case '\t': writer.write("\\t"); break;
                default:
                    if (c < ' ')
                        writer.write(String.format("\\u%04x", (int) c));
                    else
                        writer.write(c);
            }
        }
        writer.write('"');
    }

    public Writer write(Writer writer, int indentFactor, int indent) throws IOException
    {
        writer.write('{');
        boolean comma = false;
        for (Map.Entry<String, Object> entry : map.entrySet())
        {
            if (comma)
                writer.write(',');
            // With indentFactor 0 the output is compact; with 2 and indent 0, a one-entry map
            // writes {, a line break, two spaces, "a": 1, a line break and }.
            if (indentFactor > 0)
                writer.write('\n');
            indent(writer, indent + indentFactor);
            writeString(writer, entry.getKey());
            writer.write(indentFactor > 0 ? ": " : ":");
            writeValue(writer, entry.getValue(), indentFactor, indent + indentFactor);
            comma = true;
        }
        // An empty map skips this, so it writes {} on one line.
        if (comma && indentFactor > 0)
        {
            writer.write('\n');
            indent(writer, indent);
        }
        writer.write('}');
        return writer;
    }

    @Override
    public String toString()
    {
        try
        {
            // StringWriter does not throw IOException, but write declares it, so it is wrapped as
            // AppException.
            return write(new StringWriter(), 0, 0).toString();
        }
        catch (IOException e)
        {
            throw new AppException(e);
        }
    }
}
