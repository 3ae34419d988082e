/*
 * A row that cannot be changed after construction. The table columns read the getName, getDoc and
 * getPage getters by name; page is a String, not a number.
 */
package id.vida.sign.desktop.model;

/**
 * One row of the template table.
 */
public class TemplateView {

    private String name;
    private String doc;
    private String page;

    public TemplateView(String name, String doc, String page) {
        this.name = name;
        this.doc = doc;
        this.page = page;
    }

    public String getName() {
        return name;
    }

    public String getDoc() {
        return doc;
    }

    public String getPage() {
        return page;
    }
}
