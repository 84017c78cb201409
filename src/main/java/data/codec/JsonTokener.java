/*
 * Walks a JSON string by index, one character at a time, for JsonObject and JsonArray to parse.
 * nextValue dispatches on the first non-blank character: strings are read here, while objects and
 * arrays are handed to their constructors after back() so they see their own opening bracket;
 * anything else is read as a bare word. Errors are AppExceptions carrying the index where reading
 * stopped.
 */
package data.codec;

import app.util.AppException;

/**
 * Reads JSON text one character at a time; back() steps back over the last character read.
 */
public class JsonTokener
{
    private final String text;
    private int index = 0;

    public JsonTokener(String text)
    { this.text = text; }

    /** The next character, or 0 past the end. */
    public char next()
    {
        char c = index < text.length() ? text.charAt(index) : 0;
        // index advances even past the end, so back() after a 0 returns to the end and stays in
        // step with next().
        index++;
        return c;
    }

    public void back()
    { index--; }

    /** The next character that is not white space, or 0 past the end. */
    public char nextClean()
    {
        char c;
        do
            c = next();
        while (c != 0 && c <= ' ');
        return c;
    }

    /** An object, array, string, number, true, false or null. */
    public Object nextValue()
    {
        char c = nextClean();
        switch (c)
        {
            case '"':
                return nextString();
            case '{':
                back();
                return new JsonObject(this);
            case '[':
                back();
                return new JsonArray(this);
            default:
                break;
        }
        StringBuilder word = new StringBuilder();
        // Collects until a delimiter, blank or the end; back() then leaves that stop character for
        // the caller, such as the ',' after 42 in 42,.
        while (c != 0 && ",:]}/\\\"[{;=#".indexOf(c) < 0 && c > ' ')
        {
            word.append(c);
            c = next();
        }
        back();
        String s = word.toString();
        if (s.isEmpty())
            throw syntaxError("Missing value");
        if (s.equals("true"))
            return Boolean.TRUE;
        if (s.equals("false"))
            return Boolean.FALSE;
        if (s.equals("null"))
            return JsonObject.NULL;
        try
        {
            // Without '.', 'e' or 'E' the word must parse as a Long: 42 gives Long 42, 1.5 and 1e3
            // give Double, and an integer too large for a long or a word such as NaN gives Bad
            // value.
            if (s.indexOf('.') < 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0)
                return Long.valueOf(s);
            return Double.valueOf(s);
        }
        catch (NumberFormatException e)
        {
            throw syntaxError("Bad value " + s);
        }
    }

    /** The rest of a string whose opening quote has been read. */
    private String nextString()
    {
        StringBuilder result = new StringBuilder();
        for (;;)
        {
            char c = next();
            switch (c)
            {
                case 0:
                case '\n':
                case '\r':
                    // Raw line breaks are not allowed inside a string.
                    throw syntaxError("Unterminated string");
                case '"':
                    return result.toString();
                case '\\':
                    c = next();
                    switch (c)
                    {
                        case 'b': result.append('\b'); break;
                        case 't': result.append('\t'); break;
                        case 'n': result.append('\n'); break;
                        case 'f': result.append('\f'); break;
                        case 'r': result.append('\r'); break;
                        case 'u':
                            if (index + 4 > text.length())
                                throw syntaxError("Bad escape");
                            try
                            {
                                result.append((char) Integer.parseInt(text.substring(index, index + 4), 16));
                            }
                            catch (NumberFormatException e)
                            {
                                throw syntaxError("Bad escape");
                            }
                            index += 4;
                            break;
                        case '"':
                        case '\\':
                        case '/':
                            result.append(c);
                            break;
                        default:
                            throw syntaxError("Bad escape");
                    }
                    break;
                default:
                    result.append(c);
            }
        }
    }

    /**
     * Returns rather than throws, so callers write throw; index is the position just after the
     * last character read.
     */
    public AppException syntaxError(String message)
    { return new AppException(message + " at " + index); }
}
