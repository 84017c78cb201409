package apdu;

import app.util.HexBytes;
import common.util.log.Logger;

/**
 * One command APDU: header, optional data and expected length, with a name for the log.
 */
public class ApduCommand {
  public final int cla;
  public final int ins;
  public final int p1;
  public final int p2;
  public final HexBytes data;
  /** 0 for none; 256 is written as 00. */
  public final int le;
  public final String name;

  /** Marks a command to be sent under secure messaging. */
  public boolean secureMessaging = false;

  /** Marks a GlobalPlatform command. */
  public boolean globalPlatform = false;

  public ApduCommand(int cla, int ins, int p1, int p2, HexBytes data, int le, String name) {
    this.cla = cla;
    this.ins = ins;
    this.p1 = p1;
    this.p2 = p2;
    this.data = data;
    this.le = le;
    this.name = name;
  }

  /**
   * The short APDU: CLA INS P1 P2, then Lc and the data when there is data, then Le when one is
   * expected.
   */
  public HexBytes toBytes() {
    HexBytes result = new HexBytes();
    result.append(cla).append(ins).append(p1).append(p2);
    if (!data.isEmpty()) {
      result.append(data.length()).append(data);
    }
    if (le > 0) {
      result.append(le);
    }
    return result;
  }

  public void printTo(Logger logger, int color, int color2, int indent) {
    String spaces = " ".repeat(indent);
    logger.println(color, spaces + name);
    logger.println(color2, spaces + ">> " + toBytes().toHex());
  }
}
