/*
 * Signals that the NFC link to the card was lost.
 */
package apdu;

import app.util.AppException;

public class NfcConnectionLostException extends AppException {
    public NfcConnectionLostException() {
        super("NFC connection lost");
    }
}
