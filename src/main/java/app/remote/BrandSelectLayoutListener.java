/*
 * Watches global layout on BrandSelectActivity's root view and treats a large hidden part of the
 * window as the soft keyboard. A ConstraintSet cloned from the root moves the search field: it is
 * pinned to the top while the keyboard shows and linked back to the parent when the keyboard is
 * gone.
 */
package app.remote;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintSet;

import com.obvabex.bt045q.BrandSelectActivity;
import com.obvabex.bt045q.R;

import java.util.HashMap;

public final class BrandSelectLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final BrandSelectActivity activity;

    public BrandSelectLayoutListener(BrandSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout() {
        BrandSelectActivity selectActivity = this.activity;
        Rect visibleFrame = new Rect();
        selectActivity.rootLayout.getWindowVisibleDisplayFrame(visibleFrame);
        int height = selectActivity.rootLayout.getRootView().getHeight();
        // Keyboard shown: more than 15% of the root view is covered
        if (height - visibleFrame.bottom > height * 0.15d) {
            ConstraintSet constraints = new ConstraintSet();
            constraints.clone(selectActivity.rootLayout);
            Integer integer = R.id.search_rdit;
            // Side 4 is BOTTOM. The bottom link is cleared, and the top is pinned to the parent
            // (id 0) with a 50-pixel margin.
            constraints.clear(R.id.search_rdit, 4);
            HashMap<Integer, ConstraintSet.Constraint> map = constraints.constraints;
            // The entry is created if missing, so the layout edits below always have a Constraint
            // to write into.
            if (!map.containsKey(integer)) {
                map.put(integer, new ConstraintSet.Constraint());
            }
            ConstraintSet.Constraint constraint = map.get(integer);
            if (constraint != null) {
                ConstraintSet.Layout layout = constraint.layout;
                layout.topToTop = 0;
                layout.topToBottom = -1;
                layout.bottomToTop = -1;
                layout.bottomToBottom = -1;
                layout.baselineToBaseline = -1;
                layout.topMargin = 50;
            }
            constraints.applyTo(selectActivity.rootLayout);
            return;
        }
        ConstraintSet constraints = new ConstraintSet();
        constraints.clone(selectActivity.rootLayout);
        // With the keyboard hidden, the field's TOP (3) link is cleared, then connectToParent is
        // called for the bottom (4) and top (3) sides before the set is applied.
        constraints.clear(R.id.search_rdit, 3);
        constraints.connectToParent(4, 4);
        constraints.connectToParent(3, 3);
        constraints.applyTo(selectActivity.rootLayout);
    }
}
