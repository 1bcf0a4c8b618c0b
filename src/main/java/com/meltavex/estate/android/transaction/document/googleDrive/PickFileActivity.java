/*
 * Lets the user pick one file from Google Drive. onCreate wires a RecyclerView to a
 * PickFileAdapter and starts PickFileAsync with a fixed list of image, PDF, text, HTML and Office
 * mime types. The task pages through Drive on a background thread, adds each page to the adapter's
 * list on the UI thread and refreshes the view. Tapping a row's radio button records the selection
 * and reveals the save button. A save click shows the chosen file's name and id in a toast and
 * closes the activity. A progress image is visible from onPreExecute until onPostExecute.
 */
package com.meltavex.estate.android.transaction.document.googleDrive;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.meltavex.estate.android.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PickFileActivity extends AppCompatActivity {

    private static final String TAG = "PickFileActivity";

    /**
     * Request code passed to startActivityForResult when Drive access needs the user's consent.
     */
    private final int  requestCode = 9002;
    private ImageView progressImage;

    private PickFileAdapter   adapter;

    private void onSaveClicked(View view) {
        saveSelection();
    }

    /**
     * Does nothing while selectedPosition is -1, its value before any row is picked, so the
     * activity stays open until a file is chosen.
     */
    private void saveSelection() {
        if (adapter.selectedPosition > -1) {
            Pickfile selected =  adapter.items.get(adapter.selectedPosition);
            Toast.makeText(this, selected.name+": "+ selected.id, Toast.LENGTH_SHORT).show();
            finish();
        }

    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_googledrive_pickfile);

        ArrayList<Pickfile> items = new ArrayList<Pickfile>();
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager  manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        // The adapter copies this empty list into its own, so rows are later added through
        // adapter.items, never through this local list.
        adapter = new PickFileAdapter(items);
        recyclerView.setAdapter(adapter);

        progressImage = findViewById(R.id.pick_progress_image);

        Button saveButton = findViewById(R.id.pick_file_save);
        // The adapter holds the button so the first radio click can make it visible.
        adapter.saveButton = saveButton;
        saveButton.setOnClickListener(this::onSaveClicked);

        String[] mimeTypes = new String[] {"image/png", "image/jpeg", "application/pdf", "text/plain", "text/html",
                "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"};

        // The query, field list and paging are built in listFiles, which runs off the UI thread.
        PickFileAsync task = new PickFileAsync();
        task.execute(mimeTypes);


    }

    private class PickFileAsync extends AsyncTask<String[], Integer, Void> {

        /**
         * Requests id, name, size and modified time for up to 100 files a page that match any of
         * the given mime types. It repeats with each returned page token until the token is null
         * or empty. Files returned without a size are dropped.
         */
        private void listFiles(Drive service, String[] mimeTypes) throws IOException {
            Drive.Files.List request = service.files().list();
            request.setFields("nextPageToken, files(id, name, size, modifiedTime)").setPageSize(100);

            StringBuilder mimeTypeString =  new StringBuilder();
            boolean first = true;
            // Joins the types with " or ", so {"image/png", "text/plain"} yields
            // "mimeType='image/png' or mimeType='text/plain'"; the first flag keeps a leading " or
            // " off the string.
            for (String type: mimeTypes) {
                if (first) {
                    first = false;
                } else {
                    mimeTypeString.append(" or ");
                }
                mimeTypeString.append(String.format("mimeType='%s'",type));
                }
            request.setQ(mimeTypeString.toString());
            Log.d(TAG, "mimeTypes: "+mimeTypeString.toString());
            int i=0;
            do {
                FileList result = request.execute();
                List<File> files = result.getFiles();
                // The page is gathered here and added on the UI thread, which reads the list.
                List<Pickfile> page = new ArrayList<Pickfile>();
                for (File file : files) {
                    if (file.getSize() != null)
                    page.add(new Pickfile(file.getId(),
                            file.getName(), file.getSize(),
                            ""+file.getModifiedTime()));
                }
                runOnUiThread(() -> adapter.items.addAll(page));
                // The page counter is published only to trigger a refresh, which runs after the
                // page is added. onProgressUpdate ignores the value.
                this.publishProgress(i++);
                // The token from this result feeds the loop condition; a null or empty token ends
                // the paging.
                request.setPageToken(result.getNextPageToken());
                Log.i(TAG, "files number: "+result.getFiles().size()+" next pageToken: "+result.getNextPageToken());

            } while (request.getPageToken() != null &&
                        request.getPageToken().length() > 0);
        }


        @Override
        protected Void doInBackground(String[]... strings) {
            try {
                listFiles(GoogleDrivePickFileActivity.drive, strings[0]);
                if (adapter.getItemCount() == 0) {
                    Log.w(TAG, "No matched document found in Google Drive, Please try again.");
                }

            } catch (UserRecoverableAuthIOException e) {
                startActivityForResult(e.getIntent(), requestCode);
              } catch (IOException e) {
                Log.w(TAG, e.getMessage(), e);
            }

           return null;
        }


        /**
         * Runs on the UI thread after {@link #doInBackground}. The
         * specified result is the value returned by {@link #doInBackground}.
         *
         * <p>This method won't be invoked if the task was cancelled.</p>
         *
         * @param aVoid The result of the operation computed by {@link #doInBackground}.
         * @see #onPreExecute
         * @see #doInBackground
         * @see #onCancelled(Object)
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Hides the progress image whether the listing succeeded, found nothing or failed,
            // then refreshes once more.
            progressImage.setVisibility(View.INVISIBLE);
            adapter.notifyDataSetChanged();
        }

        /**
         * can use UI thread here.
         *
         * @param values The values indicating progress.
         * @see #publishProgress
         * @see #doInBackground
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            adapter.notifyDataSetChanged();

        }

        /**
         * Runs on the UI thread before {@link #doInBackground}.
         *
         * @see #onPostExecute
         * @see #doInBackground
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the background work starts; onPostExecute hides it again.
            progressImage.setVisibility(View.VISIBLE);
            Log.i(TAG, "Starting loading files from Google Drive.");

        }


    }

}
