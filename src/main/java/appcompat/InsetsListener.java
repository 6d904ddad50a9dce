/*
 * Adjusts window insets before they reach the view. It compares the inset read by e() with
 * host.U's result. Only when they differ does it rebuild the insets with that value in the second
 * position. The builder class depends on SDK level.
 */
package appcompat;

import android.os.Build;
import android.view.View;

import d0.z_2;

public final class InsetsListener implements d0.n_2 {
    public final d.k_2 host;

    public InsetsListener(d.k_2 host)
    {
    this.host = host;
  }
  
  public final z_2 a(View view, z_2 insets)
  {
    int systemTop = insets.e();
    int adjustedTop = this.host.U(insets, null);
    
    // Equal values pass the original insets through untouched.
    if (systemTop != adjustedTop)
    {
      int left = insets.c();
      int right = insets.d();
      int bottom = insets.b();
      
      int sdkInt = Build.VERSION.SDK_INT;
      z_2.e_2 builder;
      // Checks run from the newest level down, so SDK 29 takes z_2.c, not z_2.d_2.
      if (sdkInt >= 30)
      {
        builder = new z_2.d_2(insets);
      }
      else if (sdkInt >= 29)
      {
        builder = new z_2.c(insets);
      }
      else if (sdkInt >= 20)
      {
        builder = new z_2.b_2(insets);
      }
      else
      {
        builder = new z_2.e_2(insets);
      }
      
      builder.d(w.b_2.a(left, adjustedTop, right, bottom));
      insets = builder.b();
    }
    return d0.s.o(view, insets);
  }
}
