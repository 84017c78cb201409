package apdu;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;

import app.util.AppException;
import app.util.HexBytes;
import app.util.ThreadUtil;

/**
 * Provides APDU communication with NFC cards.
 */
public class NfcCardSession extends CardSession {

  /**
   * Handled locally: this GetUID command is answered from the tag ID and never sent to the card.
   */
  private static final HexBytes getUidCommand = new ApduCommand(0xFF, 0xCA, 0x00, 0x00, HexBytes.fromHex(""), 256, "GetUID").toBytes();
  private TagTechnology tagTech; // NfcA or IsoDep
  private IsoDep isoDep;
  private HexBytes cardUid = HexBytes.empty();
  private HexBytes cachedAtr = HexBytes.empty();
  private ConnectedCallback connectedCallback;
  private PreTransmitCallback preTransmitCallback;

  /**
   * Builds an ATR-like value from the IsoDep historical bytes; with no historical bytes it stays
   * empty. For 5 historical bytes: 3B 85 80 01, the 5 bytes, then the checksum, 10 bytes in all.
   */
  private static HexBytes buildAtr(IsoDep isoDep) {
    HexBytes result = HexBytes.empty();

    byte[] historicalBytes = isoDep.getHistoricalBytes();
    if (historicalBytes.length != 0) {
      HexBytes histBytes = HexBytes.of(historicalBytes);

      result.ensureCapacity(4 + histBytes.length() + 1);
      // TS: initial character
      result.append(0x3B);

      // T0: TD1 follows, low nibble holds the number of historical bytes
      result.append(0x80 + histBytes.length());

      // TD1 and TD2 interface bytes
      result.append(0x80);
      result.append(0x01);

      // append historical bytes
      result.append(histBytes);

      // calculate checksum; xor of all bytes but header
      int checksum = result.byteAt(1);
      for (int i = 2; i < result.length(); i++)
        checksum ^= result.byteAt(i);

      // append checkum to the result
      result.append(checksum);
    }

    return result;
  }

  public interface PreTransmitCallback {
    void onBeforeTransmit();
  }

  public interface ConnectedCallback {
    void onConnected();
  }

  /**
   * Runs on a daemon thread, so the callback fires only once the tag is gone; any exception it
   * throws is dropped.
   */
  private synchronized void runConnectedCallback() {
    // Blocks until the tag is no longer connected
    waitForDisconnect(0);
    try {
      connectedCallback.onConnected();
    } catch (Throwable t) {
    }
  }

  private void closeTag() {
    try {
      tagTech.close();
    } catch (Throwable t) {
    }
  }

  @Override
  public CardSession setPendingLabel(String aidHex) {
    return this;
  }

  @Override
  public void powerOff() {
    disconnect();
  }

  /**
   * NfcA is required; IsoDep is optional, and without it only the local GetUID command can be
   * served.
   */
  public synchronized void connect(Tag tag) {
    isoDep = IsoDep.get(tag);
    NfcA nfca = NfcA.get(tag);
    if (nfca == null) {
      AppException.fail("Card not supported");
      throw null;
    }

    try {
      // We can handle the case where isoDep isn't supported, but not the case where NfcA isn't supported.
      if (isoDep != null) {
        isoDep.connect();
        // A 60000 ms transceive timeout leaves slow card operations room before IsoDep gives up.
        isoDep.setTimeout(60000);
        tagTech = isoDep;
        cardUid = HexBytes.of(tag.getId());
        cachedAtr = buildAtr(isoDep);
      } else {
        nfca.connect();
        tagTech = nfca;
        cardUid = HexBytes.of(tag.getId());
        cachedAtr = HexBytes.empty();
      }
    } catch (Throwable t) {
      throw new NfcConnectionLostException();
    }

    Thread connectedThread = new Thread(() -> runConnectedCallback());
    connectedThread.setDaemon(true);
    connectedThread.start();
  }

  /**
   * Waits for the tag to disconnect.
   *
   * @param timeoutSec The wait period in seconds.
   * @return True if the tag is disconnected, or False on timeout.
   */
  public boolean waitForDisconnect(int timeoutSec) {
    // 0 means wait without limit; otherwise the tag is polled every 100 ms until the deadline.
    long timeoutMs = timeoutSec == 0 ? Long.MAX_VALUE : System.currentTimeMillis() + timeoutSec * 1000;

    while (isTagConnected() && System.currentTimeMillis() < timeoutMs)
      ThreadUtil.sleep(100L);

    return !isTagConnected();
  }


  @Override
  public ResponseHandler transmitApdu(ApduCommand command) {
    try {
      // Any exception from the callback is dropped so it cannot stop the transmit.
      preTransmitCallback.onBeforeTransmit();
    } catch (Throwable t) {
    }
    if (!isTagConnected()) {
      throw new NfcConnectionLostException();
    } else if (command.toBytes().contentEquals(getUidCommand)) {
      return new ResponseHandler(cardUid, 0x9000);
    } else if (isoDep == null) {
      throw new AppException("Card does not support APDU");
    } else {
      try {
        return new ResponseHandler(isoDep.transceive(command.toBytes().toArray()));
      } catch (TagLostException e) {
        // Once the tag is lost the technology is closed, so isTagConnected reports false from then
        // on.
        closeTag();
        throw new NfcConnectionLostException();
      } catch (Throwable t) {
        throw new AppException("NFC APDU Error: " + t.toString());
      }
    }
  }

  @Override
  public void close() {
    closeTag();
  }

  @Override
  protected void releaseResources() {}

  @Override
  protected HexBytes fetchAtr() {
    if (!isTagConnected())
      throw new NfcConnectionLostException();
    // A copy is returned, so callers cannot change the cached ATR.
    return cachedAtr.clone();
  }

  /**
   * Checks if an NFC card is connected.
   */
  public boolean isTagConnected() {
    try {
      // Any exception, including one thrown before connect has set tagTech, counts as not
      // connected.
      return tagTech.isConnected();
    } catch (Throwable t) {
      return false;
    }
  }
}
