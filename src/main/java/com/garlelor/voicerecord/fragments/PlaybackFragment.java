/*
 * Shows a modal dialog with no title bar that plays one RecordingItem. newInstance stores the item
 * in the fragment arguments, and onCreateDialog reads it back. onCreateDialog fills in the name
 * and the mm:ss length, wraps the seek bar and both time labels in a Player, and starts the item's
 * file at once. The button toggles by asking the Player's mediaPlayer whether it is playing.
 * onDestroy stops and releases that mediaPlayer, so it relies on onCreateDialog having set player
 * first.
 */
package com.garlelor.voicerecord.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvarex.bly.R;
import com.garlelor.utils.Player;
import com.garlelor.voicerecord.RecordingItem;

/** Plays a clip in a dialog as soon as it opens; the button pauses and resumes it. */
public class PlaybackFragment extends DialogFragment {
    private Player player;

    /**
     * Returns a new fragment, not this one. Its arguments carry the item under "recording_item",
     * the key that onCreateDialog reads back.
     */
    public PlaybackFragment newInstance(RecordingItem item) {
        PlaybackFragment fragment = new PlaybackFragment();
        Bundle args = new Bundle();
        args.putSerializable("recording_item", item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RecordingItem item = (RecordingItem) getArguments().getSerializable("recording_item");
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_media_playback, null);
        ((TextView) view.findViewById(R.id.file_name_text_view)).setText(item.getName());
        // Length is in milliseconds and integer division drops the remainder; for example, 125500
        // ms gives 125 s, which the next lines show as 02:05 (125/60 = 2, 125%60 = 5).
        int seconds = item.getLength() / 1000;
        TextView length = (TextView) view.findViewById(R.id.file_length_text_view);
        length.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
        // The Player gets the same length label that was just filled in, along with the seek bar
        // and the progress label.
        player = new Player((SeekBar) view.findViewById(R.id.seekbar),
                (TextView) view.findViewById(R.id.current_progress_text_view), length);
        final ImageView play = (ImageView) view.findViewById(R.id.fab_play);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon follows the state it switches to: the pause icon once playback resumes,
                // the play icon once it pauses.
                if (player.mediaPlayer.isPlaying()) {
                    player.pause();
                    play.setImageResource(R.drawable.voice_paly_icon);
                } else {
                    player.play();
                    play.setImageResource(R.drawable.voice_pause_icon);
                }
            }
        });
        // Playback starts as soon as the dialog is built, before the user taps anything.
        player.playUrl(item.getFilePath());
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops playback before releasing the underlying MediaPlayer; player is only set in
        // onCreateDialog.
        player.stop();
        player.mediaPlayer.release();
    }
}
