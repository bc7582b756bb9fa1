/*
 * Puzzle data that Gson reads from JSON and that travels between components as a Parcelable intent
 * extra. Each JSON key equals its field name, so renaming a field in code keeps the key unchanged.
 */
package com.dorvinex.common.puzzles;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PuzzleVO implements Parcelable {

    @SerializedName("puzzleId")
    public String puzzleId;
    @SerializedName("title")
    public String title;
    @SerializedName("toPlay")
    public int toPlay;
    @SerializedName("gameInfo")
    public String gameInfo;
    @SerializedName("fen")
    public String fen;
    @SerializedName("level")
    public int level;
    @SerializedName("notation")
    public String notation;
    @SerializedName("animateMove")
    public String animateMove;
    @SerializedName("gameLink")
    public String gameLink;

    @Override
    public String toString() {
        // Lists every field; the screen appends it to its log lines.
        return "PuzzleVO{" + "puzzleId='" + puzzleId + '\'' + ", title='" + title + '\'' + ", toPlay=" + toPlay + ", gameInfo='" + gameInfo + '\'' + ", fen='" + fen + '\'' + ", level=" + level + ", notation='" + notation + '\'' + ", animateMove='" + animateMove + '\'' + ", gameLink='" + gameLink + '\'' + '}';
    }

    /**
     * No-argument constructor, used for the sample puzzle and available to Gson.
     */
    public PuzzleVO() {

    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Values are read back by position, so this order must match the reading constructor
        // exactly. A new field has to go into both at the same place.
        dest.writeString(this.puzzleId);
        dest.writeString(this.title);
        dest.writeInt(this.toPlay);
        dest.writeString(this.gameInfo);
        dest.writeString(this.fen);
        dest.writeInt(this.level);
        dest.writeString(this.notation);
        dest.writeString(this.animateMove);
        dest.writeString(this.gameLink);
    }

    protected PuzzleVO(Parcel in) {
        this.puzzleId = in.readString();
        this.title = in.readString();
        this.toPlay = in.readInt();
        this.gameInfo = in.readString();
        this.fen = in.readString();
        this.level = in.readInt();
        this.notation = in.readString();
        this.animateMove = in.readString();
        this.gameLink = in.readString();
    }

    /**
     * Android rebuilds puzzles from a parcel through this static CREATOR, for example in
     * getParcelableExtra.
     */
    public static final Creator<PuzzleVO> CREATOR = new Creator<PuzzleVO>() {
        @Override
        public PuzzleVO createFromParcel(Parcel source) {
            return new PuzzleVO(source);
        }

        @Override
        public PuzzleVO[] newArray(int size) {
            // Returns an array of nulls that the framework then fills.
            return new PuzzleVO[size];
        }
    };
}
