package com.google.android.material.circularreveal;

/**
 * A widget that draws a circular reveal: c() builds its reveal cache, a() drops it.
 */
public interface c_2 {
    void a();

    void c();
}
