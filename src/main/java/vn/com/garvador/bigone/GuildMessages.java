/*
 * Holds static Vietnamese UI texts: a warning that putting an album on top may cost a fee, and the
 * prompts for replacing the guild leader.
 */
package vn.com.garvador.bigone;

public final class GuildMessages
{
    public static String albumTopWarning = "Đưa album lên top có thể mất phí. Bạn có đồng ý?";
    
    public static String changeLeaderPrompt = "Thay bang chủ";
    public static String newLeaderPrompt = "Nhập nick cua bang chủ mới";
    public static String invalidLeaderName = "Tên bang chủ không hợp lệ";
}
