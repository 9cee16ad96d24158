/*
 * Records a listener's spoken feedback from the microphone into one file on external storage, and
 * shows a list of names handed in from background work. onCreate keeps the instance in a static
 * field, attaches an empty adapter to the list view, asks for microphone and storage permission
 * and starts an Ftp task. The static showPodcasts and completeUpload reach the screen only through
 * that field, so they need onCreate to have run first.
 */
package taldetec.jipmer;

import android.Manifest;
import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

public class MainActivity extends Activity {
    static MainActivity activity;
    ArrayAdapter<String> adapter;
    MediaRecorder recorder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity = this;
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.podcasts)).setAdapter(adapter);
        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        new Ftp().execute();
    }

    public void record(View view) throws IOException {
        if (recorder == null) {
            // The first click builds and starts a recorder; the next click stops it.
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/JipmerRadioListenerFeedback.mp3");
            // MediaRecorder needs source, format, encoder and output set before prepare, and
            // prepare before start; any other order throws IllegalStateException.
            recorder.prepare();
            recorder.start();
            ((Button) view).setText(R.string.stop);
        } else {
            recorder.stop();
            recorder.release();
            // A released recorder cannot be restarted, so clearing the field makes the next click
            // build a fresh one.
            recorder = null;
            ((Button) view).setText(R.string.record);
        }
    }

    public void send(View view) {
        new FtpTask().execute();
    }

    static void showPodcasts(final ArrayList<String> names) {
        // Adapter changes must happen on the UI thread, so callers on other threads are marshalled
        // here.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.adapter.clear();
                activity.adapter.addAll(names);
            }
        });
    }

    static void completeUpload(int result) {
        // Only a result of exactly 1 counts as sent; any other value shows the not-sent message.
        Toast.makeText(activity, result == 1 ? R.string.sent : R.string.not_sent, Toast.LENGTH_SHORT).show();
    }
}
