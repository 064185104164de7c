/*
 * Installs a JVM-wide factory for https URLs that wraps each JDK HTTPS connection in an
 * AndroidHttps. Almost every call is forwarded unchanged to that wrapped connection. The exception
 * is chunked streaming mode, which is held back until a request body's output stream is asked for.
 * install must run before the app opens its first https URL, because the factory only affects URLs
 * resolved after it is set.
 */
package cz.solrano.bredaklub;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

/**
 * The host's part: Robolectric runs the app on the JDK's HTTPS client, which (unlike Android's)
 * refuses a GET request in chunked streaming mode, the mode Facebook's SDK sets on all its
 * requests. Like Android, this connection streams only a request that has a body.
 */
final class AndroidHttps extends HttpsURLConnection {
    /**
     * Static per loaded copy of the class, so it stops repeat calls only within the class loader
     * that set it.
     */
    private static boolean installed;
    /**
     * The JDK's own connection, which does the real network work for every forwarded call.
     */
    private final HttpsURLConnection jdk;
    /**
     * -1 means no chunked mode has been requested; otherwise it holds the chunk size until a body
     * is written.
     */
    private int chunkLength = -1;

    static synchronized void install() {
        if (installed) return;
        installed = true;
        try {
            // Created directly so the wrapped connection can be opened through the JDK handler
            // without going through the factory installed below.
            URLStreamHandler jdkHandler = (URLStreamHandler) Class.forName("sun.net.www.protocol.https.Handler")
                    .getDeclaredConstructor().newInstance();
            // Returning null for any other protocol leaves http, file and the rest to their
            // default handlers.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    // Passing jdkHandler explicitly bypasses the factory; opening the URL normally
                    // would give back another AndroidHttps instead of a JDK connection.
                    return new AndroidHttps(u, (HttpsURLConnection) new URL(null, u.toExternalForm(), jdkHandler).openConnection());
                }
            });
        } catch (ReflectiveOperationException e) {
            // A JDK handler that cannot be loaded or constructed becomes an unchecked failure of
            // the test setup.
            throw new IllegalStateException(e);
        } catch (Error e) {
            // already installed by this class as another Robolectric sandbox loaded it
        }
    }

    private AndroidHttps(URL url, HttpsURLConnection jdk) {
        // The overridden methods read the wrapped connection, not the base class's own fields.
        super(url);
        this.jdk = jdk;
    }

    /**
     * Only records the size, so a request that never asks for an output stream, such as a GET,
     * never puts the JDK connection into chunked mode.
     */
    @Override public void setChunkedStreamingMode(int chunkLength) { this.chunkLength = chunkLength; }
    @Override public OutputStream getOutputStream() throws IOException {
        // Example: setChunkedStreamingMode(4096) followed by a POST's getOutputStream applies
        // chunks of 4096 to the JDK connection just before it opens, while a GET with no body
        // applies nothing.
        if (chunkLength != -1) jdk.setChunkedStreamingMode(chunkLength);
        // Cleared so a second call does not set the mode again on a connection that is already
        // open, which HttpURLConnection rejects.
        chunkLength = -1;
        return jdk.getOutputStream();
    }
    /**
     * Fixed-length mode is forwarded at once, without the chunked mode's deferral.
     */
    @Override public void setFixedLengthStreamingMode(int length) { jdk.setFixedLengthStreamingMode(length); }
    @Override public void setFixedLengthStreamingMode(long length) { jdk.setFixedLengthStreamingMode(length); }
    @Override public void connect() throws IOException { jdk.connect(); }
    @Override public void disconnect() { jdk.disconnect(); }
    @Override public boolean usingProxy() { return jdk.usingProxy(); }
    @Override public InputStream getInputStream() throws IOException { return jdk.getInputStream(); }
    @Override public InputStream getErrorStream() { return jdk.getErrorStream(); }
    @Override public int getResponseCode() throws IOException { return jdk.getResponseCode(); }
    @Override public String getResponseMessage() throws IOException { return jdk.getResponseMessage(); }
    @Override public void setRequestMethod(String method) throws ProtocolException { jdk.setRequestMethod(method); }
    @Override public String getRequestMethod() { return jdk.getRequestMethod(); }
    @Override public void setRequestProperty(String key, String value) { jdk.setRequestProperty(key, value); }
    @Override public void addRequestProperty(String key, String value) { jdk.addRequestProperty(key, value); }
    @Override public String getRequestProperty(String key) { return jdk.getRequestProperty(key); }
    @Override public Map<String, List<String>> getRequestProperties() { return jdk.getRequestProperties(); }
    @Override public void setDoOutput(boolean doOutput) { jdk.setDoOutput(doOutput); }
    @Override public boolean getDoOutput() { return jdk.getDoOutput(); }
    @Override public void setDoInput(boolean doInput) { jdk.setDoInput(doInput); }
    @Override public boolean getDoInput() { return jdk.getDoInput(); }
    @Override public void setUseCaches(boolean useCaches) { jdk.setUseCaches(useCaches); }
    @Override public boolean getUseCaches() { return jdk.getUseCaches(); }
    @Override public void setConnectTimeout(int timeout) { jdk.setConnectTimeout(timeout); }
    @Override public int getConnectTimeout() { return jdk.getConnectTimeout(); }
    @Override public void setReadTimeout(int timeout) { jdk.setReadTimeout(timeout); }
    @Override public int getReadTimeout() { return jdk.getReadTimeout(); }
    @Override public void setInstanceFollowRedirects(boolean follow) { jdk.setInstanceFollowRedirects(follow); }
    @Override public boolean getInstanceFollowRedirects() { return jdk.getInstanceFollowRedirects(); }
    @Override public void setIfModifiedSince(long since) { jdk.setIfModifiedSince(since); }
    @Override public String getHeaderField(String name) { return jdk.getHeaderField(name); }
    @Override public String getHeaderField(int n) { return jdk.getHeaderField(n); }
    @Override public String getHeaderFieldKey(int n) { return jdk.getHeaderFieldKey(n); }
    @Override public Map<String, List<String>> getHeaderFields() { return jdk.getHeaderFields(); }
    @Override public long getHeaderFieldDate(String name, long fallback) { return jdk.getHeaderFieldDate(name, fallback); }
    @Override public int getContentLength() { return jdk.getContentLength(); }
    @Override public long getContentLengthLong() { return jdk.getContentLengthLong(); }
    @Override public String getContentType() { return jdk.getContentType(); }
    @Override public String getContentEncoding() { return jdk.getContentEncoding(); }
    @Override public long getDate() { return jdk.getDate(); }
    @Override public long getExpiration() { return jdk.getExpiration(); }
    @Override public long getLastModified() { return jdk.getLastModified(); }
    /**
     * Taken from the wrapped connection, which after following redirects can report a different
     * URL from the one given to the constructor.
     */
    @Override public URL getURL() { return jdk.getURL(); }
    @Override public String getCipherSuite() { return jdk.getCipherSuite(); }
    @Override public Certificate[] getLocalCertificates() { return jdk.getLocalCertificates(); }
    @Override public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException { return jdk.getServerCertificates(); }
    @Override public Principal getPeerPrincipal() throws SSLPeerUnverifiedException { return jdk.getPeerPrincipal(); }
    @Override public void setHostnameVerifier(HostnameVerifier v) { jdk.setHostnameVerifier(v); }
    @Override public HostnameVerifier getHostnameVerifier() { return jdk.getHostnameVerifier(); }
    /**
     * A factory set here applies only to this connection; one left unset keeps the default that
     * was in place when the JDK connection was created.
     */
    @Override public void setSSLSocketFactory(SSLSocketFactory f) { jdk.setSSLSocketFactory(f); }
    @Override public SSLSocketFactory getSSLSocketFactory() { return jdk.getSSLSocketFactory(); }
}
