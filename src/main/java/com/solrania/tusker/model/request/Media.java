/*
 * Request body attaching images to tasks. Each Md pairs a task id with a raw ArrayList of images
 * and a long c_t.
 */
package com.solrania.tusker.model.request;

import java.util.ArrayList;

public class Media {
    public Pl pl;

    public static class Pl {
        public Md[] media;
    }

    public static class Md {
        public Task tsk;
        public ArrayList imgs;
        public long c_t;
    }

    public static class Task {
        public String id;
    }
}
