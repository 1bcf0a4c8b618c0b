package com.meltavex.estate.android.widget.gallery;

/**
 * The app's background task: doInBackground on a worker thread, onPostExecute on the main
 * thread, started with execute. It runs on android.os.AsyncTask.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
