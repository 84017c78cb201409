package apdu;

import card.util.HexBytes;

/**
 * Application ID (AID) constants.
 */
public class AidConstants {
  /**
   * Fixed application IDs used to select card applications; each is a hex string of whole bytes.
   */
  public static final HexBytes firstAid = new HexBytes("A000000003000000");
  public static final HexBytes secondAid = new HexBytes("A0000001510000");
  public static final HexBytes thirdAid = new HexBytes("A000000004000000");
  public static final HexBytes fourthAid = new HexBytes("A000000432554543495344");
}
