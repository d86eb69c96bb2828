/*
 * Loads a book's content.xml into two shared lists of maps, one for Page elements and one for
 * VPage elements. readXML parses the stream with DOM and hands each element list to parsing.
 * parsing copies each element's attributes into a map and gathers its Control, LineQuestion and
 * TkQuestion children into lists stored under Controls, ListlineQuestion and ListTkQuestion.
 * getPage and getVPage search these lists by the id attribute, so parse or readXML must run before
 * either of them. A single lazily created instance holds both lists, and each parse replaces them.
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

public class ParseBook {
	private static ParseBook parseBook = null;
	/**
	 * One map per Page element, in document order. It is null until the first readXML call and
	 * replaced by each later one.
	 */
	public List<Map> ListPage = null;
	/**
	 * One map per VPage element, holding the same keys as a Page map plus w, h, x and y.
	 */
	public List<Map> ListVPage = null;

	/**
	 * @param pid
	 *            Page 的ID
	 * @return Page
	 */
	public Map getPage(int pid) {
		Map map;
		// A linear scan that compares the id attribute as an integer, so "07" matches pid 7. With
		// duplicate ids the first one wins, and null is returned when nothing matches. A
		// non-numeric or empty id throws NumberFormatException.
		for (int i = 0; i < ListPage.size(); i++) {
			map = (Map) ListPage.get(i);
			int id = new Integer(map.get("id").toString());
			if (id == pid) {
				return map;
			}
		}
		return null;
	}

	/**
	 * @param winid
	 *            VPage 的ID
	 * @return VPage
	 */
	public Map getVPage(int winid) {
		Map map;
		// The same scan over the VPage maps, matching their id against winid.
		for (int i = 0; i < ListVPage.size(); i++) {
			map = (Map) ListVPage.get(i);
			int id = new Integer(map.get("id").toString());
			if (id == winid) {
				return map;
			}
		}
		return null;
	}

	private ParseBook() {

	}

	/**
	 * Creates the instance on the first call, so every caller shares the same ListPage and
	 * ListVPage.
	 */
	public static ParseBook getInstance() {
		if (null == parseBook) {
			parseBook = new ParseBook();
		}
		return parseBook;
	}

	public void parse(int BookCode) {
		// The book code is used as a folder under the base path; for example, code 12 gives
		// <base>12/content.xml.
		String filename = Define.getPathBase() + BookCode + "/" + "content.xml";
		File file = new File(filename);
		FileInputStream inStream = null;
		try {
			inStream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// If the file was missing, inStream is null here. DocumentBuilder.parse then throws
		// IllegalArgumentException inside readXML's try, and both lists stay empty.
		readXML(inStream);
	}

	public List<Map> readXML(InputStream inStream) {
		// OrPage chooses which list parsing fills and whether the VPage-only keys are read: false
		// for Page, true for VPage.
		Boolean OrPage = false;
		// Both lists are replaced before parsing, so a failed parse leaves them empty rather than
		// still holding an earlier book.
		ListPage = new ArrayList<Map>();
		ListVPage = new ArrayList<Map>();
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
			// getElementsByTagName matches Page elements at any depth, in document order.
			parsing(items, ListPage, OrPage);
			// 获得所有的VPage节点

			items = root.getElementsByTagName("VPage");
			OrPage = true;

			parsing(items, ListVPage, OrPage);

			inStream.close();

		} catch (Exception e) {
			// Any parse or I/O error is only printed, and the lists keep whatever was added before
			// the failure.
			e.printStackTrace();
		}
		// The parsed data lives in the fields; the return value is always null.
		return null;
	}

	public void parsing(NodeList items, List<Map> ListPage, Boolean OrPage) {

		for (int i = 0; i < items.getLength(); i++) {
			Map map = new HashMap();
			Element PageNode = (Element) items.item(i);

			// DOM getAttribute returns an empty string for an absent attribute, so these four keys
			// are present in every map, possibly as "".
			map.put("bg", PageNode.getAttribute("bg").toString());
			map.put("music", PageNode.getAttribute("music").toString());
			map.put("id", PageNode.getAttribute("id").toString());
			map.put("time", PageNode.getAttribute("time").toString());

			// isend holds Integer 0 when the attribute is empty and the attribute's String
			// otherwise, so readers must handle both types. For example, isend="1" stores "1", and
			// no isend stores 0.
			if (PageNode.getAttribute("isend") == null
					|| PageNode.getAttribute("isend").toString().equals("")) {
				map.put("isend", 0);
			} else {
				map.put("isend", PageNode.getAttribute("isend")
						.toString());
			}
			// Page maps are added here and VPage maps after their extra keys. In both cases the
			// list holds the same map object, so the child lists put in at the end show up through
			// the list as well.
			if (OrPage == false) {
				ListPage.add(map);
			}

			if (OrPage) {
				map.put("w", PageNode.getAttribute("w").toString());
				map.put("h", PageNode.getAttribute("h").toString());
				// An absent x or y is stored as an empty string.
				if (PageNode.getAttribute("x") == null
						|| PageNode.getAttribute("x").toString().equals("")) {
					map.put("x", "");
				} else {
					map.put("x", PageNode.getAttribute("x").toString());
				}

				if (PageNode.getAttribute("y") == null
						|| PageNode.getAttribute("y").toString().equals("")) {
					map.put("y", "");
				} else {
					map.put("y", PageNode.getAttribute("y").toString());
				}

				ListPage.add(map);

			}

			// 遍历Control子节点
			NodeList childsNodes = PageNode.getChildNodes();
			List<Map> ListControl = new ArrayList<Map>();
			List<Map> ListlineQuestion = new ArrayList<Map>();
			List<Map> ListTkQuestion = new ArrayList<Map>();

			for (int j = 0; j < childsNodes.getLength(); j++) {
				// A new map is created for every child node, including text nodes, but only
				// element children are ever added to a list.
				Map Childmap = new HashMap();
				Node node = childsNodes.item(j);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element childNode = (Element) node;

					// LineQuestion and TkQuestion children carry the same four attributes and
					// differ only in which list they join.
					if ("LineQuestion".equals(childNode.getNodeName())) {
						Childmap.put("cid1", childNode.getAttribute(
								"cid1").toString());
						Childmap.put("cid2", childNode.getAttribute(
								"cid2").toString());
						Childmap.put("okimg", childNode.getAttribute(
								"okimg").toString());
						Childmap.put("errorimg", childNode.getAttribute(
								"errorimg").toString());
						ListlineQuestion.add(Childmap);

					}
					if ("TkQuestion".equals(childNode.getNodeName())) {
						Childmap.put("cid1", childNode.getAttribute(
								"cid1").toString());
						Childmap.put("cid2", childNode.getAttribute(
								"cid2").toString());
						Childmap.put("okimg", childNode.getAttribute(
								"okimg").toString());
						Childmap.put("errorimg", childNode.getAttribute(
								"errorimg").toString());
						ListTkQuestion.add(Childmap);

					}
					// Every Control element is added to ListControl, and its type decides which
					// attributes are copied. A type not matched below produces an empty map, with
					// no type key at all.
					if ("Control".equals(childNode.getNodeName())) {
						String type = (childNode.getAttribute("type"))
								.toString();

						// Text controls are the only type that also record the text itself and the
						// font size, colour and name.
						if (type.equals("text")) {
							Childmap.put("text", childNode.getAttribute(
									"text").toString());
							Childmap.put("x", childNode.getAttribute(
									"x").toString());
							Childmap.put("y", childNode.getAttribute(
									"y").toString());
							Childmap.put("type", type);
							Childmap.put("h", childNode.getAttribute(
									"h").toString());
							Childmap.put("w", childNode.getAttribute(
									"w").toString());
							Childmap.put("fontsize", childNode.getAttribute(
									"fontsize").toString());
							Childmap.put(
									"fontcolor",
									childNode.getAttribute("fontcolor")
											.toString());
							Childmap.put(
									"fontname",
									childNode.getAttribute("fontname")
											.toString());
							Childmap.put("cid", childNode.getAttribute(
									"cid").toString());
						}
						if (type.equals("360pic")) {
							Childmap.put("x", childNode.getAttribute(
									"x").toString());
							Childmap.put("y", childNode.getAttribute(
									"y").toString());
							Childmap.put("type", type);
							Childmap.put("h", childNode.getAttribute(
									"h").toString());
							Childmap.put("w", childNode.getAttribute(
									"w").toString());
							Childmap.put("src", childNode.getAttribute(
									"src").toString());
							Childmap.put("cid", childNode.getAttribute(
									"cid").toString());
							if (childNode.getAttribute("winstr") == null) {
								Childmap.put("winstr", "");
							} else {
								Childmap.put(
										"winstr",
										childNode.getAttribute("winstr")
												.toString());
							}
						}
						if (type.equals("video")) {
							Childmap.put("x", childNode.getAttribute(
									"x").toString());
							Childmap.put("y", childNode.getAttribute(
									"y").toString());
							Childmap.put("type", type);
							Childmap.put("h", childNode.getAttribute(
									"h").toString());
							Childmap.put("w", childNode.getAttribute(
									"w").toString());
							Childmap.put("src", childNode.getAttribute(
									"src").toString());
							Childmap.put("cid", childNode.getAttribute(
									"cid").toString());
						}
						if (type.equals("voice")) {
							Childmap.put("x", childNode.getAttribute(
									"x").toString());
							Childmap.put("y", childNode.getAttribute(
									"y").toString());
							Childmap.put("type", type);
							Childmap.put("h", childNode.getAttribute(
									"h").toString());
							Childmap.put("w", childNode.getAttribute(
									"w").toString());
							Childmap.put("src", childNode.getAttribute(
									"src").toString());

							Childmap.put("cid", childNode.getAttribute(
									"cid").toString());
						}
						if (type.equals("tags")) {
							Childmap.put("x", childNode.getAttribute(
									"x").toString());
							Childmap.put("y", childNode.getAttribute(
									"y").toString());
							Childmap.put("type", type);
							Childmap.put("h", childNode.getAttribute(
									"h").toString());
							Childmap.put("w", childNode.getAttribute(
									"w").toString());
							Childmap.put("cid", childNode.getAttribute(
									"cid").toString());
							Childmap.put("color", childNode.getAttribute(
									"color").toString());
							Childmap.put("src", childNode.getAttribute(
									"src").toString());

						}
						// Area controls record a win attribute in place of src.
						if (type.equals("area")) {
							Childmap.put("x", childNode.getAttribute(
									"x").toString());
							Childmap.put("y", childNode.getAttribute(
									"y").toString());
							Childmap.put("type", type);
							Childmap.put("h", childNode.getAttribute(
									"h").toString());
							Childmap.put("w", childNode.getAttribute(
									"w").toString());

							Childmap.put("win", childNode.getAttribute(
									"win").toString());
							Childmap.put("cid", childNode.getAttribute(
									"cid").toString());
						}
						if (type.equals("pic")) {
							Childmap.put("x", childNode.getAttribute(
									"x").toString());
							Childmap.put("y", childNode.getAttribute(
									"y").toString());
							Childmap.put("type", type);
							Childmap.put("h", childNode.getAttribute(
									"h").toString());
							Childmap.put("w", childNode.getAttribute(
									"w").toString());
							Childmap.put("src", childNode.getAttribute(
									"src").toString());
							Childmap.put("cid", childNode.getAttribute(
									"cid").toString());
						}
						if (type.equals("linequestion")) {
							Childmap.put("x", childNode.getAttribute(
									"x").toString());
							Childmap.put("y", childNode.getAttribute(
									"y").toString());
							Childmap.put("type", type);
							Childmap.put("h", childNode.getAttribute(
									"h").toString());
							Childmap.put("w", childNode.getAttribute(
									"w").toString());
							Childmap.put("cid", childNode.getAttribute(
									"cid").toString());

						}
						if (type.equals("touchfristpage")) {
							Childmap.put("x", childNode.getAttribute(
									"x").toString());
							Childmap.put("y", childNode.getAttribute(
									"y").toString());
							Childmap.put("type", type);
							Childmap.put("h", childNode.getAttribute(
									"h").toString());
							Childmap.put("w", childNode.getAttribute(
									"w").toString());
							Childmap.put("cid", childNode.getAttribute(
									"cid").toString());

						}

						ListControl.add(Childmap);
					}
				}

			}
			// The child lists are attached after the scan, so a Page with no children still gets
			// three empty lists.
			map.put("Controls", ListControl);
			map.put("ListlineQuestion", ListlineQuestion);
			map.put("ListTkQuestion", ListTkQuestion);

		}
	}
}
