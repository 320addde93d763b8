// A small stand-in for the ActiveAndroid ORM: a SELECT or DELETE with its where clause, its arguments as SQL parameters, and its order.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class From {
	private final Class<? extends Model> type;
	private final boolean delete;
	private String where;
	private final List<String> args = new ArrayList<>();
	private String orderBy;

	From(Class<? extends Model> type, boolean delete) {
		this.type = type;
		this.delete = delete;
	}

	public From where(String clause, Object... whereArgs) {
		where = clause;
		for (Object arg : whereArgs) {
			args.add(String.valueOf(arg));
		}
		return this;
	}

	public From orderBy(String order) {
		orderBy = order;
		return this;
	}

	/** Rows of the query, or, for a DELETE, removes the matching rows and returns an empty list. */
	@SuppressWarnings("unchecked")
	public <T extends Model> List<T> execute() {
		String[] params = args.toArray(new String[0]);
		// Unlike ActiveAndroid, which returns null for a DELETE and notifies content observers of
		// the table's change, this stub returns an empty list and sends no notice.
		if (delete) {
			ActiveAndroid.getDatabase().delete(Model.tableName(type), where, params);
			return Collections.emptyList();
		}
		String sql = "SELECT * FROM " + Model.tableName(type) + (where == null ? "" : " WHERE " + where)
				+ (orderBy == null ? "" : " ORDER BY " + orderBy);
		return (List<T>) Model.load(type, sql, params);
	}

	public int count() {
		Cursor cursor = ActiveAndroid.getDatabase().rawQuery("SELECT COUNT(*) FROM "
				+ Model.tableName(type) + (where == null ? "" : " WHERE " + where), args.toArray(new String[0]));
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}
}
