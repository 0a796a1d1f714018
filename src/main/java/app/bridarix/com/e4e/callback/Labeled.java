/*
 * Parcelable type that also gives a text label through getLabel.
 */
package app.bridarix.com.e4e.callback;

import android.os.Parcelable;

public interface Labeled extends Parcelable {
    public String getLabel();
}
