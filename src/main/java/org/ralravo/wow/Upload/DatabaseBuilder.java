/*
 * Converts between a cursor's current row and a T, and from a T into ContentValues.
 */
package org.ralravo.wow.Upload;

import android.content.ContentValues;
import android.database.Cursor;

public abstract class DatabaseBuilder<T> {
	abstract public T build(Cursor query);
	abstract public ContentValues deconstruct(T t);
}
