/*
 * Uploads queued PDFs to the gateway for e-meterai stamping and records each result in the local
 * database. On each run, while an access token is set, the task loads the upload queue from the
 * repository and passes each entry in turn to sendToGateway. sendToGateway reads the file,
 * base64-encodes it, and posts it as JSON along with the document type, page and stamp position.
 * The HTTP status and the JSON responseCode then decide which repository update is made and what
 * message is stored.
 */
package id.vida.sign.desktop.scheduler;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import id.vida.sign.desktop.bean.ParameterBean;
import id.vida.sign.desktop.model.AsyncModel;
import id.vida.sign.desktop.repository.DatabaseRepository;
import id.vida.sign.desktop.types.GlobalVariable;
import id.vida.sign.desktop.utils.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.invoke.MethodHandles;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.concurrent.ScheduledService;
import javafx.concurrent.Task;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadDocumentScheduler extends ScheduledService<Boolean> {

    private static final DatabaseRepository databaseRepository = DatabaseRepository.getInstance();

    private static final ParameterBean options = ParameterBean.getInstance();
    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());


    @Override
    protected Task<Boolean> createTask() {
        return new Task<Boolean>() {
            @Override
            protected Boolean call() throws IOException, ClassNotFoundException {
                /*TODO! Get Data Upload Ready*/
                if (options.getAccessToken() != null) {
                    // The loop is sequential, so an IOException from one entry (such as an
                    // unreadable file) leaves call and stops the rest of this run.
                    List<AsyncModel> asyncModelList = databaseRepository.getAsyncUpload();
                    /*TODO! Loop Data , Upload to Gateway , Record To Database*/
                    for (int i = 0; i < asyncModelList.size(); i++) {
                        AsyncModel asyncModel = asyncModelList.get(i);
                        LOG.info("Upload Doc With ID : " + asyncModel.getReference_id());
                        sendToGateway(asyncModel);
                    }
                }
                return true;
            }
        };
    }

    /**
     * Builds the JSON payload from the entry, posts it with a 30 second connect timeout, and maps
     * the response to a database update. A 200 reply with responseCode 200 marks the upload done,
     * while other outcomes store a message and code through updateAsyncEmaterai with no serial
     * number.
     */
    private void sendToGateway(AsyncModel asyncModel) throws IOException {
        ObjectMapper objectMapper = new ObjectMapper();
        JsonFactory factory = objectMapper.getFactory();
        HttpClient client = HttpClient.newBuilder()
                .version(HttpClient.Version.HTTP_2)
                .connectTimeout(Duration.ofSeconds(30))
                .build();

        // LinkedHashMap keeps insertion order, so the JSON fields are serialized in exactly this
        // order.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("jnsDok", asyncModel.getDoctype());
        params.put("page", asyncModel.getPage());
        params.put("llx", asyncModel.getPosx());
        params.put("lly", asyncModel.getPosy());
        params.put("refNum", asyncModel.getReference_id());
        // The whole file is read into memory and encoded, so the request body is about four thirds
        // of the file size.
        params.put("document", encodeFileToBase64Binary(asyncModel.getFilename()));

        String parameterModel = objectMapper.writeValueAsString(params);

        HttpRequest request = HttpRequest.newBuilder()
                .POST(HttpRequest.BodyPublishers.ofString(parameterModel))
                .uri(URI.create(GlobalVariable.getUrlUploadPDF()))
                .setHeader("User-Agent", "VIDA Desktop HTTP Client")
                .setHeader("Application-Id", "VIDASign Desktop Application")
                .setHeader("Authorization", "Bearer " + options.getAccessToken())
                .header("Content-Type", "application/json")
                .build();
        // The payload is truncated to 256 characters in the log to keep the base64 document out of
        // it, unlike the response body, which is logged in full below.
        LOG.info("[{}] {} {}", request.method(), request.uri(), StringUtils.truncate(parameterModel, 256));

        HttpResponse<String> response = null;
        try {
            response = client.send(request, HttpResponse.BodyHandlers.ofString());
            LOG.info("[{}] {}", response.statusCode(), response.body());
        } catch (InterruptedException ex) {
            LOG.error(ex.getMessage());
            throw new InterruptedIOException(ex.getMessage());
        }

        if (response.statusCode() == 200) {
            JsonNode jsonNode = JsonUtils.getJsonNode(objectMapper, factory, response);
            // asInt also converts numeric text and defaults to 0 otherwise.
            int responseCode = jsonNode.get("responseCode").asInt();
            String message = jsonNode.get("message").asText();

            if (responseCode == 200) {
                // The 1 passed here is the value updateAsyncUpload stores for a successful upload;
                // the other branches never pass it.
                databaseRepository.updateAsyncUpload(asyncModel.getReference_id(), message, 1, responseCode);
                LOG.info("Doc With ID : " + asyncModel.getReference_id() + " - " + responseCode + " - " + message);
            } else {
                databaseRepository.updateAsyncEmaterai(asyncModel.getReference_id(), null, message, responseCode);
                LOG.info("Doc With ID : " + asyncModel.getReference_id() + " - " + responseCode + " - " + message);
            }

        } else {
            String message = "Gateway Unavailable";

            int statusCode = response.statusCode();
            // Only a 400 reply has its body parsed, and its message is kept unless responseCode is
            // 20, which is given a fixed position message.
            if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                JsonNode jsonNode = JsonUtils.getJsonNode(objectMapper, factory, response);
                int responseCode = jsonNode.get("responseCode").intValue();
                message = jsonNode.get("message").asText();

                if (responseCode == 20) {
                    message = "eMeterai Position Not Valid";
                }

                databaseRepository.updateAsyncEmaterai(asyncModel.getReference_id(), null, message, responseCode);
            } else if (statusCode == HttpURLConnection.HTTP_ENTITY_TOO_LARGE) {
                message = "Request Entity Too Large";
                databaseRepository.updateAsyncEmaterai(asyncModel.getReference_id(), null, message, statusCode);
            } else if (statusCode >= 500 && statusCode <= 511) {
                message = "Gateway Unavailable";
                databaseRepository.updateAsyncEmaterai(asyncModel.getReference_id(), null, message, statusCode);
            }

            LOG.info("Doc With ID : " + asyncModel.getReference_id() + " - " + statusCode + " - " + message);
        }
    }

    private static String encodeFileToBase64Binary(String file) throws IOException {
        // encodeBase64 produces unchunked base64 made only of ASCII bytes, so decoding them as
        // US-ASCII gives the exact text.
        byte[] bytes = Base64.encodeBase64(FileUtils.readFileToByteArray(new File(file)));
        return new String(bytes, StandardCharsets.US_ASCII);
    }
}
