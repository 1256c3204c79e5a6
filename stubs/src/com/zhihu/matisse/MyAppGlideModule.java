// Stand-in for Matisse's Glide set-up (com.zhihu.matisse): the app's Glide module, from which Glide's annotation
// processor generates com.zhihu.matisse.GlideApp (used across the app).
package com.zhihu.matisse;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class MyAppGlideModule extends AppGlideModule {
    /** No old-style modules are declared in the manifest, so Glide need not scan it. */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
