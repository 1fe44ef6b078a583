/*
 * Serializable value object for a message, with every field, including the date and the archived
 * flag, kept as a String. generateFakeMessages builds a fixed sample set of three messages from
 * parallel arrays.
 */
package mz.co.bci.components.Object;

import java.io.Serializable;

public class Message implements Serializable
{
    /**
     * An explicit serialVersionUID keeps earlier serialized forms readable as long as the field
     * layout stays compatible, instead of relying on a computed one.
     */
    private static final long serialVersionUID = 5786789539667725263L;
	private String from;
    private String to;
    private String subject;
    private String message;
    private String date;
    /**
     * Holds the text "true" or "false" rather than a boolean, so checks must compare strings.
     */
    private String isArchived;
    
    public Message(){}
    
    public Message(String from, String to, String subject, String message, String date, String isArchived)
    {
    	this.from = from;
    	this.to = to;
    	this.subject = subject;
    	this.message = message;
    	this.date = date;
    	this.isArchived = isArchived;
    }
    
	public String getFrom() { return from; }
	public void setFrom(String from) { this.from = from; }
	public String getTo() { return to; }
	public void setTo(String to) { this.to = to; }
	public String getSubject() { return subject; }
	public void setSubject(String subject) { this.subject = subject; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }
	public String getIsArchived() { return isArchived; }
	public void setIsArchived(String isArchived) { this.isArchived = isArchived; }
	
	/**
	 * Ignores this object's own fields and returns three freshly built messages each call.
	 */
	public Message[] generateFakeMessages()
	{
		String from[] = {
				"BCI",
				"Gestor de Conta",
				"BCI"
				};
		String to[] = {
				"Ana Pereira",
				"Ana Pereira",
				"Ana Pereira"
				};
		String subject[] = {
				"Crédito Habitação",
				"Novos depósitos a prazo",
				"Vencimento de Juros"
				};
		String message[] = {
				"Os juros do seu crédito habitação vão ser reduzidos",
				"Consulte já a nossa nova oferta de depósitos a prazo",
				"Os juros relativos ao seu depósito a prazo 1239898 venceram no dia 20/12/2013 e acbaram de ser depositados na sua conta á ordem"
				};
		// Day-month-year text; nothing here parses or validates it.
		String date[] = {
				"10-09-2013",
				"11-01-2012",
				"27-11-2014"
				};
		String isArchived[] = {
				"false",
				"false",
				"true"};
		
		// The length of 3 drives the loop, so each of the six arrays must hold at least three
		// entries in matching order; entry i of every array forms message i.
		Message[] result = new Message[3];
		
		for (int i = 0; i < result.length; i++)
			result[i] = new Message(from[i], to[i], subject[i], message[i], date[i], isArchived[i]);
		
		return result;
	}
}
