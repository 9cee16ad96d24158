// Stand-in for ftp4j's FTPDataTransferListener (ftp4j is served by no registry); commons-net does the FTP work.
package it.sauronsoftware.ftp4j;

public interface FTPDataTransferListener {
    void started();

    void transferred(int length);

    void completed();

    void aborted();

    void failed();
}
