/*
 * Stores lists of saved widget configurations as XML files in a folder on external storage, using
 * Android's pull parser and serializer. getCfgFile maps a name to its file. parseWidgetCfg walks
 * the parser's events and builds one XmlEntity per widget element. writeWidgetXml replaces the
 * file with the given list, and deleteFile removes it. The methods share nothing but the file, so
 * a read sees only what the last successful write left.
 */
package alei.switchpro.load;

import android.os.Environment;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Saved widget configurations on external storage, in the file switchpro/NAME.xml:
 *
 * <pre>
 * &lt;widgets&gt;
 *     &lt;widget btnIds="0,2,3" layoutName="..." iconColor="-1" iconTrans="0" indColor="4" backColor="-13619152"/&gt;
 * &lt;/widgets&gt;
 * </pre>
 *
 * The int attributes are written in decimal.
 */
public class XmlUtil {

    /**
     * Resolved under the external storage root, so the name "data" maps to switchpro/data.xml
     * there.
     */
    private static final String DIR_NAME = "switchpro";
    private static final String ENCODING = "UTF-8";

    private static final String TAG_ROOT = "widgets";
    private static final String TAG_WIDGET = "widget";
    private static final String ATTR_BTN_IDS = "btnIds";
    private static final String ATTR_LAYOUT_NAME = "layoutName";
    private static final String ATTR_ICON_COLOR = "iconColor";
    private static final String ATTR_ICON_TRANS = "iconTrans";
    private static final String ATTR_IND_COLOR = "indColor";
    private static final String ATTR_BACK_COLOR = "backColor";

    /**
     * The name is used unchecked, with ".xml" appended to form the file name.
     */
    private static File getCfgFile(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), DIR_NAME);
        return new File(dir, name + ".xml");
    }

    /**
     * Returns the entries saved under name, in file order. A missing file gives an empty list. In a
     * broken file, parsing stops at the first error and the entries read before it are returned. A
     * widget element lacking an attribute, or with an int attribute that does not parse, counts as
     * an error. The list is always a new mutable ArrayList.
     */
    public static List<XmlEntity> parseWidgetCfg(String name) {
        List<XmlEntity> list = new ArrayList<XmlEntity>();
        File file = getCfgFile(name);
        // A missing file returns before any stream is opened, and nothing is printed.
        if (!file.exists()) {
            return list;
        }

        InputStream in = null;
        try {
            in = new FileInputStream(file);
            XmlPullParser parser = Xml.newPullParser();
            // Reads with the same encoding that writeWidgetXml declares and writes.
            parser.setInput(in, ENCODING);

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Any start tag named widget counts, at any depth. The root and all other tags are
                // skipped.
                if (eventType == XmlPullParser.START_TAG && TAG_WIDGET.equals(parser.getName())) {
                    XmlEntity entity = new XmlEntity();
                    entity.setBtnIds(getAttr(parser, ATTR_BTN_IDS));
                    entity.setLayoutName(getAttr(parser, ATTR_LAYOUT_NAME));
                    // parseInt reads signed decimal such as -13619152. Text like "x" throws
                    // NumberFormatException, which ends the loop through the catch below.
                    entity.setIconColor(Integer.parseInt(getAttr(parser, ATTR_ICON_COLOR)));
                    entity.setIconTrans(Integer.parseInt(getAttr(parser, ATTR_ICON_TRANS)));
                    entity.setIndColor(Integer.parseInt(getAttr(parser, ATTR_IND_COLOR)));
                    entity.setBackColor(Integer.parseInt(getAttr(parser, ATTR_BACK_COLOR)));
                    // Added only after all six attributes have been read, so a faulty element
                    // never leaves a half-filled entity in the list.
                    list.add(entity);
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // Parse, I/O and number errors all end up here alike. The list keeps the entries added
            // before the failure.
            e.printStackTrace();
        } finally {
            // The stream is closed on both the normal and the error path. A failure to close is
            // only printed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return list;
    }

    /**
     * getAttributeValue returns null for an absent attribute. Turning that into
     * XmlPullParserException makes a missing attribute stop parsing like any other error. An empty
     * value passes this check but then fails parseInt for the int attributes.
     */
    private static String getAttr(XmlPullParser parser, String attr) throws XmlPullParserException {
        String value = parser.getAttributeValue(null, attr);
        if (value == null) {
            throw new XmlPullParserException("missing attribute " + attr, parser, null);
        }
        return value;
    }

    /**
     * Replaces the file saved under name with all entries of list, creating the folder if needed.
     * Returns false if the file could not be written.
     */
    public static boolean writeWidgetXml(List<XmlEntity> list, String name) {
        File file = getCfgFile(name);
        File dir = file.getParentFile();
        // An existing folder is reused. If a plain file occupies the folder path, mkdirs fails and
        // nothing is written.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }

        OutputStream out = null;
        try {
            // Opening the FileOutputStream replaces the old contents straight away.
            out = new FileOutputStream(file);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, ENCODING);
            // The true argument writes standalone="yes" in the XML declaration.
            serializer.startDocument(ENCODING, true);
            serializer.startTag(null, TAG_ROOT);
            for (XmlEntity entity : list) {
                serializer.startTag(null, TAG_WIDGET);
                // The serializer escapes &, < and quotes in attribute values, so a layout name
                // such as a&b <"c"> reads back the same.
                serializer.attribute(null, ATTR_BTN_IDS, entity.getBtnIds());
                serializer.attribute(null, ATTR_LAYOUT_NAME, entity.getLayoutName());
                // String.valueOf writes signed decimal, which parseInt reads back. For example,
                // 0xFF0000FF is written as -16776961.
                serializer.attribute(null, ATTR_ICON_COLOR, String.valueOf(entity.getIconColor()));
                serializer.attribute(null, ATTR_ICON_TRANS, String.valueOf(entity.getIconTrans()));
                serializer.attribute(null, ATTR_IND_COLOR, String.valueOf(entity.getIndColor()));
                serializer.attribute(null, ATTR_BACK_COLOR, String.valueOf(entity.getBackColor()));
                serializer.endTag(null, TAG_WIDGET);
            }
            serializer.endTag(null, TAG_ROOT);
            serializer.endDocument();
            // Flushed before true is returned, so a success means the bytes have reached the file
            // stream.
            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes the file saved under name. Returns false if it could not be deleted, including when
     * there is no such file.
     */
    public static boolean deleteFile(String name) {
        // File.delete returns false both for a missing file and for one it cannot remove. The
        // switchpro folder itself is left in place.
        return getCfgFile(name).delete();
    }
}
