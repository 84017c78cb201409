/*
 * Mutable int holder with static checks on whether an int's set bits all lie in the low 16 or low
 * 8 bits.
 */
package app.util;

import java.util.Random;

public class MutableInt 
{
	public int value;
	private static Random random;
	
	static
	{
		random = new Random(System.nanoTime());
	}

	public MutableInt(int value)
	{
		this.value = value;
	}
	
	public static boolean fitsIn16Bits(int n)
	{
		// Negative values always fail because the sign bit is set; 0xFFFF passes, 0x10000 fails.
		return (n & 0xFFFF0000) == 0;
	}

	public static boolean fitsIn8Bits(int n)
	{
		return (n & 0xFFFFFF00) == 0;
	}
}
