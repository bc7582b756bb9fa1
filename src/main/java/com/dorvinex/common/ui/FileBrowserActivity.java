/*
 * A file picker screen. The list always starts with the recent files that still exist, then "..",
 * then the current folder's subfolders, then its files that match the pattern. The entries list
 * and the adapter are filled in step, so a clicked position indexes both. Choosing a folder
 * refills the list, and choosing a file ends the screen with its path.
 */
package com.dorvinex.common.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.resources.LayoutRes;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks a file: the recent files first, then the folders and the files of the current folder
 * whose names match the "file_type" pattern. A folder opens, ".." goes up, a file is returned as
 * KEY_FILE_PATH.
 */
public class FileBrowserActivity extends CommonActivity {
    private static final String UP = "..";
    /**
     * Parallel to the adapter's labels: entries.get(position) is the File behind the label shown
     * at that position.
     */
    private final List<File> entries = new ArrayList<File>();
    private ArrayAdapter<String> adapter;
    /**
     * A regular expression that must match the whole file name, since String.matches is used; null
     * lets every file through.
     */
    private String pattern;
    private List<String> recentFiles = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.file_browser);
        Intent intent = getIntent();
        pattern = intent.getStringExtra("file_type");
        String recent = intent.getStringExtra("recent_files");
        if (!TextUtils.isEmpty(recent)) {
            // One path per line; showFolder drops lines that no longer name an existing file.
            recentFiles = Arrays.asList(recent.split("\n"));
        }
        ListView list = (ListView) findViewById(android.R.id.list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = entries.get(position);
                if (file.isDirectory()) {
                    showFolder(file);
                } else {
                    // Recent files reach this branch as well, so a recent entry is returned just
                    // like a file from the folder.
                    setResult(RESULT_OK, new Intent().putExtra("KEY_FILE_PATH", file.getPath()));
                    finish();
                }
            }
        });
        // Browsing always begins at the root of external storage.
        showFolder(Environment.getExternalStorageDirectory());
    }

    private boolean matches(File file) {
        return pattern == null || file.getName().matches(pattern);
    }

    /**
     * Rebuilds the whole list, so the recent files appear again at the top of every folder shown.
     */
    void showFolder(File dir) {
        entries.clear();
        adapter.clear();
        for (String path : recentFiles) {
            File file = new File(path);
            if (file.isFile()) {
                entries.add(file);
                adapter.add(file.getName());
            }
        }
        File parent = dir.getParentFile();
        // At the file-system root there is no parent, so no ".." row is added.
        if (parent != null) {
            entries.add(parent);
            adapter.add(UP);
        }
        File[] files = dir.listFiles();
        // listFiles returns null for a folder that can't be read; the list then holds only the
        // recent files and "..".
        if (files != null) {
            // File sorts by its path, so names come out in lexicographic order; both loops below
            // keep that order.
            Arrays.sort(files);
            for (File file : files) {
                if (file.isDirectory()) {
                    entries.add(file);
                    // Folders get a trailing separator so they can be told apart from files, e.g.
                    // "Download/".
                    adapter.add(file.getName() + File.separator);
                }
            }
            for (File file : files) {
                if (file.isFile() && matches(file)) {
                    entries.add(file);
                    adapter.add(file.getName());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Sets the result explicitly before closing, so the caller always receives RESULT_CANCELED
        // when the user backs out.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
