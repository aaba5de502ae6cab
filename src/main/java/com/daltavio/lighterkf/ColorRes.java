package com.daltavio.lighterkf;

/**
 * Same values as R.color; change both together when colours change.
 */
public final class ColorRes {
    public static final int black = 0x7f040000;
    public static final int fbs_orange = 0x7f040001;
    public static final int fbs_green = 0x7f040002;
    public static final int fbs_gray = 0x7f040003;
}
