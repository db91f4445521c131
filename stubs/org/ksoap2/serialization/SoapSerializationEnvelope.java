// Stand-in for ksoap2-android's SoapSerializationEnvelope (not served): writes SoapObject/KvmSerializable bodies, reads answers into SoapObject/SoapPrimitive.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Hashtable;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** When false, every written value carries its i:type. */
    public boolean implicitTypes;
    /** When true, the body element declares its namespace as the default one, as .NET services expect. */
    public boolean dotNet;

    private Hashtable<Class, String[]> classToQName = new Hashtable<Class, String[]>();

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void addMapping(String namespace, String name, Class clazz) {
        classToQName.put(clazz, new String[] { namespace, name });
    }

    public void writeBody(XmlSerializer writer) throws IOException {
        // Only a SoapObject body is written; any other bodyOut leaves Body empty, whereas ksoap2
        // also writes a KvmSerializable body.
        if (!(bodyOut instanceof SoapObject)) {
            return;
        }
        SoapObject body = (SoapObject) bodyOut;
        if (dotNet) {
            writer.startTag("", body.getName());
            writer.attribute(null, "xmlns", body.getNamespace());
        } else {
            writer.startTag(body.getNamespace(), body.getName());
        }
        writeChildren(writer, body);
        if (dotNet) {
            writer.endTag("", body.getName());
        } else {
            writer.endTag(body.getNamespace(), body.getName());
        }
    }

    private void writeChildren(XmlSerializer writer, Object value) throws IOException {
        PropertyInfo info = new PropertyInfo();
        if (value instanceof SoapObject) {
            SoapObject obj = (SoapObject) value;
            for (int i = 0; i < obj.getPropertyCount(); i++) {
                obj.getPropertyInfo(i, info);
                writeProperty(writer, info.name, info.value);
            }
        } else if (value instanceof KvmSerializable) {
            KvmSerializable obj = (KvmSerializable) value;
            for (int i = 0; i < obj.getPropertyCount(); i++) {
                obj.getPropertyInfo(i, null, info);
                writeProperty(writer, info.name, obj.getProperty(i));
            }
        } else {
            writer.text(value.toString());
        }
    }

    private void writeProperty(XmlSerializer writer, String name, Object value) throws IOException {
        writer.startTag("", name);
        if (value == null) {
            writer.attribute(XSI, "null", "true");
        } else {
            if (!implicitTypes) {
                String[] qName = classToQName.get(value.getClass());
                if (qName != null) {
                    writer.attribute(XSI, "type", writer.getPrefix(qName[0], true) + ":" + qName[1]);
                } else if (value instanceof String || value instanceof Integer || value instanceof Boolean) {
                    writer.attribute(XSI, "type", "d:" + (value instanceof String ? "string" : value instanceof Integer ? "int" : "boolean"));
                }
            }
            writeChildren(writer, value);
        }
        writer.endTag("", name);
    }

    /**
     * An element with child elements becomes a SoapObject, one with text a SoapPrimitive (or String,
     * Integer, Boolean when typed so), an empty one an empty SoapObject and a nil one null.
     */
    public Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        String nil = parser.getAttributeValue(XSI, "nil");
        if (nil == null) {
            nil = parser.getAttributeValue(XSI, "null");
        }
        if ("true".equals(nil) || "1".equals(nil)) {
            skip(parser);
            return null;
        }
        String type = parser.getAttributeValue(XSI, "type");
        SoapObject obj = null;
        StringBuilder text = null;
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                if (obj == null) {
                    obj = new SoapObject(namespace, name);
                }
                String childName = parser.getName();
                obj.addProperty(childName, parseBody(parser));
            } else if (event == XmlPullParser.TEXT) {
                if (text == null) {
                    text = new StringBuilder();
                }
                text.append(parser.getText());
            }
        }
        if (obj != null) {
            return obj;
        }
        if (text == null) {
            return new SoapObject(namespace, name);
        }
        if (type != null) {
            String localType = type.substring(type.indexOf(':') + 1);
            if ("string".equals(localType)) {
                return text.toString();
            } else if ("int".equals(localType)) {
                return Integer.valueOf(text.toString().trim());
            } else if ("boolean".equals(localType)) {
                return Boolean.valueOf(text.toString().trim());
            }
        }
        return new SoapPrimitive(namespace, name, text.toString());
    }
}
