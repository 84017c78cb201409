package apdu;

import android.util.Log;

import app.util.HexBytes;
import common.util.log.Logger;

/**
 * One response APDU: the data and the two-byte status word, which is empty when there was no
 * response.
 */
public class ResponseHandler {
  public HexBytes data = HexBytes.empty();
  public HexBytes statusWord = HexBytes.empty();

  public ResponseHandler() {}

  /** The last two bytes of raw are the status word. */
  public ResponseHandler(byte[] raw) {
    HexBytes bytes = HexBytes.of(raw);
    int dataLength = Math.max(0, bytes.length() - 2);
    data = bytes.prefix(dataLength);
    statusWord = bytes.from(dataLength);
  }

  public ResponseHandler(HexBytes data, int sw) {
    this.data = data.clone();
    statusWord = HexBytes.fromLong(sw, 2);
  }

  /** True for 90 00. */
  public boolean isSuccess() {
    return statusWord.equalsHex("9000");
  }

  public void printTo(Logger logger, int color, int indent, boolean secureMessaging) {
    String spaces = " ".repeat(indent);
    if (!data.isEmpty()) {
      logger.println(color, spaces + "<< " + data.toHex());
    }
    logger.println(color, spaces + "SW: " + (statusWord.isEmpty() ? "none" : statusWord.toHex())
        + (secureMessaging ? " (secure messaging)" : ""));
  }

  /**
   * Writes a one-line digest under the label: from level 1 the status word, from level 3 the data
   * too.
   */
  public void log(int digestLevel, String label) {
    if (digestLevel < 1) {
      return;
    }
    String digest = "SW " + statusWord.toHex();
    if (digestLevel >= 3) {
      digest += ", data " + data.toHex();
    }
    Log.d(label, digest);
  }
}
