/*
 * Callback contract: an implementor receives the changed object each time a notifier fires.
 */
package norterex;

public interface ChangeListener2 {

	 void notifyChanged(Object obj);

}
