/*
 * Maps video resolution and frame-rate settings between a numeric flag, a display string and the
 * actual values. Each enum's lookups scan its constants and fall back to a default when nothing
 * matches: VGA for resolution and FPS_25 for frame rate. getStringArray lists the display strings
 * in declaration order. The microphone levels match those in VoipCallUtils.
 */
package com.pritedex.android.call;

public class VoipUtils {
    public final static int DEFAULT_MIC_LEVEL = 8;
    public final static int MAX_MIC_LEVEL = 20;

    public enum VideoResolution {
        QVGA(0, 320, 240, "QVGA(320x240)"),
        VGA(1, 640, 480, "VGA(640x480)"),
        WXGA(2, 1280, 720, "WXGA(1280x720)");

        private int flag;
        private int width;
        private int height;
        private String str;

        private VideoResolution(int flag, int width, int height, String str) {
            this.flag = flag;
            this.width = width;
            this.height = height;
            this.str = str;
        }

        /**
         * Example: flag 2 returns WXGA, while an unknown flag such as 5 returns VGA.
         */
        public static VideoResolution get(int flag) {
            for (VideoResolution value : VideoResolution.values()) {
                if (flag == value.getFlag()) {
                    return value;
                }
            }
            return VGA;
        }

        /**
         * Needs an exact match of the full label, such as "VGA(640x480)"; "VGA" alone returns VGA
         * only through the fallback. A null str throws NullPointerException.
         */
        public static VideoResolution get(String str) {
            for (VideoResolution value : VideoResolution.values()) {
                if (str.equals(value.getStr())) {
                    return value;
                }
            }
            return VGA;
        }

        /**
         * Each flag equals its constant's position, so index i of the returned array is the label
         * for flag i.
         */
        public static String[] getStringArray() {
            String[] array = new String[VideoResolution.values().length];
            for (int i = 0; i < VideoResolution.values().length; i++) {
                array[i] = VideoResolution.values()[i].getStr();
            }
            return array;
        }


        public int getFlag() {
            return flag;
        }


        public int getWidth() {
            return width;
        }


        public int getHeight() {
            return height;
        }

        public String getStr() {
            return str;
        }

    }

    ;

    public enum VideoFPS {
        FPS_15(0, 15, "15fps"),
        FPS_20(1, 20, "20fps"),
        FPS_25(2, 25, "25fps"),
        FPS_30(3, 30, "30fps");

        private int flag;
        private int fps;
        private String str;

        private VideoFPS(int flag, int fps, String str) {
            this.flag = flag;
            this.fps = fps;
            this.str = str;
        }

        public static VideoFPS get(int flag) {
            for (VideoFPS value : VideoFPS.values()) {
                if (flag == value.getFlag()) {
                    return value;
                }
            }
            // Example: get(7) finds no flag and returns FPS_25, whose flag is 2.
            return FPS_25;
        }

        public static VideoFPS get(String str) {
            for (VideoFPS value : VideoFPS.values()) {
                if (str.equals(value.getStr())) {
                    return value;
                }
            }
            return FPS_25;
        }

        /**
         * The labels come in flag order, from "15fps" at index 0 to "30fps" at index 3.
         */
        public static String[] getStringArray() {
            String[] array = new String[VideoFPS.values().length];
            for (int i = 0; i < VideoFPS.values().length; i++) {
                array[i] = VideoFPS.values()[i].getStr();
            }
            return array;
        }


        public int getFlag() {
            return flag;
        }


        public int getFPS() {
            return fps;
        }

        public String getStr() {
            return str;
        }

    }

    ;
}
