package apdu;

import app.util.HexBytes;

/**
 * Builds the ISO 7816-4 commands that the reads use.
 */
public class ApduCommands {

  /** SELECT by name: 00 A4 04 00 Lc aid 00. */
  public static ApduCommand select(HexBytes aid) {
    return new ApduCommand(0x00, 0xA4, 0x04, 0x00, aid, 256, "SELECT");
  }

  /** READ RECORD: 00 B2 record (sfi << 3 | 4) 00. */
  public static ApduCommand readRecord(int sfi, int record) {
    return new ApduCommand(0x00, 0xB2, record, sfi << 3 | 4, HexBytes.empty(), 256, "READ RECORD");
  }
}
