/*
 * Groups a MyBean with a list of Reward objects; the setter keeps the caller's list itself, so
 * later changes to that list show through getRewardList.
 */
package com.dorvinex.gift.pojo;

import java.util.List;

public class RewardInfo {
    MyBean myBean;
    List<Reward> rewardList;

    public MyBean getMyBean() {
        return myBean;
    }

    public List<Reward> getRewardList() {
        return rewardList;
    }

    public void setMyBean(MyBean myBean) {
        this.myBean = myBean;
    }

    public void setRewardList(List<Reward> rewardList) {
        this.rewardList = rewardList;
    }


    @Override
    public String toString() {
        // The nested parts come from the toString methods of MyBean and of each Reward.
        return "RewardInfo{" +
                "myBean=" + myBean +
                ", rewardList=" + rewardList +
                '}';
    }
}
