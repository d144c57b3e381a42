/*
 * Reads an update feed with SAX into one update record. Each item element starts a fresh record,
 * so only the last one survives, and the text of its nowVersionNumber, status and description
 * elements is collected into that record.
 */
package cn.solrelin.game.unblock;

import cn.solrelin.game.unblock.dataitem.UpdateItem;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RssKeywordParser extends DefaultHandler {
	private UpdateItem item;
	private String sCurTag;
	/**
	 * Null when the document had no item element.
	 */
	public UpdateItem getUpdateInfo() {
		return item;
	}
	
	@Override
	public void startDocument() throws SAXException {
		sCurTag="";
	}
	
	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String name,Attributes attributes) throws SAXException {
		if (localName.equals("item")) {
			item = new UpdateItem();
		}
		sCurTag=localName;
	}

	@Override
	public void endElement(String uri, String localName, String name)throws SAXException {
		// Clearing the tag stops text between elements, such as whitespace, from being appended to
		// the last field.
		sCurTag="";
	}

	@Override
	public void characters(char[] ch, int start, int length){
		// The parser may hand over one text in several pieces, e.g. around an entity, so each
		// piece is appended.
		if (sCurTag.equals("nowVersionNumber")){
			item.setVersion(item.getVersion() + new String(ch, start, length));
		}else if (sCurTag.equals("status")){
			item.setStatus(item.getStatus() + new String(ch, start, length));
		}else if (sCurTag.equals("description")){
			item.setDescription(item.getDescription() + new String(ch, start, length));
		}
		
	}

}
