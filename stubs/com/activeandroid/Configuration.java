// A small stand-in for the ActiveAndroid ORM: the context and model classes the database is opened with.
package com.activeandroid;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Configuration {
	final Context context;
	final List<Class<? extends Model>> modelClasses;

	private Configuration(Context context, List<Class<? extends Model>> modelClasses) {
		this.context = context;
		this.modelClasses = modelClasses;
	}

	public static class Builder {
		private final Context context;
		private final List<Class<? extends Model>> modelClasses = new ArrayList<>();

		public Builder(Context context) {
			this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}

		@SafeVarargs
		public final Builder addModelClasses(Class<? extends Model>... classes) {
			modelClasses.addAll(Arrays.asList(classes));
			return this;
		}

		/**
		 * Only classes given to addModelClasses are used; ActiveAndroid also finds models from the
		 * manifest or by scanning.
		 */
		public Configuration create() {
			return new Configuration(context, modelClasses);
		}
	}
}
