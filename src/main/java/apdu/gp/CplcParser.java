package apdu.gp;

import app.util.HexBytes;
import app.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits GlobalPlatform Card Production Life Cycle data (42 bytes) into its named fields.
 */
public class CplcParser {
  private static final String[] names = {
      "IC Fabricator", "IC Type", "OS ID", "OS Release Date", "OS Release Level",
      "IC Fabrication Date", "IC Serial Number", "IC Batch ID", "IC Module Fabricator",
      "IC Module Packaging Date", "ICC Manufacturer", "IC Embedding Date", "IC Pre-Personalizer",
      "IC Pre-Perso Equipment Date", "IC Pre-Perso Equipment ID", "IC Personalizer",
      "IC Personalization Date", "IC Perso Equipment ID"};
  private static final int[] sizes = {2, 2, 2, 2, 2, 2, 4, 2, 2, 2, 2, 2, 2, 2, 4, 2, 2, 4};

  /** The fields in order; shorter data gives the fields that it holds whole. */
  public static List<Pair<String, HexBytes>> parse(HexBytes cplc) {
    List<Pair<String, HexBytes>> result = new ArrayList<>();
    int offset = 0;
    for (int i = 0; i < names.length && offset + sizes[i] <= cplc.length(); i++) {
      result.add(Pair.of(names[i], cplc.from(offset).prefix(sizes[i])));
      offset += sizes[i];
    }
    return result;
  }
}
