/*
 * Marker type adding nothing beyond Cancelable's cancel.
 */
package request;

public interface Task extends Cancelable {

}
