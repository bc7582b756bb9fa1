/*
 * Shows a grid of store puzzles for one of three list types read from the launching intent: a
 * category, top sellers, or the user's purchases. onCreate sets up the toolbar and grid, then
 * starts a PuzzleLoadTask. That task fetches from StoreClient off the UI thread, then in
 * onPostExecute either installs the first list in a new PuzzleAdapter or appends a further page to
 * the same list. For the first two types, a scroll listener asks for the next page when the grid
 * reaches its end, keyed by the published date of the last puzzle held. hasMorePages stops a new
 * request from starting while one is pending.
 */
package com.dorvinex.ichess.ui.store;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.ichess.util.AnalyticsHelper;
import com.dorvinex.ichess.util.store.StoreCache;
import com.dorvinex.ichess.util.store.StoreClient;

import app.resources.IntegerRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.resources.ViewIds;

import app.util.AppAnalytics;

import puzzle.store.model.Puzzle;

import java.util.List;

public class PuzzleListActivity extends StoreParentActivity {

	int listType; // 0: Category Listing, 1: Top Sellers Listing, 2: My Purchases Listing

	/**
	 * Stays null until the first load finishes. onPostExecute uses that null to tell the first
	 * load from a paged one, and later pages are added to this same list.
	 */
	List<Puzzle> puzzles;
	PuzzleAdapter adapter;
	ProgressBar progressBar;
	RecyclerView puzzleRecycler;
	String category;

	/**
	 * Created in onCreate and shared by the scroll listener and onPostExecute, which attaches it
	 * to the grid.
	 */
	GridLayoutManager gridLayout;
	int visibleItemCount, firstVisibleItem, totalItemCount;
	/**
	 * Cleared as soon as a page request starts, so that further scroll events don't start a second
	 * request; set again when a page brings puzzles.
	 */
	boolean hasMorePages = true;

	@Override
	public void refreshPuzzles (){
		// The adapter is null until the first load finishes, so a refresh before then does
		// nothing.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		AnalyticsHelper.trackScreen (this, "PuzzleListActivity", PuzzleListActivity.class);

		setContentView(LayoutRes.puzzle_list);

		// A missing extra gives 0, which means a category listing.
		listType =  getIntent().getIntExtra("Type", 0);

		final Toolbar toolbar = findViewById(ViewIds.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (listType == 0) {
			// Only the category type reads this extra; for the others category stays null, and the
			// task uses it only in its category branch.
			category = getIntent().getStringExtra("Category");
			getSupportActionBar().setTitle(category);
		} else if (listType == 1) {
			getSupportActionBar().setTitle(StringRes.store_top_selling);
		} else if (listType == 2) {
			getSupportActionBar().setTitle(StringRes.store_my_purchases);
		}

		progressBar = findViewById(ViewIds.progress_bar);
		puzzleRecycler = findViewById(ViewIds.puzzle_list_recycler);

		gridLayout = new GridLayoutManager(this, getResources().getInteger(IntegerRes.grid_columns));

		if (puzzles != null) {

			progressBar.setVisibility(View.GONE);
			adapter = new PuzzleAdapter(this, puzzles);
			puzzleRecycler.setLayoutManager(gridLayout);
			puzzleRecycler.setAdapter(adapter);

		} else {
			// "-1" requests the first page; later pages pass a published date instead.
			new PuzzleLoadTask (this, category, "-1", listType).execute();
		}

		// Purchases are fetched in one request, so only the other two types get paging.
		if (listType != 2) {

			puzzleRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

					if(dy > 0) {

						// Recycle View scrolling downwards...
						// this if statement detects when user reaches the end of recycle view

						firstVisibleItem = gridLayout.findFirstVisibleItemPosition();

						totalItemCount = gridLayout.getItemCount();
						visibleItemCount = gridLayout.getChildCount();
						// Example: first visible item 16, 8 children on screen, 24 items in total:
						// 16 + 8 >= 24, so the last row is showing and the next page is requested.
						if (hasMorePages && firstVisibleItem + visibleItemCount >= totalItemCount) {

							hasMorePages = false;

							//Last puzzle from the stored list
							Puzzle puzzle = puzzles.get(puzzles.size()-1);
							// The last puzzle's published date is the cursor that StoreClient
							// continues from.
							new PuzzleLoadTask(PuzzleListActivity.this, category, puzzle.getPublishedDate(), listType).execute();
						}
					}
				}
			});
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	private class PuzzleLoadTask extends AsyncTask<String, Void, String> {

		List<Puzzle> loadedPuzzles;
		Activity activity;
		String category, filter; int listType;

		public PuzzleLoadTask (Activity activity, String category, String filter, int listType) {
			this.activity = activity;
			this.filter = filter;
			this.category = category;
			this.listType = listType;
		}

		@Override
		protected void onPreExecute() {
			// Executed on the UI thread before doInBackground
		}

		/**
		 * Strips paidSuffix from each id and joins them with commas. For example, two ids "a" and
		 * "b" without the suffix give "a,b", because the trailing comma is deleted. A null or
		 * empty list gives "".
		 */
		private String joinIds (List<String> ids) {

			StringBuilder sb = new StringBuilder();

			if (ids != null) {
				for (int i = 0; i < ids.size(); i++) {

					// Removes the paid suffix
					String productId = ids.get(i).replace(StoreParentActivity.paidSuffix, "");

					sb.append(productId);
					sb.append(',');
				}

				if (sb.length() > 0)
					sb.deleteCharAt(sb.length() - 1);
			}

			return sb.toString();
		}

		@Override
		protected String doInBackground(String... v) {

			// Each type has its own endpoint; any other value leaves loadedPuzzles null.
			if (listType == 0) {
				loadedPuzzles = StoreClient.listPuzzles(category, filter);

			} else if (listType == 1) {
				loadedPuzzles = StoreClient.listTopSelling();

			} else if (listType == 2) {

				List<String> productIds = StoreCache.getInstance().getUniqueNames();

				// No cached ids means no request, so loadedPuzzles stays null and onPostExecute
				// shows the no-purchases message.
				if (!productIds.isEmpty()) {

					String productIdsStr;

					// Full version users get the ids without the paid suffix
					if (AnalyticsHelper.isFullVersion()) {
						productIdsStr = joinIds(productIds);

					} else {
						productIdsStr = AppAnalytics.join(productIds);
					}

					loadedPuzzles = StoreClient.listPublisherPuzzles(productIdsStr);
				}
			}

			// The result is ignored; onPostExecute reads loadedPuzzles instead.
			return null;
		}


		@Override
		protected void onProgressUpdate(Void... values) {
			// Executed on the UI thread
		}


		@Override
		protected void onPostExecute(String result) {

			progressBar.setVisibility(View.GONE);

			// A failed or skipped load of any type, or an empty purchase list, shows the
			// no-purchases message.
			if (loadedPuzzles == null || (loadedPuzzles.size() == 0 && listType == 2 )) {
				Toast.makeText(PuzzleListActivity.this, StringRes.msg_no_purchases, Toast.LENGTH_LONG).show();
			}

			// Initial Load
			if (puzzles == null) {

				// The grid gets its layout manager and adapter only here, on the first result.
				puzzles = loadedPuzzles;
				adapter = new PuzzleAdapter(activity, puzzles);
				puzzleRecycler.setLayoutManager(gridLayout);
				puzzleRecycler.setAdapter(adapter);

			}

			// Paged Load
			else if (loadedPuzzles != null) {

				puzzles.addAll(loadedPuzzles);
				// An empty page ends paging; a page with puzzles lets the scroll listener request
				// again.
				hasMorePages = !loadedPuzzles.isEmpty();
				adapter.notifyDataSetChanged();
			}
		}
	}
}
