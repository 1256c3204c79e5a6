// Stand-in for Matisse (com.zhihu.matisse.internal.entity.Item): a picked media item as the filters see it.
package com.zhihu.matisse.internal.entity;

import android.net.Uri;

public class Item {
    private final Uri uri;
    /** Mime type reported by the item's provider; null when unknown. */
    public final String mimeType;
    /** Size in bytes; -1 when unknown. */
    public final long size;

    public Item(Uri uri, String mimeType, long size) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.size = size;
    }

    public Uri getContentUri() {
        return uri;
    }
}
