/*
 * Holds a file's name and path, writes them to a Parcel and reads them back in the same order.
 */
package com.meltazo.usbcamera.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One file of the file browser: its name and absolute path.
 */
public class ListItem implements Parcelable {
    private String name;
    private String fpath;

    /**
     * Both fields stay null until the setters run.
     */
    public ListItem() {
    }

    /**
     * Fields are read in the order writeToParcel writes them, name then path, so changing one
     * order without the other swaps the fields.
     */
    protected ListItem(Parcel in) {
        name = in.readString();
        fpath = in.readString();
    }

    public static final Creator<ListItem> CREATOR = new Creator<ListItem>() {
        @Override
        public ListItem createFromParcel(Parcel in) {
            return new ListItem(in);
        }

        @Override
        public ListItem[] newArray(int size) {
            return new ListItem[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFpath() {
        return fpath;
    }

    public void setFpath(String fpath) {
        this.fpath = fpath;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(fpath);
    }
}
