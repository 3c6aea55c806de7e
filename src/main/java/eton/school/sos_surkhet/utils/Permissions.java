package eton.school.sos_surkhet.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public class Permissions {

    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    private static final int REQUEST_LOCATION = 1;
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PHONE = 1;

    private static String[] PERMISSIONS_CAMERA = {
            Manifest.permission.CAMERA
    };
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static String[] PERMISSIONS_LOCATION = {
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION
    };

    private static String[] PERMISSIONS_PHONE = {
            android.Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Checks if the app has permission to read and write device storage
     * <p>
     * If the app does not has permission then the user will be prompted to grant permissions
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write and read permission
        int permissionWrite = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionRead = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permissionWrite != PackageManager.PERMISSION_GRANTED || permissionRead != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }


    public static boolean verifyMapPermissions(Activity activity){
        // Check if we have Fine Location and Course Location permission
        int permissionFL = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionCL = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean permissionOK = false;
        if (permissionFL != PackageManager.PERMISSION_GRANTED || permissionCL != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_LOCATION,
                    REQUEST_LOCATION
            );
        }
        if (permissionFL == PackageManager.PERMISSION_GRANTED && permissionCL == PackageManager.PERMISSION_GRANTED) {
            permissionOK = true;
        }

        return permissionOK;
    }

    public static void verifyPhonePermissions(Activity activity){
        // Check if we have Call Phone and Read Phone State permission
        int permissionCall = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);
        int permissionState = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
        if (permissionCall != PackageManager.PERMISSION_GRANTED || permissionState != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_PHONE,
                    REQUEST_PHONE
            );
        }
    }


    public static boolean verifyCameraPermission(Activity activity) {
        // Check if we have Camera permission
        int permissionCamera = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        boolean permissionOK = false;
        if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_CAMERA,
                    REQUEST_CAMERA
            );
        }
        if (permissionCamera == PackageManager.PERMISSION_GRANTED) {
            permissionOK = true;
        }

        return permissionOK;
    }



}
