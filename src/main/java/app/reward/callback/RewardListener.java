/*
 * Callback of RewardSyncer.attach, run on the main thread; the list may be null.
 */
package app.reward.callback;

import com.dorvinex.gift.pojo.Reward;

import java.util.List;

/**
 * Receives the signed-in user's rewards loaded by RewardSyncer.attach.
 */
public interface RewardListener {
    void onRewardsLoaded(List<Reward> rewards);
}
