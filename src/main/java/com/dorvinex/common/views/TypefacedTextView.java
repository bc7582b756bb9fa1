/*
 * Applies a font named by a custom XML attribute to a TextView when it is inflated. The name is
 * looked up through TypefaceCache and set once, in the constructor.
 */
package com.dorvinex.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import app.common.res.Styleable;

/**
 * {@link TextView} that allows custom fonts.
 */
public class TypefacedTextView extends TextView {

    public TypefacedTextView( Context context, AttributeSet attrs ) {
        super( context, attrs );

        // Skips attribute reading in layout editor previews, so the view renders there with the
        // default font.
        if ( isInEditMode() ) {
            return;
        }

        TypedArray array = context.obtainStyledAttributes( attrs, Styleable.TypefacedTextView );
        String typefaceName = array.getString( Styleable.TypefacedTextView_typeface );
        array.recycle();

        if ( typefaceName != null ) {
            Typeface typeface = TypefaceCache.get(context, typefaceName);
            setTypeface( typeface );
        }
    }
}
