/*
 * Polls the local database for e-meterai requests that are ready to download, and asks the gateway
 * for each one's status by reference id. Each gateway reply updates that entry's row. When the
 * reply's own responseCode is 200, the base64 document in it is also decoded into a PDF at the
 * entry's output path. Nothing runs unless an access token is set. Each run of the scheduled
 * service creates a fresh Task, so no state carries over between runs except the shared repository
 * and parameter singletons.
 */
package id.vida.sign.desktop.scheduler;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.StreamReadConstraints;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import id.vida.sign.desktop.bean.ParameterBean;
import id.vida.sign.desktop.model.AsyncModel;
import id.vida.sign.desktop.repository.DatabaseRepository;
import id.vida.sign.desktop.types.GlobalVariable;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.invoke.MethodHandles;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;

import javafx.concurrent.ScheduledService;
import javafx.concurrent.Task;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetDocumentScheduler extends ScheduledService<Boolean> {

    /**
     * Process-wide singletons: the repository supplies and updates the pending rows, and the
     * options object supplies the bearer token read at the start of every run.
     */
    private static final DatabaseRepository databaseRepository = DatabaseRepository.getInstance();
    private static final ParameterBean options = ParameterBean.getInstance();
    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    @Override
    protected Task<Boolean> createTask() {
        return new Task<Boolean>() {
            @Override
            protected Boolean call() throws IOException {


                // A null token means no logged-in session, so the whole run is skipped and still
                // reports true.
                if (options.getAccessToken() != null) {
                    /*TODO! Get Data Ready to Download from DB*/
                    List<AsyncModel> asyncModelList = databaseRepository.getAsyncDownloadReady();
                    /*TODO! Loop Data*/
                    for (int i = 0; i < asyncModelList.size(); i++) {
                        AsyncModel asyncModel = asyncModelList.get(i);
                        /*TODO! Send to Gateway
                         *  IF 200 Save base64 to PDF
                         * */
                        String url = GlobalVariable.getUrlEmateraiStatus() + asyncModel.getReference_id();
                        // A new mapper is built for each entry, so the parser limit below always
                        // reflects the current max body size setting.
                        ObjectMapper objectMapper = new ObjectMapper();
                        JsonFactory factory = objectMapper.getFactory();
                        // The setting is read as a whole number and multiplied by 1,000,000 to
                        // give the parser's document length cap; for example, a setting of 50
                        // allows documents up to 50,000,000 long. Larger base64 documents would
                        // otherwise hit the Jackson default limit.
                        factory.setStreamReadConstraints(StreamReadConstraints.builder()
                                .maxDocumentLength(Integer.parseInt(GlobalVariable.getMaxBodySize()) * 1000*1000)
                                .build()
                        );
                        // HTTP/2 is requested, and the Java client falls back to HTTP/1.1 if the
                        // server does not offer it; the 60 second limit covers connecting only,
                        // not the response.
                        HttpClient client = HttpClient.newBuilder()
                                .version(HttpClient.Version.HTTP_2)
                                .connectTimeout(Duration.ofSeconds(60))
                                .build();
                        HttpRequest request = HttpRequest.newBuilder()
                                .GET()
                                .uri(URI.create(url))
                                .setHeader("User-Agent", "VIDA Desktop HTTP Client")
                                .setHeader("Application-Id", "VIDASign Desktop Application")
                                .setHeader("Authorization", "Bearer " + options.getAccessToken())
                                .build();
                        LOG.info("[{}] {}", request.method(), request.uri());

                        HttpResponse<String> response = null;
                        try {
                            // The whole body is buffered as a String because it carries the base64
                            // PDF; only the first 256 characters are logged.
                            response = client.send(request, HttpResponse.BodyHandlers.ofString());
                            LOG.info("[{}] {}", response.statusCode(), StringUtils.truncate(response.body(), 256));
                        } catch (InterruptedException ex) {
                            LOG.info(ex.getMessage());
                            // The interruption is rethrown as an InterruptedIOException to fit
                            // call's IOException signature, which ends this run and leaves the
                            // remaining entries for the next one.
                            throw new InterruptedIOException(ex.getMessage());
                        }

                        // Only an HTTP 200 body is parsed; any other status is recorded as
                        // "Gateway Unavailable" together with the real status code.
                        if (response.statusCode() == 200) {
                            /*TODO! Response Gateway 200 ok*/
                            JsonNode jsonNode = objectMapper.readTree(factory.createParser(response.body()));
                            // intValue yields 0 if responseCode is not a numeric node. The data
                            // object and its serialNumber are read before the code is checked, so
                            // the reply must carry them on every outcome.
                            int responseCode = jsonNode.get("responseCode").intValue();
                            String message = jsonNode.get("message").asText();
                            JsonNode dataJsonNode = jsonNode.get("data");
                            String serialNumber = dataJsonNode.get("serialNumber").asText();

                            if (responseCode == 200) {
                                String base64File = dataJsonNode.get("document").asText();
                                /*INFO! Decode base64 to PDF*/
                                FileUtils.writeByteArrayToFile(new File(asyncModel.getFileout()), org.apache.commons.codec.binary.Base64.decodeBase64(base64File));
                                databaseRepository.updateAsyncEmaterai(asyncModel.getReference_id(), serialNumber, message, responseCode);
                            } else {
                                // A failed status on an entry inserted at least one whole day ago
                                // is stored in full with its serial number; younger entries go
                                // through the code checks below.
                                if (olderThan(asyncModel.getDateinsert(), ChronoUnit.DAYS, 1)) {
                                    databaseRepository.updateAsyncEmaterai(asyncModel.getReference_id(), serialNumber, message, responseCode);
                                    LOG.info("Doc With ID : " + asyncModel.getReference_id() + " - " + responseCode + " - " + message);
                                } else {
                                    // For entries younger than a day, codes 9 and 31 update only
                                    // the message and code through updateAsyncMessage; every other
                                    // code is stored in full like an old entry.
                                    if (responseCode == 9 || responseCode == 31) {
                                        databaseRepository.updateAsyncMessage(asyncModel.getReference_id(), message, responseCode);
                                        LOG.info("Doc With ID : " + asyncModel.getReference_id() + " - " + responseCode + " - " + message);
                                    } else {
                                        databaseRepository.updateAsyncEmaterai(asyncModel.getReference_id(), serialNumber, message, responseCode);
                                        LOG.info("Doc With ID : " + asyncModel.getReference_id() + " - " + serialNumber + " - " + message);
                                    }
                                }
                            }
                        } else {
                            String message = "Gateway Unavailable";
                            databaseRepository.updateAsyncMessage(asyncModel.getReference_id(), message, response.statusCode());
                            LOG.info("Doc With ID : " + asyncModel.getReference_id() + " - " + response.statusCode() + " - " + message);
                        }
                    }
                }
                return true;
            }

            // Compares whole elapsed units between the stored insert time and now. For example,
            // with DAYS and 1, an entry inserted 23 hours ago gives 0 (not older), while one
            // inserted 25 hours ago gives 1 (older). The date must match yyyy-MM-dd HH:mm:ss, or
            // parse throws.
            private boolean olderThan(String date, ChronoUnit unit, int amount) {
                LocalDateTime now = LocalDateTime.now();
                LocalDateTime insertDate = LocalDateTime.parse(date, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                if (unit.between(insertDate, now) >= amount) {
                    return true;
                } else {
                    return false;
                }
            }
        };
    }
}
