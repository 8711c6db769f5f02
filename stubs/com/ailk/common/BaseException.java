/*
 * Stand-in for the base library's exception (com.ailk.common, not served by any registry): an
 * unchecked exception that may carry an error code.
 */
package com.ailk.common;

public class BaseException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private String code;

	public BaseException(String code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public BaseException(Throwable cause) {
		this(null, cause.getMessage(), cause);
	}

	public String getCode() {
		return code;
	}
}
