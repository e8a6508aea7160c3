/*
 * Public holder of three strings and two short values.
 */
package unnamed;

public final class ServerEntry {
	public String title;
	public String text;
	public String url;
	public short level;
	public short code;
}
