/*
 * Adds nothing of its own: onCreate only defers to PhotoSelectActivity, so it behaves the same.
 */
package com.tellania.gallery.imageloader;

import android.os.Bundle;

public class LablePhotoSlelectActivity extends PhotoSelectActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
}
