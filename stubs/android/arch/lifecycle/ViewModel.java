// Local stand-in for android.arch.lifecycle.ViewModel (android.arch.lifecycle:viewmodel, not on Maven Central).
package android.arch.lifecycle;

/**
 * Data of a screen kept in a ViewModelStore, so it outlives the activity being recreated; onCleared
 * runs when the store is cleared for good.
 */
public abstract class ViewModel {
    protected void onCleared() {
    }
}
