/*
 * Holds one processed document in the shape sent to the web portal. Field and getter names use
 * underscores, such as file_input and date_sync, so a bean-style serializer takes its property
 * names from them. Unlike EmateraiStoreModel, sync and code are Strings and the two dates are
 * java.util.Date objects, so values from the store model need converting first.
 */
package id.vida.sign.desktop.model;

import java.util.Date;

/**
 * One finished document as reported to the web portal (serialized with Jackson under these names).
 */
public class WebPortalEmeteraiModel {

    private String reference_id;
    private String name;
    private String email;
    private String file_input;
    private String file_output;
    /**
     * A String here, while AsyncModel and EmateraiStoreModel hold sync as an int.
     */
    private String sync;
    private String template;
    private String doctype;
    /**
     * Date objects can be changed, and the getters return the stored objects themselves, so
     * changing a returned date changes this record too.
     */
    private Date dateprocess;
    private Date date_sync;
    private String serialnumber;
    private String code;
    private String message;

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

    public String getFile_input() {
        return file_input;
    }

    public void setFile_input(String file_input) {
        this.file_input = file_input;
    }

    public String getFile_output() {
        return file_output;
    }

    public void setFile_output(String file_output) {
        this.file_output = file_output;
    }

    public String getSync() {
        return sync;
    }

    public void setSync(String sync) {
        this.sync = sync;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getDoctype() {
        return doctype;
    }

    public void setDoctype(String doctype) {
        this.doctype = doctype;
    }

    public Date getDateprocess() {
        return dateprocess;
    }

    public void setDateprocess(Date dateprocess) {
        this.dateprocess = dateprocess;
    }

    public Date getDate_sync() {
        return date_sync;
    }

    public void setDate_sync(Date date_sync) {
        this.date_sync = date_sync;
    }

    public String getSerialnumber() {
        return serialnumber;
    }

    public void setSerialnumber(String serialnumber) {
        this.serialnumber = serialnumber;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
