/*
 * Angle helpers for camera preview and recording orientation, in degrees. They map the display
 * rotation to 0, 90, 180 or 270, fold angles back into range, and combine the view rotation with
 * the camera's sensor orientation into a corrected angle, flipping it for a sideways front camera.
 */
package com.obbetix.eim.im.util;

import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

/**
 * 旋转工具(旋转角度)
 *
 */

public class RotationUtils {

    /**
     * Maps 90 and 270 to each other and 0 to 180; every other value, 180 included, gives 0.
     */
    public static int getOppositeAngle(int angle) {
        switch (angle) {
            case 90:
                return 270;
            case 270:
                return 90;
            case 0:
                return 180;
            default:
                return 0;
        }
    }

    public static int normalizeAngle(int angle) {
        // Results fall in 0..360: 450 gives 90, -90 gives 270, and 720 stops at 360 rather than 0.
        if (angle == 360)
            angle = 0;
        else if (angle > 360) {
            do {
                angle -= 360;
            } while (angle > 360);
        } else if (angle < 0) {
            do {
                angle += 360;
            } while (angle < 0);
        }
        return angle;
    }

    public static int getDisplayRotation(Context context) {
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degree = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degree = 0;
                break;
            case Surface.ROTATION_90:
                degree = 90;
                break;
            case Surface.ROTATION_180:
                degree = 180;
                break;
            case Surface.ROTATION_270:
                degree = 270;
                break;
        }
        return degree;
    }

    // 获取纠正角度
    public static int getCorrectedRotation(int viewRotation, int cameraOrientation, boolean front) {
        boolean inverse = isSideways(cameraOrientation);
        // Example: view 0 with a front camera at 270 gives normalizeAngle(-270) = 90, which is
        // sideways and front, so it flips to 270; a back camera at 270 keeps 90.
        int _cameraOrientation = (cameraOrientation == 0 ? 360 : cameraOrientation);
        int correctedRotation = normalizeAngle(viewRotation - _cameraOrientation);
        if (inverse && front) {
            correctedRotation = getOppositeAngle(correctedRotation);
        }
        return correctedRotation;
    }

    public static boolean isUpright(int angle) {
        // 360 counts as upright because normalizeAngle() can return it.
        return angle == 0 || angle == 180 || angle == 360;
    }

    public static boolean isSideways(int angle) {
        return angle == 90 || angle == 270;
    }
}
