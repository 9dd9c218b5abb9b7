/*
 * Replacement for the ICY extension (saschpe.exoplayer2.ext.icy, not served here), written on
 * ExoPlayer's own DefaultHttpDataSource: asks a stream for ICY metadata, strips the metadata blocks
 * from the audio it hands on, and gives each StreamTitle to the listener.
 */
package saschpe.exoplayer2.ext.icy;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IcyHttpDataSource extends DefaultHttpDataSource {

    public interface IcyHeadersListener {
        void onIcyHeaders(IcyHeaders icyHeaders);
    }

    public interface IcyMetadataListener {
        void onIcyMetaData(IcyMetadata icyMetadata);
    }

    /** The response's icy-* headers, keys in lower case. */
    public static final class IcyHeaders {
        public final Map<String, String> headers;

        IcyHeaders(Map<String, String> headers) {
            this.headers = headers;
        }
    }

    public static final class IcyMetadata {
        private final String streamTitle;

        IcyMetadata(String streamTitle) {
            this.streamTitle = streamTitle;
        }

        public String getStreamTitle() {
            return streamTitle;
        }
    }

    private static final String METAINT = "icy-metaint";
    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';", Pattern.DOTALL);

    private final IcyHeadersListener headersListener;
    private final IcyMetadataListener metadataListener;
    private int metaInterval;
    private int bytesUntilMetadata;

    IcyHttpDataSource(String userAgent, RequestProperties properties,
                      IcyHeadersListener headersListener, IcyMetadataListener metadataListener) {
        super(userAgent, DEFAULT_CONNECT_TIMEOUT_MILLIS, DEFAULT_READ_TIMEOUT_MILLIS, false, properties);
        this.headersListener = headersListener;
        this.metadataListener = metadataListener;
        setRequestProperty("Icy-MetaData", "1");
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        long length = super.open(dataSpec);
        Map<String, String> icy = new HashMap<>();
        for (Map.Entry<String, List<String>> header : super.getResponseHeaders().entrySet()) {
            String key = header.getKey();
            if (key != null && key.toLowerCase().startsWith("icy-") && !header.getValue().isEmpty()) {
                icy.put(key.toLowerCase(), header.getValue().get(0));
            }
        }
        metaInterval = icy.containsKey(METAINT) ? Integer.parseInt(icy.get(METAINT).trim()) : 0;
        bytesUntilMetadata = metaInterval;
        if (!icy.isEmpty() && headersListener != null) {
            headersListener.onIcyHeaders(new IcyHeaders(icy));
        }
        return length;
    }

    /** Hides icy-metaint: the blocks are stripped here, so nothing downstream may strip them again. */
    @Override
    public Map<String, List<String>> getResponseHeaders() {
        Map<String, List<String>> headers = new HashMap<>(super.getResponseHeaders());
        headers.keySet().removeIf(key -> key != null && key.equalsIgnoreCase(METAINT));
        return headers;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws HttpDataSourceException {
        if (metaInterval == 0) {
            return super.read(buffer, offset, readLength);
        }
        if (bytesUntilMetadata == 0) {
            if (!readMetadata()) {
                return C.RESULT_END_OF_INPUT;
            }
            bytesUntilMetadata = metaInterval;
        }
        int read = super.read(buffer, offset, Math.min(readLength, bytesUntilMetadata));
        if (read > 0) {
            bytesUntilMetadata -= read;
        }
        return read;
    }

    /** Reads one length byte and the block of length * 16 bytes after it; false at end of input. */
    private boolean readMetadata() throws HttpDataSourceException {
        byte[] lengthByte = new byte[1];
        if (!readFully(lengthByte)) {
            return false;
        }
        byte[] block = new byte[(lengthByte[0] & 0xFF) * 16];
        if (!readFully(block)) {
            return false;
        }
        Matcher title = STREAM_TITLE.matcher(new String(block, StandardCharsets.UTF_8));
        if (title.find() && metadataListener != null) {
            metadataListener.onIcyMetaData(new IcyMetadata(title.group(1)));
        }
        return true;
    }

    private boolean readFully(byte[] target) throws HttpDataSourceException {
        int done = 0;
        while (done < target.length) {
            int read = super.read(target, done, target.length - done);
            if (read == C.RESULT_END_OF_INPUT) {
                return false;
            }
            done += read;
        }
        return true;
    }
}
