/*
 * Declares an empty public class in the locations package, with no fields or methods.
 */
package mz.co.bci.banking.Public.Locations;

public class MapClusterOptionsProvider {}
