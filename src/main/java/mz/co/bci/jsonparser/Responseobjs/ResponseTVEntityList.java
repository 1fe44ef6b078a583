package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

/**
 * Answer of the TV entity list; the screen reads the dealers from ResponseMultichoiceEntityList.
 */
public class ResponseTVEntityList extends ResponseObjects implements Serializable {

	private static final long serialVersionUID = 1076318154447950108L;

}
