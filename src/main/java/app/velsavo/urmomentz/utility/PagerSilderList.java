/*
 * Holds a file name and a thumbnail file name. Both are plain strings, read and written through
 * getters and setters that do no checks.
 */
package app.velsavo.urmomentz.utility;

public class PagerSilderList {
    String FileName;
    String FileNameThumbnail;

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public String getFileNameThumbnail() {
        return FileNameThumbnail;
    }

    public void setFileNameThumbnail(String fileNameThumbnail) {
        FileNameThumbnail = fileNameThumbnail;
    }

}
