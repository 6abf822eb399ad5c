/*
 * Declares an empty public class with no fields or methods.
 */
package com.sytarix.share;

public class TwitterHelper {
}
