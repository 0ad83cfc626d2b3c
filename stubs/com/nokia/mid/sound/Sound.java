/*
 * Stand-in for Nokia Sound, which no registry serves:
 * the phone's tone player is a device, so a sound here makes no noise.
 */
package com.nokia.mid.sound;

public class Sound {
    public static final int FORMAT_TONE = 1;

    public Sound(byte[] data, int type) {
    }

    /**
     * play ignores loop and plays nothing, unlike Nokia's Sound, which plays the tone.
     */
    public void play(int loop) {
    }

    public void stop() {
    }
}
