/*
 * Turns SAX events for a plist-style document into calls on NSDictionary, keeping a stack whose
 * top is the dictionary currently receiving keys and values. Text is collected between a start tag
 * and its end tag and converted when the element closes. Integer and real are parsed, true and
 * false become Booleans, and the text of every other element is stored as a String.
 */
package com.dy.android.CoreTypes;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class SAXDefaultHandler extends DefaultHandler {
    
    Stack<NSDictionary> mObjects = new Stack<NSDictionary>();
    String charData;
    
    public SAXDefaultHandler(NSDictionary parentObject) {
        mObjects.push(parentObject);
    }
    
    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) {
        charData = "";
        if (localName.equalsIgnoreCase("dict")) {
            NSDictionary newDict = mObjects.peek().addDictionary();
            // For the root, addDictionary returns the same object, so it is not pushed twice and
            // its closing tag leaves the stack empty.
            if (mObjects.empty() || newDict != mObjects.peek()) {
                mObjects.push(newDict);
            } 
        } else if (localName.equalsIgnoreCase("array")) {
            mObjects.peek().addArray();
        }
    }
    
    @Override
    public void endElement(String uri, String localName, String qName) {
        if (localName.equalsIgnoreCase("dict")) {
            NSDictionary dict = mObjects.pop();
            // A finished nested dictionary is handed to its parent, where it lands under the
            // parent's pending key or in its open array.
            if (!mObjects.isEmpty()) {
                mObjects.peek().addData(dict);
            }
        } else if (localName.equalsIgnoreCase("key")) {
            mObjects.peek().addKey(charData);
        } else if (localName.equalsIgnoreCase("array")) {
            mObjects.peek().closeArray();
        } else if (localName.equalsIgnoreCase("true")) {
            if (!mObjects.isEmpty()) {
                mObjects.peek().addData((Boolean)true);
            }            
        } else if (localName.equalsIgnoreCase("false")) {
            if (!mObjects.isEmpty()) {
                mObjects.peek().addData((Boolean)false);
            }
        } else if (localName.equalsIgnoreCase("integer")) {
            if (!mObjects.isEmpty()) {
                mObjects.peek().addData((Integer)Integer.parseInt(charData));
            }
        } else if (localName.equalsIgnoreCase("real")) {
            if (!mObjects.isEmpty()) {
                mObjects.peek().addData((Float)Float.parseFloat(charData));
            }
        } else {
            if (!mObjects.isEmpty()) {
                mObjects.peek().addData(charData);
            }            
        }
    }
    
    @Override
    public void characters(char ch[], int start, int length) {
        // SAX may deliver one text node in several chunks, so the chunks are appended together.
        charData = charData + new String(ch, start, length);
    }

    
};
