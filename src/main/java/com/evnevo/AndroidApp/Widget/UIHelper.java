/*
 * Derives one global scale ratio and border sizes for laying a 480 by 800 design at density 1.5
 * over a frame, and keeps them in static fields that the getters expose. initFrameSize must run
 * before the getters are read, as they return 0 until then; each call overwrites the previous
 * values.
 */
package com.evnevo.AndroidApp.Widget;

import android.util.Log;

public class UIHelper {
    public static final int SCALE_UP = 0;
    public static final int SCALE_DOWN = 1;

    public static final float DESIGN_DENSITY = 1.5f;
    public static final int DESIGN_WIDTH = 480;
    public static final int DESIGN_HEIGHT = 800;

    private static float scaleRatio;
    public static float getScaleRatio() {
        return scaleRatio;
    }

    private static int scaleHorBorder;
    public static int getScaleHorBorder() {
        return scaleHorBorder;
    }

    private static int scaleVerBorder;
    public static int getScaleVerBorder() {
        return scaleVerBorder;
    }

    public static void initFrameSize(float density, int frameWidth, int frameHeight) {
        // The design size is converted to the device density: at density 3 it becomes 480 / (1.5 /
        // 3) = 960 by 1600. The ratio is always computed with SCALE_UP.
        int imageWidth = (int) (DESIGN_WIDTH / (DESIGN_DENSITY / density));
        int imageHeight = (int) (DESIGN_HEIGHT / (DESIGN_DENSITY / density));

        UIHelper.initScaleRatio(UIHelper.SCALE_UP, imageWidth, imageHeight, frameWidth, frameHeight);
    }

    // 正向scale本層設計圖的大小到本層框框，設計圖如再scale到下一層設計圖大小，
    // 則scaleRatio 要硬乘 = 1 / (下一層設計圖的density / 這一層設計圖的density) 才scale到裝置的大小
    // => 不需要設計各層資源圖大小時用這個
    private static void initScaleRatio(int scaleType, int imageWidth, int imageHeight, int frameWidth, int frameHeight) {
        // SCALE_UP takes the larger of the two frame-to-image ratios so the image covers the frame
        // and spills over; SCALE_DOWN takes the smaller so the image fits inside with borders.
        float imageRatio = imageWidth / (float) imageHeight;
        float frameRatio = frameWidth / (float) frameHeight;
        // Reset on every call. An unknown scale type leaves the ratio at 1.0.
        scaleRatio = 1.0f;
        Log.e("###", "UIHelper.initScaleRatio: scale type: " +  (scaleType == SCALE_UP ? "SCALE_UP (CROP)" : "SCALE_DOWN (BORDER)"));
        Log.e("###", "UIHelper.initScaleRatio: image width: " + imageWidth + ", height: " + imageHeight + ", ratio: " + imageRatio);
        Log.e("###", "UIHelper.initScaleRatio: frame width: " + frameWidth + ", height: " + frameHeight + ", ratio: " + frameRatio);
        StringBuilder sb = new StringBuilder();
        // Worked case: a 960 by 1600 image (ratio 0.6) in a 1080 by 1920 frame (0.5625) is wider,
        // so SCALE_UP gives 1920 / 1600 = 1.2.
        if (imageRatio > frameRatio) {
            // 圖片似frame 寬腳圖
            sb.append("image is wider than frame; ");
            switch (scaleType) {
                case SCALE_UP:
                    // 以frame高度放大
                    sb.append("scaling up based on image height");
                    scaleRatio = frameHeight / (float) imageHeight;
                    break;
                case SCALE_DOWN:
                    // 以frame闊度縮小，上下補邊
                    sb.append("scaling down based on image width");
                    scaleRatio = frameWidth / (float) imageWidth;
                    break;
                default:
                    break;
            }
        } else if (imageRatio < frameRatio) {
            // 圖片似frame 高腳圖
            sb.append("image is narrower than frame; ");
            switch (scaleType) {
                case SCALE_UP:
                    // 以frame闊度放大
                    sb.append("scaling up based on image width");
                    scaleRatio = frameWidth / (float) imageWidth;
                    break;
                case SCALE_DOWN:
                    // 以frame高度縮小，左右補邊
                    sb.append("scaling down based on image height");
                    scaleRatio = frameHeight / (float) imageHeight;
                    break;
                default:
                    break;
            }
        } else if (scaleType == SCALE_UP || scaleType == SCALE_DOWN) {
            // 圖片同frame 比例相同，直接scale到frame大小
            sb.append("image has the same ratio as frame; scaling based on image width");
            scaleRatio = frameWidth / (float) imageWidth;
        }
        Log.e("###", "UIHelper.initScaleRatio: " + sb.toString());

        // Each border is half the gap between the frame and the scaled size, and abs keeps it
        // positive when the image overflows. In the case above, 960 × 1.2 = 1152 gives a
        // horizontal border of |1080 - 1152| / 2 = 36 and a vertical one of 0.
        int scaleWidth = (int) (imageWidth * scaleRatio);
        scaleHorBorder = Math.abs(frameWidth - scaleWidth) / 2;
        int scaleHeight = (int) (imageHeight * scaleRatio);
        scaleVerBorder = Math.abs(frameHeight - scaleHeight) / 2;
        Log.e("###", "UIHelper.initScaleRatio: horBorder: " + scaleHorBorder);
        Log.e("###", "UIHelper.initScaleRatio: verBorder: " + scaleVerBorder);
    }
}
