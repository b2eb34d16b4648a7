/*
 * Contract for stopping work; cancel reports the outcome as a boolean.
 */
package request;

public interface Cancelable {

    public boolean cancel();

}
