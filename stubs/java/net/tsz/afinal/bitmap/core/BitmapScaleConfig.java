// Stand-in for the app's afinal fork (net.tsz.afinal), which is not served: how a displayed bitmap is scaled and aligned.
package net.tsz.afinal.bitmap.core;

public class BitmapScaleConfig {
    /** target width and height in pixels */
    public int width;
    public int height;
    public ScaleType scaleType = ScaleType.AUTO;
    public AlignType alignType = AlignType.CENTER;

    public enum ScaleType {
        AUTO, WIDTH, HEIGHT, ORIGINAL;

        /** By name, ignoring case; AUTO for null or an unknown name. */
        public static ScaleType fromName(String name) {
            for (ScaleType type : values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return AUTO;
        }
    }

    public enum AlignType {
        LEFT, CENTER, RIGHT;

        /** By name, ignoring case; CENTER for null or an unknown name. */
        public static AlignType fromName(String name) {
            for (AlignType type : values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return CENTER;
        }
    }
}
