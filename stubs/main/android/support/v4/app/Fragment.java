// Stand-in for the Android support library's Fragment; the platform Fragment does the permission work (requestPermissions, shouldShowRequestPermissionRationale).
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
