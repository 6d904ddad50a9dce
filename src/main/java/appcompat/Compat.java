/*
 * Holds types nested under an abstract class: a deprecated Callback, an Action with one perform
 * method, and GravityLayoutParams, margin layout params that carry an extra gravity int.
 */
package appcompat;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

public abstract class Compat {
  @Deprecated
  public static abstract class Callback {
    public abstract void onFinish();
  }
  
  public interface Action {
    void perform();
  }
  
  public static class GravityLayoutParams extends ViewGroup.MarginLayoutParams {
    public int gravity = 0;
    
    /**
     * Both sizes are -2, and gravity gets a fixed non-zero value instead of 0.
     */
    public GravityLayoutParams() {
      super(-2, -2);
      this.gravity = 8388627;
    }
    
    public GravityLayoutParams(Context context, AttributeSet attr) {
      super(context, attr);
      gravity = 0;
      // Reads styleable r.c.b at index 0, falling back to 0; recycle must follow the read.
      TypedArray a = context.obtainStyledAttributes(attr, r.c.b);
      gravity = a.getInt(0, 0);
      a.recycle();
    }
    
    public GravityLayoutParams(GravityLayoutParams gravityLayoutParams) {
      super((ViewGroup.MarginLayoutParams)gravityLayoutParams);
      gravity = 0;
      gravity = gravityLayoutParams.gravity;
    }
    
    /**
     * A plain LayoutParams carries no gravity, so it stays 0.
     */
    public GravityLayoutParams(ViewGroup.LayoutParams layoutParams) {
      super(layoutParams);
      this.gravity = 0;
    }
  }
}
