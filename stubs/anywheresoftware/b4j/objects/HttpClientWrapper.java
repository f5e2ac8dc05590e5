// Stand-in for the B4J runtime library: an HTTP client over OkHttp, answering by events.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.BA;
import java.io.IOException;
import java.util.concurrent.Executors;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Builds an OkHttp client that runs calls on daemon threads, then sends each POST built by
 * HttpRequestWrapper and reports the result as an event named from the lowercased event name,
 * carrying the caller's task id. A request that cannot be built reports its error through ba.post
 * and sends nothing.
 */
public class HttpClientWrapper {
    private OkHttpClient client;
    private String eventName;

    public void Initialize(String eventName) {
        this.eventName = eventName.toLowerCase();
        client = new OkHttpClient.Builder().dispatcher(new Dispatcher(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            return thread;
        }))).build();
    }

    /**
     * Sends the request. Raises eventName_ResponseSuccess(body, taskId) for a 2xx answer, else
     * eventName_ResponseError(reason, statusCode, taskId), with -1 where no answer came.
     */
    public void Execute(BA ba, HttpRequestWrapper request, int taskId) {
        Request built;
        try {
            built = request.build();
        } catch (RuntimeException invalid) {
            ba.post(() -> ba.raiseEvent(this, eventName + "_responseerror", String.valueOf(invalid), -1, taskId));
            return;
        }
        client.newCall(built).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ba.raiseEvent(HttpClientWrapper.this, eventName + "_responseerror", String.valueOf(e), -1, taskId);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (response) {
                    String body = response.body().string();
                    // The real library passes an OkHttpResponse object to ResponseSuccess, but
                    // this stub passes the body text.
                    if (response.isSuccessful()) ba.raiseEvent(HttpClientWrapper.this, eventName + "_responsesuccess", body, taskId);
                    else ba.raiseEvent(HttpClientWrapper.this, eventName + "_responseerror", body.isEmpty() ? "HTTP " + response.code() : body, response.code(), taskId);
                }
            }
        });
    }

    /** A POST request; the headers and content type may be set until it is sent. */
    public static class HttpRequestWrapper {
        private final Request.Builder builder = new Request.Builder();
        private String link;
        private byte[] data;
        private String contentType;

        public void InitializePost2(String link, byte[] data) {
            this.link = link;
            this.data = data;
        }

        public void SetHeader(String name, String value) {
            builder.header(name, value);
        }

        public void SetContentType(String contentType) {
            this.contentType = contentType;
        }

        Request build() {
            return builder.url(link).post(RequestBody.create(contentType == null ? null : MediaType.parse(contentType), data)).build();
        }
    }
}
