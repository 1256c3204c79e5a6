// Stand-in for Matisse (com.zhihu.matisse.filter.Filter): a rule a picked item must pass; it applies to the media
// types it names.
package com.zhihu.matisse.filter;

import android.content.Context;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.util.Set;

public abstract class Filter {
    /** One kilo(byte), for size limits. */
    public static final int K = 1024;

    /** Media types this filter applies to. */
    protected abstract Set<MimeType> constraintTypes();

    /** Why the item is refused, or null when it passes. */
    public abstract IncapableCause filter(Context context, Item item);

    /** Runs the filter on an item of one of its types; other items pass. */
    public IncapableCause check(Context context, Item item) {
        for (MimeType type : constraintTypes()) {
            if (type.toString().equals(item.mimeType)) {
                return filter(context, item);
            }
        }
        return null;
    }
}
