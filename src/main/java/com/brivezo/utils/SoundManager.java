/*
 * Holds a single static int, DingSound, which starts at zero.
 */
package com.brivezo.utils;

public class SoundManager {

    public static int DingSound;

}
