/*
 * Connects to an FTP server on a background thread, lists the files there, orders their names
 * newest first by modification timestamp and passes that list to MainActivity.showPodcasts. Any
 * error is only printed, and then no list is passed. The client is disconnected in the finally
 * block either way and returned in that state.
 */
package taldetec.jipmer;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class Ftp extends AsyncTask<Void, Void, FTPClient> {
    FTPFile mFTPClient;
    ArrayList<String> listItems = new ArrayList<>();
    ArrayAdapter<String> adapter;


    @Override
    protected FTPClient doInBackground(Void... voids) {
        FTPClient mFTPClient = new FTPClient();
        try {
            // The host comes from the "ftp.host" system property, with a fixed address as the
            // fallback, on the standard FTP port 21.
            mFTPClient.connect(System.getProperty("ftp.host", "203.0.113.10"), 21);
            mFTPClient.login("PODCAST_FTP_USER", "PODCAST_FTP_PASSWORD");
            // Passive mode is set before listing so the client opens the data connection for the
            // listing.
            mFTPClient.enterLocalPassiveMode();

            ArrayList<String> filenameArrayList = new ArrayList<>();
            FTPFile[] ftpFiles = mFTPClient.listFiles(null);
            // Oldest first; reversed below so the newest file comes first
            Arrays.sort(ftpFiles, new Comparator<FTPFile>() {
                public int compare(FTPFile f1, FTPFile f2) {
                    // Sorts ascending by timestamp in milliseconds.
                    return Long.valueOf(f1.getTimestamp().getTimeInMillis()).compareTo(
                            f2.getTimestamp().getTimeInMillis());
                }
            });

            for (int i = 0; i < ftpFiles.length; i++) {
                Log.d("CONNECT", "File i need is  " + ftpFiles[i].getName());
                filenameArrayList.add(ftpFiles[i].getName());
            }
            // Reversing the ascending list puts the newest first: files a, b and c at 100, 300 and
            // 200 sort to a, c, b and reverse to b, c, a.
            Collections.reverse(filenameArrayList);
            MainActivity.showPodcasts(filenameArrayList);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Runs after success or failure so the connection is closed in both cases.
                mFTPClient.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mFTPClient;
    }


    private void setListAdapter(ArrayAdapter<String> arrayAdapter) {

    }
}
