/*
 * A row that cannot be changed: all eight values go into the constructor and are read back through
 * getters, with no setters. Every value is a String, code included, so the int code in
 * EmateraiStoreModel must be converted before a row is built.
 */
package id.vida.sign.desktop.model;

/**
 * One row of the report table.
 */
public class ReportModel {

    private String email;
    private String dateinsert;
    private String fileInput;
    private String fileOutput;
    private String serialnumber;
    private String reference_id;
    private String code;
    private String message;

    /**
     * All eight parameters are Strings, so swapping two of them still compiles; keep to the order
     * shown.
     */
    public ReportModel(String email, String dateinsert, String fileInput, String fileOutput, String serialnumber, String reference_id, String code, String message) {
        this.email = email;
        this.dateinsert = dateinsert;
        this.fileInput = fileInput;
        this.fileOutput = fileOutput;
        this.serialnumber = serialnumber;
        this.reference_id = reference_id;
        this.code = code;
        this.message = message;
    }

    public String getEmail() {
        return email;
    }

    public String getDateinsert() {
        return dateinsert;
    }

    public String getFileInput() {
        return fileInput;
    }

    public String getFileOutput() {
        return fileOutput;
    }

    public String getSerialnumber() {
        return serialnumber;
    }

    public String getReference_id() {
        return reference_id;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
