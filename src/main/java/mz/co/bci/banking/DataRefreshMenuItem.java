/*
 * Callback that BaseActivity calls on its current fragment when the refresh menu item is tapped.
 */
package mz.co.bci.banking;

public interface DataRefreshMenuItem {
    void dataRefresh();
}
