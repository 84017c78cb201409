package data.codec;

/**
 * Told of each tag that BerTlvList.format writes.
 */
public interface TagListener
{
    void onTag(int tag);
}
