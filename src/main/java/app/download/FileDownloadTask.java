/*
 * Downloads one URL with OkHttp into a file and reports progress as a Flowable of percentages.
 * observeProgress wraps download in Flowable.create on the io scheduler, so nothing runs until
 * subscription, and each subscription sends a new request and rewrites the file. download sends a
 * GET with the given headers and streams the body to the file in 512 KiB chunks. It emits a
 * percent after each chunk, then completes, and failures go through emitError. Both emit helpers
 * skip the emitter once the subscriber has cancelled.
 */
package app.download;

import com.norlenex.nubo.feature.summary.download.AuthorizationException;

import logging.Logger2;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FileDownloadTask implements DownloadSource {

    public static final String TAG = "FileDownloadTask";

    /**
     * A read buffer of 512 KiB, allocated anew for every download.
     */
    public static final int BUFFER_SIZE = 512 * 1024;

    public final File file;
    public final String url;
    public final Map<String, String> headers;


    public FileDownloadTask(File file, String url, Map<String, String> headers) {
        this.file = file;
        this.url = url;
        this.headers = headers;
    }

    @Override
    public Flowable<Integer> observeProgress() {
        // LATEST keeps only the newest percent when the subscriber is slow, which suits progress
        // where only the latest value matters.
        return Flowable.create(this::download, BackpressureStrategy.LATEST).subscribeOn(Schedulers.io());
    }

    private void download(final FlowableEmitter<Integer> emitter) throws Exception {
        Logger2.debug(TAG, "download()::URL = " + url);
        try {
            Request.Builder request = new Request.Builder().url(url).get();

            for (Map.Entry<String, String> entry : headers.entrySet()) {
                request.addHeader(entry.getKey(), entry.getValue());
            }

            // A new client for every download; call.execute blocks the io thread until the
            // response headers arrive.
            OkHttpClient client = new OkHttpClient();
            Call call = client.newCall(request.build());
            Response response = call.execute();

            Logger2.info(TAG, "download()::Response = " + response.toString());

            final int code = response.code();
            // Only 200 and 201 count as success; 401 becomes AuthorizationException, and any other
            // code becomes an IOException carrying the code.
            if (code == 200 || code == 201) {
                Headers headers = response.headers();
                for (int i = 0; i < headers.size(); i++) {
                    Logger2.info(TAG, "download()::Headers: " + headers.name(i) + "=" + headers.value(i));
                }

                InputStream is = null;
                try {
                    ResponseBody resBody = response.body();

                    if (resBody == null) {
                        throw new IOException("Response body is NULL");
                    }

                    /*
                     * Calculate the content length in bytes
                     */
                    is = resBody.byteStream();
                    byte[] buffer = new byte[BUFFER_SIZE];
                    // contentLength is -1 when the server sends no length; it is held as a float
                    // for the percent division below.
                    float length = resBody.contentLength();
                    long total = 0;
                    // try-with-resources closes the file even when a read fails; the input stream
                    // is closed separately in the finally block below.
                    try (OutputStream output = new FileOutputStream(file)) {
                        int read;
                        while ((read = is.read(buffer)) != -1) {
                            output.write(buffer, 0, read);
                            total += read;

                            // Example: 262144 of 1048576 bytes gives 25; dividing as float keeps
                            // the result from truncating to 0 before the multiply. An unknown
                            // length (-1) reports no progress until the end.
                            if (length > 0) {
                                emitProgress(emitter, (int) ((float) total / length * 100F));
                            }
                        }
                        output.flush();
                    }
                    // With an unknown length the loop emitted nothing, so 100 is sent once the
                    // stream ends.
                    if (length <= 0) {
                        emitProgress(emitter, 100);
                    }
                    if (!emitter.isCancelled()) {
                        emitter.onComplete();
                    }
                } catch (IOException e) {
                    // Read, write and null-body failures are reported here, so the outer catch
                    // does not see them.
                    emitError(emitter, e);
                } finally {
                    if (is != null) {
                        is.close();
                    }
                }
            } else if (code == 401) {
                // The body is never read on these paths, so the response is closed before
                // throwing.
                response.close();
                throw new AuthorizationException("Authorization error");
            } else {
                response.close();
                throw new IOException("Unexpected response code (" + code + ")");
            }
        } catch (IOException | IllegalArgumentException e) {
            emitError(emitter, e);
        }
    }

    /**
     * Logs every failure but forwards it only while subscribed, since RxJava routes an onError
     * after cancellation to its global error handler.
     */
    public final void emitError(FlowableEmitter<Integer> emitter, Exception e) {
        Logger2.error(TAG, "download()::Failed", e);
        if (!emitter.isCancelled()) {
            emitter.onError(e);
        }
    }

    /**
     * Logged even when the value is dropped after cancellation.
     */
    public final void emitProgress(FlowableEmitter<Integer> emitter, int progress) {
        Logger2.debug(TAG, "download()::Progress = " + progress);
        if (!emitter.isCancelled()) {
            emitter.onNext(progress);
        }
    }

}
