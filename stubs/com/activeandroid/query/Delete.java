// A small stand-in for the ActiveAndroid ORM: starts a DELETE on a model's table.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
	public From from(Class<? extends Model> table) {
		return new From(table, true);
	}
}
