// Stand-in for ftp4j's FTPClient (ftp4j is served by no registry), with only what FtpTask calls;
// commons-net's FTPClient does the FTP work.
package it.sauronsoftware.ftp4j;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

public class FTPClient {
    public static final int TYPE_BINARY = 2;

    private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();

    /**
     * commons-net sends keep-alive NOOPs only while a file transfer runs, whereas ftp4j sends them
     * whenever the client sits idle.
     */
    public void setAutoNoopTimeout(long millis) {
        ftp.setControlKeepAliveTimeout(Duration.ofMillis(millis));
    }

    public void connect(String host, int port) throws IOException {
        ftp.connect(host, port);
        check(FTPReply.isPositiveCompletion(ftp.getReplyCode()));
        ftp.enterLocalPassiveMode();
    }

    public void login(String user, String password) throws IOException {
        check(ftp.login(user, password));
    }

    public void setType(int type) throws IOException {
        check(ftp.setFileType(type == TYPE_BINARY ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE));
    }

    public void changeDirectory(String path) throws IOException {
        check(ftp.changeWorkingDirectory(path));
    }

    public void upload(File file, final FTPDataTransferListener listener) throws IOException {
        listener.started();
        ftp.setCopyStreamListener(new CopyStreamAdapter() {
            @Override
            public void bytesTransferred(long total, int length, long size) {
                listener.transferred(length);
            }
        });
        try (InputStream in = new FileInputStream(file)) {
            check(ftp.storeFile(file.getName(), in));
        } catch (IOException e) {
            listener.failed();
            throw e;
        }
        listener.completed();
    }

    public void setPassive(boolean passive) {
        if (passive) {
            ftp.enterLocalPassiveMode();
        } else {
            ftp.enterLocalActiveMode();
        }
    }

    public void noop() throws IOException {
        check(ftp.sendNoOp());
    }

    public void disconnect(boolean sendQuitCommand) throws IOException {
        if (sendQuitCommand) {
            ftp.logout();
        }
        ftp.disconnect();
    }

    /**
     * A refused reply raises an IOException carrying the server's reply text, where ftp4j raises
     * its own FTPException.
     */
    private void check(boolean done) throws IOException {
        if (!done) {
            throw new IOException(ftp.getReplyString());
        }
    }
}
