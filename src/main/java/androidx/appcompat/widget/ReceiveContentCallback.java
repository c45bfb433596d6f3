/*
 * Turns content committed by an input method into a ContentInfo payload and offers it to the
 * view's receive-content path. It reports true only when the view consumes all of it. A null
 * contentInfo or a failed permission request returns false before anything reaches the view.
 */
package androidx.appcompat.widget;

import android.content.ClipData;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.View;
import android.view.inputmethod.InputConnection;

import inputcontent.ContentCallback;
import inputcontent.ContentInfoCompat;

/**
 * The callback a view gives its ContentInputConnection: it hands committed content to the view's
 * receive-content listener, taking the read permission first when the input method asks.
 */
public final class ReceiveContentCallback implements ContentCallback {
    public final View view;

    public ReceiveContentCallback(View view) {
        this.view = view;
    }

    @Override
    public boolean onCommitContent(ContentInfoCompat contentInfo, int flags, Bundle opts) {
        if (contentInfo == null) {
            return false;
        }
        // The permission is taken before the clip is built, so when the flag is set the view is
        // not handed a URI whose read grant failed.
        if ((flags & InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                contentInfo.impl.requestPermission();
            } catch (Exception e) {
                return false;
            }
        }
        // The clip holds a single item, the content URI, under the description the input method
        // supplied.
        ClipData clip = new ClipData(contentInfo.impl.getDescription(), new ClipData.Item(contentInfo.impl.getContentUri()));
        // The payload is marked as coming from the input method, and the link URI and opts bundle
        // travel as its link and extras.
        ContentInfo payload = new ContentInfo.Builder(clip, ContentInfo.SOURCE_INPUT_METHOD)
                .setLinkUri(contentInfo.impl.getLinkUri()).setExtras(opts).build();
        // The view returns what it did not consume; null means it took everything.
        return view.performReceiveContent(payload) == null;
    }
}
