/*
 * Empty class with no fields or methods. Unlike the other response types, it neither extends
 * ResponseObjects nor implements Serializable.
 */
package mz.co.bci.jsonparser.Responseobjs;

public class ResponseUpdateUser {
}
