/*
 * Empty request bean with no fields, built by a no-argument constructor.
 */
package mz.co.bci.jsonparser.RequestObjects;

public class RequestUpdateUser
{

	public RequestUpdateUser(){
		}
}
