/*
 * Shows store puzzle packs as cards in a RecyclerView, with an icon loaded over the network, the
 * title, the publisher, a line with the puzzle count and difficulty, and a price. The price label
 * is chosen in order: a purchased label if the product is owned, then a price cached in StoreCache
 * for that product id, then the puzzle's own price. Tapping a card opens PuzzleDetailActivity with
 * the puzzle's fields as intent extras, and the icon acts as a shared element where the platform
 * supports it. In the full version, product ids pass through StoreParentActivity.withPaidSuffix
 * before they are looked up or handed on.
 */
package com.dorvinex.ichess.ui.store;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.ichess.util.AnalyticsHelper;
import com.dorvinex.ichess.util.Constants;
import com.dorvinex.ichess.util.store.StoreCache;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import app.resources.LayoutRes;
import app.resources.StringRes;
import app.resources.ViewIds;
import puzzle.store.model.Puzzle;

import java.util.List;

public class PuzzleAdapter extends RecyclerView.Adapter<PuzzleAdapter.PuzzleViewHolder> {

    /**
     * Read directly by callers and by every bind; getItemCount treats null as an empty list.
     */
    public List<Puzzle> puzzles;
    Activity activity;

    public PuzzleAdapter(Activity activity, List<Puzzle> puzzles) {
        this.puzzles = puzzles;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 items, so the RecyclerView stays empty instead of throwing.
        if (puzzles == null || puzzles.size() == 0) {
            return 0;
        }
        return puzzles.size();
    }

    @Override
    public void onBindViewHolder(PuzzleViewHolder holder, int position) {
        final Puzzle puzzle = puzzles.get(position);
        // The puzzle's icon path is appended to the base URL as it is, with no separator added
        // here.
        String iconUrl = new String(Constants.IMAGE_BASE_URL);
        iconUrl = iconUrl + puzzle.getIcon();
        // NO_CACHE makes Picasso skip its memory cache for this request, so the icon is fetched
        // again on every bind.
        Picasso.get().load(iconUrl).memoryPolicy(MemoryPolicy.NO_CACHE).into(holder.iconView);
        String productId = puzzle.getProductId();
        // withPaidSuffix adds the suffix only when it is not already present, so the id never gets
        // two suffixes.
        if (AnalyticsHelper.isFullVersion()) {
            productId = StoreParentActivity.withPaidSuffix(productId, activity);
        }
        // The anonymous listener needs an effectively final copy. The purchased check and price
        // lookup below use this suffixed id.
        final String finalProductId = productId;
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PuzzleDetailActivity.class);
                intent.putExtra("Title", puzzle.getTitle());
                // The product id is worked out again at click time from the same puzzle and flags,
                // so it matches finalProductId.
                String productId = puzzle.getProductId();
                if (AnalyticsHelper.isFullVersion()) {
                    productId = StoreParentActivity.withPaidSuffix(productId, activity);
                }
                intent.putExtra("ProductId", productId);
                intent.putExtra("PublisherName", puzzle.getPublisherName());
                intent.putExtra("PublisherId", puzzle.getPublisherId());
                intent.putExtra("PuzzleCount", puzzle.getCountOfPuzzles());
                intent.putExtra("File", puzzle.getFile());
                intent.putExtra("Level", puzzle.getLevel());
                intent.putExtra("Desc", puzzle.getDesc());
                intent.putExtra("Icon", puzzle.getIcon());

                ImageView iconView = holder.iconView;
                String transitionName = activity.getString(StringRes.transition_store);
                // Scene transitions exist from API 21. Older devices start the detail screen with
                // no shared-element animation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ActivityOptions options =
                            ActivityOptions.makeSceneTransitionAnimation(activity, iconView, transitionName);
                    activity.startActivity(intent, options.toBundle());
                } else {
                    activity.startActivity(intent);
                }
            }
        });
        StoreCache storeCache = StoreCache.getInstance();
        String price;

        if (PuzzleDetailActivity.isPurchased(finalProductId)) {
            price = activity.getString(StringRes.store_purchased);
        } else {
            // The entries map holds prices keyed by product id, filled by the inventory query in
            // StoreParentActivity.
            if (storeCache.entries.containsKey(finalProductId)) {
                price = storeCache.entries.get(finalProductId);
            } else {
                price = puzzle.getPrice();
            }
        }
        holder.priceText.setText(price);
        holder.titleText.setText(puzzle.getTitle());
        String publisher = puzzle.getPublisherName();
        holder.publisherText.setText(publisher);
        // For example, a count of 25 and level 3 gives "25 <puzzle title> | <difficulty> : 3",
        // with the two labels taken from string resources.
        String details = puzzle.getCountOfPuzzles() + " " + activity.getString(StringRes.msg_channel_puzzle_title) + " | " + activity.getString(StringRes.difficulty) + " : " + puzzle.getLevel();
        holder.detailsText.setText(details);
    }

    @Override
    public PuzzleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the item view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.puzzle_card, parent, false);
        return new PuzzleViewHolder(itemView);
    }

    /**
     * Looks up each view once per inflated card, so rebinding only sets values.
     */
    public class PuzzleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText, publisherText, detailsText, priceText;
        public ImageView iconView;
        public CardView cardView;

        public PuzzleViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(ViewIds.card_view);
            iconView = itemView.findViewById(ViewIds.puzzle_icon);
            priceText = itemView.findViewById(ViewIds.intro_price);
            titleText = itemView.findViewById(ViewIds.intro_title);
            publisherText = itemView.findViewById(ViewIds.intro_publisher);
            detailsText = itemView.findViewById(ViewIds.puzzle_details);
        }
    }

}
