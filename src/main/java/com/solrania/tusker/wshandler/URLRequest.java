package com.solrania.tusker.wshandler;

import com.android.volley.Request;

import java.util.Map;

import org.json.JSONObject;

/**
 * One server request: where and how to send it, its headers and body, and the job it belongs to.
 * The method is set by name ("GET", "POST", "PUT", "PATCH", "DELETE") and read as Volley's
 * Request.Method value; any other name reads as GET.
 */
public class URLRequest {
    private String reqId;
    private String url;
    private String method;
    private Map<String, String> headers;
    private JSONObject data;
    private Integer type;
    private String jobId;
    private Integer reqAction;
    private String reqInfo;

    public int getMethod() {
        String name = method == null ? "" : method.toUpperCase();
        switch (name) {
            case "POST":
                return Request.Method.POST;
            case "PUT":
                return Request.Method.PUT;
            case "PATCH":
                return Request.Method.PATCH;
            case "DELETE":
                return Request.Method.DELETE;
            default:
                return Request.Method.GET;
        }
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public Integer getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public Integer getReqAction() {
        return reqAction;
    }

    public void setReqAction(int reqAction) {
        this.reqAction = reqAction;
    }

    public String getReqInfo() {
        return reqInfo;
    }

    public void setReqInfo(String reqInfo) {
        this.reqInfo = reqInfo;
    }
}
