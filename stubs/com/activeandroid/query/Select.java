// A small stand-in for the ActiveAndroid ORM: starts a SELECT on a model's table.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
	public From from(Class<? extends Model> table) {
		return new From(table, false);
	}
}
