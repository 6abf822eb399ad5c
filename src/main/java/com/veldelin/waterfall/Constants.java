/*
 * Holds the constants for the message delay and the handler message code used by the waterfall
 * code.
 */
package com.veldelin.waterfall;

public class Constants {
    public final static int MESSAGE_DELAY = 200;
    public final static int HANDLER_WHAT = 1;
}
