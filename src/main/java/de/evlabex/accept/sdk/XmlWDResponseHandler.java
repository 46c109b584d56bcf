package de.evlabex.accept.sdk;

import android.content.ContentValues;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The Class XmlWDResponseHandler.
 * DEPRECATED. Handles XML response data from the backend.
 * Can be used for common SAX parsing.
 */
@Deprecated
public class XmlWDResponseHandler extends DefaultHandler {

    /**
     * Null until a document starts. It is rebuilt in startDocument and filled as recognized tags
     * are read.
     */
    private ContentValues mValues;

    /**
     * One flag per recognized tag, set on its start tag and cleared on its end tag. Text is stored
     * only while a flag is set, so text outside these tags is ignored.
     */
    private boolean in_jobID = false;
    private boolean in_functionID = false;
    private boolean in_TransactionID = false;
    private boolean in_emvIccData = false;
    private boolean in_authCode = false;
    private boolean in_GuWID = false;
    private boolean in_StatusType = false;
    private boolean in_FunctionResult = false;
    private boolean in_TimeStamp = false;
    private boolean in_StatusCode = false;
    private boolean in_Type = false;
    private boolean in_Number = false;
    private boolean in_Message = false;
    private boolean in_Advice = false;

    /**
     * The text of the element being read, which the parser may hand over in several pieces.
     */
    private final StringBuilder text = new StringBuilder();

    public final static String JOB_ID = "JobID";
    public final static String FUNCTION_ID = "FunctionID";
    public final static String TRANSACTION_ID = "TransactionID";
    public final static String GUW_ID = "GuWID";
    public final static String STATUS_TYPE = "StatusType";
    public final static String FUNCTION_RESULT = "FunctionResult";
    public final static String TIMESTAMP = "TimeStamp";
    public final static String STATUS_CODE = "StatusCode";
    public final static String TYPE = "Type";
    public final static String NUMBER = "Number";
    public final static String MESSAGE = "Message";
    public final static String ADVICE = "Advice";
    public final static String EMVICCDATA = "EMVICCData";
    public final static String AUTHCODE = "AuthorizationCode";

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#startDocument()
     */
    @Override
    public void startDocument() throws SAXException {
        // A new map for each document, so a reused handler does not carry keys from an earlier
        // parse. A map returned earlier keeps its own contents.
        mValues = new ContentValues();
        L.i("XmlWDResponseHandler", "startDocument()");
    }

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    @Override
    public void startElement(String namespaceURI, String localName, String qName,
                             Attributes atts) throws SAXException {
        text.setLength(0);

        // Matches on localName and is case-sensitive. Names not listed leave every flag unchanged.
        if (localName.equals(JOB_ID)) {
            in_jobID = true;
        } else if (localName.equals(FUNCTION_ID)) {
            in_functionID = true;
        } else if (localName.equals(TRANSACTION_ID)) {
            in_TransactionID = true;
        } else if (localName.equals(GUW_ID)) {
            in_GuWID = true;
        } else if (localName.equals(STATUS_TYPE)) {
            in_StatusType = true;
        } else if (localName.equals(FUNCTION_RESULT)) {
            in_FunctionResult = true;
        } else if (localName.equals(TYPE)) {
            in_Type = true;
        } else if (localName.equals(NUMBER)) {
            in_Number = true;
        } else if (localName.equals(MESSAGE)) {
            in_Message = true;
        } else if (localName.equals(ADVICE)) {
            in_Advice = true;
        } else if (localName.equals(TIMESTAMP)) {
            in_TimeStamp = true;
        } else if (localName.equals(STATUS_CODE)) {
            in_StatusCode = true;
        } else if (localName.equals(EMVICCDATA)) {
            in_emvIccData = true;
        } else if (localName.equals(AUTHCODE)) {
            in_authCode = true;
        }
    }

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
     */
    @Override
    public void characters(char ch[], int start, int length) throws SAXException {


        // Each put replaces the value under its key with the element's text so far, so a tag that
        // appears twice keeps the text of its last occurrence.
        String s = text.append(ch, start, length).toString();

        // The first set flag in this order wins. If listed tags are nested, text goes to the key
        // checked earlier, e.g. JobID before TransactionID.
        if (in_jobID) {
            mValues.put(JOB_ID, s);
        } else if (in_functionID) {
            mValues.put(FUNCTION_ID, s);
        } else if (in_TransactionID) {
            mValues.put(TRANSACTION_ID, s);
        } else if (in_GuWID) {
            mValues.put(GUW_ID, s);
        } else if (in_StatusType) {
            mValues.put(STATUS_TYPE, s);
        } else if (in_FunctionResult) {
            mValues.put(FUNCTION_RESULT, s);
        } else if (in_Type) {
            mValues.put(TYPE, s);
        } else if (in_Number) {
            mValues.put(NUMBER, s);
        } else if (in_Message) {
            mValues.put(MESSAGE, s);
        } else if (in_Advice) {
            mValues.put(ADVICE, s);
        } else if (in_TimeStamp) {
            mValues.put(TIMESTAMP, s);
        } else if (in_StatusCode) {
            mValues.put(STATUS_CODE, s);
        } else if (in_emvIccData) {
            mValues.put(EMVICCDATA, s);
        } else if (in_authCode) {
            mValues.put(AUTHCODE, s);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {

        // Clears only the flag of the closing tag. Unlisted end tags change nothing.
        if (localName.equals(JOB_ID)) {
            in_jobID = false;
        } else if (localName.equals(FUNCTION_ID)) {
            in_functionID = false;
        } else if (localName.equals(TRANSACTION_ID)) {
            in_TransactionID = false;
        } else if (localName.equals(GUW_ID)) {
            in_GuWID = false;
        } else if (localName.equals(STATUS_TYPE)) {
            in_StatusType = false;
        } else if (localName.equals(FUNCTION_RESULT)) {
            in_FunctionResult = false;
        } else if (localName.equals(TYPE)) {
            in_Type = false;
        } else if (localName.equals(NUMBER)) {
            in_Number = false;
        } else if (localName.equals(MESSAGE)) {
            in_Message = false;
        } else if (localName.equals(ADVICE)) {
            in_Advice = false;
        } else if (localName.equals(TIMESTAMP)) {
            in_TimeStamp = false;
        } else if (localName.equals(STATUS_CODE)) {
            in_StatusCode = false;
        } else if (localName.equals(EMVICCDATA)) {
            in_emvIccData = false;
        } else if (localName.equals(AUTHCODE)) {
            in_authCode = false;
        }
    }

    /**
     * Gets the values.
     *
     * @return the values from the internal ContentValues object
     */
    public ContentValues getValues() {
        // Returns the live map, not a copy. A later parse with this handler replaces the field
        // rather than changing this map.
        return mValues;
    }

    /**
     * Parses the given XML response and returns all contained tags and their values.
     *
     * @param xMLString The XML response
     *
     * @return ContentValues object, containing all given tags and values in the XML, or null on error
     */
    public static ContentValues doParse(String xMLString, XmlWDResponseHandler myXMLHandler) {

        SAXParserFactory spf;
        SAXParser sp;

        ContentValues theValues = null;

        try {
            // Any failure, including an unsupported feature, malformed XML or a null string, ends
            // in the catch and yields null.
            spf = SAXParserFactory.newInstance();
            // startElement and endElement match on the local name, which needs namespace support.
            spf.setNamespaceAware(true);
            // Do not resolve external entities.
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            sp = spf.newSAXParser();
            // getBytes encodes with the platform default charset before the parser decodes the
            // bytes.
            InputStream is = new ByteArrayInputStream(xMLString.getBytes());
            sp.parse(is, myXMLHandler);

            // This is the handler's own map, so the caller and myXMLHandler share one object.
            theValues = myXMLHandler.getValues();
        } catch (Exception e) {
            theValues = null;
        }

        if (null != theValues) {
            // Only the keys are logged, the values may hold card data.
            L.i("EvlabexAPI : doParse", "values: " + theValues.keySet());
        }
        return theValues;
    }
}
