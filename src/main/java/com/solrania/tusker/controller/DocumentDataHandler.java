/*
 * Parcelable holder that pairs an arbitrary data object with a DocumentData, which records a
 * document position and an array of document IDs, so both travel through one Parcel. The outer and
 * nested classes each write and read their fields in a fixed order, and the constructors that read
 * a Parcel must follow that same order.
 */
package com.solrania.tusker.controller;

import android.os.Parcel;
import android.os.Parcelable;

public class DocumentDataHandler implements Parcelable {


    /**
     * This is written with Parcel.writeValue, so it must be null or a type that Parcel can write;
     * any other type makes writing throw.
     */
    private Object data;
    private DocumentData documentData = new DocumentData();


    public DocumentDataHandler(){

    }
    protected DocumentDataHandler(Parcel in) {
        // Read in the order writeToParcel wrote it, data first and then documentData. readValue
        // needs a class loader that can resolve DocumentData, because writeValue records the class
        // name of a Parcelable.
        data = in.readValue(DocumentDataHandler.class.getClassLoader());
        documentData = (DocumentData)in.readValue(DocumentData.class.getClassLoader());
    }


    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public DocumentData getDocumentData() {
        return documentData;
    }

    public void setDocumentData(DocumentData documentData) {
        this.documentData = documentData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(data);
        dest.writeValue(documentData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DocumentDataHandler> CREATOR = new Creator<DocumentDataHandler>() {
        @Override
        public DocumentDataHandler createFromParcel(Parcel in) {
            return new DocumentDataHandler(in);
        }

        @Override
        public DocumentDataHandler[] newArray(int size) {
            return new DocumentDataHandler[size];
        }
    };

    public static class DocumentData implements Parcelable{
        /**
         * Starts at -1, with documentIDs starting as null; a null array written by
         * writeStringArray comes back as null from createStringArray.
         */
        private int documentPosition = -1;
        private String[] documentIDs= null;

        public DocumentData(){

        }

        /**
         * Reads back exactly what writeToParcel writes: the position, then the document IDs.
         */
        protected DocumentData(Parcel in) {
            documentPosition = in.readInt();
            documentIDs = in.createStringArray();
        }

        public int getDocumentPosition() {
            return documentPosition;
        }

        public void setDocumentPosition(int documentPosition) {
            this.documentPosition = documentPosition;
        }

        public String[] getDocumentIDs() {
            return documentIDs;
        }

        public void setDocumentIDs(String[] documentIDs) {
            this.documentIDs = documentIDs;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(documentPosition);
            dest.writeStringArray(documentIDs);
        }

        public static final Creator<DocumentData> CREATOR = new Creator<DocumentData>() {
            @Override
            public DocumentData createFromParcel(Parcel in) {
                return new DocumentData(in);
            }

            @Override
            public DocumentData[] newArray(int size) {
                return new DocumentData[size];
            }
        };


    }
}
