// Stand-in (stubs/java) for the kankan android-wheel, which no registry serves; not the real library.
package kankan.wheel.widget;

/**
 * Stand-in for the kankan wheel's change listener.
 */
public interface OnWheelChangedListener {
	public void onChanged(WheelView wheel, int oldValue, int newValue);
}
