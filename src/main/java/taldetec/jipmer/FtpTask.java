/*
 * Renames the recorded feedback file to a name with a date-time prefix and uploads it over FTP
 * with ftp4j on a background thread. Afterwards it restores the original name and reports the
 * outcome to MainActivity.completeUpload in onPostExecute. The transfer listener's callbacks write
 * uploadResult, which onPostExecute then reads. The field initializers run when the task object is
 * created, so the timestamp in the upload name is fixed at construction rather than when the task
 * executes.
 */
package taldetec.jipmer;

import android.os.AsyncTask;
import android.os.Environment;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

class FtpTask extends AsyncTask<Void, Void, FTPClient> {


    //*********Creating File to Change File Name before uploading in the server**************
    int uploadResult;
    FTPClient client;
    /**
     * The pattern has no separator between the year and the hour, so the prefix runs them
     * together.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyyHH-mm-ss");
    String dateAsString = simpleDateFormat.format(new Date());
    File oldFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/JipmerRadioListenerFeedback.mp3");
    File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + dateAsString + "JipmerRadioListenerFeedback.mp3");
    int i;

    @Override
    protected FTPClient doInBackground(Void... voids) {

        FTPClient client = new FTPClient();
        try {
            // The rename result is only logged, and the upload is attempted even if the rename
            // failed.
            boolean success = oldFile.renameTo(f);
            if (success) {

                System.out.println(f);
            }
            // Makes ftp4j send NOOP commands after 30000 ms of idle time, keeping the control
            // connection alive during a long transfer.
            client.setAutoNoopTimeout(30000);
            client.connect(System.getProperty("ftp.host", "203.0.113.10"), 21);
            client.login("RADIO_FTP_USER", "RADIO_FTP_PASSWORD");

            client.setType(FTPClient.TYPE_BINARY);
            client.changeDirectory("//");
            // Blocks until the transfer ends. The listener callbacks set uploadResult before this
            // returns.
            client.upload(f, new MyTransferListener());
            client.setPassive(true);
            client.noop();
        } catch (Exception e) {
            e.printStackTrace();
            // Puts the original name back when any step throws.
            f.renameTo(oldFile);
        } finally {
            try {
                // Passing true makes ftp4j send QUIT before closing the connection.
                client.disconnect(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return client;
    }


    @Override
    protected void onPostExecute(FTPClient client) {
        super.onPostExecute(client);
        // uploadResult stays 0 if no listener callback ran, for example when connect throws, so
        // that case also falls through to completeUpload(2).
        if (uploadResult == 1) {
            MainActivity.completeUpload(1);

        } else {
            MainActivity.completeUpload(2);
        }
    }

    /**
     * Each terminal callback renames the file back to its original name and records 1 for success
     * or 2 for abort or failure.
     */
    class MyTransferListener implements FTPDataTransferListener {

        MyTransferListener() {

            try {
                FtpTask.this.finalize();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        public void started() {

            // Transfer started
            System.out.println(" Upload Started ...");
        }

        public void transferred(int length) {

            // Yet other length bytes has been transferred since the last time this
            // method was called
            System.out.println(" transferred ..." + length);
        }

        public void completed() {

            // Transfer completed

            System.out.println(" completed ...");


            f.renameTo(oldFile);

            // Read by onPostExecute, where 1 becomes completeUpload(1).
            uploadResult = 1;
        }

        public void aborted() {


            // Transfer aborted
            System.out.println(" aborted ...");
            f.renameTo(oldFile);

            // Aborted transfers are reported the same way as failures, as 2.
            uploadResult = 2;
        }

        public void failed() {

            // Transfer failed
            System.out.println(" failed ...");
            f.renameTo(oldFile);
            // Failure is reported as 2, the same value used for an abort.
            uploadResult = 2;

        }

    }


}
