package androidx.constraintlayout.widget;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;

/**
 * Stand-in for the constraint set, covering the calls BrandSelectLayoutListener makes and only
 * vertical constraints to the parent (anchor value 0; -1 is unset). Sides: 3 top, 4 bottom.
 * <ul>
 * <li>f(layout) copies each child's vertical placement: gravity TOP is top-to-top, BOTTOM is
 * bottom-to-bottom, CENTER_VERTICAL both; the top margin goes to I.</li>
 * <li>e(id, side) clears that side of the view and makes it the view g() works on.</li>
 * <li>g(side, parentSide) constrains that side of the view last cleared to the parent.</li>
 * <li>b(layout) writes the constraints back as gravity and top margin.</li>
 * </ul>
 */
public class a_2 {
    public final HashMap<Integer, a_3> f = new HashMap<>();
    private int lastViewId = View.NO_ID;

    public void f(ConstraintLayout layout) {
        f.clear();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child.getId() == View.NO_ID) {
                continue;
            }
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();
            int vertical = params.gravity & Gravity.VERTICAL_GRAVITY_MASK;
            a_3 entry = new a_3();
            entry.e.m = vertical == Gravity.TOP || vertical == Gravity.CENTER_VERTICAL ? 0 : -1;
            entry.e.r = vertical == Gravity.BOTTOM || vertical == Gravity.CENTER_VERTICAL ? 0 : -1;
            entry.e.I = params.topMargin;
            f.put(child.getId(), entry);
        }
    }

    public void e(int viewId, int side) {
        lastViewId = viewId;
        a_3 entry = f.get(viewId);
        if (entry == null) {
            return;
        }
        if (side == 3) {
            entry.e.m = -1;
            entry.e.n = -1;
            entry.e.I = 0;
        } else if (side == 4) {
            entry.e.q = -1;
            entry.e.r = -1;
        }
    }

    public void g(int side, int parentSide) {
        a_3 entry = f.get(lastViewId);
        if (entry == null || side != parentSide) {
            return;
        }
        if (side == 3) {
            entry.e.m = 0;
        } else if (side == 4) {
            entry.e.r = 0;
        }
    }

    public void b(ConstraintLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            a_3 entry = f.get(child.getId());
            if (entry == null) {
                continue;
            }
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();
            boolean top = entry.e.m == 0;
            boolean bottom = entry.e.r == 0;
            int vertical = top && bottom ? Gravity.CENTER_VERTICAL : bottom ? Gravity.BOTTOM : Gravity.TOP;
            int gravity = (params.gravity & ~Gravity.VERTICAL_GRAVITY_MASK) | vertical;
            int topMargin = top && !bottom ? entry.e.I : 0;
            // Only a change is laid out again, so a pass that changes nothing ends the layouts.
            if (gravity != params.gravity || topMargin != params.topMargin) {
                params.gravity = gravity;
                params.topMargin = topMargin;
                child.setLayoutParams(params);
            }
        }
    }

    /**
     * One view's constraints.
     */
    public static class a_3 {
        public final b_2 e = new b_2();
    }

    /**
     * Vertical anchors: m top-to-top, n top-to-bottom, q bottom-to-top, r bottom-to-bottom,
     * s_3 baseline-to-baseline; I the top margin.
     */
    public static class b_2 {
        public int m = -1;
        public int n = -1;
        public int q = -1;
        public int r = -1;
        public int s_3 = -1;
        public int I;
    }
}
