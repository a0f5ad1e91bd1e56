/*
 * Holds a generic Java type captured at runtime, canonicalized by Gson's $Gson$Types so that equal
 * types compare and hash alike. Equality ignores rawType and compares only the canonical type.
 */
package app.typeref;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Objects;

public class GenericTypeToken {
  public final Type type;
  public final Class rawType;
  public final int cachedHash;

  /**
   * Reads the type argument from the class that extends this one; that class must directly extend
   * a parameterized GenericTypeToken, or construction throws.
   */
  public GenericTypeToken() {
    Type superclass = this.getClass().getGenericSuperclass();
    if (superclass instanceof ParameterizedType) {
      ParameterizedType parameterized = (ParameterizedType) superclass;
      if (parameterized.getRawType() == GenericTypeToken.class) {
        type = $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
        rawType = $Gson$Types.getRawType(type);
        // Computed once, since type never changes.
        cachedHash = type.hashCode();
        return;
      }
    } else if (superclass == GenericTypeToken.class) {
      throw new IllegalStateException(
          "TypeToken must be created with a type argument: new TypeToken<...>() {}; "
              + "When using code shrinkers (ProGuard, R8, ...) make sure that generic signatures are preserved.");
    }
    throw new IllegalStateException("Must only create direct subclasses of TypeToken");
  }

  public GenericTypeToken(Type type) {
    this.type = $Gson$Types.canonicalize(Objects.requireNonNull(type));
    rawType = $Gson$Types.getRawType(this.type);
    cachedHash = this.type.hashCode();
  }

  @Override
  public final boolean equals(Object o) {
    return o instanceof GenericTypeToken
        && $Gson$Types.equals(type, ((GenericTypeToken) o).type);
  }

  @Override
  public final int hashCode() {
    return cachedHash;
  }

  @Override
  public final String toString() {
    return $Gson$Types.typeToString(type);
  }
}
