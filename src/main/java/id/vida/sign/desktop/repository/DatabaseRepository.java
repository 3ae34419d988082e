/*
 * Wraps a local SQLite store behind one shared instance: connectDatabase opens the connection
 * field, and every other method uses it. storeEmateraiToDatabase writes an ematerai row plus a
 * pending async row (sync 0). The upload flag set by updateAsyncUpload splits pending rows between
 * getAsyncUpload and getAsyncDownloadReady. updateAsyncEmaterai deletes the async row and
 * finalizes the ematerai row, which getEmeteraiNotSync later reads (sync 1, code 200) and
 * updateEmeteraiSync moves to sync 2. Templates live in emeteraitpl, and the remaining methods
 * copy query results into JavaFX controls, a CSV file or the shared ParameterBean.
 */
package id.vida.sign.desktop.repository;

import com.jfoenix.controls.JFXComboBox;
import com.opencsv.CSVWriter;

import id.vida.sign.desktop.bean.ParameterBean;
import id.vida.sign.desktop.model.AsyncModel;
import id.vida.sign.desktop.model.EmateraiStoreModel;
import id.vida.sign.desktop.model.ReportModel;
import id.vida.sign.desktop.model.TemplateEmeterai;
import id.vida.sign.desktop.model.TemplateView;
import id.vida.sign.desktop.model.WebPortalEmeteraiModel;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.TableView;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Callers that go through getInstance share one object and so one connection field, opened once by
 * connectDatabase.
 */
public final class DatabaseRepository {

    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
    /**
     * Shared parameter singleton: getTemplateToBulkPreview copies template positions into it and
     * getReportToTableAsync stores the pending row count there.
     */
    private static final ParameterBean options = ParameterBean.getInstance();
    /**
     * Declared after LOG and options, so static initialization has already set both before this
     * instance is built.
     */
    private static final DatabaseRepository INSTANCE = new DatabaseRepository();
    /**
     * Null until connectDatabase reaches DriverManager.getConnection; every query method
     * dereferences it, so connectDatabase must run first.
     */
    private Connection connection;

    public static final ExecutorService executorService = Executors.newFixedThreadPool(3);

    public static DatabaseRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Picks the database path for the platform, opens the connection and probes the healthcheck
     * table. Returns true only when the probe query runs. Any SQLException, such as a missing
     * table, is logged and gives false. If only the probe fails, the connection field stays
     * assigned.
     */
    public boolean connectDatabase() throws IOException, ClassNotFoundException {
        // Loads the SQLite JDBC driver class; if it is absent, ClassNotFoundException propagates
        // to the caller rather than returning false.
        Class.forName("org.sqlite.JDBC");

        // Default location: the canonical working directory joined to the file name with a
        // backslash, e.g. working directory C:\app gives C:\app\ followed by the name.
        String linkDBApp = new File(".").getCanonicalPath() + "\\" + "vidasign.db";

        // When SystemUtils.IS_OS_UNIX holds, the database lives in the user's home directory instead. It is seeded
        // once from the file beside the code source, or created empty if that file is absent. An
        // existing home copy is never overwritten, because the copy only runs when it is missing.
        if (SystemUtils.IS_OS_UNIX) {
            // The code source location is the jar file or classes directory this class was loaded
            // from.
            File file = new File(MethodHandles.lookup().lookupClass().getProtectionDomain().getCodeSource().getLocation().getPath());
            // Removing the entry's own name leaves its directory with a trailing separator, e.g.
            // /opt/app/app.jar becomes /opt/app/ and the database name is appended.
            String pathFromJar = file.getAbsolutePath().replace(file.getName(), "") + "vidasign.db";
            String homeDir = System.getProperty("user.home") + "/vidasign.db";
            File fpathFromJar = new File(pathFromJar);
            File fhomeDir = new File(homeDir);
            if (!fhomeDir.exists()) {
                try {
                    if (fpathFromJar.exists()) {
                        Files.copy(fpathFromJar.toPath(), fhomeDir.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    } else {
                        // A zero-length file opens as an empty SQLite database, so the healthcheck
                        // probe below fails and connectDatabase returns false.
                        Files.createFile(fhomeDir.toPath());
                    }
                } catch (IOException e) {
                    // A failed copy or create is only printed; the home path is used anyway, and
                    // the problem then shows up through the probe.
                    e.printStackTrace();
                }
            }
            linkDBApp = homeDir;
        }
        String jdbc = "jdbc:sqlite:";
        String query = null;
        ResultSet resultSet = null;
        try {
            connection = DriverManager.getConnection(jdbc + linkDBApp);
            query = "SELECT * FROM healthcheck";
            // The probe only proves the table exists; its rows are never read.
            connection.createStatement().executeQuery(query);
            return true;
        } catch (SQLException exception) {
            LOG.error(exception.toString());
            return false;
        }
    }


    /**
     * Two separate inserts, ematerai first and then async. If the async insert fails, false is
     * returned while the ematerai row stays written. True means both rows were inserted.
     */
    public boolean storeEmateraiToDatabase(EmateraiStoreModel emateraiStoreModel) {

        String query = null;
        ResultSet resultSet = null;


        try {
            query = "insert into ematerai(reference_id,name,email,filename,fileout,sync,template,dateinsert,doctype,serialnumber,code) values(?,?,?,?,?,?,?,?,?,?,?)";
            PreparedStatement preparedStatement = connection.prepareStatement(query);
            preparedStatement.setString(1, emateraiStoreModel.getReference_id());
            preparedStatement.setString(2, emateraiStoreModel.getName());
            preparedStatement.setString(3, emateraiStoreModel.getEmail());
            // filename and fileout pass through FilenameUtils.normalize here, while the async row below stores them
            // as given.
            preparedStatement.setString(4, FilenameUtils.normalize(emateraiStoreModel.getFilename()));
            preparedStatement.setString(5, FilenameUtils.normalize(emateraiStoreModel.getFileout()));
            // The ematerai row starts at sync 1, which together with code 200 is the filter
            // getEmeteraiNotSync reads.
            preparedStatement.setInt(6, 1);
            preparedStatement.setString(7, emateraiStoreModel.getTemplate());
            preparedStatement.setString(8, emateraiStoreModel.getDateinsert());
            preparedStatement.setString(9, emateraiStoreModel.getDoctype());
            preparedStatement.setString(10, emateraiStoreModel.getSerialnumber());
            preparedStatement.setInt(11, emateraiStoreModel.getCode());
            preparedStatement.executeUpdate();
            preparedStatement.close();

        } catch (SQLException exception) {
            LOG.error(exception.toString());
            return false;
        }

        // output_location is the directory two levels above fileout, e.g. /data/out/signed/a.pdf
        // gives /data/out. A fileout with one directory, such as out/a.pdf, yields null. A bare
        // file name has no parent file and throws NullPointerException after the ematerai row is
        // already written.
        String fout = new File(emateraiStoreModel.getFileout()).getParentFile().getParent();

        try {
            query = "insert into async(reference_id,output_location,sync, filename, fileout, status, dateinsert, posx, posy, page, upload, message, doctype) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
            PreparedStatement preparedStatement = connection.prepareStatement(query);
            preparedStatement.setString(1, emateraiStoreModel.getReference_id());
            preparedStatement.setString(2, fout);
            // sync 0 and status "On Progress" mark the row as pending, which is what the getAsync
            // queries select on.
            preparedStatement.setInt(3, 0);
            preparedStatement.setString(4, emateraiStoreModel.getFilename());
            preparedStatement.setString(5, emateraiStoreModel.getFileout());
            preparedStatement.setString(6, "On Progress");
            preparedStatement.setString(7, emateraiStoreModel.getDateinsert());
            preparedStatement.setInt(8, emateraiStoreModel.getPosx());
            preparedStatement.setInt(9, emateraiStoreModel.getPosy());
            preparedStatement.setInt(10, emateraiStoreModel.getPage());
            // Initial upload value: 0 puts the row in getAsyncUpload results, 1 in
            // getAsyncDownloadReady results.
            preparedStatement.setInt(11, emateraiStoreModel.getUpload());
            preparedStatement.setString(12, emateraiStoreModel.getMessage());
            preparedStatement.setString(13, emateraiStoreModel.getDoctype());
            preparedStatement.executeUpdate();
            preparedStatement.close();
            return true;
        } catch (SQLException exception) {
            LOG.error(exception.toString());
            return false;
        }
    }

    /**
     * Returns every pending async row (sync 0), whatever its upload flag, without reading doctype.
     * Gives an empty list when nothing is pending and null on any SQLException, so callers must
     * tell the two apart.
     */
    public List<AsyncModel> getAsync() {

        List<AsyncModel> list = new ArrayList<>();

        String query = null;
        PreparedStatement preparedStatement;
        ResultSet set = null;

        try {
            query = "SELECT * FROM async WHERE sync=0";
            preparedStatement = connection.prepareStatement(query);
            set = preparedStatement.executeQuery();
        } catch (SQLException exception) {
            LOG.error(exception.toString());
            return null;
        }

        try {
            while (set.next()) {
                AsyncModel asyncModel = new AsyncModel();
                asyncModel.setReference_id(set.getString("reference_id"));
                asyncModel.setOutput_location(set.getString("output_location"));
                asyncModel.setSync(set.getInt("sync"));
                asyncModel.setFilename(set.getString("filename"));
                asyncModel.setFileout(set.getString("fileout"));
                asyncModel.setStatus(set.getString("status"));
                asyncModel.setDateinsert(set.getString("dateinsert"));
                asyncModel.setPosx(set.getInt("posx"));
                asyncModel.setPosy(set.getInt("posy"));
                asyncModel.setPage(set.getInt("page"));
                asyncModel.setUpload(set.getInt("upload"));
                asyncModel.setMessage(set.getString("message"));
                asyncModel.setSync(set.getInt("sync"));
                list.add(asyncModel);
            }
            preparedStatement.close();
            return list;
        } catch (SQLException e) {
            LOG.error(e.toString());
        }
        return null;
    }


    /**
     * Pending rows not yet uploaded (upload 0). This is the only async reader that also fills
     * doctype.
     */
    public List<AsyncModel> getAsyncUpload() {

        List<AsyncModel> list = new ArrayList<>();

        String query = null;
        PreparedStatement preparedStatement;
        ResultSet set = null;

        try {
            query = "SELECT * FROM async WHERE sync=0 and upload=0";
            preparedStatement = connection.prepareStatement(query);
            set = preparedStatement.executeQuery();
        } catch (SQLException exception) {
            LOG.error(exception.toString());
            return null;
        }

        try {
            while (set.next()) {
                AsyncModel asyncModel = new AsyncModel();
                asyncModel.setReference_id(set.getString("reference_id"));
                asyncModel.setOutput_location(set.getString("output_location"));
                asyncModel.setSync(set.getInt("sync"));
                asyncModel.setFilename(set.getString("filename"));
                asyncModel.setFileout(set.getString("fileout"));
                asyncModel.setStatus(set.getString("status"));
                asyncModel.setDateinsert(set.getString("dateinsert"));
                asyncModel.setPosx(set.getInt("posx"));
                asyncModel.setPosy(set.getInt("posy"));
                asyncModel.setPage(set.getInt("page"));
                asyncModel.setUpload(set.getInt("upload"));
                asyncModel.setMessage(set.getString("message"));
                asyncModel.setSync(set.getInt("sync"));
                asyncModel.setDoctype(set.getString("doctype"));
                list.add(asyncModel);
            }
            preparedStatement.close();
            return list;
        } catch (SQLException e) {
            LOG.error(e.toString());
        }
        return null;
    }

    /**
     * Pending rows already uploaded (upload 1), i.e. those updateAsyncUpload has flagged with 1.
     * Doctype is not read here.
     */
    public List<AsyncModel> getAsyncDownloadReady() {

        List<AsyncModel> list = new ArrayList<>();

        String query = null;
        PreparedStatement preparedStatement;
        ResultSet set = null;

        try {
            query = "SELECT * FROM async WHERE sync=0 and upload=1";
            preparedStatement = connection.prepareStatement(query);
            set = preparedStatement.executeQuery();
        } catch (SQLException exception) {
            LOG.error(exception.toString());
            return null;
        }

        try {
            while (set.next()) {
                AsyncModel asyncModel = new AsyncModel();
                asyncModel.setReference_id(set.getString("reference_id"));
                asyncModel.setOutput_location(set.getString("output_location"));
                asyncModel.setSync(set.getInt("sync"));
                asyncModel.setFilename(set.getString("filename"));
                asyncModel.setFileout(set.getString("fileout"));
                asyncModel.setStatus(set.getString("status"));
                asyncModel.setDateinsert(set.getString("dateinsert"));
                asyncModel.setPosx(set.getInt("posx"));
                asyncModel.setPosy(set.getInt("posy"));
                asyncModel.setPage(set.getInt("page"));
                asyncModel.setUpload(set.getInt("upload"));
                asyncModel.setMessage(set.getString("message"));
                asyncModel.setSync(set.getInt("sync"));
                list.add(asyncModel);
            }
            preparedStatement.close();
            return list;
        } catch (SQLException e) {
            LOG.error(e.toString());
        }
        return null;
    }

    /**
     * Looks up a template by name and copies only page, posx, posy and height. When no row
     * matches, the returned object is non-null and keeps TemplateEmeterai's default field values.
     * If several rows matched, the last one read would win. Null means the query failed.
     */
    public TemplateEmeterai getTemplate(String name) {

        TemplateEmeterai template = new TemplateEmeterai();

        String query = null;
        PreparedStatement preparedStatement;
        ResultSet set = null;

        try {
            query = "SELECT * FROM emeteraitpl WHERE name=?";
            preparedStatement = connection.prepareStatement(query);
            preparedStatement.setString(1, name);
            set = preparedStatement.executeQuery();
        } catch (SQLException exception) {
            LOG.error(exception.toString());
            return null;
        }

        try {
            while (set.next()) {
                template.setPage(set.getInt("page"));
                template.setPosx(set.getInt("posx"));
                template.setPosy(set.getInt("posy"));
                template.setHeight(set.getInt("height"));
            }
            preparedStatement.close();
            return template;
        } catch (SQLException e) {
            LOG.error(e.toString());
        }
        return null;
    }


    /**
     * Inserts a template only when its name is not yet present, returning false for a duplicate or
     * a failed query. SQLException from reading the check's result set is thrown to the caller
     * instead of being turned into false.
     */
    public boolean storeTemplateEmaterai(TemplateEmeterai template) throws SQLException {
        String query = null;
        ResultSet resultSet = null;
        int count = 0;

        try {
            query = "SELECT name FROM emeteraitpl WHERE name=?";
            PreparedStatement preparedStatement1 = connection.prepareStatement(query);
            preparedStatement1.setString(1, template.getName());
            resultSet = preparedStatement1.executeQuery();
        } catch (SQLException exception) {
            LOG.error(exception.toString());
            return false;
        }

        // Any matching row at all counts as a duplicate.
        while (resultSet.next()) {
            count = count + 1;
        }
        if (count > 0) return false;


        try {
            String docname = template.getDoc();
            PreparedStatement preparedStatement = connection.prepareStatement("insert into emeteraitpl(name,posx,posy,doc,page,height) values(?,?,?,?,?,?)");
            preparedStatement.setString(1, template.getName());
            preparedStatement.setInt(2, template.getPosx());
            preparedStatement.setInt(3, template.getPosy());
            preparedStatement.setString(4, docname);
            preparedStatement.setInt(5, template.getPage());
            preparedStatement.setInt(6, template.getHeight());
            preparedStatement.executeUpdate();
            preparedStatement.close();
            return true;
        } catch (SQLException exception) {
            LOG.error(exception.toString());
            return false;
        }
    }

    /**
     * Deletes the async row first, then finalizes the ematerai row with code, serial number,
     * message and a sync timestamp. If the update fails, the async row is already gone. True is
     * returned even when no row has that reference id, because the affected-row counts are not
     * checked.
     */
    public boolean updateAsyncEmaterai(String refid, String serialnumber, String message, int code) {
        String query = null;

        try {
            PreparedStatement preparedStatement1 = connection.prepareStatement("delete from async where reference_id=?");
            preparedStatement1.setString(1, refid);
            preparedStatement1.executeUpdate();
        } catch (SQLException exception) {
            LOG.error(exception.toString());
            return false;
        }

        try {
            // SQLite's datetime() with no arguments gives the current UTC time as "YYYY-MM-DD
            // HH:MM:SS", the text getEmeteraiNotSync parses with its UTC formatter.
            PreparedStatement preparedStatement = connection.prepareStatement("update ematerai set sync=1,code=?,datesync=datetime(),serialnumber=?,message=? where reference_id=?");
            preparedStatement.setInt(1, code);
            preparedStatement.setString(2, serialnumber);
            preparedStatement.setString(3, message);
            preparedStatement.setString(4, refid);
            preparedStatement.executeUpdate();
            preparedStatement.close();
            return true;
        } catch (SQLException exception) {
            LOG.error(exception.toString());
            return false;
        }
    }

    /**
     * Replaces the table's items with every template as a TemplateView of name, doc and page. Page
     * is read as text. Query failure is logged and rethrown.
     */
    public void getTemplateToTable(TableView tableView) throws SQLException {
        ObservableList<TemplateView> list = FXCollections.observableArrayList();
        ResultSet set = null;
        String query = null;
        try {
            query = "SELECT * FROM emeteraitpl";
            PreparedStatement preparedStatement = connection.prepareStatement(query);
            set = preparedStatement.executeQuery();
        } catch (SQLException e) {
            LOG.error(e.toString());
            throw e;
        }

        while (set.next()) {
            list.add(new TemplateView(set.getString("name"),
                    set.getString("doc"), set.getString("page")));
        }
        tableView.setItems(list);
    }

    /**
     * Fills the table with one user's ematerai rows whose date part lies between begin and end,
     * both ends included. date() yields YYYY-MM-DD text compared as strings, so begin and end must
     * use that format. Rows whose dateinsert date() cannot read give NULL and never match.
     */
    public void getReportToTable(TableView tableView, String email, String begin, String end) throws SQLException {
        ObservableList<ReportModel> list = FXCollections.observableArrayList();
        ResultSet set = null;
        String query = null;


        query = "SELECT * FROM ematerai WHERE date(dateinsert)>=?" + " AND date(dateinsert)<=?"
                + " AND email=?";

        try {
            PreparedStatement preparedStatement = connection.prepareStatement(query);
            preparedStatement.setString(1, begin);
            preparedStatement.setString(2, end);
            preparedStatement.setString(3, email);
            set = preparedStatement.executeQuery();
        } catch (SQLException e) {
            LOG.error(e.toString());
            throw e;
        }

        while (set.next()) {
            list.add(new ReportModel(
                    set.getString("email"),
                    set.getString("dateinsert"),
                    set.getString("filename"),
                    set.getString("fileout"),
                    set.getString("serialnumber"),
                    set.getString("reference_id"),
                    set.getString("code"),
                    set.getString("message")
            ));
        }
        tableView.setItems(list);
    }

    /**
     * Writes a CSV of all users' ematerai rows in the inclusive date range, header first. On a
     * query failure the writer is closed before the exception is rethrown. The file is opened, and
     * so truncated, before the query runs.
     */
    public void getReportToCSV(File file, String begin, String end) throws SQLException, IOException {
        FileWriter outputfile = new FileWriter(file);
        CSVWriter writer = new CSVWriter(outputfile);
        String[] header =
                {
                        "Email",
                        "Date",
                        "File Input",
                        "File Output",
                        "Serial Number",
                        "Ref ID",
                        "Code",
                        "Message"
                };

        // Column order here matches the order of values in each data row written below.
        writer.writeNext(header);

        ResultSet set = null;
        String query = null;
        query = "SELECT * FROM ematerai WHERE date(dateinsert)>=?" + " AND date(dateinsert)<=?";
        try {
            PreparedStatement preparedStatement = connection.prepareStatement(query);
            preparedStatement.setString(1, begin);
            preparedStatement.setString(2, end);
            set = preparedStatement.executeQuery();
        } catch (SQLException e) {
            LOG.error(e.toString());
            writer.close();
            throw e;
        }

        while (set.next()) {
            writer.writeNext(new String[]{
                    set.getString("email"),
                    set.getString("dateinsert"),
                    set.getString("filename"),
                    set.getString("fileout"),
                    set.getString("serialnumber"),
                    set.getString("reference_id"),
                    set.getString("code"),
                    set.getString("message"),
            });
        }
        writer.close();
    }

    /**
     * Shows every pending async row in the table and records how many there are in the shared
     * parameters through setSizeAsync. That count is zero when nothing is pending.
     */
    public void getReportToTableAsync(TableView tableView) throws SQLException {
        ObservableList<AsyncModel> list = FXCollections.observableArrayList();
        ResultSet set = null;
        String query = null;

        query = "SELECT * FROM async WHERE sync=0";
        try {
            Statement statement = connection.createStatement();
            set = statement.executeQuery(query);
        } catch (SQLException e) {
            LOG.error(e.toString());
            throw e;
        }

        while (set.next()) {
            list.add(new AsyncModel(
                    set.getString("reference_id"),
                    set.getString("output_location"),
                    set.getString("filename"),
                    set.getString("dateinsert"),
                    set.getString("status"),
                    set.getString("message")
            ));
        }
        tableView.setItems(list);
        options.setSizeAsync(list.size());
    }

    /**
     * Returns true even when no template has that name, since the delete's row count is not
     * checked.
     */
    public boolean deleteTemplate(String name) {
        String query = null;
        try {
            PreparedStatement preparedStatement = connection.prepareStatement("delete from emeteraitpl where name=?");
            preparedStatement.setString(1, name);
            preparedStatement.executeUpdate();
        } catch (SQLException exception) {
            LOG.error(exception.toString());
            return false;
        }
        return true;
    }

    /**
     * Appends template names to the combo box without clearing it first, so a second call adds
     * every name again.
     */
    public void getTemplateToComboBox(JFXComboBox<String> templateCB) throws SQLException {
        ResultSet set = null;
        String query = null;

        query = "SELECT name FROM emeteraitpl";
        try {
            Statement statement = connection.createStatement();
            set = statement.executeQuery(query);
        } catch (SQLException e) {
            LOG.error(e.toString());
            throw e;
        }

        while (set.next()) {
            templateCB.getItems().add(set.getString("name"));
        }
    }

    /**
     * Copies the named template's document, position, page and height into the shared parameters.
     * With no match those parameters keep their earlier values; with several matches the last row
     * wins.
     */
    public void getTemplateToBulkPreview(String name) throws SQLException {
        ResultSet set = null;
        String query = null;

        query = "SELECT * FROM emeteraitpl WHERE name=?";
        try {
            PreparedStatement preparedStatement = connection.prepareStatement(query);
            preparedStatement.setString(1, name);
            set = preparedStatement.executeQuery();
        } catch (SQLException e) {
            LOG.error(e.toString());
            throw e;
        }

        while (set.next()) {
            options.setInputPDF(set.getString("doc"));
            options.setX(set.getInt("posx"));
            options.setY(set.getInt("posy"));
            options.setPage(set.getInt("page"));
            options.setPdfHeight(set.getInt("height"));
        }
    }

    /**
     * Sets the upload flag plus message and code on one async row. Setting upload to 1 moves the
     * row from getAsyncUpload results to getAsyncDownloadReady results.
     */
    public boolean updateAsyncUpload(String refid, String output, int upload, int code) {
        String query = null;
        try {
            PreparedStatement preparedStatement = connection.prepareStatement("update async set upload=?,message=?,code=? where reference_id=?");
            preparedStatement.setInt(1, upload);
            preparedStatement.setString(2, output);
            preparedStatement.setInt(3, code);
            preparedStatement.setString(4, refid);
            preparedStatement.executeUpdate();
            preparedStatement.close();
            return true;
        } catch (SQLException exception) {
            LOG.error(exception.toString());
            return false;
        }
    }

    /**
     * Same as updateAsyncUpload but leaves the upload flag alone, so the row stays in the same
     * pending group.
     */
    public boolean updateAsyncMessage(String refid, String output, int code) {
        String query = null;
        try {
            PreparedStatement preparedStatement = connection.prepareStatement("update async set message=?,code=? where reference_id=?");
            preparedStatement.setString(1, output);
            preparedStatement.setInt(2, code);
            preparedStatement.setString(3, refid);
            preparedStatement.executeUpdate();
            preparedStatement.close();
            return true;
        } catch (SQLException exception) {
            LOG.error(exception.toString());
            return false;
        }
    }


    /**
     * Reads up to 100 finished ematerai rows (sync 1, code 200); without ORDER BY, which 100 are
     * returned is left to SQLite. Any failure, including one row whose dates cannot be parsed or a
     * null datesync, makes the whole call return null instead of a partial list.
     */
    public List<WebPortalEmeteraiModel> getEmeteraiNotSync() {
        String query = "SELECT * FROM ematerai WHERE sync = 1 AND code = 200 LIMIT 100";
        ResultSet set = null;
        List<WebPortalEmeteraiModel> list = new ArrayList<>();
        try {
            PreparedStatement preparedStatement = connection.prepareStatement(query);
            set = preparedStatement.executeQuery();
            while (set.next()) {

                WebPortalEmeteraiModel webPortalEmeteraiModel = new WebPortalEmeteraiModel();
                webPortalEmeteraiModel.setReference_id(set.getString("reference_id"));
                webPortalEmeteraiModel.setName(set.getString("name"));
                webPortalEmeteraiModel.setEmail(set.getString("email"));
                webPortalEmeteraiModel.setFile_input(set.getString("filename"));
                webPortalEmeteraiModel.setFile_output(set.getString("fileout"));
                webPortalEmeteraiModel.setSync(set.getString("sync"));
                webPortalEmeteraiModel.setTemplate(set.getString("template"));
                webPortalEmeteraiModel.setDoctype(set.getString("doctype"));
                // dateinsert is parsed in the JVM's default time zone, so it must be stored as
                // "yyyy-MM-dd HH:mm:ss" local time.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                webPortalEmeteraiModel.setDateprocess(dateFormat.parse(set.getString("dateinsert")));
                // datesync is written by SQLite's datetime(), which gives UTC.
                DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                webPortalEmeteraiModel.setDate_sync(utcFormat.parse(set.getString("datesync")));
                webPortalEmeteraiModel.setSerialnumber(set.getString("serialnumber"));
                webPortalEmeteraiModel.setCode(set.getString("code"));
                webPortalEmeteraiModel.setMessage(set.getString("message"));
                list.add(webPortalEmeteraiModel);
            }
            preparedStatement.close();
            return list;
        } catch (Exception e) {
            LOG.error(e.toString());
            return null;
        }
    }

    /**
     * Moves the given rows to sync 2, which takes them out of getEmeteraiNotSync's sync 1 filter.
     * An empty list returns false before any SQL runs, because IN () with no values is not valid
     * SQL.
     */
    public boolean updateEmeteraiSync(List<WebPortalEmeteraiModel> data) {
        if (data.isEmpty()) {
            LOG.info("eMeterai Data is Empty");
            return false;
        }
        // one placeholder per reference id
        String placeholders = data.stream().map(v -> "?").collect(Collectors.joining(", "));
        // With three entries the clause becomes IN (?, ?, ?).
        String query = String.format("UPDATE ematerai SET sync = 2 WHERE reference_id IN (%s)", placeholders);
        ResultSet set = null;
        try {
            PreparedStatement preparedStatement = connection.prepareStatement(query);
            // JDBC parameters are 1-based, so entry i binds to placeholder i + 1.
            for (int i = 0; i < data.size(); i++) {
                preparedStatement.setString(i + 1, data.get(i).getReference_id());
            }
            preparedStatement.executeUpdate();
            preparedStatement.close();
            return true;
        } catch (Exception e) {
            LOG.error(e.toString());
            return false;
        }
    }
}
