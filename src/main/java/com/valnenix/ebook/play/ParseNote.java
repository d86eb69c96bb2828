/*
 * Loads a book's note file into a shared list with one map per Page element, keyed by idx. Each
 * map holds, under Notes, one map per element child. parseNote builds the path and opens the file,
 * readXML resets ListNotePage and parses the stream with DOM, and parsing fills the list. A single
 * lazily created instance keeps the result for callers.
 */
package com.valnenix.ebook.play;

import com.valnenix.config.Define;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParseNote {
	private static ParseNote parseNote = null;
	public List<Map> ListNotePage = null;

	public static ParseNote getInstance() {
		if (null == parseNote) {
			parseNote = new ParseNote();
		}
		return parseNote;

	}

	/**
	 * @param BookCode
	 *            书的编号
	 * @param num
	 *            笔记文件的编号
	 */
	public void parseNote(int BookCode, int num) {

		// For book 12 and note file 3, the path is <base>12Data/3Note.xml: the book code and
		// "Data" form one folder name.
		String filename = Define.getPathBase() + BookCode + "Data" + "/" + num
				+ "Note.xml";
		File file = new File(filename);
		FileInputStream inStream = null;
		try {
			inStream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// If the file was missing, readXML receives null, the parse fails inside its try, and
		// ListNotePage stays empty.
		readXML(inStream);
	}

	public List<Map> readXML(InputStream inStream) {
		ListNotePage = new ArrayList<Map>();
		/* 1.创建DocumentBuilderFactory */
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			/* 2.创建DocumentBuilder */
			DocumentBuilder builder = factory.newDocumentBuilder();
			/* 3.通过DocumnetBuilder生成Document */
			Document dom = builder.parse(inStream);
			/* 4.找到根元素 */
			Element root = dom.getDocumentElement();

			// 获得所有的Page节点
			NodeList items = root.getElementsByTagName("Page");
			parsing(items, ListNotePage);

			inStream.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The result is kept in ListNotePage; the method always returns null.
		return null;
	}

	public void parsing(NodeList items, List<Map> listNote) {

		for (int i = 0; i < items.getLength(); i++) {
			Map map = new HashMap();
			Element PageNode = (Element) items.item(i);

			map.put("idx", PageNode.getAttribute("idx").toString());
			// The map is added before its notes are gathered. Because the list holds the same
			// object, the Notes entry is visible through it once the loop below finishes.
			listNote.add(map);
			// 遍历Note子节点
			NodeList childsNodes = PageNode.getChildNodes();
			List<Map> ListNote = new ArrayList<Map>();

			for (int j = 0; j < childsNodes.getLength(); j++) {
				Map Childmap = new HashMap();
				Node node = childsNodes.item(j);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element childNode = (Element) node;

					if ("Note".equals(childNode.getNodeName())) {
						Childmap.put("text", childNode.getAttribute(
								"text").toString());
						Childmap.put("X", childNode.getAttribute("X")
								.toString());
						Childmap.put("Y", childNode.getAttribute("Y")
								.toString());

					}
					// Every element child is added, but only Note elements get text, X and Y, so
					// any other element adds an empty map.
					ListNote.add(Childmap);

				}
			}

			map.put("Notes", ListNote);
		}

	}

}
