package com.daltavio.lighterkf;

/**
 * Copies R.layout values; update alongside R whenever layouts are added.
 */
public final class LayoutRes {
    public static final int activity_main = 0x7f030000;
    public static final int fbs_soft_item = 0x7f030001;
    public static final int fbs_soft_layout = 0x7f030002;
}
