/*
 * Turns an XML string into a list of string maps, one per entry element, by walking the DOM tree
 * depth first. The walk shares three pieces of state: the map being filled, the last element name
 * seen, and the finished maps. Each entry element pushes the previous map and starts a new one.
 * After the walk the constructor pushes the last open map, so getMaps returns the entries in
 * document order, or null if parsing failed before the list was created.
 */
package jp.co.evbelio.jakomo.jakomo4j.util;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlParser {
    /**
     * Name of the most recent non-text element; the next text or CDATA node is stored under it.
     */
    private String currentKey = null;
    private ArrayList<Map<String, String>> maps = null;
    /**
     * Map for the entry being read; it is null until the first entry element is seen, so content
     * before that element is ignored.
     */
    private Map<String, String> currentMap = null;

    public XmlParser(String xml) {
        currentKey = null;
        Element element = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Do not expand entity references from the document
            factory.setExpandEntityReferences(false);
            DocumentBuilder db = factory.newDocumentBuilder();
            ByteArrayInputStream bais = new ByteArrayInputStream(xml.getBytes("UTF-8"));
            Document doc = db.parse(bais);
            element = doc.getDocumentElement();
            maps = new ArrayList<Map<String, String>>();
            recursiveWalk(element);
            // The walk only pushes a map when the next entry begins, so the final entry has to be
            // added here.
            if (currentMap != null) {
                maps.add(currentMap);
            }
            currentMap = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Map<String, String>[] getMaps() {
        if(maps != null){
            // Returns a new array; XML with no entry elements gives an empty array, not null.
            return maps.toArray(new Map[0]);
        }
        return null;
    }

    private void recursiveWalk(Node node){
        // Whitespace-only text nodes, such as indentation between tags, are skipped so they cannot
        // overwrite a value.
        if (node.getNodeType() == Node.TEXT_NODE && node.getNodeValue().trim().length() == 0) {
            return;
        }
        String nodeName = node.getNodeName();
        if(nodeName.equals("entry")){
            if(currentMap != null){
                maps.add(currentMap);
            }
            currentMap = new HashMap<String ,String>();
        } else {
            if(currentMap != null){
                // Example: for <entry><a>1</a><b>2</b></entry>, element a sets the key, its text
                // stores a=1, then b=2 follows the same way.
                if(nodeName.equals("#text") || nodeName.equals("#cdata-section")){
                    if(currentKey != null && node.getNodeValue() != null){
                        currentMap.put(currentKey, node.getNodeValue());
                    }
                } else {
                    // Any element name inside an entry becomes the key, however deeply it is
                    // nested. The key stays set until the next element, so a later text node in
                    // the same entry is also stored under it.
                    currentKey = nodeName;
                }
            }
        }
        Node child;
        try {
            child = node.getFirstChild();
            // Children are visited in document order, which is what pairs each element name with
            // the text that follows it.
            for (; child != null; child = child.getNextSibling()) {
                recursiveWalk(child);
            }
        } catch (IndexOutOfBoundsException e) {
        }
    }

}
