/*
 * Carries a dialog failure message with a numeric error code and the failing URL; both extra
 * values are readable only inside this package.
 */
package cn.sharesdk.facebook;

public class DialogError extends Throwable {
   private static final long serialVersionUID = 1L;
   private int mErrorCode;
   private String mFailingUrl;

   public DialogError(String message, int errorCode, String failingUrl) {
      super(message);
      this.mErrorCode = errorCode;
      this.mFailingUrl = failingUrl;
   }

   int getErrorCode() {
      return this.mErrorCode;
   }

   String getFailingUrl() {
      return this.mFailingUrl;
   }
}
