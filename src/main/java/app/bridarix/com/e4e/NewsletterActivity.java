/*
 * Shows the static newsletter layout and adds no behavior beyond the default activity lifecycle.
 */
package app.bridarix.com.e4e;

import android.app.Activity;
import android.os.Bundle;

import com.bridarix.roboto.R;

public class NewsletterActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsletter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
