/*
 * Holds a pair of values, a long mark and an int startLineNumber, and can be used either as a Java
 * Serializable or as an Android Parcelable. PgnFileDao stores lists of these in the f_p_n column
 * and reads them back in fromCursor.
 */
package com.dorvinex.ichess.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class GamePointerVO implements Serializable, Parcelable {
    /**
     * A fixed value, so Java serialization still recognises the class after it is recompiled.
     */
    private static final long serialVersionUID = 1L;
    public long mark;
    public int startLineNumber;


    public GamePointerVO(long mark, int startLineNumber) {

        this.mark = mark;
        this.startLineNumber = startLineNumber;
    }


    @Override
    public String toString() {
        return "GamePointerVO{" +
                "mark=" + mark +
                ", startLineNumber=" + startLineNumber +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields are written as mark, then startLineNumber, and the Parcel constructor must
        // read them in that same order.
        dest.writeLong(this.mark);
        dest.writeInt(this.startLineNumber);
    }

    protected GamePointerVO(Parcel in) {
        this.mark = in.readLong();
        this.startLineNumber = in.readInt();
    }

    public static final Creator<GamePointerVO> CREATOR = new Creator<GamePointerVO>() {
        @Override
        public GamePointerVO createFromParcel(Parcel source) {
            return new GamePointerVO(source);
        }

        @Override
        public GamePointerVO[] newArray(int size) {
            return new GamePointerVO[size];
        }
    };
}
