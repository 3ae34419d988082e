/*
 * Holds one document to stamp. Fields are filled through setters and read through getters. Not
 * every field has both: sync and jnsDok have setters but no getters, and serialnumber has a getter
 * but no setter. Every int field starts at zero and every String field at null.
 */
package id.vida.sign.desktop.model;

/**
 * One document to stamp, as stored in the ematerai and async tables.
 */
public class EmateraiStoreModel {

    private String reference_id;
    private String name;
    private String email;
    private String filename;
    private String fileout;
    /**
     * sync and upload are ints that are zero until set; only upload can be read back here.
     */
    private int sync;
    private int upload;
    private String message;
    private String template;
    private String dateinsert;
    private String jnsDok;
    private String doctype;
    /**
     * Has only a getter in this class, so it is null unless the field is assigned elsewhere.
     */
    private String serialnumber;
    /**
     * posx, posy and page stay zero until set.
     */
    private int posx;
    private int posy;
    private int page;
    /**
     * An int here, while ReportModel and WebPortalEmeteraiModel hold code as a String, so moving
     * it between them needs a conversion.
     */
    private int code;

    public String getReference_id() {
        return reference_id;
    }

    public void setReference_id(String reference_id) {
        this.reference_id = reference_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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

    public void setSync(int sync) {
        this.sync = sync;
    }

    public int getUpload() {
        return upload;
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

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getDateinsert() {
        return dateinsert;
    }

    public void setDateinsert(String dateinsert) {
        this.dateinsert = dateinsert;
    }

    public void setJnsDok(String jnsDok) {
        this.jnsDok = jnsDok;
    }

    public String getDoctype() {
        return doctype;
    }

    public void setDoctype(String doctype) {
        this.doctype = doctype;
    }

    public String getSerialnumber() {
        return serialnumber;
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

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
