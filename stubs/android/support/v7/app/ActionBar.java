/*
 * Stand-in for appcompat-v7's ActionBar, which no reachable registry serves. It hands the calls
 * on to the framework's action bar.
 */
package android.support.v7.app;

public class ActionBar {
	private final android.app.ActionBar bar;

	ActionBar(android.app.ActionBar bar) {
		this.bar = bar;
	}

	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}
}
