/*
 * Stores string-keyed values in a Hashtable and reads and writes them as a plist-style XML tree of
 * dict, array, key and scalar elements. The static factories open an asset, a private file or a
 * raw resource and hand the stream to a SAX parser, whose handler calls addDictionary, addKey,
 * addArray, addData and closeArray on the dictionaries it builds. Each instance keeps its own
 * pending key and open array between those calls, so the calls must arrive in document order.
 * writeToFile walks the tree back out with tab indentation, and the typed getters convert stored
 * values as they are read.
 */
package com.dy.android.CoreTypes;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class NSDictionary {
    
    Hashtable<String, Object> mData;
    private String currentKey;
    private ArrayList<Object> currentArray;
    private String tabString;

    /**
     * Returns null if the asset cannot be opened or parsed. The dictionary starts with a null
     * table so that the document's outer dict element fills it instead of nesting inside it.
     */
    public static NSDictionary dictionaryWithAsset(Context context, String name) {        
        SAXDefaultHandler sax_handler = null;
        NSDictionary dict = new NSDictionary(null);
        InputStream fis = null;
        try {
            fis = context.getAssets().open(name,
                                           AssetManager.ACCESS_BUFFER);
            try {
                SAXParserFactory spf = SAXParserFactory.newInstance();
                // The handler matches elements on localName, which the parser supplies only in
                // namespace-aware mode.
                spf.setNamespaceAware(true);
                SAXParser sp = spf.newSAXParser();
                sax_handler = new SAXDefaultHandler(dict);
                sp.parse(fis, sax_handler);
            } catch (Exception e) {
                Log.e("Dict", "Error", e);
                return null;
            }
        } catch (Exception e) {
            Log.e("Util", "dictionaryWithContentsOfFile() failed for file: " + name, e);
            return null;
        } finally {
            try {
                // This is also reached when open failed and fis is still null, and the exception
                // that causes is swallowed here.
                fis.close();
            }
            catch (Exception e) {
            }
        }
        
        return dict;
    }
    

    public static NSDictionary dictionaryWithContentsOfFile(Context context, String strFilename) {
        
        SAXDefaultHandler sax_handler = null;
        NSDictionary dict = new NSDictionary(null);
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(strFilename);
            try {
                SAXParserFactory spf = SAXParserFactory.newInstance();
                spf.setNamespaceAware(true);
                SAXParser sp = spf.newSAXParser();
                sax_handler = new SAXDefaultHandler(dict);
                sp.parse(fis, sax_handler);
            } catch (Exception e) {
                Log.e("Dict", "Error", e);
                return null;
            }
        } catch (Exception e) {
            Log.e("Util", "dictionaryWithContentsOfFile() failed for file: " + strFilename, e);
            return null;
        } finally {
            try {
                fis.close();
            }
            catch (Exception e) {
            }
        }
        
        return dict;
    }

    /**
     * Unlike the other two factories, opening the raw resource sits outside the try, so only parse
     * errors turn into a null result.
     */
    public static NSDictionary dictionaryWithContentsOfFile(Context context, int dataId) {
        
        SAXDefaultHandler sax_handler = null;
        NSDictionary dict = new NSDictionary(null);
        InputStream in = context.getResources().openRawResource(dataId);
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            sax_handler = new SAXDefaultHandler(dict);
            sp.parse(in, sax_handler);
        } catch (Exception e) {
            Log.e("Dict", "Error", e);
            return null;
        } finally {
            try {
                in.close();
            }
            catch (Exception e) {
            }
        }
        
        return dict;
    }
    
    /**
     * A null table is accepted and gets filled by the first addDictionary call, which the parse
     * factories rely on.
     */
    public NSDictionary(Hashtable<String, Object> table) {
        mData = table;
    }
    
    public NSDictionary() {
        mData = new Hashtable<String, Object>();
    }
    
    public boolean hasKey(String key)  {
        return mData.containsKey(key);
    }
    
    public Object objectForKey(String key) {
        return mData.get(key);
    }

    /**
     * Returns null both when the key is absent and when the value is of another type, since
     * isInstance(null) is false.
     */
    public <T> T objectForKey(Class<T> classType, String key) {
        Object o = objectForKey(key);
        if (classType.isInstance(o)) {
            return (T) o;
        } else {
        	return null;
        }
    }
    
    /**
     * Hashtable rejects a null key or value with a NullPointerException.
     */
    public void setObject(String key, Object object) {
        mData.put(key, object);
    }

    public void addEntriesFromDictionary(NSDictionary dict) {
        Set<String> keys = dict.getKeys();
        Iterator<String> keyIter = keys.iterator();
        while (keyIter.hasNext()) {
            String key = keyIter.next();
            setObject(key, dict.objectForKey(key));
        }        
    }
        
    public String getStringValue(String key) {
    	Object val = objectForKey(key);
    	if (val == null) {
    		return null;
    	} 
    	return val.toString();
    }
    
	/**
	 * Parses the value's text, so only "true" in any letter case gives true, and a missing key or
	 * any other text gives false.
	 */
	public boolean getBooleanValue(String key) {
		Object val = objectForKey(key);
		if (val == null) {
			return false;
		}
		return Boolean.parseBoolean(val.toString());
	}
    
	/**
	 * A missing key gives 0, but text that is not a whole number, such as a stored Float 1.5,
	 * throws NumberFormatException.
	 */
	public int getIntValue(String key) {
		Object val = objectForKey(key);
		if (val == null) {
			return 0;
		}
		return Integer.parseInt(val.toString());
	}    

	public long getLongValue(String key) {
		Object val = objectForKey(key);
		if (val == null) {
			return 0;
		}
		return Long.parseLong(val.toString());
	}    

	public float getFloatValue(String key) {
		Object val = objectForKey(key);
		if (val == null) {
			return 0.0f;
		}
		return Float.parseFloat(val.toString());
	}    


    /*
     * This is the SAX_Handler intended methods to be called
     */
    public NSDictionary addDictionary() {
        // On a dictionary built with a null table, the first call adopts this object as the
        // target, so the root dict element does not create a nested copy. Every later call returns
        // a fresh dictionary for the handler to push.
        NSDictionary newDict;
        
        if (mData == null) {
            mData = new Hashtable<String, Object>();
            newDict = this;
        } else {
            newDict = new NSDictionary();
        }
        return newDict;
    }
    
    public void addKey(String key) {
        currentKey = key;
    }
    
    /**
     * Appends to the open array if there is one; otherwise stores the value under the last key
     * from addKey, which must have been set.
     */
    public void addData(Object object) {
        if (currentArray != null) {
            currentArray.add(object);
        } else {
            mData.put(currentKey, object);
        }
    }
    
    public void addArray() {
        currentArray = new ArrayList<Object>();
    }
    
    /**
     * Stores the list under the key read before the array element opened, then clears it so that
     * later values go back into the table.
     */
    public void closeArray() {
        mData.put(currentKey, currentArray);
        currentArray = null;
    }
    
    public Set<String> getKeys() {
        return mData.keySet();
    }
    
    /**
     * Writes only the dict tree, with no XML declaration or outer wrapper, in the Hashtable's key
     * iteration order. tabString is reset first because the writers below share it to track
     * indentation. Any failure is printed, not thrown.
     */
    public synchronized void writeToFile(Context context, String filename) {
        try {
            FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            PrintStream out= new PrintStream(fos);
            tabString = "";
            writeDictionary(this, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void writeDictionary(NSDictionary dict, PrintStream out) {
        out.println(tabString + "<dict>");
        // Each level adds one tab and substring(1) removes it on the way out, so the nesting must
        // balance.
        tabString = tabString + "\t";
        for (String key : dict.getKeys()) {
            out.println(tabString + "<key>" + escapeXml(key) + "</key>");
            Object data = dict.objectForKey(key);
            writeDictValue(data, out);
        }
        tabString = tabString.substring(1);
        out.println(tabString + "</dict>");
    }

    private static String escapeXml(String s) {
        // The & is replaced first so that the ampersands of the entities added next are not
        // escaped again: "a<b&c" becomes "a&lt;b&amp;c".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void writeDictValue(Object data, PrintStream out) {
        if (data instanceof NSDictionary) {
            writeDictionary((NSDictionary) data, out);
        } else if (data instanceof ArrayList) {
            out.println(tabString + "<array>");
            tabString = tabString+"\t";
            for (Object obj : (ArrayList<?>) data) {
                if (obj instanceof NSDictionary) {
                    writeDictionary((NSDictionary)obj, out);
                } else {
                    writeDictValue(obj, out);
                }
            }
            tabString = tabString.substring(1);
            out.println(tabString + "</array>");
        } else if (data instanceof String) {
            out.println(tabString + "<string>" + escapeXml((String) data) + "</string>");
        } else if (data instanceof Integer) {
            out.println(tabString + "<integer>" + ((Integer) data).intValue() + "</integer>");
        } else if (data instanceof Float) {
            out.println(tabString + "<real>" + ((Float) data).floatValue() + "</real>");
        } else if (data instanceof Long) {
            // A Long is written as a date element, which the SAX handler reads back as a String;
            // getLongValue still parses that String.
            out.println(tabString + "<date>" + ((Long) data).longValue() + "</date>");
        } else if (data instanceof Boolean) {
            if (((Boolean) data).booleanValue()) {
                out.println(tabString + "<true/>");
            } else {
                out.println(tabString + "<false/>");
            }
        } else {
            // Anything else falls back to its toString text.
            out.println(tabString + "<value>" + data + "</value>");
        }
    }
}
