package com.evnevo.Tools.XML;

import java.io.IOException;
import java.io.StringReader;

import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * An XML document read whole with JDOM; paths start from its root element.
 */
public class QuickReaderJDOM extends _AbstractSubData {

	public QuickReaderJDOM(String xml) throws JDOMException, IOException {
		super(new SAXBuilder().build(new StringReader(xml)).getRootElement());
	}
}
