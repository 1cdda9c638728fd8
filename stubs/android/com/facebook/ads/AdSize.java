// Stand-in for com.facebook.ads.AdSize (audience-network-sdk 5.8.0): a plain stand-in for the
// Audience Network SDK with the members the app calls, not the SDK.
package com.facebook.ads;

/**
 * Size of a banner in dp; a width of -1 fills the width of the container.
 */
public class AdSize {

    /** A banner as wide as its container and 50 dp high. */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(-1, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
