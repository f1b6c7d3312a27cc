/*
 * Groups five constant int arrays of resource attribute ids, each named after the widget kind it
 * serves, as static fields with no instances or methods.
 */
package com.jalnoria.eber.driver;

/**
 * final fixes each array reference, but the elements can still be written, so a change to an entry
 * is seen by every reader of that array.
 */
public final class StyleableIds {
    public static final int[] appBarAttrs = new int[]{
            16843840,
            2130968652,
            2130968663,
            2130968664,
            2130968665,
            2130968666,
            2130968667,
            2130968669,
            2130968670,
            2130968671,
            2130969224,
            2130969579,
            2130969582
    };

    public static final int[] cardAttrs = new int[]{
            2130968857,
            2130968858,
            2130968859,
            2130968860,
            2130968861,
            2130968862,
            2130968863,
            2130968864,
            2130968865,
            2130968866,
            2130968867
    };

    public static final int[] switchAttrs = new int[]{
            2130968937,
            2130968939,
            2130968940,
            2130968945
    };

    public static final int[] fontAttrs = new int[]{
            16843090,
            2130968902,
            2130968903,
            2130969270,
            2130969272,
            2130969280,
            2130969289,
            2130969296,
            2130969376,
            2130969379,
            2130969779
    };

    public static final int[] toolbarAttrs = new int[]{
            2130968910,
            2130969539,
            2130969540
    };
}
