/*
 * Public fields for one member: two names, three ints and five bytes.
 */
package unnamed;

public final class GuildMember {

	public String name;
	public String nickname;
	public int guildId;
	public int contribution;
	public int joinTime;
	public byte status;
	public byte role;
	public byte online;
	public byte level;
	public byte flag;
}
