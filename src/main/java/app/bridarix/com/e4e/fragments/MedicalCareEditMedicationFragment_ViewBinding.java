/*
 * Connects the widgets of the medication edit form to fields of MedicalCareEditMedicationFragment:
 * a medicine name autocomplete, dosage and date range inputs, a weekday toggle group with its
 * error text, instructions and times inputs, and a health policy button. The constructor looks up
 * each view by id and type in the inflated source. unbind clears the target reference first, then
 * sets every bound field back to null.
 */
package app.bridarix.com.e4e.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.roboto.R;
import com.gc.materialdesign.views.ButtonFlat;
import com.nex3z.togglebuttongroup.MultiSelectToggleGroup;
import com.nex3z.togglebuttongroup.button.CircularToggle;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.MaterialMultiAutoCompleteTextView;

public class MedicalCareEditMedicationFragment_ViewBinding implements Unbinder {
  private MedicalCareEditMedicationFragment target;

  public MedicalCareEditMedicationFragment_ViewBinding(MedicalCareEditMedicationFragment target, View source) {
    this.target = target;

    // Several ids differ from their field names, such as medication_name for medicine_name and
    // btn_health_policy for btn_read_health_policy; a layout change must keep the id, while the
    // quoted field name only appears in error messages.
    target.medicine_name = Utils.findRequiredViewAsType(source, R.id.medication_name, "field 'medicine_name'", MaterialAutoCompleteTextView.class);
    target.dosage = Utils.findRequiredViewAsType(source, R.id.dosage, "field 'dosage'", MaterialEditText.class);
    target.dateRange = Utils.findRequiredViewAsType(source, R.id.dateRange, "field 'dateRange'", MaterialEditText.class);
    // The weekday error text is bound separately from the toggle group, so the fragment can show
    // or hide it on its own.
    target.week_days_error = Utils.findRequiredViewAsType(source, R.id.week_days_error, "field 'week_days_error'", TextView.class);
    target.week_days = Utils.findRequiredViewAsType(source, R.id.week_days, "field 'week_days'", MultiSelectToggleGroup.class);
    // Five day toggles are bound, from sun to thurs, and each one must exist in the layout as a
    // CircularToggle, or binding fails.
    target.toggle_sunday = Utils.findRequiredViewAsType(source, R.id.sun, "field 'toggle_sunday'", CircularToggle.class);
    target.toggle_monday = Utils.findRequiredViewAsType(source, R.id.mon, "field 'toggle_monday'", CircularToggle.class);
    target.toggle_tuesday = Utils.findRequiredViewAsType(source, R.id.tues, "field 'toggle_tuesday'", CircularToggle.class);
    target.toggle_wednesday = Utils.findRequiredViewAsType(source, R.id.wed, "field 'toggle_wednesday'", CircularToggle.class);
    target.toggle_thursday = Utils.findRequiredViewAsType(source, R.id.thurs, "field 'toggle_thursday'", CircularToggle.class);
    // Instructions and times are both multi-value autocomplete inputs, so one field can hold
    // several separated entries.
    target.instructionsAutoComplete = Utils.findRequiredViewAsType(source, R.id.instructions, "field 'instructionsAutoComplete'", MaterialMultiAutoCompleteTextView.class);
    target.timesAutoComplete = Utils.findRequiredViewAsType(source, R.id.times, "field 'timesAutoComplete'", MaterialMultiAutoCompleteTextView.class);
    target.btn_read_health_policy = Utils.findRequiredViewAsType(source, R.id.btn_health_policy, "field 'btn_read_health_policy'", ButtonFlat.class);
  }

  @Override
  public void unbind() {
    MedicalCareEditMedicationFragment target = this.target;
    // A second unbind throws here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.medicine_name = null;
    target.dosage = null;
    target.dateRange = null;
    target.week_days_error = null;
    target.week_days = null;
    target.toggle_sunday = null;
    target.toggle_monday = null;
    target.toggle_tuesday = null;
    target.toggle_wednesday = null;
    target.toggle_thursday = null;
    target.instructionsAutoComplete = null;
    target.timesAutoComplete = null;
    target.btn_read_health_policy = null;
  }
}
