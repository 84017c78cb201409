package apdu;

import app.util.HexBytes;

/**
 * A fake CardSession.
 */
public class NullCardSession extends CardSession {

  @Override
  public CardSession setPendingLabel(String aidHex) {
    return this;
  }

  @Override
  public void powerOff() {
  }

  @Override
  public ResponseHandler transmitApdu(ApduCommand command) {
    return new ResponseHandler();
  }

  @Override
  public void close() {
  }

  @Override
  public void releaseResources() {
  }

  @Override
  public HexBytes fetchAtr() {
    return new HexBytes();
  }
}
