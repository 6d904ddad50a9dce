/*
 * Abstract ConstraintHelper that, once attached to a window, copies its own visibility onto the
 * views its parent ConstraintLayout resolves from the entries of b. It also adds its elevation to
 * their translationZ, each step only when the matching public flag is set. Later setVisibility and
 * setElevation calls pass the parent to f after the superclass stores the value, and g forwards
 * its container to f as well.
 */
package app.view;

import android.view.View;
import android.view.ViewParent;

import androidx.constraintlayout.widget.ConstraintHelper;
import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class ReferencedViewsHelper extends ConstraintHelper {

    /**
     * Both flags start false, so onAttachedToWindow copies nothing unless one of them is set
     * before the helper is attached.
     */
    public boolean propagateVisibility;
    public boolean propagateElevation;

    protected ReferencedViewsHelper() {
        super(null);
    }

    // пустая реализация
    @Override
    public final void i() {
    }

    @Override
    public final void g(ConstraintLayout container) {
        this.f(container);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // переносим видимость и высоту helper'а на привязанные вьюшки
        if (this.propagateVisibility || this.propagateElevation) {
            ViewParent vp = this.getParent();
            if (vp instanceof ConstraintLayout) {
                ConstraintLayout gl = (ConstraintLayout)vp;
                int visibilityToSet = this.getVisibility();
                float elevationToSet = 0f;
                // getElevation needs API 21; below it elevation stays 0, so the elevation branch
                // never runs.
                if (android.os.Build.VERSION.SDK_INT >= 21)
                    elevationToSet = this.getElevation();

                for(int i = 0; i < this.c; ++i) {
                    View v = gl.c(b[i]);
                    if (v != null) {
                        if (this.propagateVisibility)
                            v.setVisibility(visibilityToSet);
                        // Adds rather than replaces, and only for a positive elevation: a view at
                        // translationZ 2 under a helper with elevation 4 ends at 6.
                        if (this.propagateElevation && (elevationToSet > 0f) && (android.os.Build.VERSION.SDK_INT >= 21))
                            v.setTranslationZ(v.getTranslationZ()+elevationToSet);
                    }
                }
            }
        }
    }

    @Override
    public void setElevation(float _e) {
        super.setElevation(_e);
        ViewParent vp = this.getParent();
        if ((vp != null) && (vp instanceof ConstraintLayout))
            f((ConstraintLayout) vp);
    }

    @Override
    public void setVisibility(int _v) {
        super.setVisibility(_v);
        ViewParent vp = this.getParent();
        if ((vp != null) && (vp instanceof ConstraintLayout))
            f((ConstraintLayout) vp);
    }
}
