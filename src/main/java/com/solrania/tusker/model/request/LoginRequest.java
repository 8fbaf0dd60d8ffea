/*
 * Request body for login: a user id with an integer type, plus the password string.
 */
package com.solrania.tusker.model.request;

public class LoginRequest {

    public Pl pl;

    public static class Pl {
        public UserId u_id;

        public String pswd;

    }

    public static class UserId {
        public String id;
        public int type;

    }

}
