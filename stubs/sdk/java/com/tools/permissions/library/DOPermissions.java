// Stand-in for the maker's permission library (com.tools.permissions.library): hands on to
// pub.devrel:easypermissions.
package com.tools.permissions.library;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import pub.devrel.easypermissions.EasyPermissions;

public class DOPermissions {
    private static final DOPermissions INSTANCE = new DOPermissions();

    public interface DOPermissionsCallbacks extends EasyPermissions.PermissionCallbacks {
    }

    public static DOPermissions getInstance() {
        return INSTANCE;
    }

    public boolean hasPermissions(Context context, String... perms) {
        return EasyPermissions.hasPermissions(context, perms);
    }

    public void requestPermissions(Activity host, String rationale, int requestCode, String... perms) {
        EasyPermissions.requestPermissions(host, rationale, requestCode, perms);
    }

    public void requestPermissions(Fragment host, String rationale, int requestCode, String... perms) {
        EasyPermissions.requestPermissions(host, rationale, requestCode, perms);
    }

    /**
     * Calls back the receiver's onPermissionsGranted and onPermissionsDenied.
     */
    public void onRequestPermissionsResult(Object receiver, int requestCode, String[] permissions, int[] grantResults) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, receiver);
    }
}
