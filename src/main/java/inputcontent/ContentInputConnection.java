/*
 * Wraps an InputConnection so that content committed by an input method goes to a callback first,
 * and reaches the wrapped connection only when the callback declines it.
 */
package inputcontent;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import androidx.appcompat.widget.ReceiveContentCallback;

public final class ContentInputConnection extends InputConnectionWrapper {

    public final ContentCallback callback;

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int i, Bundle bundle) {
        ContentInfoCompat contentInfo = null;
        // A null input, or an SDK level below API 25, reaches the callback as null rather than as
        // wrapped content.
        if (inputContentInfo != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            contentInfo = new ContentInfoCompat(new ContentInfoCompat.ContentInfoApi25(inputContentInfo));
        }
        if (callback.onCommitContent(contentInfo, i, bundle)) return true;
        return super.commitContent(inputContentInfo, i, bundle);
    }

    public ContentInputConnection(InputConnection inputConnection, ReceiveContentCallback callback) {
        // Passing false marks the target as fixed, so setTarget cannot later swap in another
        // wrapped connection.
        super(inputConnection, false);
        this.callback = callback;
    }
}
