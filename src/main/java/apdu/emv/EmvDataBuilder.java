package apdu.emv;

import app.util.AppException;
import app.util.HexBytes;
import app.util.MutableInt;
import data.codec.BerTlv;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fills data object lists and reads application file locators.
 */
public class EmvDataBuilder {

  /**
   * Each DOL entry is a tag and one length byte; its value comes from the map, cut or padded with
   * zeros to that length, and is all zeros when the map lacks the tag.
   */
  public static HexBytes build(HexBytes dol, Map<Integer, HexBytes> values) {
    HexBytes result = HexBytes.empty();
    MutableInt pos = new MutableInt(0);
    MutableInt tag = new MutableInt(0);
    while (pos.value < dol.length()) {
      AppException.check(BerTlv.readTag(dol, pos, tag) && pos.value < dol.length(), "Malformed DOL");
      int length = dol.byteAt(pos.value++);
      HexBytes value = values.get(tag.value);
      HexBytes field = value == null ? HexBytes.empty() : value.prefix(length);
      result.append(field).appendZeros(length - field.length());
    }
    return result;
  }

  /**
   * Turns each 4-byte AFL entry (SFI << 3, first record, last record, offline records) into
   * two-byte keys, SFI then record, in order; they are added to keys too when it is not null.
   */
  public static List<HexBytes> parseAfl(HexBytes afl, List<HexBytes> keys) {
    List<HexBytes> result = new ArrayList<>();
    for (int i = 0; i + 4 <= afl.length(); i += 4) {
      int sfi = afl.byteAt(i) >> 3;
      for (int record = afl.byteAt(i + 1); record <= afl.byteAt(i + 2); record++) {
        result.add(HexBytes.empty().append(sfi).append(record));
      }
    }
    if (keys != null) {
      keys.addAll(result);
    }
    return result;
  }
}
