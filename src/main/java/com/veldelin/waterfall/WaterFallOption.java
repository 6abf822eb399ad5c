/*
 * Holds mutable waterfall settings: column count and item width from the constructor, plus
 * defaults for the other fields.
 */
package com.veldelin.waterfall;

public class WaterFallOption {
    public int column_count = 3;
    public int pageCount = 30;
    public int itemWidth;
    public int pictureTotalCount = 10000;
    public int message_delay = Constants.MESSAGE_DELAY;

    public WaterFallOption(int width, int columnCount) {
        itemWidth = width;
        column_count = columnCount;
    }
}
