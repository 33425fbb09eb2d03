/*
 * Creates Result.Failure values and unwraps them. throwOnFailure throws the wrapped throwable,
 * checked or unchecked, and returns normally for any other value.
 */
package app.util.functional;

public abstract class ResultKt {
   public static final Object failure(Throwable exception) {
      return new Result.Failure(exception);
   }

   public static final void throwOnFailure(Object value) {
      try {
         if (value instanceof Result.Failure) {
            throw ((Result.Failure)value).exception;
         }
      } catch (Throwable thrown) {
         // rethrow casts to an unchecked type parameter, so a checked throwable passes through
         // without a throws clause. Its return type exists only so this line can use throw.
         throw rethrow(thrown);
      }
   }

    // Rethrows any throwable without having to declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T{throw (T) ex;}
}
