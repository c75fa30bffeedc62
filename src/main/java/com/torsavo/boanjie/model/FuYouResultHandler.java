/*
 * SAX handler that copies the text of five elements, RESPONSECODE, RESPONSEMSG, AMT, MCHNTORDERID
 * and BANKCARD, into a FuYouResultBean. startDocument creates a fresh bean. Each startElement
 * records the element's local name and empties the text buffer. characters appends text only while
 * inside one of the five names. endElement then copies the buffer into the matching field and
 * clears the name. Call getResult after parsing finishes; it returns null before any document has
 * started.
 */
package com.torsavo.boanjie.model;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

public class FuYouResultHandler extends DefaultHandler2 {

    private InputSource mInputSource;
    /**
     * One buffer is reused for every element; startElement empties it before each element's text
     * is collected.
     */
    private StringBuffer cData = new StringBuffer();
    private String nodeName;
    private FuYouResultBean resultBean;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        resultBean = new FuYouResultBean();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // The name set here decides both whether characters collects text and which field
        // endElement fills.
        nodeName = localName;
        // Called directly to empty the buffer, so text from the previous element does not carry
        // into this one.
        startCDATA();
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if ("RESPONSECODE".equals(nodeName)) {
            resultBean.setResponseCode(getCDataString());
        } else if ("RESPONSEMSG".equals(nodeName)) {
            resultBean.setResponseMsg(getCDataString());
        } else if ("AMT".equals(nodeName)) {
            resultBean.setAmt(getCDataString());
        } else if ("MCHNTORDERID".equals(nodeName)) {
            resultBean.setMchntOrderid(getCDataString());
        } else if ("BANKCARD".equals(nodeName)) {
            resultBean.setBankCode(getCDataString());
        }
        // With the name cleared, text after this end tag, such as whitespace before the next start
        // tag, is not collected.
        nodeName = null;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        String text = new String(ch, start, length);
        // A parser may deliver one element's text in several chunks, so each chunk is appended
        // rather than stored alone.
        if (nodeName != null && nodeName.equals("RESPONSECODE")) {
            cData.append(text);
            super.characters(ch, start, length);
        } else if (nodeName != null && nodeName.equals("RESPONSEMSG")) {
            cData.append(text);
            super.characters(ch, start, length);
        } else if (nodeName != null && nodeName.equals("AMT")) {
            cData.append(text);
            super.characters(ch, start, length);
        } else if (nodeName != null && nodeName.equals("MCHNTORDERID")) {
            cData.append(text);
            super.characters(ch, start, length);
        } else if (nodeName != null && nodeName.equals("BANKCARD")) {
            cData.append(text);
            super.characters(ch, start, length);
        }
    }

    private String getCDataString() {
        return cData.toString();
    }

    @Override
    public void startCDATA() throws SAXException {
        if (cData == null) {
            cData = new StringBuffer();
        } else {
            // Empties the buffer in place instead of allocating a new one.
            cData.delete(0, cData.length());
        }
        super.startCDATA();
    }

    @Override
    public void endCDATA() throws SAXException {
        super.endCDATA();
    }

    /**
     * Holds the bean built during the most recent parse; a new document replaces it.
     */
    public FuYouResultBean getResult() {
        return resultBean;
    }
}
