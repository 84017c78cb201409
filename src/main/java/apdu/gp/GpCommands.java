package apdu.gp;

import apdu.ApduCommand;
import app.util.AppException;
import app.util.HexBytes;
import app.util.TagUtil;

public class GpCommands {

    /**
     * Creates APDU to read custom GP data object
     * @param tag Data object tag
     * @return APDU
     */
    public static ApduCommand getGpData(int tag) {
        AppException.check(TagUtil.isValidTag(tag), "Wrong Tag");
        // Despite the names, tagTl holds the high byte (P1) and tagTh the low byte (P2).
        int tagTl = tag >>> 8, tagTh = tag & 0xFF;
        ApduCommand ac = new ApduCommand(0x80, 0xCA, tagTl, tagTh, HexBytes.empty(), 256,
                "{GP} GET DATA");
        // Marks the command as GlobalPlatform so later handling can tell it apart from the EMV GET
        // DATA with the same bytes.
        ac.globalPlatform = true;
        return ac;
    }

}
