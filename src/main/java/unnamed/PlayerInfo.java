/*
 * Plain holder for a player's id, level, title and name.
 */
package unnamed;

public final class PlayerInfo {
   public int id;
   public short level;
   public String title;
   public String name;
}
