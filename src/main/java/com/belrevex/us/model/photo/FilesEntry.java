/*
 * Holds a display name and a file path, both settable after construction; createTime has no
 * accessor and is never set here.
 */
package com.belrevex.us.model.photo;

public class FilesEntry {

    private String mPath;
    private String mTextToDisplay;

    private String createTime;

    public FilesEntry(String aFilesName,String path) {
        mTextToDisplay = aFilesName;
        mPath = path;
    }

    public String getTextToDisplay() {
        return mTextToDisplay;
    }

    public void setmTextToDisplay(String aChildName) {
        mTextToDisplay = aChildName;
    }

    public String getmPath() {
        return mPath;
    }

    public void setmPath(String aChildFilePath) {
        mPath = aChildFilePath;
    }

}
