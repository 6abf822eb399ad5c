/*
 * Checked exception carrying no message or cause; its type alone signals the condition.
 */
package cn.sharesdk.wechat.utils;

public class WechatTimelineSupportedException extends Exception {
   private static final long serialVersionUID = -1845654836418110059L;

   public WechatTimelineSupportedException() {
   }
}
