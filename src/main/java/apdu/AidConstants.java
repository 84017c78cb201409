package apdu;

import app.util.HexBytes;

/**
 * Application ID (AID) constants.
 */
public class AidConstants {
  /**
   * Fixed application IDs used to select card applications; each is a hex string of whole bytes.
   */
  public static final HexBytes firstAid = HexBytes.fromHex("A000000003000000");
  public static final HexBytes secondAid = HexBytes.fromHex("A0000001510000");
  public static final HexBytes thirdAid = HexBytes.fromHex("A000000004000000");
  public static final HexBytes fourthAid = HexBytes.fromHex("A000000432554543495344");
}
