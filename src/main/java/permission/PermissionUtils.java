/*
 * Checks single permissions, opens the app's settings page and runs runtime requests. request
 * wraps the activity, permission adds names in order, and callback attaches a headless
 * RequestFragment. That fragment asks Android, turns the answer into onGranted and onDenied calls,
 * and then removes itself.
 */
package permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void openAppSettings(Context context) {
        // Opens this app's own page in the system settings, where the user can grant a permission
        // that was denied for good.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static Request request(Activity activity) {
        // The activity must be a FragmentActivity because the request needs its fragment manager;
        // any other activity fails this cast.
        return new Request((FragmentActivity) activity);
    }

    public static class Request {
        private final FragmentActivity activity;
        private final List<String> permissions = new ArrayList<>();

        Request(FragmentActivity activity) {
            this.activity = activity;
        }

        public Request permission(String permission) {
            permissions.add(permission);
            return this;
        }

        /** Asks Android for the permissions; the answer goes to the callback. */
        public void callback(PermissionCallback callback) {
            RequestFragment fragment = new RequestFragment();
            fragment.callback = callback;
            // commitNow attaches the fragment at once, because a fragment that is not attached
            // cannot ask for permissions.
            activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
            fragment.requestPermissions(permissions.toArray(new String[0]), 1);
        }
    }

    /**
     * Makes the request, so that Android's answer comes back to it rather than to the activity.
     */
    public static class RequestFragment extends Fragment {
        PermissionCallback callback;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean never = false;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i]);
                } else {
                    denied.add(permissions[i]);
                    // After a denial, a false rationale flag means Android will not ask again. One
                    // such permission makes never true for the whole denied list.
                    never |= !shouldShowRequestPermissionRationale(permissions[i]);
                }
            }
            // The fragment leaves before the callbacks run, so each request adds and then removes
            // exactly one fragment.
            requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // One answer can run both callbacks. Example: fine and coarse location are asked for
            // and only coarse is granted; this gives onGranted([coarse], false) and then
            // onDenied([fine], never). Empty result arrays call neither callback.
            if (!granted.isEmpty()) {
                callback.onGranted(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                callback.onDenied(denied, never);
            }
        }
    }
}
