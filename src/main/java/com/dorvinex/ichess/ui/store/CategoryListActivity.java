/*
 * Shows the store's categories as a grid of cards, each with a name and icon, and opens the puzzle
 * list for a category when its card is tapped. onCreate loads the category names, sets up the
 * toolbar and attaches the inner adapter to a grid. The adapter reads the activity's categories
 * and categoryIcons arrays by the same position, so the two arrays are shared state that must line
 * up. Each tap starts the next screen and then logs an analytics event carrying the category name.
 */
package com.dorvinex.ichess.ui.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.ichess.util.AnalyticsHelper;

import app.resources.ArrayRes;
import app.resources.IntegerRes;
import app.resources.DrawableRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.resources.ViewIds;

public class CategoryListActivity extends AppCompatActivity {
    CategoryAdapter adapter;
    /**
     * Filled in onCreate before the adapter is attached; it sets both the item count and the text
     * for each position.
     */
    private String[] categories;
    // Screen name reported to analytics
    private static final char screenName[] = {
            'C','a','t','e','g','o','r','y','S','c','r','e','e','n'
    };
    /**
     * Entry i is the icon for categories[i], so the string array must not be longer than these
     * eight entries.
     */
    private static final int categoryIcons[] = {
            DrawableRes.ic_category_monthly,DrawableRes.ic_category_best,DrawableRes.ic_category_hard,
            DrawableRes.ic_category_player,DrawableRes.ic_category_opening,DrawableRes.ic_category_mate,
            DrawableRes.ic_category_attack,DrawableRes.ic_category_ending
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_category);
        categories = getResources().getStringArray(ArrayRes.array_store_categories);
        RecyclerView rv = findViewById(ViewIds.recycler_view);

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow this shows arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(StringRes.store_categories);
        adapter = new CategoryAdapter(this);
        // The column count comes from an integer resource, so it can differ per device
        // configuration.
        rv.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(IntegerRes.grid_columns)));
        rv.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        int id = menuItem.getItemId();

        // The up arrow acts as Back, and the item is still passed on to the superclass.
        if (id ==  android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * An inner, non-static class, so binding can read the outer activity's categories and
     * categoryIcons arrays.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
        private final Context context;
        public class CategoryViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public ImageView iconView;
            public CardView cardView;

            public CategoryViewHolder(View v) {
                super(v);
                cardView = v.findViewById(ViewIds.card_view);
                iconView = v.findViewById(ViewIds.category_icon);
                nameView = v.findViewById(ViewIds.category_name);
            }
        }

        public CategoryAdapter(Context context) {
            this.context = context;
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {
            // attachToRoot is false because the RecyclerView adds the item view itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.category_card, parent, false);
            return new CategoryViewHolder(v);
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            // Position runs from 0 to categories.length - 1 and indexes both arrays.
            final String categoryName = categories[position];
            holder.nameView.setText(categoryName);
            holder.iconView.setImageResource(categoryIcons[position]);
            // A recycled holder gets a new listener on each bind, and the final categoryName fixes
            // the category each listener opens.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CategoryListActivity.this, PuzzleListActivity.class);
                    // The category name is passed as the "Category" extra, together with a "Type"
                    // of 0.
                    intent.putExtra("Type", 0);
                    intent.putExtra("Category", categoryName);
                    context.startActivity(intent);
                    // The screen name is built into a String and used for both of the first two
                    // arguments.
                    AnalyticsHelper.logEvent(new String(screenName), new String(screenName),
                            "category_val", getApplication(), categoryName);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The categories array sets the count, so every bound position needs a matching icon.
            return categories.length;
        }

    }
}
