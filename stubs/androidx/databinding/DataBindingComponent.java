// Stand-in for the androidx databinding runtime (not served; databinding-common is): the component passed to
// bindings, which the app's bindings never ask anything of.
package androidx.databinding;

public interface DataBindingComponent {
}
