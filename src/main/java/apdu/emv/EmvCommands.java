package apdu.emv;

import apdu.ApduCommand;
import app.util.AppException;
import app.util.HexBytes;
import app.util.TagUtil;
import data.codec.BerTlv;

public class EmvCommands {

    /**
     * Creates APDU to read custom EMV data object
     * @param tag Data object tag
     * @return APDU
     */
    public static ApduCommand getData(int tag) {
        // Rejects bad tags before they are split into P1 and P2.
        AppException.check(TagUtil.isValidTag(tag), "Wrong Tag");
        // The high byte of the tag goes in P1 and the low byte in P2, so tag 0x9F17 gives P1 0x9F
        // and P2 0x17. Le 256 asks for up to the full response.
        return new ApduCommand(0x80, 0xCA, tag >>> 8, tag & 0xFF, HexBytes.empty(), 256,
                "{EMV} GET DATA");
    }

    /**
     * The data is wrapped in tag 0x83 before it is sent as the command body.
     */
    public static ApduCommand getProcessingOptions(HexBytes data) {
        return new ApduCommand(0x80, 0xA8, 0, 0, BerTlv.encode(0x83, data), 256,
                "{EMV} GET PROCESSING OPTIONS");
    }
}
