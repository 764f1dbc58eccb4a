/* Stand-in for OkGo's com.lzy.okgo.model.Progress: bytes downloaded so far and in total (-1 when unknown). */
package com.lzy.okgo.model;

public class Progress {
    public long currentSize;
    public long totalSize;

    public Progress(long currentSize, long totalSize) {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
    }

    @Override
    public String toString() { return "Progress{" + currentSize + "/" + totalSize + "}"; }
}
