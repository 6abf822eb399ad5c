/*
 * Turns the disk size of a file, or the summed lengths of every file under a directory, into text
 * with a unit.
 */
package com.veldelin.image.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Size of a file or of a whole folder tree, as text for the settings page.
 */
public class FileSizeUtil {

	public static String getFileSizeString(File file) {
		return formatSize(getFileSize(file));
	}

	private static long getFileSize(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		// A path that is neither a file nor a listable directory, such as one that does not exist,
		// adds 0.
		if (children != null) {
			for (File child : children) {
				size += getFileSize(child);
			}
		}
		return size;
	}

	private static String formatSize(long size) {
		DecimalFormat format = new DecimalFormat("0.00");
		// Each unit holds below the next power of 1024, so 1536 bytes gives 1.50KB and anything
		// from 1024 MB up stays in GB.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return format.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return format.format(size / (1024.0 * 1024)) + "MB";
		}
		return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}
}
