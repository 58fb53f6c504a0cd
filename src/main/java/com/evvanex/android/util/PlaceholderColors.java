/*
 * Maps a position to one of five fixed colors, repeating every five positions, and returns a new
 * drawable on each call.
 */
package com.evvanex.android.util;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * Placeholder backgrounds for images still loading, cycling a small pastel palette by position.
 */
public class PlaceholderColors {
    private static final int[] COLORS = {0xFFF3D9DC, 0xFFDDE8F3, 0xFFE6F0DC, 0xFFF6EBD6, 0xFFE7DFF1};

    public static Drawable getColor(int position) {
        // Math.abs keeps a negative position in range: -2 picks index 2, like 2.
        return new ColorDrawable(COLORS[Math.abs(position) % COLORS.length]);
    }
}
