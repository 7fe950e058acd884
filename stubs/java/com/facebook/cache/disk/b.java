// Stand-in for the image library's disk-cache configuration: a base directory and a directory
// name, kept as given.
package com.facebook.cache.disk;

import java.io.File;

public class b {
    final File baseDir;
    final String dirName;

    b(Builder builder) {
        baseDir = builder.baseDir;
        dirName = builder.dirName;
    }

    public static Builder j() {
        return new Builder();
    }

    public static class Builder {
        private File baseDir;
        private String dirName;

        public Builder a(File baseDir) {
            this.baseDir = baseDir;
            return this;
        }

        public Builder a(String dirName) {
            this.dirName = dirName;
            return this;
        }

        public b a() {
            return new b(this);
        }
    }
}
