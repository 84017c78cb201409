/*
 * ArrayList subclass that adds only constructors passing straight to the parent, default or with
 * an initial capacity.
 */
package app.util;

import java.util.ArrayList;

public class ExtendedArrayList<E> extends ArrayList<E>
{
    public ExtendedArrayList()
    {
        super();
    }

    public ExtendedArrayList(int capacity)
    {
        super(capacity);
    }
}
