/*
 * Logger that collects everything printed into an in-memory buffer, read through getText and
 * emptied by clear, and forwards each call to an optional delegate. Colours reach only the
 * delegate.
 */
package team.sls.emvbrowser;

import app.util.TextUtil;
import common.util.log.Logger;

public class TraceLogger implements Logger {

    private StringBuilder buffer = new StringBuilder();

    public TraceLogger() {
    }

    private void append(String text) {
        buffer.append(text);
    }

    public void clear() {
        buffer.delete(0, buffer.length());
    }

    private Logger delegate;

    public void setDelegate(Logger delegate) {
        this.delegate = delegate;
    }

    @Override
    public void print(int color, String text) {
        append(text);
        if (delegate != null) delegate.print(color, text);
    }

    @Override
    public void println(int color, String text) {
        // Adds the line separator and routes through print, so the buffer and the delegate both
        // receive it.
        print(color, text + TextUtil.lineSeparator);
    }

    @Override
    public void println(String text) {
        print(text + TextUtil.lineSeparator);
    }

    public String getText() {
        return buffer.toString();
    }

    @Override
    public void print(String text) {
        append(text);
        if (delegate != null) delegate.print(text);
    }
}
