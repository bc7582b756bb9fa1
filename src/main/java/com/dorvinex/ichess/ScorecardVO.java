/*
 * Parcelable tally of game results (played, wins, losses, draws, wins by colour) plus time spent.
 * The only constructor takes a Parcel, so instances are built by unparcelling, and the seven ints
 * must be read in exactly the order writeToParcel writes them.
 */
package com.dorvinex.ichess;

import android.os.Parcel;
import android.os.Parcelable;

public class ScorecardVO implements Parcelable
{

    public int gamesPlayed;
    public int wins;
    public int losses;
    public int draws;
    public int whiteWins;
    public int blackWins;
    public int timeSpent;

    public ScorecardVO(Parcel in)
    {
        gamesPlayed = in.readInt();
        wins = in.readInt();
        losses = in.readInt();
        draws = in.readInt();
        whiteWins = in.readInt();
        blackWins = in.readInt();
        timeSpent = in.readInt();
     }


    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(gamesPlayed);
        dest.writeInt(wins);
        dest.writeInt(losses);
        dest.writeInt(draws);
        dest.writeInt(whiteWins);
        dest.writeInt(blackWins);
        dest.writeInt(timeSpent);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Android uses this CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ScorecardVO> CREATOR
            = new Parcelable.Creator<ScorecardVO>()
    {
        public ScorecardVO createFromParcel(Parcel in)
        {
            return new ScorecardVO(in);
        }

        public ScorecardVO[] newArray(int size)
        {
            return new ScorecardVO[size];
        }
    };

}
