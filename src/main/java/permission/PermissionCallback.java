package permission;

import java.util.List;

public interface PermissionCallback {
    /** all: every permission asked for was granted. */
    void onGranted(List<String> permissions, boolean all);

    /** never: denied with "don't ask again". */
    void onDenied(List<String> permissions, boolean never);
}
