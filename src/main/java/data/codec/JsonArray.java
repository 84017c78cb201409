package data.codec;

import app.util.AppException;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A JSONArray is an ordered sequence of values. Its external text form is a
 * string wrapped in square brackets with commas separating the values.
 * <p>
 * The constructor can convert a JSON text into a Java object. The
 * <code>toString</code> method converts to JSON text.
 */
public class JsonArray implements Iterable<Object>
{
    private final ArrayList<Object> values;
    
    public JsonArray()
    { this.values = new ArrayList<Object>(); }

    public JsonArray(JsonTokener x)
    {
        this();
        // The first non-blank character must be '['.
        if (x.nextClean() != '[')
            throw x.syntaxError("A JSONArray text must start with '['");
        // The text "[]" gives an empty array.
        if (x.nextClean() != ']') 
        {
		
            for (;;) 
            {
                x.back();
                if (x.nextClean() == ',') 
                {
                    x.back();
                    //leading ',' or double ',' means null
                    values.add(JsonObject.NULL);
                } 
                else 
                {
                    x.back();
                    values.add(x.nextValue());
                }
                switch (x.nextClean()) 
                {
                    case ']':
                        return;
                    case ',':
                        // A trailing comma before ']' is accepted.
                        if (x.nextClean() == ']')
                            return;
                        break;
                    default:
                        throw x.syntaxError("Expected a ',' or ']'");
                }
            }
        }
    }

    public JsonArray(Object array)
    {
        this();
        // Only Java arrays are accepted here. Each element is wrapped the same way as in the
        // collection constructor.
        AppException.check(array.getClass().isArray()
        	, "JSONArray initial value should be a string or collection or array.");
        final int length = Array.getLength(array);
        for (int i = 0; i < length; i++)
            put(JsonObject.wrap(Array.get(array, i)));
    }

    public JsonArray(Collection<?> collection)
    {
        this();
        // A null collection gives an empty array.
        if (collection != null) 
        {
            Iterator<?> iter = collection.iterator();
            while (iter.hasNext()) 
                values.add(JsonObject.wrap(iter.next()));
        }
    }

    /**
     * 数组的长度
     */
    public int size() { return values.size(); }

    public Writer write(Writer writer, int indentFactor, int indent) 
    {
        try 
        {
            boolean commanate = false;
            final int length = size();
            
            writer.write('[');

            // A single element is written inline, with no newline or indentation, whatever
            // `indentFactor` is.
            if (length == 1) 
                JsonObject.writeValue(
                	writer, values.get(0), indentFactor, indent);
            else if (length != 0) 
            {
                final int newIndent = indent + indentFactor;
                for (int i = 0; i < length; i += 1) 
                {
                    if (commanate)
                        writer.write(',');
                    // Line breaks appear only when `indentFactor` is positive. With 0 the output
                    // is compact.
                    if (indentFactor > 0)
                        writer.write('\n');
                    JsonObject.indent(writer, newIndent);
                    JsonObject.writeValue(
                    	writer, values.get(i), indentFactor, newIndent);
                    commanate = true;
                }
                if (indentFactor > 0)
                    writer.write('\n');
                JsonObject.indent(writer, indent);
            }
            writer.write(']');
            return writer;
        } 
        catch (IOException exception) 
        { throw new AppException(exception); }
    }
    
    /**
     * An out-of-range index returns null instead of throwing.
     */
    public Object get(int index) 
    { return index >= 0 && index < size() ? values.get(index) : null; }
    /**
     * Get the optional JSONObject associated with an index.
     * <p>
     * 获取JSONObject, 在未知下标出返回空值
     * @param index
     *            subscript
     * @return a JSONObject value, or null if the index or object is not
     *         JSONObject.
     */
     public JsonObject getObject(int index) 
     {
         Object object = get(index);
         return object instanceof JsonObject ? (JsonObject) object : null;
     }

    /**
     * Make a prettyprinted JSON text of this JSONArray. Warning: This method
     * assumes that the data structure is acyclical.
     */
     public String toIndentedString(int indentFactor)
     {
         StringWriter writer = new StringWriter();
         synchronized (writer.getBuffer()) 
            { write(writer, indentFactor, 0); return writer.toString(); }

     }

    @Override
    public Iterator<Object> iterator()
    { return values.iterator(); }

    /**
     * The value is stored as given. Unlike the constructors, `put` does not wrap it.
     */
    public JsonArray put(Object value) 
    {
        values.add(value);
        return this;
    }

    @Override
    public String toString() 
    {
        // Any failure while writing yields null instead of an exception.
        try { return toIndentedString(0); } 
        catch (Exception e) { return null; }
    }
}
