/*
 * Stand-in for the author's base library (louis.baseapplication), which no registry serves: the
 * message that screens post on EventBus's default bus.
 */
package louis.baseapplication.tool.eventbus;

public class EBusMessage {
    public int what;
    public Object obj;

    public EBusMessage(int what, Object obj) {
        this.what = what;
        this.obj = obj;
    }
}
