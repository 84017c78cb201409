/*
 * Holds a byte string in an array that grows on demand; only the first length bytes are content.
 * Factories build one from hex text, a byte array or a long. append, appendRange and appendZeros
 * grow it in place and return the same object for chaining, while prefix, from and clone return
 * new objects. Reads go through byteAt or the used part of the array, so bytes read as 0..255 and
 * spare room never affects equality or hashing.
 */
package app.util;

import java.util.Arrays;

/**
 * Growable byte string whose bytes read as unsigned ints (0..255). Two objects are equal when
 * their contents are.
 */
public class HexBytes
{
    private static final char[] digits = "0123456789ABCDEF".toCharArray();

    private byte[] bytes;
    private int length;

    public HexBytes()
    {
        bytes = new byte[16];
    }

    public static HexBytes empty()
    {
        return new HexBytes();
    }

    /**
     * Blanks are skipped, so "A1 00 00 00" and "A1000000" give the same bytes.
     */
    public static HexBytes fromHex(String hex)
    {
        // \s strips spaces, tabs and line breaks before the count is checked, so "A1 0" is
        // rejected as three digits.
        String text = hex.replaceAll("\\s", "");
        AppException.check(text.length() % 2 == 0, "Odd number of hex digits");
        HexBytes result = new HexBytes();
        result.ensureCapacity(text.length() / 2);
        for (int i = 0; i < text.length(); i += 2)
        {
            // Character.digit gives -1 for a non-hex character and accepts either case, so "a1"
            // and "A1" both give 0xA1.
            int high = Character.digit(text.charAt(i), 16);
            int low = Character.digit(text.charAt(i + 1), 16);
            AppException.check(high >= 0 && low >= 0, "Not a hex string");
            result.append(high << 4 | low);
        }
        return result;
    }

    public static HexBytes of(byte[] data)
    {
        HexBytes result = new HexBytes();
        result.ensureCapacity(data.length);
        // Copies the array, so later writes to data do not change the result.
        System.arraycopy(data, 0, result.bytes, 0, data.length);
        result.length = data.length;
        return result;
    }

    /**
     * Big-endian bytes of the value without leading zero bytes, padded with them up to minLength.
     */
    public static HexBytes fromLong(long value, int minLength)
    {
        int size = 8;
        // Drops zero bytes from the top while more than minLength remain: fromLong(0x9000, 2)
        // gives 90 00, fromLong(0x9000, 4) gives 00 00 90 00, and fromLong(0, 0) gives an empty
        // string.
        while (size > minLength && size > 0 && (value >>> (8 * (size - 1))) == 0)
            size--;
        HexBytes result = new HexBytes();
        for (int i = size - 1; i >= 0; i--)
            result.append((int) (value >>> (8 * i)));
        return result;
    }

    public HexBytes append(int b)
    {
        ensureCapacity(length + 1);
        // The cast keeps the low eight bits, so append(0x1A5) adds A5 and append(-1) adds FF.
        bytes[length++] = (byte) b;
        return this;
    }

    public HexBytes append(HexBytes other)
    {
        return appendRange(other, 0, other.length);
    }

    public HexBytes appendRange(HexBytes other, int offset, int count)
    {
        ensureCapacity(length + count);
        System.arraycopy(other.bytes, offset, bytes, length, count);
        length += count;
        return this;
    }

    public HexBytes appendZeros(int count)
    {
        ensureCapacity(length + count);
        Arrays.fill(bytes, length, length + count, (byte) 0);
        length += count;
        return this;
    }

    public int byteAt(int index)
    {
        if (index < 0 || index >= length)
            throw new IndexOutOfBoundsException("Index " + index + ", length " + length);
        // Index is checked against length, not capacity, so spare room is not read here; the mask
        // gives 0..255.
        return bytes[index] & 0xFF;
    }

    public int length()
    {
        return length;
    }

    public boolean isEmpty()
    {
        return length == 0;
    }

    public void clear()
    {
        length = 0;
    }

    public HexBytes set(HexBytes other)
    {
        clear();
        return append(other);
    }

    @Override
    public HexBytes clone()
    {
        return new HexBytes().append(this);
    }

    public byte[] toArray()
    {
        return Arrays.copyOf(bytes, length);
    }

    /** Big-endian value of the bytes; only the last four count. */
    public int toInt()
    {
        int result = 0;
        for (int i = 0; i < length; i++)
            result = result << 8 | byteAt(i);
        return result;
    }

    /** Upper case, no spaces. */
    public String toHex()
    {
        char[] result = new char[length * 2];
        for (int i = 0; i < length; i++)
        {
            result[2 * i] = digits[byteAt(i) >> 4];
            result[2 * i + 1] = digits[byteAt(i) & 0x0F];
        }
        return new String(result);
    }

    /**
     * Lines of bytesPerLine bytes, each starting with indent spaces; bytes go in groups of
     * groupSize with a space between groups and a second space after every groupsPerBlock groups.
     * The last line has no line break.
     */
    public String toHexDump(int groupSize, int groupsPerBlock, int bytesPerLine, int indent)
    {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < length; i++)
        {
            // Column is the position within a line: with groupSize 4, groupsPerBlock 2 and
            // bytesPerLine 16, columns 4 and 12 get one space, column 8 gets two, and column 0
            // starts a new indented line.
            int column = i % bytesPerLine;
            if (column == 0)
            {
                if (i > 0)
                    result.append('\n');
                for (int k = 0; k < indent; k++)
                    result.append(' ');
            }
            else if (column % groupSize == 0)
            {
                result.append(column % (groupSize * groupsPerBlock) == 0 ? "  " : " ");
            }
            result.append(digits[byteAt(i) >> 4]).append(digits[byteAt(i) & 0x0F]);
        }
        return result.toString();
    }

    public boolean contentEquals(HexBytes other)
    {
        // Compares only the used parts, so spare capacity does not matter; null gives false.
        return other != null && Arrays.equals(bytes, 0, length, other.bytes, 0, other.length);
    }

    public boolean equalsHex(String hex)
    {
        // equalsHex and startsWith parse their argument with fromHex, so malformed hex throws
        // there instead of comparing.
        return contentEquals(fromHex(hex));
    }

    public boolean startsWith(String hex)
    {
        HexBytes start = fromHex(hex);
        return start.length <= length && prefix(start.length).contentEquals(start);
    }

    /** The first count bytes, or all of them when there are fewer. */
    public HexBytes prefix(int count)
    {
        // Math.min clamps count, so prefix(10) of a three-byte string returns all three.
        return new HexBytes().appendRange(this, 0, Math.min(count, length));
    }

    /** The bytes from index to the end. */
    public HexBytes from(int index)
    {
        return new HexBytes().appendRange(this, index, length - index);
    }

    public void ensureCapacity(int capacity)
    {
        if (capacity > bytes.length)
            bytes = Arrays.copyOf(bytes, Math.max(capacity, bytes.length * 2));
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof HexBytes && contentEquals((HexBytes) other);
    }

    @Override
    public int hashCode()
    {
        // Uses only the used part, so two objects with equal contents hash alike, matching equals.
        int result = 1;
        for (int i = 0; i < length; i++)
            result = 31 * result + bytes[i];
        return result;
    }
}
