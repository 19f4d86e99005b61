/*
 * Lazily creates one shared instance, not synchronized; its log accessors hold nothing, as
 * getLogTxt always returns "" and setLogTxt ignores its argument.
 */
package debug.tool;

public class DebugManager {
    private StringBuilder mLogBuilder = new StringBuilder();

    private static DebugManager mMgr;
    public static DebugManager sharedInstance() {
        if (mMgr == null) {
            mMgr = new DebugManager();
        }
        return mMgr;
    }

    public String getLogTxt() {
        return "";
    }
    public void setLogTxt(String txt) {
    }

}
