/*
 * Concrete data binding for the complaint form layout. The static table maps each view id to a
 * slot, mapBindings fills a 13-slot array from the inflated view tree, and the private constructor
 * casts the slots into the parent's final fields. Dirty flags are guarded by a lock on this
 * binding.
 */
package app.bridarix.com.e4e.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import app.bridarix.com.e4e.checkup.CheckupRecord;

import com.bridarix.roboto.R;

public class ComplaintFormBindingImpl extends ComplaintFormBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 1 to 12 index the array returned by mapBindings, and slot 0 is the root ScrollView,
     * which is why 13 slots are requested.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.requestComplaintEditText, 1);
        sViewsWithIds.put(R.id.sinceWhenEditText, 2);
        sViewsWithIds.put(R.id.fever_label, 3);
        sViewsWithIds.put(R.id.radio_group, 4);
        sViewsWithIds.put(R.id.rbtn_fever_yes, 5);
        sViewsWithIds.put(R.id.rbtn_fever_no, 6);
        sViewsWithIds.put(R.id.fever_container, 7);
        sViewsWithIds.put(R.id.dateRangeEditText, 8);
        sViewsWithIds.put(R.id.temperatureEditText, 9);
        sViewsWithIds.put(R.id.medicationsTextInputLayout, 10);
        sViewsWithIds.put(R.id.additional_comments, 11);
        sViewsWithIds.put(R.id.doctors_comments, 12);
    }
    /**
     * Every bit starts set, so the binding counts as pending before invalidateAll narrows the
     * flags to 0x2.
     */
    private long mDirtyFlags = -1L;
    private final ScrollView scrollRoot;

    public ComplaintFormBindingImpl(android.databinding.DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 13, sIncludes, sViewsWithIds));
    }
    private ComplaintFormBindingImpl(android.databinding.DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Each slot is cast to the type the parent constructor expects. If the
        // medicationsTextInputLayout view is not a MaterialEditText, construction fails here with
        // ClassCastException.
        super(bindingComponent, view, 1
            , (com.rengwuxian.materialedittext.MaterialEditText) bindings[11]
            , (com.rengwuxian.materialedittext.MaterialEditText) bindings[8]
            , (com.rengwuxian.materialedittext.MaterialEditText) bindings[12]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.TextView) bindings[3]
            , (com.rengwuxian.materialedittext.MaterialEditText) bindings[10]
            , (android.widget.RadioGroup) bindings[4]
            , (android.widget.RadioButton) bindings[6]
            , (android.widget.RadioButton) bindings[5]
            , (com.rengwuxian.materialedittext.MaterialEditText) bindings[1]
            , (com.rengwuxian.materialedittext.MaterialEditText) bindings[2]
            , (com.rengwuxian.materialedittext.MaterialEditText) bindings[9]
            );
        this.scrollRoot = (android.widget.ScrollView) bindings[0];
        this.scrollRoot.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // flag 0x2 marks every binding as pending
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for every id, so generic setVariable calls are rejected and the record must be
     * passed through setViewModel.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Stores the record without setting a dirty flag or requesting a rebind.
     */
    @Override
    public void setViewModel(CheckupRecord viewModel) {
            this.viewModel = viewModel;
    }

    /**
     * Copies and clears the flags inside the lock, so an invalidateAll running at the same time is
     * not lost. The copy is not read afterward, so no view changes.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
