// Plain stand-in for the camera QR scanner (cn.bertsir.zbar): there is no camera and no scanner
// screen here, so the builder takes the screen's settings and keeps none of them.
package cn.bertsir.zbar;

/**
 * Each setter ignores its argument and returns the same builder so that calls still chain, and
 * create gives a new QrConfig that has no fields at all.
 */
public class QrConfig {
    public static class Builder {
        public Builder setDesText(String text) { return this; }
        public Builder setShowDes(boolean show) { return this; }
        public Builder setBackImageRes(int res) { return this; }
        public Builder setShowLight(boolean show) { return this; }
        public Builder setShowTitle(boolean show) { return this; }
        public Builder setShowAlbum(boolean show) { return this; }
        public Builder setCornerColor(int color) { return this; }
        public Builder setLineColor(int color) { return this; }
        public Builder setLineSpeed(int speed) { return this; }
        public Builder setScanType(int type) { return this; }
        public Builder setScanViewType(int type) { return this; }
        public Builder setPlaySound(boolean play) { return this; }
        public Builder setTitleText(String text) { return this; }
        public Builder setTitleBackgroudColor(int color) { return this; }
        public Builder setNeedCrop(boolean crop) { return this; }
        public Builder setTitleTextColor(int color) { return this; }
        public Builder setShowZoom(boolean show) { return this; }
        public Builder setAutoZoom(boolean auto) { return this; }
        public Builder setFingerZoom(boolean finger) { return this; }
        public Builder setScreenOrientation(int orientation) { return this; }
        public Builder setDoubleEngine(boolean doubleEngine) { return this; }
        public Builder setAutoLight(boolean auto) { return this; }
        public Builder setShowVibrator(boolean show) { return this; }
        public Builder setOpenAlbumText(String text) { return this; }

        public QrConfig create() {
            return new QrConfig();
        }
    }
}
