/*
 * Holds a queued screen request: a type number, its argument array and the screen to return to,
 * which are read back through the static getters.
 */
package vn.com.garvador.bigone;

public final class PendingAction
{
    private int type;
    private Object[] args;
    public BaseScreen screen;

    public PendingAction(BaseScreen owner, int type, Object[] args, BaseScreen returnScreen)
    {
        this.type = type;
        this.args = args;
        this.screen = returnScreen;
    }

    static Object[] getArgs(PendingAction pending)
    {
        return pending.args;
    }

    static int getType(PendingAction pending)
    {
        return pending.type;
    }
}
