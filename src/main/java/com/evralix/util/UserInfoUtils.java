package com.evralix.util;

/**
 * The signed-in user's counters: topics published and topics collected. A product count of -1
 * means the counters are not loaded (nobody signed in yet).
 */
public class UserInfoUtils {

    private int collectNum;
    private int myProductNum = -1;

    public int getCollectNum() {
        return collectNum;
    }

    public void setCollectNum(int collectNum) {
        this.collectNum = collectNum;
    }

    public int getMyProductNum() {
        return myProductNum;
    }

    public void setMyProductNum(int myProductNum) {
        this.myProductNum = myProductNum;
    }

    /** Adds to the collected count (negative to remove); ignored while nothing is loaded. */
    public void addNum2Collect(int num) {
        if (myProductNum != -1) {
            collectNum = Math.max(0, collectNum + num);
        }
    }

    /** Adds to the published count (negative to remove); ignored while nothing is loaded. */
    public void addNum2Product(int num) {
        if (myProductNum != -1) {
            myProductNum = Math.max(0, myProductNum + num);
        }
    }
}
