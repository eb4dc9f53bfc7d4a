/*
 * All tasks share one static single-thread executor, so a task whose doInBackground blocks holds
 * back every task started after it. state becomes RUNNING on the caller's thread and FINISHED on
 * the main thread just before onPostExecute.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground off the main thread and hands its result to onPostExecute on the main
 * thread. Tasks run one at a time in the order they were started.
 */
public abstract class BackgroundTask
{
  public enum LoadState { PENDING, RUNNING, FINISHED }

  private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

  public volatile LoadState state = LoadState.PENDING;

  protected abstract Object doInBackground();

  protected void onPreExecute()
  {
  }

  protected void onPostExecute(Object result)
  {
  }

  protected void onCancelled()
  {
  }

  public final void execute()
  {
    this.state = LoadState.RUNNING;
    onPreExecute();
    Handler mainHandler = new Handler(Looper.getMainLooper());
    EXECUTOR.execute(() -> {
      // If this throws, nothing is posted: onPostExecute is skipped and state stays RUNNING.
      Object result = doInBackground();
      mainHandler.post(() -> {
        this.state = LoadState.FINISHED;
        onPostExecute(result);
      });
    });
  }
}
