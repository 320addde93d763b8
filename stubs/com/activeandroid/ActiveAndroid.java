// A small stand-in for the ActiveAndroid ORM: opens the SQLite database and creates each model's table.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;

public final class ActiveAndroid {
	static final String DB_NAME = "local.db";
	private static SQLiteDatabase database;

	private ActiveAndroid() {
	}

	public static synchronized void initialize(Configuration configuration) {
		// The version is fixed at 1 and onUpgrade is empty, so no migrations run, unlike
		// ActiveAndroid, which reads the version from its configuration and runs migration
		// scripts.
		SQLiteDatabase db = new SQLiteOpenHelper(configuration.context, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		for (Class<? extends Model> type : configuration.modelClasses) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(Model.tableName(type))
					.append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field field : Model.columns(type)) {
				sql.append(", ").append(Model.columnName(field)).append(' ').append(sqlType(field.getType()));
			}
			db.execSQL(sql.append(')').toString());
		}
		database = db;
	}

	public static synchronized SQLiteDatabase getDatabase() {
		if (database == null) {
			throw new IllegalStateException("ActiveAndroid.initialize was not called");
		}
		return database;
	}

	private static String sqlType(Class<?> type) {
		if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
			return "REAL";
		}
		if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class) {
			return "INTEGER";
		}
		return "TEXT";
	}
}
