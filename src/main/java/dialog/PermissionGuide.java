/*
 * Shows a two-button dialog with the given explanation and reports the user's choice through
 * Callback.
 */
package dialog;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Tells the user why a permission is needed before Android asks for it.
 */
public class PermissionGuide {
    public interface Callback {
        void onSuccess();

        void onCancel();
    }

    private final Activity activity;
    private final Callback callback;

    public PermissionGuide(Activity activity, View rootView, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void show(String message) {
        // Back, or a tap outside, cancels the dialog, and that also calls onCancel, so every way
        // of closing it reports an outcome.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("同意", (dialog, which) -> callback.onSuccess())
                .setNegativeButton("取消", (dialog, which) -> callback.onCancel())
                .setOnCancelListener(dialog -> callback.onCancel())
                .show();
    }
}
