/*
 * Process-wide singleton that shares state between screens and background services. It holds PDF
 * paths and folders, the llx/lly/urx/ury rectangle, page and size values, template, login and
 * async settings, and the Keycloak session. Most accessors read and write their field directly.
 * getAccessToken and getEmail read from AuthenticationUtils instead. isReconnectKC refreshes the
 * Keycloak token and copies its claims into the fields. setKeycloak must run before isReconnectKC
 * or getKeycloak is useful.
 */
package id.vida.sign.desktop.bean;

import id.vida.sign.desktop.config.KeycloakConfigLoader;
import id.vida.sign.desktop.utils.AuthenticationUtils;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.Map;

import org.keycloak.adapters.ServerRequest;
import org.keycloak.adapters.installed.KeycloakInstalled;
import org.keycloak.common.VerificationException;
import org.keycloak.representations.AccessToken;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParameterBean {

    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Created eagerly when the class loads; App keeps a reference in a static field.
     */
    private static final ParameterBean INSTANCE = new ParameterBean();

    private boolean bulk;
    private String inputPDF;
    private String outputPDF;
    private String folderOutputPDF;
    private String folderInputPDF;
    private double llx;
    private double lly;
    private double urx;
    private double ury;
    /**
     * x and y start at 1.0, while the other numeric fields start at 0.
     */
    private double x = 1.0;
    private double y = 1.0;
    private double pdfHeight;
    private double pdfWidth;

    private int page;

    // Keycloak
    private KeycloakInstalled keycloak;
    /**
     * setAccessToken, setEmail and isReconnectKC write these fields, but getAccessToken and
     * getEmail never read them.
     */
    private String accessToken, email, username, groupname;
    // Reconnect Keycloak
    private boolean reconnectKC;

    // Template Name
    private boolean freeTemplate;
    private String  templatename;

    // Login
    private boolean login;

    // Set Periode Async
    private int sizeAsync;

    // Set Channel Async
    private String channel = "rds";

    public static ParameterBean getInstance() {
        return INSTANCE;
    }

    public boolean isBulk() {
        return bulk;
    }

    public void setBulk(boolean bulk) {
        this.bulk = bulk;
    }

    public String getInputPDF() {
        return inputPDF;
    }

    public void setInputPDF(String inputPDF) {
        this.inputPDF = inputPDF;
    }

    public String getOutputPDF() {
        return outputPDF;
    }

    public void setOutputPDF(String outputPDF) {
        this.outputPDF = outputPDF;
    }

    public String getFolderOutputPDF() {
        return folderOutputPDF;
    }

    public void setFolderOutputPDF(String folderOutputPDF) {
        this.folderOutputPDF = folderOutputPDF;
    }

    public double getLlx() {
        return llx;
    }

    public void setLlx(double llx) {
        this.llx = llx;
    }

    public double getLly() {
        return lly;
    }

    public void setLly(double lly) {
        this.lly = lly;
    }

    public double getUrx() {
        return urx;
    }

    public void setUrx(double urx) {
        this.urx = urx;
    }

    public double getUry() {
        return ury;
    }

    public void setUry(double ury) {
        this.ury = ury;
    }

    public double getPdfHeight() {
        return pdfHeight;
    }

    public void setPdfHeight(double pdfHeight) {
        this.pdfHeight = pdfHeight;
    }

    public double getPdfWidth() {
        return pdfWidth;
    }

    public void setPdfWidth(double pdfWidth) {
        this.pdfWidth = pdfWidth;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public String getFolderInputPDF() {
        return folderInputPDF;
    }

    public void setFolderInputPDF(String folderInputPDF) {
        this.folderInputPDF = folderInputPDF;
    }

    /**
     * Returns true whenever startLoginProcess returns normally; a failure reaches the caller only
     * as an IOException.
     */
    public boolean isLoginSSO() throws IOException {
        // Authentication SSO
        AuthenticationUtils.startLoginProcess();
        return true;
    }

    /**
     * Reads from AuthenticationUtils, not from the field set by setAccessToken or isReconnectKC.
     */
    public String getAccessToken() {
        return AuthenticationUtils.getAccessToken();
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Like getAccessToken, reads from AuthenticationUtils rather than the email field.
     */
    public String getEmail() {
        return  AuthenticationUtils.getEmail();
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Filled by setUsername or by a successful isReconnectKC.
     */
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Needs setKeycloak first, otherwise keycloak is null and this throws NullPointerException. A
     * failed refresh clears the token, username and email and returns false; groupname keeps its
     * old value.
     */
    public boolean isReconnectKC() {
        try {
            keycloak.refreshToken();
        } catch (IOException | VerificationException | ServerRequest.HttpFailure e) {
            accessToken = null;
            username = null;
            email = null;
            return false;
        }

        // The local variable shadows the field, so the field is written through this.
        AccessToken accessToken = keycloak.getToken();
        this.accessToken = keycloak.getTokenString();
        this.username = accessToken.getPreferredUsername();
        this.email = accessToken.getEmail();
        Map<String, Object> otherClaims = accessToken.getOtherClaims();
        // groupname changes only when the claim is present; otherwise the previous value survives.
        // String.valueOf turns a null claim value into "null".
        if (otherClaims.containsKey("partnerGroupName")){
            groupname = String.valueOf(otherClaims.get("partnerGroupName"));
        }
        return true;
    }

    public boolean isFreeTemplate() {
        return freeTemplate;
    }

    public void setFreeTemplate(boolean freeTemplate) {
        this.freeTemplate = freeTemplate;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public String getTemplatename() {
        return templatename;
    }

    public void setTemplatename(String templatename) {
        this.templatename = templatename;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public int getSizeAsync() {
        return sizeAsync;
    }

    public void setSizeAsync(int sizeAsync) {
        this.sizeAsync = sizeAsync;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public KeycloakInstalled getKeycloak() {
        return keycloak;
    }

    /**
     * Takes a profile name, not a client, and builds the client through KeycloakConfigLoader;
     * App.main calls this before launch.
     */
    public void setKeycloak(String profile) {
        this.keycloak = KeycloakConfigLoader.loadConfig(profile);
    }
}
