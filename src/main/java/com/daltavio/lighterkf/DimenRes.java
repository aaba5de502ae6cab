package com.daltavio.lighterkf;

/**
 * Same values as R.dimen; a change to one must be mirrored.
 */
public final class DimenRes {
    public static final int activity_horizontal_margin = 0x7f050000;
    public static final int activity_vertical_margin = 0x7f050001;
}
