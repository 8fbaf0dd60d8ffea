package com.solrania.tusker.controller;

import androidx.fragment.app.Fragment;

/**
 * Navigation message a screen sends to its host activity: the screen it is (isNextFragmentMove
 * false) or the screen it asks for (true), with the data that screen needs and the screen that
 * back returns to. backScrNo stays null unless set.
 */
public class FragmentHandler {

    private Fragment currFragment;
    private Object data;
    private int scrNo;
    private Integer backScrNo;
    private Object backScrData;
    private boolean isNextFragmentMove;
    private boolean isBackFragmentMove;
    private String title;

    public Fragment getCurrFragment() {
        return currFragment;
    }

    public void setCurrFragment(Fragment currFragment) {
        this.currFragment = currFragment;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getScrNo() {
        return scrNo;
    }

    public void setScrNo(int scrNo) {
        this.scrNo = scrNo;
    }

    public Integer getBackScrNo() {
        return backScrNo;
    }

    public void setBackScrNo(Integer backScrNo) {
        this.backScrNo = backScrNo;
    }

    public Object getBackScrData() {
        return backScrData;
    }

    public void setBackScrData(Object backScrData) {
        this.backScrData = backScrData;
    }

    public boolean isNextFragmentMove() {
        return isNextFragmentMove;
    }

    public void setIsNextFragmentMove(boolean isNextFragmentMove) {
        this.isNextFragmentMove = isNextFragmentMove;
    }

    public void setIsBackFragmentMove(boolean isBackFragmentMove) {
        this.isBackFragmentMove = isBackFragmentMove;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
