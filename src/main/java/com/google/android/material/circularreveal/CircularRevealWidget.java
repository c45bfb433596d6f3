/*
 * Contract for views that build a reveal cache before animating and release it afterwards.
 */
package com.google.android.material.circularreveal;

/**
 * A widget that draws a circular reveal, with a cache built for the animation and dropped after.
 */
public interface CircularRevealWidget {
    void destroyCircularRevealCache();

    void buildCircularRevealCache();
}
