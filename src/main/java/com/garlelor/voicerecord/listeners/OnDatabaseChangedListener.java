/*
 * Callback contract with two no-argument notices: an entry was added, or an entry was renamed.
 */
package com.garlelor.voicerecord.listeners;

public interface OnDatabaseChangedListener {
    public void onNewDatabaseEntryAdded();
    public void onDatabaseEntryRenamed();
}
