/*
 * Holds the server host list and the default host as mutable statics; loadGameList replaces the
 * list when a stored one is available.
 */
package vn.com.garvador.bigone;

import java.util.Vector;

public final class ServerConfig
{
    public static String[] gameJars =
    {
        "server1.example", "server2.example", "server3.example", "server4.example", "server5.example"
    };
    public static String defaultJar = "portal.example";
    public static boolean enabled = true;
    public static String serverUrl = "";

    // Keeps the built-in entries not found in serverUrl and appends the stored list
    public static void loadGameList()
    {
        String[] jars = GameApp.loadIpList();
        // A null or empty stored list leaves gameJars untouched. For example, if serverUrl
        // contains "server2.example" and two entries are stored, the result is the other four
        // built-ins followed by the two stored entries, six in all.
        if (jars != null && jars.length > 0) {
            Vector games = new Vector();
            for (int i = 0; i < gameJars.length; i++) {
                if (serverUrl.indexOf(gameJars[i]) == -1) {
                    games.addElement(gameJars[i]);
                }
            }
            for (int i = 0; i < jars.length; i++) {
                games.addElement(jars[i]);
            }
            gameJars = new String[games.size()];
            for (int i = 0; i < games.size(); i++) {
                gameJars[i] = (String) games.elementAt(i);
            }
        }
    }
}
