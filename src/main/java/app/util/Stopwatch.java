/*
 * Measures wall time since construction or the last reset, in whole milliseconds, using
 * System.nanoTime.
 */
package app.util;

public class Stopwatch 
{
	long startNanos;
	
	public Stopwatch()
	{
		reset();
	}

	public long elapsedMillis()
	{
		// Integer division truncates: 1,999,999 ns gives 1.
		return (System.nanoTime() - startNanos) / 1000000;
	}   

	public void reset()
	{
		startNanos = System.nanoTime();
	}
}
