/*
 * Holds four int fields, t, f, h and s, that can be sent as an Android Parcelable or written
 * through Java serialization. PgnFileDao stores arrays of these in the score column and, when
 * reading, sizes them to a file's game count.
 */
package com.dorvinex.ichess.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ScoreVO implements Parcelable, Serializable {
    /**
     * Fixed so that stored serialized arrays stay readable after the class is recompiled.
     */
    private static final long serialVersionUID = 1L;
    public int t;
    public int f;
    public int h;
    public int s;

    /**
     * Leaves all four fields at zero.
     */
    public ScoreVO(){}

    @Override
    public String toString() {
        return "ScoreVO{" +
                "t=" + t +
                ", f=" + f +
                ", h=" + h +
                ", s=" + s +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields are written as t, f, h, s, and the Parcel constructor must read them in that
        // same order.
        dest.writeInt(this.t);
        dest.writeInt(this.f);
        dest.writeInt(this.h);
        dest.writeInt(this.s);
    }

    public ScoreVO(int t, int f, int h, int s) {

        this.t = t;
        this.f = f;
        this.h = h;
        this.s = s;
    }

    protected ScoreVO(Parcel in) {
        this.t = in.readInt();
        this.f = in.readInt();
        this.h = in.readInt();
        this.s = in.readInt();
    }

    public static final Creator<ScoreVO> CREATOR = new Creator<ScoreVO>() {
        @Override
        public ScoreVO createFromParcel(Parcel source) {
            return new ScoreVO(source);
        }

        @Override
        public ScoreVO[] newArray(int size) {
            return new ScoreVO[size];
        }
    };
}
