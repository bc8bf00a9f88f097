/*
 * Toggles between recording and stopped with a single button, and treats a null recorder as idle.
 * Stopping records the length from the chronometer and stores the item in DBHelper. DBHelper calls
 * onNewDatabaseEntryAdded synchronously, so the item is posted and the activity finishes while
 * stop() is still running.
 */
package com.garlelor.upload;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.Toast;

import com.elvarex.bly.R;
import com.garlelor.custom.ToastView;
import com.garlelor.voicerecord.DBHelper;
import com.garlelor.voicerecord.RecordingItem;
import com.garlelor.voicerecord.listeners.OnDatabaseChangedListener;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * Records a clip into SoundRecorder on external storage. On stop the clip is kept through DBHelper,
 * and once stored it goes back chosen to UpVoiceActivity on EventBus.
 */
public class RecordingActivity extends Activity implements OnDatabaseChangedListener {
    private Button recordBtn;
    private Chronometer chronometer;
    private MediaRecorder recorder;
    private RecordingItem item;
    private DBHelper db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recording);
        chronometer = (Chronometer) findViewById(R.id.chronometer);
        recordBtn = (Button) findViewById(R.id.btnRecord);
        db = new DBHelper(this);
        db.setOnDatabaseChangedListener(this);
        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null recorder means no recording is running, so the same button either starts
                // or stops.
                if (recorder == null) {
                    start();
                } else {
                    stop();
                }
            }
        });
    }

    private void start() {
        File dir = new File(Environment.getExternalStorageDirectory() + "/SoundRecorder");
        dir.mkdirs();
        item = new RecordingItem();
        // The millisecond timestamp in the file name gives each recording its own file.
        item.setName("录音" + System.currentTimeMillis() + ".mp4");
        item.setFilePath(new File(dir, item.getName()).getPath());
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(item.getFilePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // On failure the recorder is released and cleared, so the next tap tries a fresh start
            // instead of calling stop.
            recorder.release();
            recorder = null;
            ToastView.showToast(this, "录音失败", Toast.LENGTH_SHORT);
            return;
        }
        // The timer base is set only after recording has begun, so the stored length starts at the
        // real start.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
        recordBtn.setText("停止");
    }

    private void stop() {
        chronometer.stop();
        recorder.stop();
        recorder.release();
        recorder = null;
        // The length is in milliseconds: 12.5 s after the base gives 12500.
        item.setLength((int) (SystemClock.elapsedRealtime() - chronometer.getBase()));
        // addRecording calls back into onNewDatabaseEntryAdded before it returns.
        db.addRecording(item);
    }

    @Override
    public void onNewDatabaseEntryAdded() {
        // The item is marked as chosen before it is posted, so the receiver gets it already
        // selected.
        item.setIschoose(true);
        EventBus.getDefault().post(item);
        finish();
    }

    @Override
    public void onDatabaseEntryRenamed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When the screen closes while a recording is running, the recorder is released here.
        if (recorder != null) {
            recorder.release();
        }
    }
}
