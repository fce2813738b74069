/*
 * Stand-in for the Android data binding runtime (android.databinding), which no registry here
 * serves. The data binding compiler generates this interface with a getter per binding adapter
 * class that has instance methods; this app's adapters are all static, so it is empty.
 */
package android.databinding;

public interface DataBindingComponent {
}
