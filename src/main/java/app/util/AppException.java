/*
 * Unchecked exception carrying an optional numeric error code and a place string, with static
 * helpers that throw it. toString appends the code and place on extra lines only when they are
 * set. getCallerTrace walks the current stack to find the first frame outside a given class.
 */
package app.util;

/** Runtime exception with optional error code and place */
public class AppException extends RuntimeException
{
    /**
     * Zero means no code, and toString then leaves it out.
     */
    public int errorCode;
    /**
     * Must not be null, since toString calls isEmpty on it; the empty default makes toString skip
     * it.
     */
    public String place = "";

    private static String lineSeparator = "\n";

    static
    {
        try
        {
            lineSeparator = System.getProperty("line.separator");
        }
        catch (Throwable t)
        {
        }
    }

    public AppException(String message)
    {
        super(message);
    }

    public AppException(String message, String place)
    {
        super(message);
        this.place = place;
    }

    public AppException(Throwable cause)
    {
        super(cause);
    }

    public static void fail(String message)
    {
        throw new AppException(message);
    }

    public static void failWithCause(Throwable cause)
    {
        throw new AppException(cause);
    }

    /**
     * Throws only when the condition is false.
     */
    public static void check(boolean condition, String message)
    {
        if (!condition)
            throw new AppException(message);
    }

    // example getCallerTrace(this.getClass().getName())
    public static String getCallerTrace(String className)
    {
        // Skips to the first frame of className, then returns the first later frame from another
        // class. For frames getCallerTrace, Foo.a, Foo.b, Bar.c with className Foo, it returns the
        // Bar.c frame.
        StackTraceElement[] trace = new Throwable().getStackTrace();
        if (trace.length < 2)
            return "";
        int pos;
        for (pos = 0; pos < trace.length; pos++)
        {
            if (trace[pos].getClassName().equals(className))
                break;
        }
        for (; pos < trace.length; pos++)
        {
            StackTraceElement el = trace[pos];
            if (!el.getClassName().equals(className))
                return el.toString();
        }
        // Empty when className never appears or no later frame belongs to a different class.
        return "";
    }

    @Override
    public String toString()
    {
        String result = super.toString();
        if (errorCode != 0)
            result += lineSeparator + "Error code: " + errorCode;
        if (!place.isEmpty())
            result += lineSeparator + "Place: " + place;
        return result;
    }
}
