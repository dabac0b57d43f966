package insta.com.miniinstasave.helper;

/**
 * Reports whether the requested permissions were granted, along with the permissions array they
 * refer to.
 */
public interface PermissionCallback {
    void onPermissionResult(boolean granted, String[] permissions);
}
