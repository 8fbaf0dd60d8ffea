/*
 * Callback that receives the response text of a posted request.
 */
package com.solrania.tusker.wshandler;

public interface IPostResponse {
	public void parseJsonResponse(String response);

}
