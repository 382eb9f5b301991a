package alei.switchpro.flash;

import android.hardware.Camera;
import android.os.Build;

import java.lang.reflect.Method;

public class FlashlightUtilsV8 {

    /**
     * The camera and parameters from the last "on" call are kept here; "off" needs both, and
     * getFlashlight reads only params.
     */
    private static Camera camera;
    private static Camera.Parameters params;
    /**
     * Light On/Off
     * @param on true to turn the light on, false to turn it off
     */
    public static void setFlashlight(boolean on) {
        try {
            if (on) {
                // A new camera is opened on every "on" call; any exception is printed.
                camera = Camera.open();
                camera.stopPreview();
                params = camera.getParameters();
                setFlashMode(params, "torch");
                camera.setParameters(params);
                // The preview is started again only on devices reporting the model "Nexus S".
                if (Build.MODEL.equalsIgnoreCase("Nexus S")) {
                    camera.startPreview();
                }
            } else {
                // "Off" does nothing unless an earlier "on" stored both fields. The fields keep
                // their values after release, so getFlashlight then reads the stored "off" mode.
                if ((params != null) && (camera != null)) {
                    setFlashMode(params,"off");
                    camera.setParameters(params);
                    camera.release();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure frees the camera, and a failed "on" leaves no torch mode for getFlashlight.
            if (camera != null) {
                camera.release();
            }
            if (on) {
                params = null;
            }
        }
    }

    /**
     * if the Flashlight is open
     * @return true if the flash mode is not "off"
     */
    public static boolean getFlashlight() {
        // This reads the cached parameters, not the camera, and returns false before any "on"
        // call.
        if (params != null && !getFlashMode(params).equals("off")) {
            return true;
        }
        return false;
    }

    /**
     * setFlashMode
     * @param params
     * @param mode
     */
    private static void setFlashMode(Camera.Parameters params,String mode){
        try {
            // The call goes through reflection; if lookup or invocation fails, the error is
            // printed and the mode is left unchanged.
            Class cls = params.getClass();
            Method method = cls.getMethod("setFlashMode", String.class);
            method.invoke(params, mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get current FlashMode
     * @param params
     * @return the flash mode, or "off" on failure
     */
    private static String getFlashMode(Camera.Parameters params){
        // If the getter cannot be found or called, "off" is returned.
        String curr = "off";
        try {
            Class cls = params.getClass();
            Method method = cls.getMethod("getFlashMode");
            curr = (String)method.invoke(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return curr;
    }
}
