// Stand-in for the support-library Fragment (android.support, not on the androidx class path):
// facebook-share 5.15.3 names it in ShareDialog's constructors; the app passes an Activity and
// uses no member of it.
package android.support.v4.app;

public class Fragment {
}
