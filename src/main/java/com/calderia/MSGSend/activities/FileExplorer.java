/*
 * Lets the user pick a file from external storage and hands it back to the calling activity as a
 * result. The caller passes the wanted extensions in the FILE_TYPE extra. onCreate binds the
 * views, attaches an adapter over the files list, then scans storage recursively. It sorts the
 * matches by name and either refreshes the list or shows an empty message. A click returns the
 * file's URI with RESULT_OK, while back sets RESULT_CANCELED.
 */
package com.calderia.MSGSend.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calderia.MSGSend.R;
import com.calderia.MSGSend.adapter.FileAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class FileExplorer extends AppCompatActivity implements FileAdapter.OnFileClickListener {

    private RecyclerView fileList;
    /**
     * This same list object is given to the adapter, so filling and sorting it in place and then
     * calling notifyDataSetChanged updates what is shown.
     */
    private List<File> files = new ArrayList<>();
    private String[] fileTypes;
    private TextView emptyView;
    private FileAdapter adapter;

    private void setupList() {

        fileList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FileAdapter(this, this, files);
        fileList.setAdapter(adapter);
    }

    /**
     * Must run after setupList, because showFiles calls notifyDataSetChanged on the adapter. Per
     * commons-io, a null FILE_TYPE array lists files of every extension.
     */
    private void loadFiles() {

        try {

            files.addAll(FileUtils.listFiles(Environment.getExternalStorageDirectory(),
                    fileTypes, true));
        } catch (Exception e) {
            // no readable external storage: fall through and show the empty view
        }
        showFiles();
    }

    private void showFiles() {

        if (files.size() > 0) {

            fileList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {

            fileList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("No File Found");
        }

        // Case is ignored, so "apple.pdf" sorts before "Notes.txt".
        Collections.sort(files, new Comparator() {
            public int compareByName(File a, File b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareByName((File) o1, (File) o2);
            }
        });
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFileClicked(File file) {

        Intent data = new Intent();
        // A file URI built from the chosen path; the caller reads it from the data of the result
        // intent.
        data.setData(Uri.fromFile(file));
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_explorer);

        fileTypes = getIntent().getStringArrayExtra("FILE_TYPE");
        fileList = findViewById(R.id.files_list_view);
        emptyView = findViewById(R.id.no_external_card);
        setupList();
        loadFiles();
    }
}
