// Stand-in (stubs/java) for the kankan android-wheel, which no registry serves; not the real library.
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the kankan wheel's adapter: the number of items and the view of each.
 */
public abstract class AbstractWheelAdapter {
	public abstract int getItemsCount();

	public abstract View getItem(int index, View convertView, ViewGroup parent);
}
