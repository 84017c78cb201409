/*
 * Carries a view's saved state plus a map of named Bundles through a Parcel, so separate parts of
 * a view can keep their own state under string keys. writeToParcel writes the parent state, then
 * the entry count, the key array and the Bundle array. The Parcel constructor reads them back in
 * that same order and rebuilds the map. ExtendableSavedStateCreator routes unparcelling to that
 * constructor.
 */
package app.savedstate;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/** Saved state that additionally keeps named Bundles */
public class ExtendableSavedState extends AbsSavedState
{
    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new ExtendableSavedStateCreator();

    /**
     * The reference is final but the map is mutable, so entries are added after construction and
     * before the state is written.
     */
    public final SimpleArrayMap<String,Bundle> states;

    ExtendableSavedState(Parcel source, ClassLoader loader)
    {
        super(source, loader);
        // Read order must mirror writeToParcel (count, keys, Bundles), or the fields are misread;
        // a count of zero yields an empty map.
        int size = source.readInt();

        String[] keys = new String[size];
        source.readStringArray(keys);

        Bundle[] bundles = new Bundle[size];
        source.readTypedArray(bundles, Bundle.CREATOR);

        // keys[i] pairs with bundles[i] because both arrays were filled from the same map index
        // when written.
        states = new SimpleArrayMap<>(size);
        for (int i = 0; i < size; i++)
        {
            states.put(keys[i], bundles[i]);
        }
    }

    public ExtendableSavedState(Parcelable superState)
    {
        super(superState);
        states = new SimpleArrayMap<>();
    }

    @Override
    public String toString()
    {
        return new StringBuilder()
                .append("ExtendableSavedState")
                .append('{')
                .append(Integer.toHexString(System.identityHashCode(this)))
                .append(" states=")
                .append(states)
                .append("}" )
                .toString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        super.writeToParcel(out, flags);
        // keyAt and valueAt at the same index keep the two arrays aligned: two entries give
        // keys[0..1] and bundles[0..1] in matching order.
        int size = states.size();
        out.writeInt(size);

        String[] keys = new String[size];
        Bundle[] bundles = new Bundle[size];
        for (int i = 0; i < size; i++)
        {
            keys[i] = states.keyAt(i);
            bundles[i] = states.valueAt(i);
        }
        out.writeStringArray(keys);
        out.writeTypedArray(bundles, 0);
    }
}
