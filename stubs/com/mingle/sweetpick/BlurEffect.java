// Stand-in for SweetSheet's blur effect (library not served): the small sheet draws no blur.
package com.mingle.sweetpick;

public class BlurEffect {
    public BlurEffect(float radius) {
    }
}
