// Stand-in for PermissionUtils' com.github.kayvannj.permission_utils.PermissionUtil: asks for permissions
// through ActivityCompat and routes the result of its own request code to the callbacks set.
package com.github.kayvannj.permission_utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public final class PermissionUtil {
    private PermissionUtil() {}

    public static PermissionRequestObject with(final Activity activity) {
        return new PermissionRequestObject(activity);
    }

    public static final class PermissionRequestObject {
        private final Activity activity;
        private String[] permissions;
        private int requestCode;
        private Func2 resultCallback;
        private Func grantedCallback;
        private Func deniedCallback;

        PermissionRequestObject(final Activity activity) {
            this.activity = activity;
        }

        public PermissionRequestObject request(final String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public PermissionRequestObject onResult(final Func2 resultCallback) {
            this.resultCallback = resultCallback;
            return this;
        }

        public PermissionRequestObject onAllGranted(final Func grantedCallback) {
            this.grantedCallback = grantedCallback;
            return this;
        }

        public PermissionRequestObject onAnyDenied(final Func deniedCallback) {
            this.deniedCallback = deniedCallback;
            return this;
        }

        public PermissionRequestObject ask(final int requestCode) {
            this.requestCode = requestCode;
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
            return this;
        }

        public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
            if (requestCode != this.requestCode) {
                return;
            }
            if (resultCallback != null) {
                resultCallback.call(requestCode, permissions, grantResults);
            }
            // An empty result means the request was interrupted: nothing was granted.
            boolean allGranted = grantResults.length > 0;
            for (final int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }
            if (allGranted && grantedCallback != null) {
                grantedCallback.call();
            } else if (!allGranted && deniedCallback != null) {
                deniedCallback.call();
            }
        }
    }
}
