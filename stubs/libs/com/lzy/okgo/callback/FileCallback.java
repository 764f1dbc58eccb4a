/*
 * Stand-in for OkGo's com.lzy.okgo.callback.FileCallback: saves the body to destFileDir/destFileName
 * (through a temporary file, so a broken download leaves no partial file under the final name),
 * reporting downloadProgress on the main thread as the bytes arrive; the body is the saved File.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public abstract class FileCallback extends AbsCallback<File> {
    private static final long PROGRESS_INTERVAL_MS = 100;

    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(HttpURLConnection connection) throws Exception {
        File dir = new File(destFileDir);
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create folder " + dir);
        File target = new File(dir, destFileName);
        File temp = new File(dir, destFileName + ".part");
        long total = connection.getContentLengthLong();
        long done = 0, lastReport = 0;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                done += n;
                long now = System.currentTimeMillis();
                if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                    lastReport = now;
                    report(done, total);
                }
            }
        } catch (IOException e) {
            temp.delete();
            throw e;
        }
        if (total >= 0 && done != total) {
            temp.delete();
            throw new IOException("download incomplete: " + done + " of " + total + " bytes");
        }
        report(done, total < 0 ? done : total);
        if (target.exists() && !target.delete() || !temp.renameTo(target)) {
            temp.delete();
            throw new IOException("cannot save " + target);
        }
        return target;
    }

    private void report(long current, long total) {
        Progress p = new Progress(current, total);
        OkGo.runOnMain(() -> downloadProgress(p));
    }
}
