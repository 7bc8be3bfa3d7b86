/*
 * Builds and starts a Volley RequestQueue that caches responses on disk in a "volley" folder under
 * the app's cache directory, capped at cacheSize bytes. The two-argument overload passes a null
 * stack, which falls back to HurlStack.
 */
package jp.pelvovo.tdralert.loader;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class MyVolley {

  private static final String DEFAULT_CACHE_DIR = "volley";

  public static RequestQueue newRequestQueue(Context context, HttpStack stack, int cacheSize) {
    File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);
    if (stack == null) {
      stack = new HurlStack();
    }
    BasicNetwork network = new BasicNetwork(stack);

    DiskBasedCache cache = new DiskBasedCache(cacheDir, cacheSize);
    RequestQueue queue = new RequestQueue(cache, network);
    // The queue is started before it is returned, so callers can add requests right away.
    queue.start();
    return queue;
  }

  public static RequestQueue newRequestQueue(Context context, int cacheSize) {
    return newRequestQueue(context, null, cacheSize);
  }
}
