/*
 * Carries one playlist entry's file data as a Serializable bean: names, date, paths, thumbnail,
 * size, month, recording id and three flags. The getters and setters only copy values, and none of
 * them validate or derive anything. Several fields are also public, so callers can write them
 * directly and skip the setters.
 */
package app.velsavo.urmomentz.utility;

import java.io.Serializable;

/**
 * Every instance field here, including the flags, goes into the serialized form. Renaming or
 * retyping a field therefore changes what stored or passed objects contain.
 */
public class PlayListUtility implements Serializable {
    public String filename;
    /**
     * Package-private, so code outside this package reaches it only through getMonth and setMonth.
     * It stays 0 until set.
     */
    int Month;
    public String filedate;
    public String pathdownload;
    public String thumbnailImageNamePath;
    public String thumbnailImageName;
    public String filepath;
    /**
     * Stored exactly as given, and no unit is applied or checked here.
     */
    public double size;
    /**
     * These booleans stay false, and recordingId stays 0, when their setters are never called.
     */
    boolean isdownload;
    boolean checkfile;
    boolean uploadStates;
    int recordingId;
    public int getMonth() {
        return Month;
    }

    public void setMonth(int month) {
        Month = month;
    }

    public boolean getisUploadStates() {
        return uploadStates;
    }

    public void setUploadStates(boolean uploadStates) {
        this.uploadStates = uploadStates;
    }

    //Get And Set File NAme
    public void setFilename(String file_name) {
        filename = file_name;
    }

    public String getFilename() {
        return filename;
    }

    //Get And Set File Date
    public void setFiledate(String date) {
        filedate = date;
    }

    public String getFiledate() {
        return filedate;
    }

    //Get And Set File Download Path
    public void setpathdownload(String pathdownload) {
        this.pathdownload = pathdownload;
    }
    public String getThumbnailImageNamePath() {
        return thumbnailImageNamePath;
    }

    public void setThumbnailImageNamePath(String thumbnailImageNamePath) {
        this.thumbnailImageNamePath = thumbnailImageNamePath;
    }
    public String getThumbnailImageName() {
        return thumbnailImageName;
    }

    public void setThumbnailImageName(String thumbnailImageName) {
        this.thumbnailImageName = thumbnailImageName;
    }
    public String getpathdownload() {
        return pathdownload;
    }

    //Set get File Size
    public void setsize(double size) {
        this.size = size;
    }

    public double getsize() {
        return size;
    }

    //Set get Download Or Not
    public void setisdownload(boolean isdownload) {
        this.isdownload = isdownload;
    }

    public boolean getisdownload() {
        return isdownload;
    }

    //See Ischeckbox ischeck Or Not

    public void setcheckfile(boolean checkfile) {
        this.checkfile = checkfile;
    }

    public boolean getcheckfile() {
        return checkfile;
    }

    public void setrecordingId(int recordingId) {
        this.recordingId = recordingId;
    }

    public int getrecordingId() {
        return recordingId;
    }
    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }
}
