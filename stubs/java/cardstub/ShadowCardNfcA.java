/*
 * Stand-in for a device: ties the app's NfcA to the stand-in contactless card in the field.
 */
package cardstub;

import android.nfc.TagLostException;
import android.nfc.tech.NfcA;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

/** Connected while its card stays in the field. */
@Implements(NfcA.class)
public class ShadowCardNfcA extends ShadowBasicTagTechnology {
    @RealObject
    private NfcA realNfcA;
    private boolean connected;

    @Override
    @Implementation
    protected void connect() throws IOException {
        if (ContactlessCard.holding(realNfcA.getTag()) == null) {
            throw new TagLostException();
        }
        connected = true;
    }

    @Override
    @Implementation
    protected boolean isConnected() {
        return connected && ContactlessCard.holding(realNfcA.getTag()) != null;
    }

    @Override
    @Implementation
    protected void close() {
        connected = false;
    }
}
