// Stand-in for the image library's hierarchy builder: a placeholder drawable.
package com.facebook.drawee.generic;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class GenericDraweeHierarchyBuilder {
    private Drawable placeholder;

    /**
     * The resources are ignored, and only a placeholder can be set.
     */
    public GenericDraweeHierarchyBuilder(Resources resources) {
    }

    /** Sets the placeholder. */
    public GenericDraweeHierarchyBuilder a(Drawable placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    /** Builds the hierarchy. */
    public GenericDraweeHierarchy t() {
        return new GenericDraweeHierarchy(placeholder);
    }
}
