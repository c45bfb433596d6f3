package androidx.constraintlayout.widget;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;

/**
 * Stand-in for the constraint set, covering the calls BrandSelectLayoutListener makes and only
 * vertical constraints to the parent (anchor value 0; -1 is unset). Sides: 3 top, 4 bottom.
 * <ul>
 * <li>clone(layout) copies each child's vertical placement: gravity TOP is top-to-top, BOTTOM is
 * bottom-to-bottom, CENTER_VERTICAL both; the top margin goes to topMargin.</li>
 * <li>clear(id, side) clears that side of the view and makes it the view connectToParent() works
 * on.</li>
 * <li>connectToParent(side, parentSide) constrains that side of the view last cleared to the
 * parent.</li>
 * <li>applyTo(layout) writes the constraints back as gravity and top margin.</li>
 * </ul>
 */
public class ConstraintSet {
    public final HashMap<Integer, Constraint> constraints = new HashMap<>();
    private int lastViewId = View.NO_ID;

    /**
     * Copies only vertical parent anchors and the top margin, whereas the library's clone copies
     * every constraint of each child.
     */
    public void clone(ConstraintLayout layout) {
        constraints.clear();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            // Children without an id are skipped here, whereas the library's clone throws for them
            // by default.
            if (child.getId() == View.NO_ID) {
                continue;
            }
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();
            int vertical = params.gravity & Gravity.VERTICAL_GRAVITY_MASK;
            Constraint entry = new Constraint();
            entry.layout.topToTop = vertical == Gravity.TOP || vertical == Gravity.CENTER_VERTICAL ? 0 : -1;
            entry.layout.bottomToBottom = vertical == Gravity.BOTTOM || vertical == Gravity.CENTER_VERTICAL ? 0 : -1;
            entry.layout.topMargin = params.topMargin;
            constraints.put(child.getId(), entry);
        }
    }

    public void clear(int viewId, int side) {
        lastViewId = viewId;
        Constraint entry = constraints.get(viewId);
        if (entry == null) {
            return;
        }
        if (side == 3) {
            entry.layout.topToTop = -1;
            entry.layout.topToBottom = -1;
            entry.layout.topMargin = 0;
        } else if (side == 4) {
            entry.layout.bottomToTop = -1;
            entry.layout.bottomToBottom = -1;
        }
    }

    public void connectToParent(int side, int parentSide) {
        Constraint entry = constraints.get(lastViewId);
        if (entry == null || side != parentSide) {
            return;
        }
        if (side == 3) {
            entry.layout.topToTop = 0;
        } else if (side == 4) {
            entry.layout.bottomToBottom = 0;
        }
    }

    public void applyTo(ConstraintLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            Constraint entry = constraints.get(child.getId());
            if (entry == null) {
                continue;
            }
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();
            boolean top = entry.layout.topToTop == 0;
            boolean bottom = entry.layout.bottomToBottom == 0;
            int vertical = top && bottom ? Gravity.CENTER_VERTICAL : bottom ? Gravity.BOTTOM : Gravity.TOP;
            int gravity = (params.gravity & ~Gravity.VERTICAL_GRAVITY_MASK) | vertical;
            int topMargin = top && !bottom ? entry.layout.topMargin : 0;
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
    public static class Constraint {
        public final Layout layout = new Layout();
    }

    /**
     * Vertical anchors, each the id it is constrained to; and the top margin.
     */
    public static class Layout {
        public int topToTop = -1;
        public int topToBottom = -1;
        public int bottomToTop = -1;
        public int bottomToBottom = -1;
        public int baselineToBaseline = -1;
        public int topMargin;
    }
}
