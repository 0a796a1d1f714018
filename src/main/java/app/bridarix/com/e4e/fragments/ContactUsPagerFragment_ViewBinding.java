/*
 * Wires the fragment's progressBar field to the view with that id, and clears it on unbind; a
 * second unbind throws IllegalStateException.
 */
package app.bridarix.com.e4e.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.roboto.R;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

public class ContactUsPagerFragment_ViewBinding implements Unbinder {
  private ContactUsPagerFragment target;

  public ContactUsPagerFragment_ViewBinding(ContactUsPagerFragment target, View source) {
    this.target = target;

    // Fails with an exception if the view is missing or is not of that type.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBarCircularIndeterminate.class);
  }

  @Override
  public void unbind() {
    ContactUsPagerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
  }
}
