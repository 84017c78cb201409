package app.util;

public final class TagUtil
{
    /**
     * True for a well-formed BER tag of one or two bytes, so that it fits P1 P2: a one-byte tag
     * must not have its low five bits all set, and a two-byte tag must have them set in its first
     * byte and a second byte of 01..7F.
     */
    public static boolean isValidTag(int tag)
    {
        if (tag <= 0 || tag > 0xFFFF)
            return false;
        if (tag <= 0xFF)
            return (tag & 0x1F) != 0x1F;
        int second = tag & 0xFF;
        return ((tag >> 8) & 0x1F) == 0x1F && second > 0 && second < 0x80;
    }
}
