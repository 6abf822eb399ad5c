/*
 * Checked exception that carries an integer error code next to the usual message and cause. The
 * four constants give codes for I/O, JSON, unknown-format and illegal-state failures. VeldelinData
 * catches it from its WebRequest calls and turns it into null or false results.
 */
package com.veldelin.image;

public class VeldelinException extends Exception {
	private static final long serialVersionUID = -9049315396288804023L;
	public static final int IOEXCEPTION = 5003;
	public static final int ERROR_FORMAT_UNKNOWN = 5002;
	public static final int ERROR_JSON = 5001;
	public static final int ILLEGALSTATE = 5004;
	
	/**
	 * Every constructor overwrites this -1 default.
	 */
	private int errorCode = -1;
	
	public VeldelinException(int errorCode) {
		super();
		this.errorCode = errorCode;
	}

	public VeldelinException(int errorCode, String detailMessage) {
		super(detailMessage);
		this.errorCode = errorCode;
	}

	public VeldelinException(int errorCode, String detailMessage,
			Throwable throwable) {
		super(detailMessage, throwable);
		this.errorCode = errorCode;
	}

	public VeldelinException(int errorCode, Throwable throwable) {
		super(throwable);
		this.errorCode = errorCode;
	}

	@Override
	public String getMessage() {
		return super.getMessage();
	}
}
