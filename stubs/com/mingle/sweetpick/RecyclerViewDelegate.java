// Stand-in for SweetSheet's list delegate (library not served): the small sheet always shows a plain list.
package com.mingle.sweetpick;

public class RecyclerViewDelegate {
    public RecyclerViewDelegate(boolean dragEnable) {
    }
}
