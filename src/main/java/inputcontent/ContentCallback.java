/*
 * Single-method callback handed committed content, the input-method flags and an optional bundle.
 */
package inputcontent;

import android.os.Bundle;

/**
 * Offered the content an input method commits; answers whether it took it.
 */
public interface ContentCallback {
    boolean onCommitContent(ContentInfoCompat contentInfo, int flags, Bundle opts);
}
