package apdu.gp;

import apdu.CardSession;
import apdu.ResponseHandler;
import app.util.HexBytes;
import common.util.log.Logger;
import data.codec.BerTlv;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the card-level GlobalPlatform data objects with GET DATA and keeps the value of each one
 * that the card answers.
 */
public class GpGetData {
  /** The data objects asked for: the CPLC. */
  private static final int[] dataObjects = {0x9F7F};

  private final CardSession session;
  private final Logger logger;
  private boolean verbose = false;
  private final Map<Integer, HexBytes> values = new LinkedHashMap<>();

  public GpGetData(CardSession session, Logger logger) {
    this.session = session;
    this.logger = logger;
  }

  public void setVerbose(boolean verbose) {
    this.verbose = verbose;
  }

  public void execute() {
    for (int tag : dataObjects) {
      String tagHex = Integer.toHexString(tag).toUpperCase();
      if (verbose) {
        logger.println("GP GET DATA " + tagHex + "...");
      }
      ResponseHandler response = session.transceive(GpCommands.getGpData(tag), 3);
      if (response.isSuccess()) {
        values.put(tag, new BerTlv(response.data).value);
      }
      if (verbose) {
        logger.println("GP GET DATA " + tagHex + ": " + (response.isSuccess() ? "OK" : "not answered"));
      }
    }
  }

  /** The value without its tag and length, empty when the card did not answer it. */
  public HexBytes getValue(int tag) {
    HexBytes value = values.get(tag);
    return value != null ? value : HexBytes.empty();
  }
}
