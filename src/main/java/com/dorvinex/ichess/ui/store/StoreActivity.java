/*
 * Store front page: shows a featured puzzle image, three tiles leading to top sellers, categories
 * and purchases, a paged grid of puzzles, and a search box with suggestions. The fetched store
 * index is kept in the static storeData, so it outlives this activity. onCreate shows a loading
 * layout, then either builds the views from storeData at once or first runs a StoreLoadTask. That
 * task calls StoreClient.getPuzzleIndex off the UI thread. Its onPostExecute builds the views on
 * the first load, or appends a page of puzzles to storeData's list and notifies the adapter. The
 * scroll listener asks for the next page, keyed by the last puzzle's published date, and
 * hasMorePages blocks another request until a page with puzzles arrives.
 */
package com.dorvinex.ichess.ui.store;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.common.util.EditorUtil;
import com.dorvinex.ichess.util.AnalyticsHelper;
import com.dorvinex.ichess.util.Constants;
import com.dorvinex.ichess.util.store.StoreClient;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import app.resources.IntegerRes;
import app.resources.LayoutRes;
import app.resources.MenuRes;
import app.resources.StringRes;
import app.resources.ViewIds;

import puzzle.store.model.FeaturedResponse;
import puzzle.store.model.FeaturedSection;
import puzzle.store.model.Puzzle;

import java.util.List;

public class StoreActivity extends StoreParentActivity implements SearchView.OnQueryTextListener {

	/**
	 * Static, so once one load succeeds, later creations of this activity skip the network load.
	 * setupViews and the scroll listener read it, so it must be set before setupViews runs.
	 */
	static FeaturedResponse storeData;

	FeaturedSection featuredSet;

	ImageView featuredImage;
	PuzzleAdapter adapter;
	RecyclerView cardRecycler;

	GridLayoutManager gridLayout;
	int visibleItemCount, firstVisibleItem, totalItemCount;

	/**
	 * Cleared when a page request starts and set again only by a page that brings puzzles.
	 */
	boolean hasMorePages = true;

	/**
	 * Turned into a new String and passed as the first two arguments of every logEvent call here.
	 */
	public static final char[] screenName = new char[]{'S', 't', 'o', 'r', 'e'};

	/**
	 * Replaces the loading layout with the store layout. It requires storeData to be non-null,
	 * since it reads the featured section and the puzzle list from it.
	 */
	private void setupViews () {

		setContentView(LayoutRes.activity_store);

		final Toolbar toolbar = findViewById(ViewIds.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		//Set up the views to their initial values
		featuredImage = findViewById(ViewIds.featured);
		featuredSet = storeData.getFeaturedSection();

		LinearLayout categories = findViewById(ViewIds.ll_cat2);
		categories.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent categoryIntent = new Intent (StoreActivity.this, CategoryListActivity.class);
				StoreActivity.this.startActivity(categoryIntent);
				AnalyticsHelper.logEvent(new String(screenName), new String(screenName), "categories", getApplication(), null);
			}
		});

		LinearLayout top = findViewById(ViewIds.ll_cat1);
		top.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent menuIntent = new Intent (StoreActivity.this, PuzzleListActivity.class);
				// PuzzleListActivity reads "Type": 1 lists top sellers, 2 lists the user's
				// purchases.
				menuIntent.putExtra("Type", 1);
				StoreActivity.this.startActivity(menuIntent);
				AnalyticsHelper.logEvent(new String(screenName), new String(screenName), "top", getApplication(), null);
			}
		});

		LinearLayout myPurchases = findViewById(ViewIds.ll_cat3);
		myPurchases.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent menuIntent = new Intent (StoreActivity.this, PuzzleListActivity.class);
				menuIntent.putExtra("Type", 2);
				StoreActivity.this.startActivity(menuIntent);
				AnalyticsHelper.logEvent(new String(screenName), new String(screenName), "mypu", getApplication(), null);
			}
		});


		cardRecycler = findViewById(ViewIds.puzzle_card_intro);
		gridLayout = new GridLayoutManager(this, getResources().getInteger(IntegerRes.grid_columns));

		cardRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

	        @Override
	        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

	            super.onScrolled(recyclerView, dx, dy);

	            if(dy > 0) { // check for scroll down

					firstVisibleItem = gridLayout.findFirstVisibleItemPosition();

					totalItemCount = gridLayout.getItemCount();
					visibleItemCount = gridLayout.getChildCount();
					// Example: first visible item 10, 6 children, 16 items: 10 + 6 >= 16, so the
					// next page is requested.
					if (hasMorePages && firstVisibleItem + visibleItemCount >= totalItemCount) {

						hasMorePages = false;

						 //Last puzzle from the stored list
						List<Puzzle> puzzles = storeData.getPuzzles();
						Puzzle puzzle = puzzles.get(puzzles.size()-1);

						new StoreLoadTask(StoreActivity.this, puzzle.getPublishedDate()).execute();
					}
	            }
	        }
	    });

		Puzzle featuredPuzzle = featuredSet.getFeaturedPuzzle();
		// The image address is the image base followed by the featured puzzle's graphic name.
		String featuredImageSrc = new String (Constants.IMAGE_BASE_URL) + featuredPuzzle.getFeatureGraphic();

		//Picasso Usage: loads the featured image into the ImageView
		Picasso.get()
		.load(featuredImageSrc)
		.memoryPolicy(MemoryPolicy.NO_CACHE)
		.into(featuredImage);

		// Built on storeData's puzzle list; later pages are added to that list, and
		// notifyDataSetChanged redraws the grid.
		adapter = new PuzzleAdapter(this, storeData.getPuzzles());
		cardRecycler.setLayoutManager(gridLayout);
		cardRecycler.setAdapter(adapter);

		featuredImage.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						if (featuredSet!=null) {

							Puzzle puzzle = featuredSet.getFeaturedPuzzle();

							// Passes the featured puzzle's fields as extras, so the detail screen
							// can show them without another lookup.
							Intent intent = new Intent(StoreActivity.this, PuzzleDetailActivity.class);
							intent.putExtra("Title", puzzle.getTitle());
							intent.putExtra("PublisherName", puzzle.getPublisherName());
							intent.putExtra("PublisherId", puzzle.getPublisherId());

							intent.putExtra("ProductId", puzzle.getProductId());
							intent.putExtra("PuzzleCount", puzzle.getCountOfPuzzles());

							intent.putExtra("Level", puzzle.getLevel());
							intent.putExtra("Desc", puzzle.getDesc());
							intent.putExtra("Icon", puzzle.getIcon());
							intent.putExtra("File", puzzle.getFile());

							StoreActivity.this.startActivity(intent);
							AnalyticsHelper.logEvent(new String(screenName), new String(screenName), "featured", getApplication(), null);
						}
					}
				});
	}

	@Override
	public void refreshPuzzles (){

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		AnalyticsHelper.trackScreen (this, "StoreActivity", StoreActivity.class);

		// The loading layout stays until setupViews calls setContentView with the store layout.
		setContentView(LayoutRes.loading_screen);

		if (storeData != null) {
			setupViews();
		} else {
			// "-1" marks the first page; onPostExecute uses it to choose between building the
			// views and appending a page.
			new StoreLoadTask (this, "-1").execute();
		}
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {

        //Inflate menu items from the XML resource.
        getMenuInflater().inflate(MenuRes.menu_store, menu);

        //Set up the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Searchable info is looked up for this activity's own component, so suggestions come from
        // its searchable configuration.
        ComponentName cn = new ComponentName(this, StoreActivity.class);
        final MenuItem item = menu.findItem(ViewIds.action_search);

        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
		searchView.setOnQueryTextListener(this);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(cn));
        // Keeps the search field expanded rather than collapsed to an icon.
        searchView.setIconifiedByDefault(false);

        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

			@Override
			public boolean onSuggestionSelect(int position) {

				CharSequence queryCs = searchView.getQuery();
				String query = queryCs != null ? queryCs.toString() : null;

				AnalyticsHelper.logEvent(new String(screenName), new String(screenName), "search", getApplication(), query);
				// Returning true tells SearchView the selection is handled, so it does not rewrite
				// the query with the selected item.
				return true;
			}

			@Override
			public boolean onSuggestionClick(int position) {

				// Obtaining the cursor to access the clicked item.
				Cursor cursor = searchView.getSuggestionsAdapter().getCursor();
				// The clicked row's SUGGEST_COLUMN_INTENT_DATA column holds either a publisher id
				// or a product id.
				cursor.moveToPosition(position);

				// Getting the publisher or product id from the cursor.
				String id = cursor.getString(cursor.getColumnIndex( SearchManager.SUGGEST_COLUMN_INTENT_DATA));

				Intent intent;

				// Ids containing "pub-" open the publisher screen; any other id is treated as a
				// product and flagged as coming from search.
				if (id.contains("pub-")) {
					intent = new Intent(StoreActivity.this, PublisherDetailActivity.class);
					intent.putExtra("PublisherId", id);
				} else {
					intent = new Intent (StoreActivity.this, PuzzleDetailActivity.class);
					intent.putExtra("ProductId", id);
					intent.putExtra("Is_Search", true);
				}

				AnalyticsHelper.logEvent(new String(screenName), new String(screenName), "suggest", getApplication(), id);
				StoreActivity.this.startActivity(intent);

				// Returning true stops SearchView from launching the suggestion's own intent.
				return true;
			}
        });

        return true;
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();

        // Clear the new PGN flag
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        // Leaving the store clears this preference flag, so a stored true does not survive the
        // visit.
        editor.putBoolean("new_pgn_available", false);

        EditorUtil.apply(editor);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		//Do nothing
		return false;
	}

	@Override
	public boolean onQueryTextChange(String query) {
		//Do nothing
		return true;
	}

	private class StoreLoadTask extends AsyncTask<String, Void, String> {

		FeaturedResponse loadedStore;
		Activity activity;
		/**
		 * Either "-1" for the first page or the published date of the last puzzle already held.
		 */
		String cursor;

		public StoreLoadTask (Activity activity, String cursor) {
			this.activity = activity;
			this.cursor = cursor;
		}

		@Override
		protected void onPreExecute() {
			// Executed on the UI thread before doInBackground
		}

		@Override
		protected String doInBackground(String... v) {

			// Runs off the UI thread; a null result is handled in onPostExecute.
			loadedStore = StoreClient.getPuzzleIndex(cursor);
			return "Executed";
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			// Executed on the UI thread
		}

		@Override
		protected void onPostExecute(String result) {

			//Initial Load
			if (loadedStore!=null && cursor.equals("-1")) {

				storeData = loadedStore;
				setupViews();

			} else if (loadedStore!=null){

				//Add to the stored list and notify; a page that brings puzzles allows the next one
				storeData.getPuzzles().addAll(loadedStore.getPuzzles());
				hasMorePages = !loadedStore.getPuzzles().isEmpty();
				adapter.notifyDataSetChanged();

			} else if (cursor.equals("-1")) {

				// Without a store there is nothing to show: say so and leave, a later open loads again
				Toast.makeText(StoreActivity.this, StringRes.error_check_internet, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
}
