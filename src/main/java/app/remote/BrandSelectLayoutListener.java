package app.remote;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

import com.obvabex.bt045q.BrandSelectActivity;
import com.obvabex.bt045q.R;

import java.util.HashMap;

/**
 * Called on every global layout pass, so the constraint change below is redone whenever the tree
 * lays out.
 */
public final class BrandSelectLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final BrandSelectActivity activity;

    public BrandSelectLayoutListener(BrandSelectActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        int defaultCode = BrandSelectActivity.defaultCode;
        BrandSelectActivity selectActivity = this.activity;
        selectActivity.getClass();
        Rect rect2 = new Rect();
        selectActivity.rootLayout.getWindowVisibleDisplayFrame(rect2);
        // For example, a 2000 px root with the visible frame ending at 1400 leaves 600 px covered.
        // That exceeds 300 px, so the first branch runs.
        int height = selectActivity.rootLayout.getRootView().getHeight();
        // Keyboard shown: more than 15% of the root view is covered
        if (height - rect2.bottom > height * 0.15d) {
            androidx.constraintlayout.widget.a_2 constraints = new androidx.constraintlayout.widget.a_2();
            constraints.f(selectActivity.rootLayout);
            Integer integer = R.id.search_rdit;
            constraints.e(R.id.search_rdit, 4);
            HashMap<Integer, androidx.constraintlayout.widget.a_2.a_3> map = constraints.f;
            // The entry is created if missing, so the field updates below always have a target.
            if (!map.containsKey(integer)) {
                map.put(integer, new androidx.constraintlayout.widget.a_2.a_3());
            }
            androidx.constraintlayout.widget.a_2.a_3 constraint2 = map.get(integer);
            if (constraint2 != null) {
                androidx.constraintlayout.widget.a_2.b_2 layoutParams2 = constraint2.e;
                layoutParams2.m = 0;
                layoutParams2.n = -1;
                layoutParams2.q = -1;
                layoutParams2.r = -1;
                layoutParams2.s_3 = -1;
                layoutParams2.I = 50;
            }
            constraints.b(selectActivity.rootLayout);
            return;
        }
        // Keyboard hidden: a second constraint change on search_rdit is applied instead.
        androidx.constraintlayout.widget.a_2 constraints2 = new androidx.constraintlayout.widget.a_2();
        constraints2.f(selectActivity.rootLayout);
        constraints2.e(R.id.search_rdit, 3);
        constraints2.g(4, 4);
        constraints2.g(3, 3);
        constraints2.b(selectActivity.rootLayout);
    }
}
