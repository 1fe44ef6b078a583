package mz.co.bci.jsonparser.Responseobjs.updateData;

/**
 * Separate reply type whose error checks are all inherited as they stand.
 */
public class ResponseSendWageData extends GenericResponseUpdateData{
}
