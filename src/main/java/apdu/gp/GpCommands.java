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
        // The high byte of the tag goes in P1 and the low byte in P2.
        int p1 = tag >>> 8, p2 = tag & 0xFF;
        ApduCommand ac = new ApduCommand(0x80, 0xCA, p1, p2, HexBytes.empty(), 256,
                "{GP} GET DATA");
        // Marks the command as GlobalPlatform so later handling can tell it apart from the EMV GET
        // DATA with the same bytes.
        ac.globalPlatform = true;
        return ac;
    }

}
