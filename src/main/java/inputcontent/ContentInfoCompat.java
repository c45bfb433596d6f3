/*
 * Carries one piece of rich content from an input method (a content URI, its ClipDescription and
 * an optional link URI) behind the ContentInfoImpl interface. The first constructor picks the
 * backing by SDK level: API 25 and above wrap a platform InputContentInfo, and older levels keep
 * the three values in plain fields. Callers go through impl alone, so the two backings here answer
 * the same getters. Only the API 25 backing has a raw platform object and a real permission
 * request.
 */
package inputcontent;

import android.content.ClipDescription;
import android.net.Uri;
import android.os.Build;
import android.view.inputmethod.InputContentInfo;

public final class ContentInfoCompat {

    public final ContentInfoImpl impl;

    public ContentInfoCompat(Uri contentUri, ClipDescription clipDescription, Uri linkUri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            impl = new ContentInfoApi25(contentUri, clipDescription, linkUri);
        } else {
            impl = new ContentInfoLegacy(contentUri, clipDescription, linkUri);
        }
    }

    /**
     * Wraps an existing API 25 backing as is, with no SDK check, so the caller must build one only
     * on API 25 or later.
     */
    public ContentInfoCompat(ContentInfoApi25 c) {
        impl = c;
    }

    public interface ContentInfoImpl {
        ClipDescription getDescription();

        Object getRawInfo();

        Uri getContentUri();

        void requestPermission();

        Uri getLinkUri();
    }

    public static final class ContentInfoApi25 implements ContentInfoImpl {

        public final InputContentInfo info;

        /**
         * Casts the argument directly, so anything other than an InputContentInfo throws
         * ClassCastException here.
         */
        public ContentInfoApi25(Object obj) {
            info = (InputContentInfo) obj;
        }

        public ContentInfoApi25(Uri contentUri, ClipDescription clipDescription, Uri linkUri) {
            info = new InputContentInfo(contentUri, clipDescription, linkUri);
        }

        @Override
        public final ClipDescription getDescription() {
            return info.getDescription();
        }

        @Override
        public final Object getRawInfo() {
            return info;
        }

        @Override
        public final Uri getContentUri() {
            return info.getContentUri();
        }

        @Override
        public final void requestPermission() {
            // Delegates to the platform object, which asks for the temporary read grant on the
            // content URI that came with this content.
            info.requestPermission();
        }

        @Override
        public final Uri getLinkUri() {
            return info.getLinkUri();
        }
    }

    public static final class ContentInfoLegacy implements ContentInfoImpl {

        public final Uri contentUri;
        public final ClipDescription description;
        public final Uri linkUri;

        public ContentInfoLegacy(Uri contentUri, ClipDescription clipDescription, Uri linkUri) {
            this.contentUri = contentUri;
            description = clipDescription;
            this.linkUri = linkUri;
        }

        @Override
        public final ClipDescription getDescription() {
            return description;
        }

        @Override
        public final Object getRawInfo() {
            // No platform object exists before API 25, so callers must be ready for null here.
            return null;
        }

        @Override
        public final Uri getContentUri() {
            return contentUri;
        }

        /**
         * Does nothing, so on the legacy path this call gives the caller no permission grant.
         */
        @Override
        public final void requestPermission() {
        }

        @Override
        public final Uri getLinkUri() {
            return linkUri;
        }
    }

}
