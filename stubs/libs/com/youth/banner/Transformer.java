/*
 * Stand-in for the banner library's Transformer (com.youth.banner, not served): how the banner
 * changes from one image to the next. Default replaces the image at once.
 */
package com.youth.banner;

public enum Transformer {
    Default
}
