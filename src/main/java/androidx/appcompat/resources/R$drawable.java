/*
 * Exposes one drawable resource ID through a public static int field.
 */
package androidx.appcompat.resources;

public final class R$drawable {
  public static int abc_vector_test = 0x7f08005c;

  /**
   * Private, so the class is never instantiated.
   */
  private R$drawable() {}
}
