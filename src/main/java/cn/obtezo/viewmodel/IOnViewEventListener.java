/*
 * Callback that receives a ViewEvent, which carries a view id and an event type.
 */
package cn.obtezo.viewmodel;

public interface IOnViewEventListener {
	void onViewEvent(ViewEvent e);
}
