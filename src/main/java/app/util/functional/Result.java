/*
 * Represents an outcome as a plain Object. A success is the value itself and a failure is a
 * Result.Failure wrapping a Throwable, so the static helpers classify any object by checking
 * whether it is a Failure. constructorImpl returns its argument unchanged, and exceptionOrNull
 * returns the wrapped throwable, or null for a success.
 */
package app.util.functional;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public abstract class Result implements Serializable {
   /**
    * Companion holds no state. The DefaultConstructorMarker parameter only routes the call to its
    * private constructor.
    */
   public static final Result.Companion Companion = new Result.Companion((DefaultConstructorMarker)null);

   public static Object constructorImpl(Object value) {
      return value;
   }

   public static final boolean isSuccess(Object value) {
      // XOR with true negates the check, so any non-Failure value, null included, counts as a
      // success.
      return value instanceof Result.Failure ^ true;
   }

   public static final boolean isFailure(Object value) {
      return value instanceof Result.Failure;
   }

   public static final Throwable exceptionOrNull(Object value) {
      Throwable exception;
      if (value instanceof Result.Failure) {
         Result.Failure failure = (Result.Failure)value;
         exception = failure.exception;
      } else {
         exception = null;
      }

      return exception;
   }

   public static final class Failure implements Serializable {
      public final Throwable exception;

      public Failure(Throwable exception) {
         this.exception = exception;
      }

      public boolean equals(Object o) {
         // Two failures are equal when their exceptions are equal by equals, or when both are
         // null.
         return o instanceof Result.Failure && Intrinsics.areEqual(this.exception, ((Result.Failure)o).exception);
      }

      public int hashCode() {
         return this.exception.hashCode();
      }

      public String toString() {
         StringBuilder sb = new StringBuilder();
         sb.append("Failure(");
         sb.append(this.exception);
         sb.append(')');
         return sb.toString();
      }
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
