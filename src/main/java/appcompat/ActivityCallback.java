/*
 * Runs post-create work on the d.h_2 delegate in a fixed order: invalidate the menu, call e.b.a
 * with "androidx:appcompat", then onPostCreate.
 */
package appcompat;

public final class ActivityCallback implements a.b_2 {
  public final d.h_2 delegate;
	
  public ActivityCallback(d.h_2 activity) {
	this.delegate = activity;
  }
  
  @Override
  public final void a() {
	AppCompatDelegate appCompatDelegate = this.delegate.q();
	appCompatDelegate.invalidateOptionsMenu();
	this.delegate.e.b.a("androidx:appcompat");
	appCompatDelegate.onPostCreate();
  }
}
