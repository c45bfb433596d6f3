package app.remote;

import android.widget.AbsListView;

import com.obvabex.bt045q.BrandSelectActivity;

/**
 * While the list scrolls, shows the first letter of the selected brand, or with none selected of
 * the first visible one, in the centre view.
 */
public final class BrandScrollListener implements AbsListView.OnScrollListener {

    public final BrandSelectActivity activity;

    public BrandScrollListener(BrandSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Views are redrawn only while more than seven rows are visible.
        if (visibleItemCount > 7) {
            this.activity.vendorListView.invalidateViews();
        }

        if (this.activity.vendors != null && !this.activity.vendors.isEmpty()) {
            int selectedPosition = this.activity.vendorListView.getSelectedItemPosition();
            // getSelectedItemPosition() returns -1 when nothing is selected, as in a touch scroll;
            // the first visible brand is shown then.
            if (selectedPosition < 0) {
                selectedPosition = firstVisibleItem;
            }
            if (selectedPosition >= 0 && selectedPosition < this.activity.vendors.size()) {
                String initial = this.activity.vendors.get(selectedPosition).getBrand();
                initial = initial.substring(0, 1).toUpperCase();
                // A brand starting with a digit is shown as "#".
                if (initial.matches("[0-9]+")) {
                    initial = "#";
                }

                this.activity.centerWordView.setText(initial);
            }
        }
    }
}
