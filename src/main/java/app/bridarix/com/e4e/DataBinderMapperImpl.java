/*
 * Maps a layout id to its binding class. Only fragment_medical_request_checkup is registered,
 * under internal key 1, and its view must carry the tag layout/fragment_medical_request_checkup_0
 * to get a ComplaintFormBindingImpl.
 */
package app.bridarix.com.e4e;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import app.bridarix.com.e4e.databinding.ComplaintFormBindingImpl;

import com.bridarix.roboto.R;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final SparseIntArray layoutIds = new SparseIntArray(1);

  static {
    layoutIds.put(com.bridarix.roboto.R.layout.fragment_medical_request_checkup, 1);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // SparseIntArray returns 0 for an id it does not hold, so only a registered layout passes the
    // check; other ids yield null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      Object tag = view.getTag();
      if(tag == null) throw new RuntimeException("view must have a tag");
      switch(localizedLayoutId) {
        case 1: {
          if("layout/fragment_medical_request_checkup_0".equals(tag)) {
            return new ComplaintFormBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_medical_request_checkup is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId) {
    // For several root views, the tag of the first is checked when the layout is registered, but
    // no binding is built and null is returned.
    if(view == null || view.length == 0) {
      return null;
    }
    if(layoutIds.get(layoutId) > 0) {
      if(view[0].getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Adds the base adapters mapper so its layouts are also looked up.
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
