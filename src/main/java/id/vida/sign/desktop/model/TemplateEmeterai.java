/*
 * A template that can be changed after it is built: a name, a sample document, a position, a page
 * and a height. All are filled and read through plain setters and getters, and every int field
 * starts at zero.
 */
package id.vida.sign.desktop.model;

/**
 * Stamp template: where the stamp goes on a page of a sample document.
 */
public class TemplateEmeterai {

    private String name;
    private String doc;
    private int posx;
    private int posy;
    private int page;
    /**
     * An int like the position; this class gives no unit for it.
     */
    private int height;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDoc() {
        return doc;
    }

    public void setDoc(String doc) {
        this.doc = doc;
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

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
