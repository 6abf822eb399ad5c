/*
 * Checked exception for Weibo requests that can carry a message, a cause and an HTTP-style status
 * code, which can also be changed after construction with setStatusCode.
 */
package cn.sharesdk.sina.weibo;

public class WeiboException extends Exception {
   private static final long serialVersionUID = 475022994858770424L;
   /**
    * Stays -1 for every constructor that takes no statusCode argument, so -1 means no code was
    * supplied.
    */
   private int statusCode = -1;

   public WeiboException() {
   }

   public WeiboException(int statusCode) {
      this.statusCode = statusCode;
   }

   public WeiboException(Exception cause) {
      super(cause);
   }

   public WeiboException(String message) {
      super(message);
   }

   public WeiboException(String message, int statusCode) {
      super(message);
      this.statusCode = statusCode;
   }

   public WeiboException(String message, Exception cause) {
      super(message, cause);
   }

   public WeiboException(String message, Exception cause, int statusCode) {
      super(message, cause);
      this.statusCode = statusCode;
   }

   public WeiboException(String message, Throwable cause) {
      super(message, cause);
   }

   public WeiboException(Throwable cause) {
      super(cause);
   }

   public int getStatusCode() {
      return this.statusCode;
   }

   public void setStatusCode(int statusCode) {
      this.statusCode = statusCode;
   }
}
