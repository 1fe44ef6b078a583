/*
 * Two no-argument callbacks: one for a positive outcome and one for a negative outcome.
 */
package mz.co.bci.components.interfaces;

public interface QuestionDialogInterface {

    public void executePositive();
    public void executeNegative();

}
