package util.support;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/* Static helpers for equality checks, hashing and building toString output.
 */
public abstract class ObjectHelper {
	
	/** A helper class for the toString methods.
	  */
	public static final class ToStringHelper {
		
		/**
		 * target must be non-null, and only its simple class name is printed.
		 */
		private final Object target;
		private final List values;
		
		private ToStringHelper(Object target) {
			this.target = Preconditions.checkNotNull(target);
			this.values = new ArrayList();
		}

		/**
		 * name must be non-null, and a null value prints as "null". Entries keep insertion order,
		 * and duplicate names are kept.
		 */
		public final ToStringHelper add(String name, Object value) {
			this.values.add(String.valueOf(Preconditions.checkNotNull(name))
					.concat("=")
					.concat(String.valueOf(value)));
			return this;
		}

		@Override
		public final String toString() {
			// For example, add("a", 1).add("b", null) on a Foo gives Foo{a=1, b=null}.
			StringBuilder builder = new StringBuilder(100).append(this.target.getClass().getSimpleName())
					.append('{');
			int i = 0;

			for (int length = this.values.size(); i < length; ++i) {
				builder.append((String) this.values.get(i));
				if (i < length - 1) {
					builder.append(", ");
				}
			}

			return builder.append('}').toString();
		}
	}

	/**
     * Returns true if {@code a} and {@code b} are equal.
     */
	public static boolean equal(Object a, Object b) {
		// Two nulls are equal, and a null compared with a non-null is false.
		return a == b || a != null && a.equals(b);
	}

	/**
	 * Generates a dynamic hash value based on the passed-in objects.
	 */
	public static int hash(Object... objects) {
		// Argument order matters, so hash(a, b) and hash(b, a) usually differ.
		return Arrays.hashCode(objects);
	}
	
	/** 
	 * Creates a helper that builds a string of the form {@code Name{key=value, ...}}.
	 */
	public static ToStringHelper toStringHelper(Object obj) {
		return new ToStringHelper(obj);
	}
}
