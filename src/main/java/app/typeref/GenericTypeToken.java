package app.typeref;

import com.google.gson.internal.d_2;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Objects;

public class GenericTypeToken {
  public final Type type;
  public final Class rawType;
  public final int cachedHash;

  /**
   * Works only for a direct anonymous subclass with a type argument, read back from the generic
   * superclass.
   */
  public GenericTypeToken() {
    Type superclass = this.getClass().getGenericSuperclass();
    if (superclass instanceof ParameterizedType) {
      ParameterizedType parameterized = (ParameterizedType) superclass;
      // A subclass of a subclass has a different raw superclass and falls through to the second
      // exception.
      if (parameterized.getRawType() == GenericTypeToken.class) {
        type = d_2.a(parameterized.getActualTypeArguments()[0]);
        rawType = d_2.g(type);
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
    // Null is rejected at once with a NullPointerException.
    this.type = d_2.a(Objects.requireNonNull(type));
    rawType = d_2.g(this.type);
    cachedHash = this.type.hashCode();
  }

  @Override
  public final boolean equals(Object o) {
    return o instanceof GenericTypeToken
        && d_2.d(type, ((GenericTypeToken) o).type);
  }

  @Override
  public final int hashCode() {
    return cachedHash;
  }

  @Override
  public final String toString() {
    return d_2.i(type);
  }
}
