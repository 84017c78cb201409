package common.util.log;

/**
 * Receives text to show, each piece with an optional ARGB colour.
 */
public interface Logger {
  void print(int color, String text);

  void println(int color, String text);

  void print(String text);

  void println(String text);
}
