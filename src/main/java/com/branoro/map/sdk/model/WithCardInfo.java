package com.branoro.map.sdk.model;

/**
 * Tells which request a module-list reload answers: the flag of the page that asked (1 = the
 * workplace) and whether it was a refresh. It comes back in MdEvent.RefreshModuleEvent.
 */
public class WithCardInfo {
    private int flag;
    private boolean onRefresh;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public boolean getOnRefresh() {
        return onRefresh;
    }

    public void setOnRefresh(boolean onRefresh) {
        this.onRefresh = onRefresh;
    }
}
