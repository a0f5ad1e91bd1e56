/*
 * Guava Supplier that returns the one value given at construction on every call. Equality and hash
 * code depend only on that value, so suppliers of equal values are interchangeable as set members
 * or map keys.
 */
package app.splitter;

import com.google.common.base.Objects;
import com.google.common.base.Supplier;

import java.io.Serializable;
import java.util.Arrays;

public final class ConstantSupplier<T> implements Supplier<T>, Serializable {
    public final T value;

    public ConstantSupplier(T value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof ConstantSupplier) {
            ConstantSupplier<?> that = (ConstantSupplier<?>) obj;
            return Objects.equal(this.value, that.value);
        }
        return false;
    }

    @Override
    public final T get() {
        return value;
    }

    @Override
    public final int hashCode() {
        // Hashes a one-element array, so a null value hashes to 31; this stays consistent with
        // Objects.equal treating two nulls as equal.
        return Arrays.hashCode(new Object[] {value});
    }

    @Override
    public final String toString() {
        return "Suppliers.ofInstance(" + value + ")";
    }

    private static final long serialVersionUID = 0;
}
