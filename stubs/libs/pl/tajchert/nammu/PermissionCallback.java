// Stand-in for Nammu's PermissionCallback (pl.tajchert:nammu, library not served by any registry).
package pl.tajchert.nammu;

public interface PermissionCallback {
    void permissionGranted();

    void permissionRefused();
}
