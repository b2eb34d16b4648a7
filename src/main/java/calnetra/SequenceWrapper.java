/*
 * Holds a Kotlin Sequence in one public final field, set once.
 */
package calnetra;

import kotlin.sequences.Sequence;

public final class SequenceWrapper {
    public final Sequence sequence;

    public SequenceWrapper(Sequence sequence) {
        this.sequence = sequence;
    }
}
