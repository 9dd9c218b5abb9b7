/*
 * Replacement for the ICY extension (saschpe.exoplayer2.ext.icy, not served here): the factory
 * that hands ExoPlayer IcyHttpDataSource instances with the listeners set on its Builder.
 */
package saschpe.exoplayer2.ext.icy;

import com.google.android.exoplayer2.upstream.HttpDataSource;

public class IcyHttpDataSourceFactory extends HttpDataSource.BaseFactory {

    private final String userAgent;
    private final IcyHttpDataSource.IcyHeadersListener headersListener;
    private final IcyHttpDataSource.IcyMetadataListener metadataListener;

    private IcyHttpDataSourceFactory(Builder builder) {
        userAgent = builder.userAgent;
        headersListener = builder.headersListener;
        metadataListener = builder.metadataListener;
    }

    @Override
    protected HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties properties) {
        return new IcyHttpDataSource(userAgent, properties, headersListener, metadataListener);
    }

    public static final class Builder {
        private final String userAgent;
        private IcyHttpDataSource.IcyHeadersListener headersListener;
        private IcyHttpDataSource.IcyMetadataListener metadataListener;

        public Builder(String userAgent) {
            this.userAgent = userAgent;
        }

        public Builder setIcyHeadersListener(IcyHttpDataSource.IcyHeadersListener listener) {
            headersListener = listener;
            return this;
        }

        public Builder setIcyMetadataChangeListener(IcyHttpDataSource.IcyMetadataListener listener) {
            metadataListener = listener;
            return this;
        }

        public IcyHttpDataSourceFactory build() {
            return new IcyHttpDataSourceFactory(this);
        }
    }
}
