import java.io.FileNotFoundException;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class will read data from the preferences XML file on OS X and put it into the
 * cross platform preferences system.
 */
public class PreferencesTransferTool extends DefaultHandler
{
	/**
	 * SAX parse state for a plist: a key element's text is held until the following value
	 * element's text arrives.
	 */
	boolean nextValueIsKey;
	String savedKey;
	StringBuffer buffer;
	
	public static void transferPreferencesForIdentifier(String id)
	{
		try
		{
	        SAXParserFactory spf = SAXParserFactory.newInstance();
	        // Do not resolve external entities or fetch external DTDs
	        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	        SAXParser saxParser = spf.newSAXParser();
	        
	        XMLReader parser = saxParser.getXMLReader();
	        PreferencesTransferTool handler = new PreferencesTransferTool();
	        parser.setContentHandler(handler);
	        
	        // The prefs file is read from the user's Library/Preferences folder, named by id.
	        parser.parse(System.getProperty("user.home")+"/Library/Preferences/"+id);
	    }
	    catch (FileNotFoundException e)
	    {
	        System.out.println(" -> There was no OSX prefs file found to import");
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }
	}

	public static void main(String[] args) throws Exception {
	 	transferPreferencesForIdentifier("com.sillysoft.lux.plist");
	}

    public void startElement(String namespaceURI, String localName, String qualifiedName, Attributes att)
    throws SAXException
    {
    	if ("key".equals(qualifiedName)) nextValueIsKey=true;
    	else nextValueIsKey=false;
    	
    	// Each element starts a new buffer, so only the text of the element just closed is stored.
    	buffer = new StringBuffer();
    }

    public void characters(char[] ch, int start, int length)
    throws SAXException
    {
    	// Text split across several characters calls is joined as it is. The layout between a
    	// value's end and the next element has no buffer.
    	if (buffer != null) buffer.append(ch, start, length);
    }
    
    public void endElement(String namespaceURI, String localName, String qualifiedName)
    throws SAXException 
    {
    	// <true/> and <false/> hold their value in their name
    	if ("true".equals(qualifiedName) || "false".equals(qualifiedName)) buffer.append(qualifiedName);
    	if (nextValueIsKey) 
    	{
    		savedKey = buffer.toString();
    	}
    	else if (buffer != null)
    	{
    		// The value element stores the last key with its own text; the container elements
    		// after it find no buffer.
    		Prefs.put(savedKey, buffer.toString());
    		buffer = null;
    	}
    }
    
    private int indent = 0;
    
    private void printIndent()
    {
    	for (int i=0; i<indent; i++) System.out.print("    ");
    }
}
