// Stand-in for the image library's view hierarchy: the placeholder shown until the image is in.
package com.facebook.drawee.generic;

import android.graphics.drawable.Drawable;

public class GenericDraweeHierarchy {
    private final Drawable placeholder;

    GenericDraweeHierarchy(Drawable placeholder) {
        this.placeholder = placeholder;
    }

    public Drawable getPlaceholder() {
        return placeholder;
    }
}
