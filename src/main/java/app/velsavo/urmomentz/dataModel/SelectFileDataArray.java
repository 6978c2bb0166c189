package app.velsavo.urmomentz.dataModel;

/**
 * One file offered by the multi-file picker: its path, its name and whether it is checked.
 */
public class SelectFileDataArray {
    String ImagePath;
    String ImageName;
    /**
     * Starts false, so a file is unchecked until setIsCheck.
     */
    boolean IsCheck;

    public String getImagePath() {
        return ImagePath;
    }

    public void setImagePath(String imagePath) {
        ImagePath = imagePath;
    }

    public void setImageName(String imageName) {
        ImageName = imageName;
    }

    public void setIsCheck(boolean isCheck) {
        IsCheck = isCheck;
    }

    public boolean getIsCheck() {
        return IsCheck;
    }
}
