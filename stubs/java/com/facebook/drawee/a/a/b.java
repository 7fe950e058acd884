// Stand-in for the image library's initializer: keeps the pipeline configuration it is given.
package com.facebook.drawee.a.a;

import android.content.Context;

import com.facebook.imagepipeline.b.h;

public class b {
    private static h config;

    public static void a(Context context, h pipelineConfig) {
        // Only keeps the configuration; the real initializer also sets up the image pipeline.
        config = pipelineConfig;
    }
}
