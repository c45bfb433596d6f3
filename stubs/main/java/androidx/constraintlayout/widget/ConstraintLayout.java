/*
 * Extends FrameLayout; the library class extends ViewGroup.
 */
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for ConstraintLayout (served only as an AAR). Children are placed by their
 * layout_gravity and margins; the ConstraintSet stand-in reads and rewrites the vertical
 * placement as parent constraints.
 */
public class ConstraintLayout extends FrameLayout {
    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
