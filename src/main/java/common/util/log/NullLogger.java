/*
 * Discards every print and println call, for callers that need a Logger but want no output.
 */
package common.util.log;

/**
 * A logger that prints nothing.
 */
public class NullLogger implements Logger {
  @Override
  public void print(int color, String text) {}

  @Override
  public void println(int color, String text) {}

  @Override
  public void print(String text) {}

  @Override
  public void println(String text) {}
}
