// Stand-in for the image library's pipeline configuration: the main and the small-image disk
// caches, kept as given.
package com.facebook.imagepipeline.b;

import android.content.Context;

import com.facebook.cache.disk.b;

/**
 * The caches are only kept; no disk cache is built from them, so nothing is stored on disk.
 */
public class h {
    final Context context;
    final b mainDiskCache;
    final b smallImageDiskCache;

    h(Builder builder) {
        context = builder.context;
        mainDiskCache = builder.mainDiskCache;
        smallImageDiskCache = builder.smallImageDiskCache;
    }

    public static Builder a(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private b mainDiskCache;
        private b smallImageDiskCache;

        Builder(Context context) {
            this.context = context;
        }

        public Builder a(b mainDiskCache) {
            this.mainDiskCache = mainDiskCache;
            return this;
        }

        public Builder b(b smallImageDiskCache) {
            this.smallImageDiskCache = smallImageDiskCache;
            return this;
        }

        public h a() {
            return new h(this);
        }
    }
}
