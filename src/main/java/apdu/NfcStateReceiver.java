package apdu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;

import app.util.AppException;

/**
 * The NfcStateReceiver class simplifies detection of NFC active and inactive states.
 */
public final class NfcStateReceiver extends BroadcastReceiver {
  private Context context;
  private Runnable onOffCallback;
  private Runnable onTurningOnCallback;
  private Runnable onOnCallback;
  private Runnable onTurningOffCallback;

  public NfcStateReceiver(Context c) {
    this.context = c;
  }

  // region NFC Status Functions/Helpers

  public NfcStateReceiver setOnOffCallback(Runnable onOffCallback) {
    this.onOffCallback = onOffCallback;
    return this;
  }

  /**
   * Registers a BroadcastReceiver to monitor OS NFC state changes.
   */
  public void register() {
    // Register once; unregister ignores the error raised when the receiver was never registered.
    context.registerReceiver(this, new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED));
  }

  public NfcStateReceiver setOnCallback(Runnable onOnCallback) {
    this.onOnCallback = onOnCallback;
    return this;
  }

  public void unregister() {
    try {
      context.unregisterReceiver(this);
    } catch (IllegalArgumentException e) {
    }
  }

  /**
   * BroadcastReceiver.onReceive is triggered by the OS when the user enables or disables NFC.
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (action == null) return;
    if (action.equals(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)) {
      // A missing extra reads as 0, which falls to the default branch and fails.
      int state = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, 0);
      Runnable callback;
      // Each state maps to its own callback; any one of them may be left null and is then skipped.
      switch (state) {
        case NfcAdapter.STATE_ON:
          callback = onOnCallback;
          break;
        case NfcAdapter.STATE_OFF:
          callback = onOffCallback;
          break;
        case NfcAdapter.STATE_TURNING_ON:
          callback = onTurningOnCallback;
          break;
        case NfcAdapter.STATE_TURNING_OFF:
          callback = onTurningOffCallback;
          break;
        default:
          AppException.fail("Wrong NFC Adapter State (" + state + ")");
          // Throwing null makes this branch end here whatever fail does, so callback is always
          // assigned below.
          throw null;
      }
      if (callback != null) callback.run();
    }
  }

  // endregion
}
