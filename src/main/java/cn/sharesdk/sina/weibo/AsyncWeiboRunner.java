package cn.sharesdk.sina.weibo;

import android.content.Context;

public final class AsyncWeiboRunner {
   t requestHandler;

   public AsyncWeiboRunner(t requestHandler) {
      this.requestHandler = requestHandler;
   }

   /**
    * Runs the request on a new thread; listener callbacks fire on that thread.
    */
   public final void a(String url, w params, String httpMethod, RequestListener listener) {
      (new Thread(new b(this, listener, url, params, httpMethod))).start();
   }

   public interface RequestListener {
      void onComplete(String response);

      void onError(Throwable e);

      Context getContext();
   }
}
