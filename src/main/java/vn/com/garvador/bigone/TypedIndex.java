/*
 * Pairs an int index with a byte kind, both public and mutable.
 */
package vn.com.garvador.bigone;

public final class TypedIndex {
   public int index;
   public byte kind;

   public TypedIndex(int index, byte kind) {
      this.index = index;
      this.kind = kind;
   }
}
