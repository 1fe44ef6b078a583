/*
 * Tablet variant that inherits all behaviour and adds no overrides.
 */
package mz.co.bci.banking.Private.OperationsHistoric;

public class OperationsHistoricDetailsAuthorizationsFragmentTablet extends OperationsHistoricDetailsAuthorizationsFragment {
}
