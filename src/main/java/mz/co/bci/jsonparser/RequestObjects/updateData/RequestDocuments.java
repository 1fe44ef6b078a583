/*
 * Empty request type whose instances carry no fields, constructors or methods beyond defaults.
 */
package mz.co.bci.jsonparser.RequestObjects.updateData;

public class RequestDocuments {
}
