/*
 * Mutable two-field holder. equals and hashCode both use the two fields and tolerate nulls, so
 * equal pairs hash equally. Changing a field after putting the pair in a hash-based collection
 * changes its hash code.
 */
package app.util;

public class Pair<T1, T2> 
{
	public T1 first;
	public T2 second;
	
	public Pair(T1 first, T2 second)
	{
		this.first = first;
		this.second = second;
	}
	
	// auto type parameter inference
	public static <T1,T2> Pair<T1,T2> of(T1 first, T2 second)
	{
		return new Pair<T1,T2>(first, second);
	}
	
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		// Type arguments are erased, so pairs of different declared types with equal fields
		// compare equal.
		if ( !(o instanceof Pair<?, ?>) )
			return false;
		Pair<?, ?> p = (Pair<?, ?>) o;
		if (first != null ? !first.equals(p.first) : p.first != null)
			return false;
		if (second != null ? !second.equals(p.second) : p.second != null)
			return false;
		return true;
	}
	
	@Override
	public int hashCode()
	{
		// Weighting first by 13 separates swapped pairs: with hash codes 1 and 2, (1,2) gives 15
		// and (2,1) gives 28.
		int h = 13 * (first == null ? 0 : first.hashCode());
		h += second == null ? 0 : second.hashCode();
		return h;
	}

	@Override
	public String toString()
	{
		return first + " = " + second;
	}
}
