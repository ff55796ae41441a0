/*
 * Inflates a fixed placeholder layout into itself and applies the UniverseView attributes once, in
 * the constructor. Afterwards only the positive button stays reachable, through getPositiveView,
 * since the image and message views are locals.
 */
package com.dravavio.widget.universeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravavio.widget.R;

/**
 * Placeholder for an empty or failed page: an image, a message and a positive (retry) button,
 * inflated from dv_layout_universe_view and set from UniverseView XML attributes.
 */
public class UniverseView extends FrameLayout {
    /**
     * Kept as a field only so getPositiveView can hand it out, for example to attach a retry click
     * listener.
     */
    private TextView positiveView;

    public UniverseView(@NonNull Context context) {
        this(context, null);
    }

    public UniverseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UniverseView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.dv_layout_universe_view, this, true);
        ImageView imageView = findViewById(R.id.dvUniverseImage);
        TextView textView = findViewById(R.id.dvUniverseText);
        positiveView = findViewById(R.id.dvUniversePositive);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UniverseView);
        // Resource 0 means no image attribute was given, and the image is then hidden rather than
        // left empty.
        int image = typedArray.getResourceId(R.styleable.UniverseView_universeImage, 0);
        imageView.setImageResource(image);
        imageView.setVisibility(image == 0 ? GONE : VISIBLE);
        // Text is set only when the attribute exists, so without it the text the layout defines is
        // kept.
        if (typedArray.hasValue(R.styleable.UniverseView_universeText)) {
            textView.setText(typedArray.getText(R.styleable.UniverseView_universeText));
        }
        if (typedArray.hasValue(R.styleable.UniverseView_universePositiveText)) {
            positiveView.setText(typedArray.getText(R.styleable.UniverseView_universePositiveText));
        }
        typedArray.recycle();
    }

    public View getPositiveView() {
        return positiveView;
    }
}
