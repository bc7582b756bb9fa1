/*
 * Shows one publisher's icon, name and description above a grid of its puzzles, and loads more
 * puzzles as the user scrolls. onCreate shows a loading layout and then either restores the
 * publisher and puzzles from saved state or starts LoadPublisherTask with the cursor "-1" for the
 * first page. The task fetches data on a background thread into the activity's fields, and its
 * UI-thread callback either builds the detail layout through showPublisher or appends a further
 * page. The scroll listener that showPublisher installs starts each later page, using the last
 * puzzle's published date as the cursor. The fields publisher, puzzles and hasMore are shared by
 * the task and the UI code.
 */
package com.dorvinex.ichess.ui.store;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.ichess.util.AnalyticsHelper;
import com.dorvinex.ichess.util.Constants;
import com.dorvinex.ichess.util.store.StoreClient;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import app.resources.IntegerRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.shared.res.ThemeRes;
import app.resources.ViewIds;
import puzzle.store.model.Publisher;
import puzzle.store.model.Puzzle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PublisherDetailActivity extends StoreParentActivity {
    Publisher publisher;
    List<Puzzle> puzzles;
    GridLayoutManager layoutManager;
    RecyclerView recyclerView;
    PuzzleAdapter adapter;
    String publisherId;
    boolean loading;
    /**
     * Starts true. It is cleared when a page load starts and is set again only when that page
     * returns puzzles.
     */
    boolean hasMore = true;
    /**
     * Scroll measurements taken from the layout manager on each downward scroll event.
     */
    int visibleCount,totalCount,firstVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsHelper.trackScreen(this, "PublisherDetailActivity", PublisherDetailActivity.class);
        // The theme is set before any layout is inflated, so both the loading and detail layouts
        // use it.
        setTheme(ThemeRes.MyTheme);
        // The loading layout stays up until showPublisher replaces it, or until a failed first
        // load ends the screen.
        setContentView(LayoutRes.loading_screen);

        // Every task reads this id for both the publisher lookup and the puzzle search.
        publisherId = getIntent().getStringExtra("PublisherId");
        if (savedInstanceState != null) {
            // The publisher is restored from the one-element list that onSaveInstanceState writes
            // under the class's simple name. The keys must match. A screen saved before its first
            // load finished has neither, and loads again.
            List<Publisher> publisherHolder = (List<Publisher>) savedInstanceState.getSerializable(Publisher.class.getSimpleName());
            publisher = publisherHolder != null ? publisherHolder.get(0) : null;
            puzzles = (List<Puzzle>) savedInstanceState.getSerializable("PuzzleList");
            if(publisher!=null && puzzles!=null){
                showPublisher(publisher,puzzles);
            } else {
                new LoadPublisherTask(this,"-1").execute(new String[]{});
            }
        } else {
            // "-1" is the cursor that marks the first page in both doInBackground and
            // onPostExecute.
            new LoadPublisherTask(this,"-1").execute(new String[]{});
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is not stored, so publisherId keeps the value it was given in onCreate.
        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        int id = menuItem.getItemId();

        // The toolbar's up arrow acts as Back.
        if (id ==  android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The publisher is wrapped in a one-element ArrayList before it is saved. When it is null
        // nothing is written, so a restore finds no publisher and loads again.
        if(publisher!=null) {
            List<Publisher> publisherHolder = new ArrayList();
            publisherHolder.add(publisher);
            savedInstanceState.putSerializable(Publisher.class.getSimpleName(), (Serializable) publisherHolder);
        }
        // The puzzles are saved only after a load has set them. Without them, a restore also falls
        // back to a fresh load.
        if(puzzles!=null) savedInstanceState.putSerializable("PuzzleList", (Serializable)puzzles);
    }

    private void showPublisher(Publisher publisher, List<Puzzle> puzzles){
        // This replaces the loading layout. It runs only after the first page arrives or when
        // saved state is restored.
        setContentView(LayoutRes.publisher_detail);
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden; the publisher's name appears in nameView instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ImageView iconView = findViewById(ViewIds.publisher_image);
        // The icon URL is IMAGE_BASE_URL followed by the publisher's icon path. NO_CACHE keeps
        // Picasso from reading the image from its memory cache.
        String pic = new String(Constants.IMAGE_BASE_URL)+publisher.getIcon();
        Picasso.get().load(pic).memoryPolicy(MemoryPolicy.NO_CACHE).into(iconView);
        recyclerView = findViewById(ViewIds.recycler_view);
        TextView descView = findViewById(ViewIds.publisher_description);
        TextView nameView = findViewById(ViewIds.publisher_name);

        nameView.setText(publisher.getPublisherName());
        descView.setText(publisher.getDesc());
        layoutManager = new GridLayoutManager(PublisherDetailActivity.this, getResources().getInteger(IntegerRes.grid_columns));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) { //only check for more data while scrolling down
                    visibleCount=layoutManager.getChildCount();
                    totalCount=layoutManager.getItemCount();
                    firstVisible=layoutManager.findFirstVisibleItemPosition();
                    // This loads when visibleCount + firstVisible reaches totalCount. For example,
                    // 6 + 14 >= 20 starts a load. hasMore is cleared first so later scroll events
                    // don't start a second task; a page that brings puzzles sets it again.
                    if (hasMore && (visibleCount + firstVisible) >= totalCount ){
                        hasMore = false;
                        // puzzles must not be empty here, because its last element's published
                        // date becomes the cursor for the next page.
                        new LoadPublisherTask(PublisherDetailActivity.this,puzzles.get(puzzles.size()-1).getPublishedDate()).execute(new String[]{});
                    }
                }
            }
        });
        adapter = new PuzzleAdapter(PublisherDetailActivity.this,puzzles);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Results are passed back through outer fields rather than the String result. doInBackground
     * writes publisher, puzzles or nextPage, and onPostExecute reads them on the UI thread.
     */
    private class LoadPublisherTask extends AsyncTask<String, Void, String> {
        String cursor;
        Activity activity;
        List<Puzzle> nextPage;

        public LoadPublisherTask(Activity activity,String cursor) {
            this.activity=activity;
            this.cursor=cursor;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // The publisher is fetched only while it is still null, so later pages and restored
            // screens skip this call.
            if(publisher == null ) publisher = StoreClient.getPublisherInfo(publisherId);
            // The first page replaces puzzles. Later pages are appended on the UI thread, and a
            // null result leaves the list unchanged.
            if(cursor.equals("-1")) {
                puzzles= StoreClient.searchPuzzles(publisherId,cursor);
            }
            else {
                nextPage = StoreClient.searchPuzzles(publisherId,cursor);
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Only the first load builds the layout; without a publisher it ends the screen with a
            // message. Later pages are appended to the adapter's list and notify it.
            if(publisher!=null && cursor.equals("-1")) {
                // Runs only for the first page. This builds the layout, the scroll listener and
                // the adapter.
                showPublisher(publisher,puzzles);
                loading = false;
            }else if(cursor.equals("-1")){
                // A first load that brings no publisher shows a connection message and closes the
                // screen.
                Toast.makeText(activity, StringRes.error_check_internet, Toast.LENGTH_SHORT).show();
                finish();
            }else{
                // A null page leaves hasMore false, because it was cleared when the load started,
                // so paging stops. An empty page clears it explicitly. For example, a page of 10
                // puzzles makes the list 30 long and allows another load.
                if(nextPage!=null) {
                    puzzles.addAll(nextPage);
                    hasMore = !nextPage.isEmpty();
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

    }

    @Override
    public void refreshPuzzles() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
