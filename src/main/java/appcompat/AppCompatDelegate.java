/*
 * Abstract base for activity delegates, plus a process-wide registry of weak references guarded by
 * REGISTRY_LOCK. Subclasses supply the view, menu, action-bar and lifecycle methods. The base
 * gives pass-through or no-op defaults for context, night mode and setLocalNightMode.
 */
package appcompat;

import android.content.Context;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.Iterator;

public abstract class AppCompatDelegate {
  // per-process the set of AppCompatDelegate
  public static final n.c<WeakReference<AppCompatDelegate>> ACTIVE_DELEGATES = new n.c<>();
  
  /**
   * Every read or change of ACTIVE_DELEGATES should hold this lock, as unregister does.
   */
  public static final Object REGISTRY_LOCK = new Object();
  
  /**
   * One pass removes both the given delegate and any cleared reference. Example: with entries A,
   * cleared and B, unregister(A) leaves only B.
   */
  public static void unregister(AppCompatDelegate delegate) {
	synchronized (REGISTRY_LOCK) {
	  Iterator<WeakReference<AppCompatDelegate>> itr = ACTIVE_DELEGATES.iterator();
	  while (itr.hasNext()) {
		AppCompatDelegate activity = (AppCompatDelegate)((WeakReference)itr.next()).get();
		if (activity == delegate || activity == null) 
		 itr.remove();
	   }
	} 
  }
  
  /**
   * Default returns the context unchanged; subclasses may wrap it.
   */
  public Context attachBaseContext(Context context) {
    return context;
  }
  
  public abstract void addContentView(View view, ViewGroup.LayoutParams params);
  
  public abstract <T extends View> T findViewById(int id);
  
  /**
   * Fixed default; setLocalNightMode below ignores its argument, so this never changes.
   */
  public int getLocalNightMode() {
    return -100;
  }
  
  public abstract MenuInflater getMenuInflater();
  
  public abstract Compat getSupportActionBar();
  
  public abstract void invalidateOptionsMenu();
  
  public abstract void onConfigurationChanged();
  
  public abstract void onDestroy();
  
  public abstract void onPostCreate();
  
  public abstract void onPostResume();
  
  public abstract void onSaveInstanceState();
  
  public abstract void onStart();
  
  public abstract void onStop();
  
  public abstract boolean requestWindowFeature(int featureId);
  
  public abstract void setContentView(View view, ViewGroup.LayoutParams params);
  
  public abstract void setContentViewDirect(View view);
  
  public void setLocalNightMode(int mode) {}
  
  public abstract void setTheme(int themeResId);
  
  public abstract void setTitle(CharSequence title);
}
