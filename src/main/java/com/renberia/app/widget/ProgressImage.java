/*
 * Plain AppCompatImageView subclass with just the context constructor.
 */
package com.renberia.app.widget;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

public class ProgressImage extends AppCompatImageView {

    public ProgressImage(Context context) {
        super(context);
    }
}
