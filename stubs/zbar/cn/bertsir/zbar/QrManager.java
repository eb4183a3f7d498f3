// Plain stand-in for the camera QR scanner (cn.bertsir.zbar). The camera is a device, so no code
// is read from it: startScan hands the callback the text held up by the Java system property
// zbar.scan.text (read at each scan, e.g. -Dzbar.scan.text='...type=1&code=AB12' or
// System.setProperty in a test). With the property unset, the scan finds nothing and the callback
// is not called.
package cn.bertsir.zbar;

import android.app.Activity;

public class QrManager {
    private static final QrManager INSTANCE = new QrManager();

    public static QrManager getInstance() {
        return INSTANCE;
    }

    public QrManager init(QrConfig config) {
        return this;
    }

    public void startScan(Activity activity, OnScanResultCallback callback) {
        String text = System.getProperty("zbar.scan.text");
        if (text != null) {
            callback.onScanSuccess(new ScanResult(text));
        }
    }

    public interface OnScanResultCallback {
        void onScanSuccess(ScanResult result);
    }

    /** What a scan read. */
    public static class ScanResult {
        private final String mContent;

        public ScanResult(String content) {
            mContent = content;
        }

        public String getContent() {
            return mContent;
        }
    }
}
