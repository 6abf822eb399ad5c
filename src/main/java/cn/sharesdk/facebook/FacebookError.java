/*
 * Unchecked-free error type holding a message plus an optional error type and numeric code; the
 * one-argument form leaves the type null and the code 0.
 */
package cn.sharesdk.facebook;

public class FacebookError extends Throwable {
   private static final long serialVersionUID = 1L;
   private int mErrorCode;
   private String mErrorType;

   public FacebookError(String message) {
      super(message);
      this.mErrorCode = 0;
   }

   public FacebookError(String message, String type, int code) {
      super(message);
      this.mErrorCode = 0;
      this.mErrorType = type;
      this.mErrorCode = code;
   }

   public int getErrorCode() {
      return this.mErrorCode;
   }

   public String getErrorType() {
      return this.mErrorType;
   }
}
