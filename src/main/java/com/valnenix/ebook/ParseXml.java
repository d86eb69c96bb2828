/*
 * Reads an XML stream into a flat Map using DOM parsing. The map always holds the given key under
 * "key". It also gets the text of the first mobile-commodity-url and the first pc-commodity-url
 * found anywhere under the root. From the "mobile" elements it takes name, url, type, index,
 * coding and collect as strings, commodityurl as a List of the texts of its url children, and src
 * and dst from comprice. Parser, SAX and IO failures propagate to the caller.
 */
package com.valnenix.ebook;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ParseXml {

	private String TAG = "ParseXml";

	public void parse(String name) {

	}

	public Map parse1(InputStream is, String key) throws ParserConfigurationException, SAXException, IOException {

		// Only logs the key for this one file name; the parsed result does not depend on the key.
		if ("handuyishe.xml".equals(key)) {
			// Debug
			Log.e(TAG, key);
		}

		Map map = new HashMap();
		map.put("key", key);

		// 创建一个新的DocumentBuilderFactory
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 使用DocumentBuilderFactory创建DocumentBuilder
		DocumentBuilder builder = factory.newDocumentBuilder();
		// 使用DocumentBuilder对xml文件进行解析
		Document doc = builder.parse(is);
		// 得到xml中的根节点信息
		Element rootElement = doc.getDocumentElement();
		// 从根节点开始，根据标签名，查找元素集合
		NodeList items_mcu = rootElement.getElementsByTagName("mobile-commodity-url");

		// getElementsByTagName searches all descendants, so the element may sit at any depth. Only
		// the first match is used, and it must contain text, because an empty element has a null
		// first child.
		if (items_mcu.getLength() > 0) {
			map.put("mobile-commodity-url", items_mcu.item(0).getFirstChild().getNodeValue());
		}

		items_mcu = rootElement.getElementsByTagName("pc-commodity-url");

		if (items_mcu.getLength() > 0) {
			map.put("pc-commodity-url", items_mcu.item(0).getFirstChild().getNodeValue());
		}

		// 从根节点开始，根据标签名，查找元素集合
		NodeList items = rootElement.getElementsByTagName("mobile");

		// All mobile elements write to the same keys, so when there are several, each field keeps
		// the value from the last one that has it.
		for (int i = 0; i < items.getLength(); i++) {
			Node item = items.item(i);

			// Child nodes include whitespace text nodes named "#text"; these match none of the
			// names below and are skipped.
			NodeList properties = item.getChildNodes();
			for (int j = 0; j < properties.getLength(); j++) {
				Node property = properties.item(j);
				String nodeName = property.getNodeName();

				// Each matched element must contain text, because only src and dst below check for
				// a null first child. For example, <mobile><name>A</name><type>2</type></mobile>
				// adds "name" → "A" and "type" → "2".
				if (nodeName.equals("name"))
					map.put("name", property.getFirstChild().getNodeValue());
				else if (nodeName.equals("url"))
					map.put("url", property.getFirstChild().getNodeValue());
				else if (nodeName.equals("type"))
					map.put("type", property.getFirstChild().getNodeValue());
				else if (nodeName.equals("index"))
					map.put("index", property.getFirstChild().getNodeValue());
				else if (nodeName.equals("coding"))
					map.put("coding", property.getFirstChild().getNodeValue());
				else if (nodeName.equals("collect"))
					map.put("collect", property.getFirstChild().getNodeValue());
				else if (nodeName.equals("commodityurl")) {
		
					NodeList properties_commodityurl = property.getChildNodes();
					// A new list is made for each commodityurl element, so a later commodityurl
					// replaces the earlier list instead of adding to it.
					List list = new ArrayList();
					for (int k = 0; k < properties_commodityurl.getLength(); k++) {
						Node property_commodityurl = properties_commodityurl.item(k);
						String nodeName_commodityurl = property_commodityurl.getNodeName();
						
						if (nodeName_commodityurl.equals("url")) 
							list.add(property_commodityurl.getFirstChild().getNodeValue());
					}
					map.put("commodityurl", list);
				} else if (nodeName.equals("comprice")) {

					NodeList properties_commodityurl = property.getChildNodes();
					for (int k = 0; k < properties_commodityurl.getLength(); k++) {
						Node property_commodityurl = properties_commodityurl.item(k);
						String nodeName_commodityurl = property_commodityurl.getNodeName();
						if (nodeName_commodityurl.equals("src")) {
							// An empty src or dst is skipped rather than stored, so any earlier
							// value stays in place.
							if (property_commodityurl.getFirstChild() != null)
								map.put("src", property_commodityurl.getFirstChild().getNodeValue());
						} else if (nodeName_commodityurl.equals("dst")) {
							if (property_commodityurl.getFirstChild() != null)
								map.put("dst", property_commodityurl.getFirstChild().getNodeValue());

						}
					}
				}
			}
		}
		return map;
	}

}
