/*
 * Stand-in for appcompat-v7's ActionBarActivity, which no reachable registry serves. It is a plain
 * Activity whose support action bar is the framework's own action bar set from a Toolbar.
 */
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class ActionBarActivity extends Activity {

	public void setSupportActionBar(Toolbar toolbar) {
		setActionBar(toolbar);
	}

	public ActionBar getSupportActionBar() {
		android.app.ActionBar bar = getActionBar();
		return bar == null ? null : new ActionBar(bar);
	}
}
