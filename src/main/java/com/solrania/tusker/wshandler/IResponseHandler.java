/*
 * Receives the outcome of a JSON request: either the response object, or a status code with error
 * details.
 */
package com.solrania.tusker.wshandler;

import java.util.Map;

public interface IResponseHandler {

    public void success(Object respObj) throws ResponseHandlingException;

    public void error(int errorCode, String errorMsg);

    public void error(int errorCode, String message, Map<String, String> errMsg);
}
