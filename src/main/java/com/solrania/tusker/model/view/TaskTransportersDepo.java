package com.solrania.tusker.model.view;

import java.util.List;

/**
 * The depot's transporters list: a summary header and one task header per transporter.
 */
public class TaskTransportersDepo {
    private TaskHeaderInfo taskHeaderInfo;
    private List<TaskHeader> taskHeaderList;

    public TaskHeaderInfo getTaskHeaderInfo() {
        return taskHeaderInfo;
    }

    public void setTaskHeaderInfo(TaskHeaderInfo taskHeaderInfo) {
        this.taskHeaderInfo = taskHeaderInfo;
    }

    public List<TaskHeader> getTaskHeaderList() {
        return taskHeaderList;
    }

    public void setTaskHeaderList(List<TaskHeader> taskHeaderList) {
        this.taskHeaderList = taskHeaderList;
    }
}
