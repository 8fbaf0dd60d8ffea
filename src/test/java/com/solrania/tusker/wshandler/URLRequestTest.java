package com.solrania.tusker.wshandler;

import static org.junit.Assert.assertEquals;

import com.android.volley.Request;

import org.junit.Test;

public class URLRequestTest {

    @Test
    public void methodNamesReadAsVolleyMethodsAndAnythingElseAsGet() {
        assertEquals(Request.Method.POST, method("POST"));
        assertEquals(Request.Method.PUT, method("put"));
        assertEquals(Request.Method.PATCH, method("PATCH"));
        assertEquals(Request.Method.DELETE, method("DELETE"));
        assertEquals(Request.Method.GET, method("GET"));
        assertEquals(Request.Method.GET, method(null));
        assertEquals(Request.Method.GET, method("HEAD"));
    }

    private static int method(String name) {
        URLRequest request = new URLRequest();
        request.setMethod(name);
        return request.getMethod();
    }
}
