/*
 * Holds one queued document row and can be changed after it is built. The no-argument constructor
 * leaves every field to the setters. The six-argument constructor sets only the reference, output
 * location, file name, insert date, status and message, and leaves the rest null or zero. sync and
 * upload have setters but no getters in this class.
 */
package id.vida.sign.desktop.model;

/**
 * Queue row of the async table: one document waiting to be uploaded or downloaded.
 */
public class AsyncModel {

    private String reference_id;
    private String output_location;
    /**
     * Has a setter but no getter here, and is zero until set.
     */
    private int sync;
    private String filename;
    private String fileout;
    private String status;
    /**
     * Kept as a String; no date parsing happens in this class.
     */
    private String dateinsert;
    /**
     * posx, posy and page are ints that stay zero unless set.
     */
    private int posx;
    private int posy;
    private int page;
    private int upload;
    private String message;
    private String doctype;

    public AsyncModel() {
    }

    /**
     * Leaves fileout, posx, posy, page, sync, upload and doctype unset, so callers that need them
     * must use the setters.
     */
    public AsyncModel(String reference_id, String output_location, String filename, String dateinsert, String status, String message) {
        this.reference_id = reference_id;
        this.output_location = output_location;
        this.filename = filename;
        this.dateinsert = dateinsert;
        this.status = status;
        this.message = message;
    }

    public String getReference_id() {
        return reference_id;
    }

    public void setReference_id(String reference_id) {
        this.reference_id = reference_id;
    }

    public String getOutput_location() {
        return output_location;
    }

    public void setOutput_location(String output_location) {
        this.output_location = output_location;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFileout() {
        return fileout;
    }

    public void setFileout(String fileout) {
        this.fileout = fileout;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDateinsert() {
        return dateinsert;
    }

    public void setDateinsert(String dateinsert) {
        this.dateinsert = dateinsert;
    }

    public int getPosx() {
        return posx;
    }

    public void setPosx(int posx) {
        this.posx = posx;
    }

    public int getPosy() {
        return posy;
    }

    public void setPosy(int posy) {
        this.posy = posy;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setUpload(int upload) {
        this.upload = upload;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDoctype() {
        return doctype;
    }

    public void setDoctype(String doctype) {
        this.doctype = doctype;
    }
}
