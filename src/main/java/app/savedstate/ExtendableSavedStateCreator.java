/*
 * Parcelable creator for ExtendableSavedState: both createFromParcel variants call its Parcel
 * constructor, the loader-less one passing a null loader, and newArray supplies typed arrays.
 */
package app.savedstate;

import android.os.Parcel;
import android.os.Parcelable;

final class ExtendableSavedStateCreator implements Parcelable.ClassLoaderCreator<ExtendableSavedState>
{
    @Override
    public ExtendableSavedState createFromParcel(Parcel source)
    {
        return new ExtendableSavedState(source, null);
    }

    @Override
    public ExtendableSavedState createFromParcel(Parcel source, ClassLoader loader)
    {
        return new ExtendableSavedState(source, loader);
    }

    @Override
    public ExtendableSavedState[] newArray(int size)
    {
        return new ExtendableSavedState[size];
    }
}
