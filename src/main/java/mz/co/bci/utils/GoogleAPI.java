/*
 * Declares a public class with no fields or methods.
 */
package mz.co.bci.utils;

public class GoogleAPI {
}
