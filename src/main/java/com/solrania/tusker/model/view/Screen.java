/*
 * Records, as one boolean per flag, which screens are set: tag, task, all location tasks, location
 * tasks, task detail, consignment edit, manifest, label, picture, signature and report. Each flag
 * starts false and changes only through its setter, and no flag depends on any other. The public
 * string constants are static, so they belong to the class and not to any instance, and nothing in
 * the class links a constant to a flag.
 */
package com.solrania.tusker.model.view;

/**
 * Unlike its Parcelable neighbours, this type has no Parcel support.
 */
public class Screen {
    private boolean tag;
    private boolean task;
    private boolean allLocTasks;
    private boolean locTasks;
    private boolean taskDetail;
    private boolean editConsignment;
    private boolean manifest;
    private boolean label;
    private boolean picture;
    private boolean signature;
    private boolean report;
    /**
     * These values are fixed strings that other code can compare against or use as keys.
     */
    public static final String TAG_SCREEN = "tag";
    public static final String TASK_SCREEN = "task";
    public static final String ALL_LOC_TASKS = "allLocTasks";
    public static final String LOC_TASKS = "locTasks";
    public static final String TASK_DETAIL = "taskDetail";
    /**
     * The value is the shorter "editConsig", not "editConsignment", so match against the constant
     * and not the flag's name.
     */
    public static final String EDIT_CONSIGNMENT = "editConsig";
    public static final String LABEL_SCREEN = "label";
    public static final String MANIFEST_SCREEN = "manifest";
    public static final String REPORT_SCREEN = "report";
    public static final String PICTURE_SCREEN = "picture";
    public static final String SIGNATURE_SCREEN = "signature";
    /**
     * Every flag pairs an isX getter with a setX setter and has no side effects, so setting one
     * flag never clears another.
     */
    public boolean isTag() {
        return tag;
    }

    public void setTag(boolean tag) {
        this.tag = tag;
    }

    public boolean isTask() {
        return task;
    }

    public void setTask(boolean task) {
        this.task = task;
    }

    public boolean isAllLocTasks() {
        return allLocTasks;
    }

    public void setAllLocTasks(boolean allLocTasks) {
        this.allLocTasks = allLocTasks;
    }

    public boolean isLocTasks() {
        return locTasks;
    }

    public void setLocTasks(boolean locTasks) {
        this.locTasks = locTasks;
    }

    public boolean isTaskDetail() {
        return taskDetail;
    }

    public void setTaskDetail(boolean taskDetail) {
        this.taskDetail = taskDetail;
    }

    public boolean isEditConsignment() {
        return editConsignment;
    }

    public void setEditConsignment(boolean editConsignment) {
        this.editConsignment = editConsignment;
    }

    public boolean isManifest() {
        return manifest;
    }

    public void setManifest(boolean manifest) {
        this.manifest = manifest;
    }

    public boolean isLabel() {
        return label;
    }

    public void setLabel(boolean label) {
        this.label = label;
    }

    public boolean isPicture() {
        return picture;
    }

    public void setPicture(boolean picture) {
        this.picture = picture;
    }

    public boolean isSignature() {
        return signature;
    }

    public void setSignature(boolean signature) {
        this.signature = signature;
    }

    public boolean isReport() {
        return report;
    }

    public void setReport(boolean report) {
        this.report = report;
    }
}
