/*
 * Stand-in for the base database library's exception (com.ailk.database, not served by any
 * registry).
 */
package com.ailk.database;

import com.ailk.common.BaseException;

public class DBException extends BaseException {
	private static final long serialVersionUID = 1L;

	public DBException(String message) {
		super(null, message, null);
	}
}
