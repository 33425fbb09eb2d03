/*
 * Adds a suppressed exception to a throwable through reflection, and hands out a random-number
 * source. On first use, SuppressionMethods scans Throwable's public methods once. It picks the
 * addSuppressed that takes one Throwable, and the first method named getSuppressed. addSuppressed
 * invokes the found method and does nothing when none was found. Anything thrown along the way is
 * rethrown unchanged through sneakyThrow, without being declared.
 */
package app.suppress;

import java.lang.reflect.Method;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.random.FallbackThreadLocalRandom;
import kotlin.random.Random;

public class ThrowableSuppressor {

	/**
	 * Each call returns a new FallbackThreadLocalRandom.
	 */
	public Random createStrategy() {
		return new FallbackThreadLocalRandom();
	}

	public void addSuppressed(Throwable cause, Throwable exception) {
		try {
			// These checks throw when either argument is null, and that throwable is rethrown
			// below too.
			Intrinsics.checkNotNullParameter(cause, "cause");
			Intrinsics.checkNotNullParameter(exception, "exception");
			Method method = SuppressionMethods.addSuppressedMethod;
			if (method != null)
				method.invoke(cause, new Object[]{exception});
		} catch (Throwable thrown) {
			// An exception thrown inside the reflected addSuppressed arrives wrapped in
			// InvocationTargetException, and that wrapper is what gets rethrown.
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows any throwable without having to declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Generics are erased, so the cast checks nothing and any throwable passes through. The
		// return type lets callers write throw sneakyThrow(...) as a statement.
		throw (T) thrown;
	}

	private static final class SuppressionMethods {

		public static final SuppressionMethods INSTANCE;
		public static final Method addSuppressedMethod;
		public static final Method getSuppressedMethod;

		static {
			Object obj;
			INSTANCE = new SuppressionMethods();
			Method[] throwableMethods = Throwable.class.getMethods();
			Intrinsics.checkNotNullExpressionValue(throwableMethods, "throwableMethods");
			int index = 0;
			int count = throwableMethods.length;
			for (; ; ) {
				if (index < count) {
					obj = throwableMethods[index];
					boolean matches;
					if (Intrinsics.areEqual(((Method) obj).getName(), "addSuppressed")) {
						Class[] parameterTypes = ((Method) obj).getParameterTypes();
						Intrinsics.checkNotNullExpressionValue(parameterTypes, "it.parameterTypes");
						// singleOrNull returns null unless there is exactly one parameter, so only
						// the one-Throwable overload matches.
						if (Intrinsics.areEqual(ArraysKt.singleOrNull(parameterTypes), Throwable.class)) {
							matches = true;
						} else {
							matches = false;
						}
					} else {
						matches = false;
					}
					if (matches)
						break;
					index++;
					continue;
				}
				// If the scan finds no match, the method is null and addSuppressed becomes a
				// no-op.
				obj = null;
				break;
			}
			addSuppressedMethod = (Method) obj;
			Method[] methods = throwableMethods;
			int methodIndex = 0;
			int length = methods.length;
			for (; ; ) {
				if (methodIndex < length) {
					Method method2 = methods[methodIndex];
					// Only the name is compared, so the first getSuppressed in the array is taken.
					if (Intrinsics.areEqual(method2.getName(), "getSuppressed")) {
						obj = method2;
						break;
					}
					methodIndex++;
					continue;
				}
				obj = null;
				break;
			}
			getSuppressedMethod = (Method) obj;
		}
	}
}
