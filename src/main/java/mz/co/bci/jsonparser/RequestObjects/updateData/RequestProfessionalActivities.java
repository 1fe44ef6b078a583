package mz.co.bci.jsonparser.RequestObjects.updateData;

public class RequestProfessionalActivities {
}
