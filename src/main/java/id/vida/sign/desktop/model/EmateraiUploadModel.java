/*
 * Holds one document string, set through its only method; this class has no getter for it.
 */
package id.vida.sign.desktop.model;

/**
 * Document body sent to the stamp gateway, Base64 encoded.
 */
public class EmateraiUploadModel {

    private String document;

    public void setDocument(String document) {
        this.document = document;
    }
}
