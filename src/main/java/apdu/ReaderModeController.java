package apdu;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.os.Bundle;

public class ReaderModeController {
  private NfcAdapter adapter;
  private Activity activity;

  public ReaderModeController(Activity activity) {
    this.activity = activity;
    // The adapter is null on devices without NFC; every method then returns without doing
    // anything.
    this.adapter = NfcAdapter.getDefaultAdapter(activity);
  }

  public void disable() {
    if (adapter == null) return;
    adapter.disableReaderMode(activity);
  }

  public void enable(NfcAdapter.ReaderCallback readerCallback) {
    enable(readerCallback, 1000);
  }

  /**
   * presenceCheckDelay is in milliseconds; only NFC-A tags are polled and the NDEF check is
   * skipped, so tags reach the callback directly.
   */
  public void enable(NfcAdapter.ReaderCallback readerCallback, int presenceCheckDelay) {
    if (adapter == null) return;
    if (readerCallback == null) return;

    Bundle options = new Bundle();
    options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, presenceCheckDelay);
    adapter.enableReaderMode(activity, readerCallback, NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, options);
  }
}
