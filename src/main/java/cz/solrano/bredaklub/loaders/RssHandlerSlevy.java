/*
 * Downloads an XML feed over HTTP on its own thread and turns each SHOPITEM element into a Sleva
 * object appended to slevy. fetchXML starts the thread, which opens the connection, sets up a pull
 * parser without namespace processing and hands it to parseXMLAndStoreIt. The volatile
 * parsingComplete flag starts true and is set false when parsing ends or when an Exception is
 * caught during download or parsing. Callers poll that flag and read slevy only afterwards.
 * Element text is kept only between a start tag and its matching end tag, so only leaf elements
 * yield values.
 */
package cz.solrano.bredaklub.loaders;

import android.content.Context;

import cz.solrano.bredaklub.models.Sleva;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RssHandlerSlevy {
    private XmlPullParserFactory xmlFactoryObject;
    private String urlString = null;
    /**
     * Inverted meaning: true while work is pending, false once the list can be read; volatile so a
     * polling thread sees the write from the download thread.
     */
    public volatile boolean parsingComplete = true;
    /**
     * Filled by the download thread in document order; read it only after parsingComplete turns
     * false.
     */
    ArrayList<Sleva> slevy;
    Context c;
    boolean inItem = false, inImage = false;
    /**
     * Name of the latest start tag, or "" once its end tag was handled; an end tag is stored as a
     * field only when it matches this.
     */
    String startedTag = "";
    boolean canRead = false;
    int offset = 0;
    /**
     * Incremented once per completed SHOPITEM.
     */
    int count = 0;
    boolean canReadMore = true;
    boolean isHome;
    int typ;

    public RssHandlerSlevy(String urlString, Context c) {
        this.c = c;
        this.urlString = urlString;
        this.slevy = new ArrayList<Sleva>();
    }
    public void parseXMLAndStoreIt(XmlPullParser myParser) {
        String text=null;


        try {
            int event = myParser.getEventType();
            // A single Sleva collects fields until the SHOPITEM end tag commits it and a fresh one
            // replaces it.
            Sleva sleva = new Sleva();
            while (event != XmlPullParser.END_DOCUMENT) {
                String name = myParser.getName();

                switch (event) {
                    case XmlPullParser.START_TAG:
                        if (name.equals("SHOPITEM")) {
                            inItem = true;
                        }
                        // Every start tag, SHOPITEM included, becomes the current tag and
                        // re-enables text capture.
                        startedTag = name;
                        canRead = true;
                        break;
                    case XmlPullParser.TEXT:
                        // After an end tag canRead is false, so whitespace between elements
                        // becomes "" instead of overwriting a captured value; e.g.
                        // <NAME>Foo</NAME> gives START, TEXT "Foo", END, and "Foo" is stored.
                        if(canRead)
                            text = myParser.getText();
                        else
                            text = "";
                        break;

                    case XmlPullParser.END_TAG:
                        // A container's end tag arrives after its last child reset startedTag to
                        // "", so it skips this branch; for SHOPITEM it falls to the else-if below.
                        // Leaf tags not listed in the switch are ignored.
                        if (startedTag.compareTo(name) == 0) {
                            switch (name) {
                                case "SHOPNAME":
                                    sleva.shop = text;
                                    break;
                                case "NAMESPECIAL":
                                    sleva.nameSpecial = text;
                                    break;
                                case "NAME":
                                    sleva.name = text;
                                    break;
                                case "URL":
                                    sleva.url = text;
                                    break;
                                case "PEREX":
                                    sleva.perex = text;
                                    break;
                                case "IMGURL":
                                    sleva.imageUrl = text;
                                    break;
                                case "VALUE":
                                    sleva.hodnota = text;
                                    break;
                            }
                            // Clearing the tag lets the enclosing element's end tag reach the
                            // else-if branch and stops later whitespace from being captured.
                            startedTag = "";
                            canRead = false;
                        }
                        else if (name.equals("SHOPITEM")) {
                            slevy.add(sleva);
                            sleva = new Sleva();
                            inItem = false;
                            count++;
                        }
                        break;
                }

                event = myParser.next();
            }
            // Releases the thread waiting on this flag once the whole document is read.
            parsingComplete = false;
        } catch (Exception e) {
            e.printStackTrace();
            // release the waiting loader even when parsing fails
            parsingComplete = false;
        }
    }

    /**
     * Returns at once; the result arrives through slevy and parsingComplete.
     */
    public void fetchXML() {
        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    URL url = new URL(urlString);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // A stalled connection throws after these timeouts, and the catch below still
                    // clears parsingComplete.
                    conn.setReadTimeout(10000 /* milliseconds */);
                    conn.setConnectTimeout(15000 /* milliseconds */);
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    // Starts the query
                    conn.connect();
                    InputStream stream = conn.getInputStream();

                    xmlFactoryObject = XmlPullParserFactory.newInstance();
                    XmlPullParser myparser = xmlFactoryObject.newPullParser();

                    // With namespaces off, getName returns raw tag names such as "SHOPITEM", which
                    // the switch compares against.
                    myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    // A null encoding makes the parser take the encoding from the XML declaration
                    // or detect it.
                    myparser.setInput(stream, null);

                    parseXMLAndStoreIt(myparser);

                    stream.close();
                } catch (Exception e) {
                    // release the waiting loader even when the download fails
                    parsingComplete = false;
                    System.err.println(e.getMessage());
                }
            }
        });

        thread.start();
    }
}
