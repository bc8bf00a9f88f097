/*
 * Serializable value object that carries one clip between screens inside a Bundle;
 * PlaybackFragment reads its name, its file path and its length (in ms), and divides the length by
 * 1000 to show whole seconds.
 */
package com.garlelor.voicerecord;

import java.io.Serializable;

/** A voice clip: its name, file, id (MediaStore's or the recordings database's) and length in ms. */
public class RecordingItem implements Serializable {
    private String name;
    private String filePath;
    private int id;
    private int length;
    /**
     * Selection flag, read through ischoose() and written through setIschoose(); it starts as
     * false.
     */
    private boolean ischoose;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public boolean ischoose() {
        return ischoose;
    }

    public void setIschoose(boolean ischoose) {
        this.ischoose = ischoose;
    }
}
