/*
 * Robolectric tests that run MainActivity against an in-process fake FTP server. Class setup
 * builds a fake Unix file system with three dated podcast files in /podcasts and an empty /radio.
 * It gives each of two accounts one of those folders as its home, points the ftp.host property at
 * loopback and keeps the server up for the whole class. Each test creates the activity and
 * triggers work. It then calls finishTasks before asserting, because results arrive through
 * background tasks and the main looper.
 */
package taldetec.jipmer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static FakeFtpServer server = new FakeFtpServer();
    static UnixFakeFileSystem files = new UnixFakeFileSystem();

    @BeforeClass
    public static void startServer() {
        System.setProperty("ftp.host", "127.0.0.1");
        files.add(new DirectoryEntry("/podcasts"));
        files.add(new DirectoryEntry("/radio"));
        // The days are inserted out of order, so the list test checks sorting by modification time
        // rather than insertion order.
        for (long day : new long[]{18000, 19000, 17000}) {
            FileEntry file = new FileEntry("/podcasts/day" + day + ".mp3");
            // 86400000 is milliseconds per day, and the L keeps the product in long: 19000 days
            // gives 1,641,600,000,000 ms, far past the int range.
            file.setLastModified(new Date(day * 86400000L));
            files.add(file);
        }
        server.setFileSystem(files);
        server.addUserAccount(new UserAccount("PODCAST_FTP_USER", "PODCAST_FTP_PASSWORD", "/podcasts"));
        server.addUserAccount(new UserAccount("RADIO_FTP_USER", "RADIO_FTP_PASSWORD", "/radio"));
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * SERIAL_EXECUTOR runs one task at a time in submission order, so get() on this empty task
     * returns only after every earlier AsyncTask has finished. Idling the main looper then runs
     * the callbacks those tasks posted.
     */
    static void finishTasks() throws Exception {
        FutureTask<Void> done = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        done.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsPodcastsNewestFirst() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        finishTasks();
        ListAdapter list = ((ListView) activity.findViewById(R.id.podcasts)).getAdapter();
        assertEquals(3, list.getCount());
        // day19000 has the latest date, so it must come first.
        assertEquals("day19000.mp3 day18000.mp3 day17000.mp3", list.getItem(0) + " " + list.getItem(1) + " " + list.getItem(2));
    }

    @Test
    public void sendsRecordedFeedbackAndShowsResult() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Nothing has been recorded yet, so this first send is expected to fail.
        activity.findViewById(R.id.send).performClick();
        finishTasks();
        assertEquals(activity.getString(R.string.not_sent), ShadowToast.getTextOfLatestToast());

        Button record = activity.findViewById(R.id.record);
        record.performClick();
        assertEquals(activity.getString(R.string.stop), record.getText());
        record.performClick();
        File recording = new File(Environment.getExternalStorageDirectory(), "JipmerRadioListenerFeedback.mp3");
        byte[] voice = {1, 2, 3, 4};
        // Known bytes overwrite the recording so the uploaded copy can be compared byte for byte.
        Files.write(recording.toPath(), voice);
        UserAccount radio = server.getUserAccount("RADIO_FTP_USER");
        // With the wrong password the radio login fails, and the local recording must survive that
        // failed send unchanged.
        radio.setPassword("changed");
        activity.findViewById(R.id.send).performClick();
        finishTasks();
        assertArrayEquals(voice, Files.readAllBytes(recording.toPath()));
        radio.setPassword("RADIO_FTP_PASSWORD");
        activity.findViewById(R.id.send).performClick();
        finishTasks();

        assertEquals(activity.getString(R.string.sent), ShadowToast.getTextOfLatestToast());
        assertTrue(recording.exists());
        List<?> sent = files.listFiles("/radio");
        // Exactly one entry proves the failed attempt stored nothing on the server.
        assertEquals(1, sent.size());
        FileEntry upload = (FileEntry) sent.get(0);
        // The stored name is the recording's file name with a digit prefix shaped
        // ##-##-######-##-## in front of it.
        assertTrue(upload.getName().matches("\\d\\d-\\d\\d-\\d{4}\\d\\d-\\d\\d-\\d\\dJipmerRadioListenerFeedback.mp3"));
        assertArrayEquals(voice, Files.readAllBytes(recording.toPath()));
        byte[] stored = new byte[(int) upload.getSize()];
        // Reading the fake entry's content back checks that the server received the same four
        // bytes.
        upload.createInputStream().read(stored);
        assertArrayEquals(voice, stored);
    }
}
