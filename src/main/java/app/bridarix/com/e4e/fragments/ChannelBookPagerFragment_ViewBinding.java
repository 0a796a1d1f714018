/*
 * Binds six views of ChannelBookPagerFragment by id into its package-visible fields and later
 * releases them. The constructor looks each id up in source through findRequiredViewAsType, which
 * throws when a view is missing or has the wrong type, so the layout must contain all six. unbind
 * sets every field back to null and drops the target, and a second call throws
 * IllegalStateException because the target is already null.
 */
package app.bridarix.com.e4e.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.roboto.R;

public class ChannelBookPagerFragment_ViewBinding implements Unbinder {
  private ChannelBookPagerFragment target;

  public ChannelBookPagerFragment_ViewBinding(ChannelBookPagerFragment target, View source) {
    this.target = target;

    target.lv = Utils.findRequiredViewAsType(source, R.id.list, "field 'lv'", ListView.class);
    target.etComment = Utils.findRequiredViewAsType(source, R.id.etCurrentPass, "field 'etComment'", EditText.class);
    target.send = Utils.findRequiredViewAsType(source, R.id.send, "field 'send'", ImageButton.class);
    target.bodyRL = Utils.findRequiredViewAsType(source, R.id.bodyRL, "field 'bodyRL'", RelativeLayout.class);
    target.noComment = Utils.findRequiredViewAsType(source, R.id.noComment, "field 'noComment'", TextView.class);
    target.commentProgressBar = Utils.findRequiredViewAsType(source, R.id.commentProgressBar, "field 'commentProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    ChannelBookPagerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lv = null;
    target.etComment = null;
    target.send = null;
    target.bodyRL = null;
    target.noComment = null;
    target.commentProgressBar = null;
  }
}
