// Stand-in for SweetSheet's MenuEntity (library not served): one menu row.
package com.mingle.entity;

public class MenuEntity {
    public int iconId;
    public CharSequence title;
}
