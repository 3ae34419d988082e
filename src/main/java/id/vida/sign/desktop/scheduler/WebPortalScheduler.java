/*
 * Sends e-meterai records that are not yet synced to the web portal, then marks them as synced.
 * Each run checks in order for a login token, a passing portal health check and a non-empty list
 * of unsynced rows. Any failed check ends the run with false. The rows are turned into JSON,
 * deflate-compressed, base64-encoded and sent with the channel. The rows are flagged in the
 * repository only if the portal reports success.
 */
package id.vida.sign.desktop.scheduler;

import com.fasterxml.jackson.databind.ObjectMapper;

import id.vida.sign.desktop.bean.ParameterBean;
import id.vida.sign.desktop.client.WebPortalClient;
import id.vida.sign.desktop.model.WebPortalEmeteraiSyncModel;
import id.vida.sign.desktop.repository.DatabaseRepository;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.Base64;
import java.util.zip.DeflaterOutputStream;

import javafx.concurrent.ScheduledService;
import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebPortalScheduler extends ScheduledService<Boolean> {

    /**
     * The portal client is a shared single instance used for both the health check and the sync
     * call.
     */
    private static final WebPortalClient client = WebPortalClient.INSTANCE;
    private static final DatabaseRepository repository = DatabaseRepository.getInstance();
    private static final ParameterBean options = ParameterBean.getInstance();
    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    @Override
    protected Task<Boolean> createTask() {
        return new Task<>() {
            @Override
            protected Boolean call() {
                if (options.getAccessToken() == null) {
                    LOG.info("User Not Login");
                    return false;
                }

                if (!client.healthCheck()) {
                    LOG.info("Cannot connect to Web Portal");
                    return false;
                }

                // get emeterai ready to sync
                var dataToSync = repository.getEmeteraiNotSync();
                String base64DataToSync;

                // A null or empty list is treated the same way: nothing is sent, and the run
                // reports false.
                if (dataToSync == null || dataToSync.isEmpty()) {
                    LOG.info("eMeterai Data to Sync is Empty");
                    return false;
                }

                // Errors from serializing or compressing are logged and end the run with false,
                // before anything is sent or marked.
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    ObjectMapper objMapper = new ObjectMapper();

                    objMapper.writeValue(baos, dataToSync);
                    byte[] json = baos.toByteArray();
                    // The JSON bytes are compressed before base64 encoding, so the transaction
                    // field holds base64 of zlib-format deflate data.
                    byte[] compressedJson = WebPortalScheduler.compress(json);

                    base64DataToSync = Base64.getEncoder().encodeToString(compressedJson);
                } catch (Exception e) {
                    LOG.error(e.getMessage());
                    return false;
                }

                // send to WebPortal
                WebPortalEmeteraiSyncModel syncModel = new WebPortalEmeteraiSyncModel();
                syncModel.setChannel(options.getChannel());
                syncModel.setTransaction(base64DataToSync);

                var response = client.syncEmeteraiToWebPortal(syncModel);

                // Only the same list that was sent is marked as synced, so rows added during the
                // request stay unsynced for the next run.
                if (response) {
                    // mark data as synced
                    repository.updateEmeteraiSync(dataToSync);

                    LOG.info("Success Sync to Web Portal");
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Compresses with the default Deflater into zlib format. The stream must be closed, which the
     * try block does, before the bytes are read; close writes the final deflate block and
     * checksum, and reading earlier would give a truncated result.
     */
    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(byteStream)) {
            deflater.write(data);
        }
        return byteStream.toByteArray();
    }
}
