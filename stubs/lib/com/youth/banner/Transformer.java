// Stand-in for com.youth.banner.Transformer (outside library youth banner 1.4, not served by any
// registry): the page transitions a Banner offers.
package com.youth.banner;

public class Transformer {

    /** The next page replaces the current one at once. */
    public static final int Default = 0;
}
