/*
 * Holds a string and an int status as a plain mutable bean with no parceling; RewardInfo embeds
 * one alongside its reward list.
 */
package com.dorvinex.gift.pojo;

public class MyBean {

    private String myData;
    int status;

    /**
     * getData and setData read and write the field myData.
     */
    public String getData() {
        return myData;
    }

    public int getStatus() {
        return status;
    }

    public void setData(String myData) {
        this.myData = myData;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    @Override
    public String toString() {
        return "MyBean{" +
                "myData='" + myData + '\'' +
                ", status=" + status +
                '}';
    }
}
