// Stand-in for the Polyv SDK's bit-rate choice: only the automatic rate the pages ask for.
package com.easefun.polyvsdk;

public enum PolyvBitRate {
    ziDong(0);

    private final int num;

    PolyvBitRate(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
