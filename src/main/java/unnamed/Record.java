/*
 * Plain mutable record of an id, two strings and four byte fields.
 */
package unnamed;

public final class Record {
    public int id;
    public String title;
    public String body;
    public byte type;
    public byte status;
    public byte level;
    public byte flags;
}
