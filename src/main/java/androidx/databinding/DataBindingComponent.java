package androidx.databinding;

/**
 * Written by the data binding compiler in a Gradle build; this app declares no binding adapters, so it is empty.
 */
public interface DataBindingComponent {
}
