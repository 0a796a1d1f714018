/*
 * Declares typed handles to the views of the checkup complaint form for Android data binding. A
 * subclass finds each view in the inflated layout and passes it to the protected constructor,
 * which stores it in a final field so callers can reach every input directly. The bound
 * CheckupRecord is kept in viewModel and supplied through setViewModel.
 */
package app.bridarix.com.e4e.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.bridarix.com.e4e.checkup.CheckupRecord;

import com.rengwuxian.materialedittext.MaterialEditText;

public abstract class ComplaintFormBinding extends ViewDataBinding {

    /**
     * This field is protected so the implementing subclass can store the record, and it stays null
     * until setViewModel is called.
     */
    protected CheckupRecord viewModel;

    public final MaterialEditText additionalComments;

    public final MaterialEditText dateRange;

    public final MaterialEditText doctorsComments;

    public final LinearLayout feverContainer;

    public final TextView feverLabel;

    public final MaterialEditText medications;

    public final RadioGroup radioGroup;

    public final RadioButton feverNoButton;

    public final RadioButton feverYesButton;

    public final MaterialEditText requestComplaint;

    public final MaterialEditText sinceWhen;

    public final MaterialEditText temperature;

    /**
     * The view arguments come in a fixed order that the subclass must match. Swapping two
     * parameters of the same type, such as the two radio buttons, still compiles but wires the
     * fields to the wrong views.
     */
    protected ComplaintFormBinding(android.databinding.DataBindingComponent bindingComponent, View view,
                                   int localFieldCount, MaterialEditText additionalComments, MaterialEditText dateRange, MaterialEditText doctorsComments, LinearLayout feverContainer, TextView feverLabel, MaterialEditText medications, RadioGroup radioGroup, RadioButton feverNoButton, RadioButton feverYesButton, MaterialEditText requestComplaint, MaterialEditText sinceWhen, MaterialEditText temperature) {
        super(bindingComponent, view, localFieldCount);
        this.additionalComments = additionalComments;
        this.dateRange = dateRange;
        this.doctorsComments = doctorsComments;
        this.feverContainer = feverContainer;
        this.feverLabel = feverLabel;
        this.medications = medications;
        this.radioGroup = radioGroup;
        this.feverNoButton = feverNoButton;
        this.feverYesButton = feverYesButton;
        this.requestComplaint = requestComplaint;
        this.sinceWhen = sinceWhen;
        this.temperature = temperature;
    }
    public abstract void setViewModel(CheckupRecord viewModel);
}
