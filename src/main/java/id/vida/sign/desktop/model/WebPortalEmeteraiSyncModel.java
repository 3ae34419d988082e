/*
 * Plain request bean: two string fields, each stored and returned by its setter and getter without
 * checks.
 */
package id.vida.sign.desktop.model;

/**
 * Request body of the web portal sync: the channel and the packed transaction list.
 */
public class WebPortalEmeteraiSyncModel {

    private String channel;
    /**
     * Holds the transaction list already packed into one string; the bean neither builds nor
     * parses it.
     */
    private String transaction;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getTransaction() {
        return transaction;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }
}
