/*
 * Declares escaping of text, either as a returned String or through an Appendable.
 */
package cn.sharesdk.twitter;

public interface Escaper {
   Appendable escape(Appendable out);

   String escape(String text);
}
