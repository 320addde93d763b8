// A small stand-in for the ActiveAndroid ORM: a row of a model's table, kept under its "Id" column.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Model {
	private static final Map<Class<?>, List<Field>> COLUMNS = new ConcurrentHashMap<>();
	private Long mId;

	public final Long getId() {
		return mId;
	}

	public final void save() {
		ContentValues values = new ContentValues();
		try {
			for (Field field : columns(getClass())) {
				put(values, columnName(field), field.get(this));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		String table = tableName(getClass());
		// When the id is set but no row matches, this stub inserts a new row; ActiveAndroid
		// inserts only when the id is null and otherwise just updates.
		if (mId == null || ActiveAndroid.getDatabase().update(table, values, "Id = ?", new String[]{mId.toString()}) == 0) {
			mId = ActiveAndroid.getDatabase().insertOrThrow(table, null, values);
		}
	}

	public final void delete() {
		if (mId != null) {
			ActiveAndroid.getDatabase().delete(tableName(getClass()), "Id = ?", new String[]{mId.toString()});
		}
	}

	public static String tableName(Class<?> type) {
		return type.getAnnotation(Table.class).name();
	}

	static String columnName(Field field) {
		return field.getAnnotation(Column.class).name();
	}

	static List<Field> columns(Class<?> type) {
		List<Field> list = COLUMNS.get(type);
		if (list == null) {
			list = new ArrayList<>();
			for (Class<?> c = type; c != Model.class && c != null; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (field.isAnnotationPresent(Column.class) && !Modifier.isStatic(field.getModifiers())) {
						field.setAccessible(true);
						list.add(field);
					}
				}
			}
			COLUMNS.put(type, list);
		}
		return list;
	}

	/** Runs a SELECT on the model's table and loads each row into a new instance. */
	public static <T extends Model> List<T> load(Class<T> type, String sql, String[] args) {
		List<T> rows = new ArrayList<>();
		Cursor cursor = ActiveAndroid.getDatabase().rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				T row = type.getDeclaredConstructor().newInstance();
				((Model) row).mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
				for (Field field : columns(type)) {
					int index = cursor.getColumnIndex(columnName(field));
					if (index >= 0 && !cursor.isNull(index)) {
						field.set(row, read(cursor, index, field.getType()));
					}
				}
				rows.add(row);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return rows;
	}

	/**
	 * Types other than these numbers and booleans are read as strings here and written with
	 * toString in put; ActiveAndroid converts them through type serializers and stores related
	 * models by id.
	 */
	private static Object read(Cursor cursor, int index, Class<?> type) {
		if (type == int.class || type == Integer.class) {
			return cursor.getInt(index);
		} else if (type == long.class || type == Long.class) {
			return cursor.getLong(index);
		} else if (type == boolean.class || type == Boolean.class) {
			return cursor.getInt(index) != 0;
		} else if (type == double.class || type == Double.class) {
			return cursor.getDouble(index);
		} else if (type == float.class || type == Float.class) {
			return cursor.getFloat(index);
		}
		return cursor.getString(index);
	}

	private static void put(ContentValues values, String key, Object value) {
		if (value == null) {
			values.putNull(key);
		} else if (value instanceof Integer) {
			values.put(key, (Integer) value);
		} else if (value instanceof Long) {
			values.put(key, (Long) value);
		} else if (value instanceof Boolean) {
			values.put(key, (Boolean) value ? 1 : 0);
		} else if (value instanceof Double) {
			values.put(key, (Double) value);
		} else if (value instanceof Float) {
			values.put(key, (Float) value);
		} else {
			values.put(key, value.toString());
		}
	}
}
