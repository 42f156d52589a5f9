package org.ralravo.wow.NewPowerLive;

import java.util.HashMap;

import org.ralravo.wow.Http.HttpException;

/**
 * Named values handed to or from a GenericTask.
 */
public class TaskParams {
	private HashMap<String, Object> params = new HashMap<String, Object>();

	/**
	 * A second put with the same key replaces the first value.
	 */
	public void put(String key, Object value) {
		params.put(key, value);
	}

	/** The value as an int: a number is narrowed, text is parsed; a missing value or bad text throws. */
	public int getInt(String key) throws HttpException {
		Object value = params.get(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			// A missing key becomes the text null, fails parsing and ends in the HttpException.
			return Integer.parseInt(String.valueOf(value));
		} catch (NumberFormatException e) {
			throw new HttpException(key + " is not an int: " + value, -1);
		}
	}
}
