/*
 * Holds a generic Java type in Gson's canonical form, together with its raw class and a hash
 * computed once. A token comes from fromClass or fromType, or from an anonymous subclass such as
 * new TypeToken<List<String>>(){}, whose protected constructor reads the type argument of its
 * direct generic superclass. Equality uses Gson's type comparison, so both routes give equal
 * tokens for the same type.
 */
package app.reflect;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {
   public static TypeToken fromClass(Class clazz){
       return new TypeToken(clazz);
   }
   public static TypeToken fromType(Type type){
       return new TypeToken(type);
   }
    final Type type;
    final Class rawType;
    final int hash;

    TypeToken(Type type) {
        this.type = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
        this.rawType = $Gson$Types.getRawType(this.type);
        this.hash = this.type.hashCode();
    }
    protected TypeToken() {
        this.type = resolveSuperclassType(getClass());
        this.rawType = $Gson$Types.getRawType(this.type);
        this.hash = this.type.hashCode();
    }
    static Type resolveSuperclassType(Class subclass) {
        Type superclass = subclass.getGenericSuperclass();
        // A raw subclass like new TypeToken(){} has a plain Class as its superclass and is
        // rejected here.
        if (superclass instanceof Class)
            throw new RuntimeException("Missing type parameter.");
        return $Gson$Types.canonicalize(((ParameterizedType)superclass).getActualTypeArguments()[0]);
    }
    public final Class getRawType() {
        return this.rawType;
    }
    public final Type getType() {
        return this.type;
    }
    @Override
    public final boolean equals(Object other) {
        return (other instanceof TypeToken && $Gson$Types.equals(this.type, ((TypeToken)other).type));
    }
    @Override
    public final int hashCode() {
        return this.hash;
    }
    @Override
    public final String toString() {
        return $Gson$Types.typeToString(this.type);
    }
}
