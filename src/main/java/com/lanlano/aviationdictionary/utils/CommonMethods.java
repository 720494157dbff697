/*
 * Static helpers that check whether both storage permissions are held and whether a named image is
 * already on disk. Each of the three image checks returns false at once when the permissions are
 * missing, without touching the file system. Otherwise it builds the path <external
 * files>/images/<subfolder>/<imageName> and reports whether a file exists there.
 */
package com.lanlano.aviationdictionary.utils;

import android.content.Context;

import java.io.File;

import pub.devrel.easypermissions.EasyPermissions;

public class CommonMethods {

    public static boolean isReadWritePermissionsGranted(Context context) {
        // True only when every permission in READ_WRITE_PERMISSIONS is granted.
        return EasyPermissions.hasPermissions(context, AppConstants.READ_WRITE_PERMISSIONS);
    }

    public static boolean isFlagImageStoredLocally(Context context, String imageName) {
        if (isReadWritePermissionsGranted(context)) {
            // Example: imageName "fr.png" gives .../images/Flags/fr.png. getExternalFilesDir can
            // return null when shared storage is unavailable, and the concatenation then starts
            // with "null".
            String fullFileName = context.getExternalFilesDir("images") + File.separator + AppConstants.FLAGS_DIR + File.separator + imageName;
            File file = new File(fullFileName);
            return file.exists();
        } else {
            return false;
        }
    }

    public static boolean isAirlineLogoStoredLocally(Context context, String imageName) {
        if (isReadWritePermissionsGranted(context)) {
            String fullFileName = context.getExternalFilesDir("images") + File.separator + AppConstants.AIRLINE_LOGOS_DIR + File.separator + imageName;
            File file = new File(fullFileName);
            return file.exists();
        } else {
            return false;
        }
    }

    public static boolean isAirlineAircraftImageStoredLocally(Context context, String imageName) {
        if (isReadWritePermissionsGranted(context)) {
            String fullFileName = context.getExternalFilesDir("images") + File.separator + AppConstants.AIRLINE_AIRCRAFT_IMAGES_DIR + File.separator + imageName;
            File file = new File(fullFileName);
            return file.exists();
        } else {
            return false;
        }
    }
}
