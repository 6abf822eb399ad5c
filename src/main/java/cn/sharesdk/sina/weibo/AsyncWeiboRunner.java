package cn.sharesdk.sina.weibo;

import android.content.Context;

public final class AsyncWeiboRunner {
   t requestHandler;

   public AsyncWeiboRunner(t requestHandler) {
      this.requestHandler = requestHandler;
   }

   /**
    * Runs the request on the calling thread; listener callbacks fire before this returns.
    */
   public final void a(String url, w params, String httpMethod, RequestListener listener) {
      (new b(this, listener, url, params, httpMethod)).run();
   }

   public interface RequestListener {
      void onComplete(String response);

      void onError(Throwable e);

      Context getContext();
   }
}
