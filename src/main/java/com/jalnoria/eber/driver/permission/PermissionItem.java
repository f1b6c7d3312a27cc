/*
 * Describes one permission row: its text, icon, the permissions to check, and the request code
 * used both to request them and to match results. The supported flag is true for manifest runtime
 * permissions. It is false for special settings such as overlay or battery optimization, whose
 * permissions array then holds a descriptive string that is never checked.
 */
package com.jalnoria.eber.driver.permission;

import java.util.Arrays;

public class PermissionItem {


    String description;
    int iconRes;

    String[] permissions;
    String title;
    int requestCode;

    /**
     * enabled and required are set by the constructor but are only read by toString.
     */
    boolean enabled, required, supported;

    public PermissionItem(String title, String description, String[] permissions, int iconRes, boolean isEnabled, boolean selected, int requestCode, boolean supported) {
        this.description = description;
        this.iconRes = iconRes;
        this.enabled = isEnabled;
        this.required = selected;
        this.permissions = permissions;
        this.supported = supported;
        this.title = title;
        this.requestCode = requestCode;
    }

    public String getDescription() {
        return description;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSupported() {
        return supported;
    }

    @Override
    public String toString() {
        return "perrmsions{" +
                "description='" + description + '\'' +
                ", ic_res_id=" + iconRes +
                ", isEnabled=" + enabled +
                ", isRequired=" + required +
                ", permissions=" + Arrays.toString(permissions) +
                ", title='" + title + '\'' +
                '}';
    }
}
