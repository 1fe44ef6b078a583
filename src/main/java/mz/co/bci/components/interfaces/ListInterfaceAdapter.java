/*
 * Callback contract that resets a list, given a current position as an int.
 */
package mz.co.bci.components.interfaces;

public interface ListInterfaceAdapter {

    public void resetList(int currentPosition);

}
