/*
 * Response class with no fields or methods of its own.
 */
package mz.co.bci.jsonparser.Responseobjs;

public class FavoriteMeterResponse {

}
