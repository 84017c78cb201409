/*
 * Stand-in for a device: routes the app's IsoDep to the stand-in contactless card in the field.
 */
package cardstub;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

/** Connected while its card stays in the field; then transceive throws TagLostException. */
@Implements(IsoDep.class)
public class ShadowCardIsoDep extends ShadowIsoDep {
    private Tag tag;
    private boolean connected;

    @Override
    @Implementation
    protected void __constructor__(Tag tag) {
        this.tag = tag;
    }

    @Override
    @Implementation
    protected void connect() throws IOException {
        if (ContactlessCard.holding(tag) == null) {
            throw new TagLostException();
        }
        connected = true;
    }

    @Override
    @Implementation
    protected boolean isConnected() {
        return connected && ContactlessCard.holding(tag) != null;
    }

    @Override
    @Implementation
    protected void close() {
        connected = false;
    }

    @Implementation
    protected byte[] getHistoricalBytes() {
        // Returns null once the card has left the field, unlike Android's IsoDep, which keeps
        // returning the historical bytes it took from the tag when it was made. Here they come
        // from the card file, not from the tag's extras.
        ContactlessCard card = ContactlessCard.holding(tag);
        return card == null ? null : card.historicalBytes;
    }

    @Override
    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        ContactlessCard card = ContactlessCard.holding(tag);
        // Without a prior connect this throws TagLostException, whereas Android's IsoDep throws
        // IllegalStateException when it is not connected.
        if (!connected || card == null) {
            throw new TagLostException();
        }
        return card.transceive(data);
    }
}
