/*
 * Parcelable record of one PGN file: its metadata, the pointers to its games and its scores, so it
 * can be passed between Android components. writeToParcel and the Parcel constructor must handle
 * the same fields, in the same order and with the same types.
 */
package com.dorvinex.ichess;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvinex.ichess.db.GamePointerVO;
import com.dorvinex.ichess.db.ScoreVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PGNFile implements Parcelable
{
    public long id;
    public String fileName;
    /**
     * Starts at "pgn_default" and lastGame at 1 for instances built with the no-argument
     * constructor.
     */
    public String iconName = "pgn_default";
    public String filePath;
    public int totalGames;
    public byte [] detailsGrid;
    public int pgnType;
    public long lastModTime;
    public int lastGame = 1;
    public long lastUsed;
    public String puzzleId;
    public List<GamePointerVO> games;
    public ScoreVO[] scores;

    public PGNFile() {
    }

    @Override
    public String toString() {
        return "PGNFile{" +
                "id=" + id +
                ", fileName='" + fileName + '\'' +
                ", icon='" + iconName + '\'' +
                ", filePath='" + filePath + '\'' +
                ", totalGames=" + totalGames +
                ", detailsGrid=" + Arrays.toString(detailsGrid) +
                ", pgnType=" + pgnType +
                ", lastModTime=" + lastModTime +
                ", lastGame=" + lastGame +
                ", lastUsed=" + lastUsed +
                ", puzzleId='" + puzzleId + '\'' +
                ", scoreVO=" + Arrays.toString(scores) +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 because no field carries a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(fileName);
        dest.writeString(iconName);
        dest.writeString(filePath);
        dest.writeInt(totalGames);
        // detailsGrid must not be null here. Its length is written first so the constructor can
        // allocate an array of the same size, because readByteArray needs the target length to
        // match what was written.
        dest.writeInt(detailsGrid.length);
        dest.writeByteArray(detailsGrid);
        dest.writeInt(pgnType);
        dest.writeLong(lastModTime);
        dest.writeInt(lastGame);
        dest.writeLong(lastUsed);
        dest.writeString(puzzleId);
        dest.writeList(games);
        // writeTypedArray records -1 for a null array, and createTypedArray then returns null, so
        // a null scores survives the round trip.
        dest.writeTypedArray(scores,flags);
    }

    public static final Parcelable.Creator<PGNFile> CREATOR
            = new Parcelable.Creator<PGNFile>() {
        public PGNFile createFromParcel(Parcel in) {
            return new PGNFile(in);
        }

        public PGNFile[] newArray(int size) {
            return new PGNFile[size];
        }
    };

    public PGNFile(Parcel in)
    {
        id = in.readLong();
        fileName = in.readString();
        iconName = in.readString();
        filePath = in.readString();
        totalGames = in.readInt();
        int _detailsGridLen = in.readInt();
        detailsGrid = new byte[_detailsGridLen];
        in.readByteArray(detailsGrid);
        pgnType = in.readInt();
        lastModTime = in.readLong();
        lastGame = in.readInt();
        lastUsed = in.readLong();
        puzzleId = in.readString();
        games =new ArrayList<>();
        // games is always a new ArrayList after reading, filled using GamePointerVO's class loader
        // so its elements can be rebuilt.
        in.readList(games, GamePointerVO.class.getClassLoader());
        scores = in.createTypedArray(ScoreVO.CREATOR);
    }
}
