/*
 * Re-exports the generated styleable index array, so the view reads its attributes by the listed
 * positions.
 */
package app.remote;

import com.obvabex.bt045q.R;

/**
 * CustomCircleProgressBarView's attributes, in the index order it reads them: 0 progressColor,
 * 1 max, 2 filled, 3 bgColor, 4 radius, 5 progress, 6 strokeWidth.
 */
public final class CircleProgressStyleable {
    public static final int[] CustomCircleProgressBar = R.styleable.CustomCircleProgressBar;
}
