/*
 * Supplies empty show and hide callbacks; subclasses still implement onItemClick.
 */
package app.listener;

public abstract class ViewListenerAdapter implements ViewListener
{
	@Override public void onShow()
	{

	}

	@Override public void onHide()
	{

	}
}
