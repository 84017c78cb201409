/*
 * Sleeps the current thread and turns an interruption into an unchecked AppException.
 */
package app.util;

public final class ThreadUtil 
{
	public static void sleep(long millis)
	{
		try 
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
			// Sets the interrupt flag again, since the InterruptedException clears it, so code
			// further up can still see it.
			Thread.currentThread().interrupt();
			throw new AppException("Sleep interrupted");
		}
	}
}
