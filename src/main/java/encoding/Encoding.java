/*
 * Immutable value type holding an encoding name, with equality and hash based only on that name.
 */
package encoding;

/**
 * Encoding pojo class
 */
public final class Encoding {

  public final String name;

  /**
   * Creates an encoding.
   *
   * @param name the name of the encoding
   */
  public Encoding(String name) {
    // Null is rejected up front, so equals and hashCode can use name without checks.
    if (name == null) throw new NullPointerException("name is null");
    this.name = name;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Encoding)) return false;
    Encoding other = (Encoding) o;
    return name.equals(other.name);
  }

  @Override
  public final int hashCode() {
    // Both equals and this hash depend only on name, so equal encodings always hash the same.
    return 1000003 ^ name.hashCode();
  }

  @Override
  public final String toString() {
    return "Encoding{" + "name=\"" + name + "\"}";
  }
}
