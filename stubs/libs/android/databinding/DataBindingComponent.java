// Stand-in for the DataBindingComponent interface that the data binding compiler generates for
// library 1.3.1 (no compiler runs in this build): the app declares no binding adapters, so it is
// empty.
package android.databinding;

public interface DataBindingComponent {
}
