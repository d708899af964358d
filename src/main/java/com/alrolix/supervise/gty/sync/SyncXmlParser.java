/*
 * Reads a sync XML file with a pull parser and feeds its contents to a SyncDaoAdapter. A "table"
 * element sets the target table name, a "response-time" element sets the response time, "field"
 * elements collect column descriptions, and each "data-item" becomes a JSONObject of its
 * data-field texts that is passed to the adapter as soon as it is read. Only after the whole
 * document is read is the adapter's end() called and true returned; any exception makes parseXml
 * return false.
 */
package com.alrolix.supervise.gty.sync;

import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 描述：同步数据的XML解析类
 */
public class SyncXmlParser implements ISyncXmlParser {
	
	private static final String TAG_TABLE = "table";
	private static final String TAG_FIELD = "field";
	private static final String TAG_REP_TIME = "response-time";
	private static final String TAG_DATA_ITEM = "data-item";
	private static final String TAG_DATA_FIELD = "data-field";
	
	private String encode = "UTF-8";
	
	/**
	 * Reset at the start of each document, so fields from a previous parse are not kept.
	 */
	private List<DataSyncField> fields = null;
	private SyncDaoAdapter mDataSaver;
	/**
	 * Not reset between parses; a document without a response-time tag leaves the earlier value.
	 */
	private long responseTime;

	@Override
	public String getTableName() {
		return mDataSaver == null ? null : mDataSaver.getTableName();
	}

	@Override
	public boolean parseXml(File file) {
		
		// A new adapter per call, so the table name from a previous file is dropped even when this
		// file is missing.
		mDataSaver = new SyncDaoAdapter();//创建一个创建表和存储/更改数据表中数据的对象

		boolean isSuccess = false;
		
		// A null or missing file returns false without parsing.
		if(file!=null && file.exists()){
			XmlPullParser parser = Xml.newPullParser();
			InputStream input = null;
			try {
				input = new BufferedInputStream(new FileInputStream(file));
				parser.setInput(input, encode);
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						fields = new ArrayList<DataSyncField>();
						break;
					case XmlPullParser.START_TAG:
						parseTag(parser);
						break;
					default:
						break;
					}
					eventType = parser.next();
				}
				
				// Runs only when the document was read to its end; any exception skips it.
				mDataSaver.end();
				
				isSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				try {
					if (input != null)
						input.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return isSuccess;
	}
	
	/**
	 * An exception in one tag is printed and thrown on, so the whole document fails and nothing is
	 * stored.
	 */
	private void parseTag(XmlPullParser parser) throws Exception {
		try {
			String tagName = parser.getName();
	
			if(TAG_TABLE.equals(tagName)){
				// nextText reads the element's text and leaves the parser on its end tag.
				String tableName = parser.nextText();
				mDataSaver.setTableName(tableName);
			}else if(TAG_REP_TIME.equals(tagName)){
				// The text must be a decimal long. Otherwise the document fails.
				responseTime = Long.parseLong(parser.nextText());
			}else if(TAG_FIELD.equals(tagName)){
				parseTableFields(parser);
			}else if(TAG_DATA_ITEM.equals(tagName)){
				JSONObject itemData = parseDataItem(parser);
				mDataSaver.saveData(itemData);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/** 解析表字段 */
	private void parseTableFields(XmlPullParser parser) {
		String name = parser.getAttributeValue("", "name");
		String type = parser.getAttributeValue("", "type");
		// Attributes are read with an empty namespace; a missing or non-"true" primary_key gives
		// false.
		boolean isPrimaryKey = Boolean.parseBoolean(parser.getAttributeValue("", "primary_key"));
		
		DataSyncField field = new DataSyncField();
		field.setName(name);
		field.setType(type);
		field.setPrimaryKey(isPrimaryKey);
		
		fields.add(field);
	}
	
	/**
	 * 描述：解析数据项，读取失败时抛出异常，不返回不完整的数据
	 * @param parser
	 */
	private JSONObject parseDataItem(XmlPullParser parser) throws Exception {
		
		JSONObject result = null;
		
		try {
			// nextTag skips whitespace and must land on a tag; the loop ends at the first event
			// that is not a data-field start, normally the data-item end tag.
			int event = parser.nextTag();
			String name = parser.getName();
			
			result =  new JSONObject();
			
			while(TAG_DATA_FIELD.equals(name) && event==XmlPullParser.START_TAG){
				String fieldName = parser.getAttributeValue("", "field");
				String fieldValue = parser.nextText();
				// Values are stored as strings; a repeated field name keeps the later value. E.g.
				// two data-field children with field="a" holding "1" and "2" give {"a":"2"}.
				result.put(fieldName, fieldValue);
				
				// Moves from the data-field end tag to the next sibling start tag or to the
				// data-item end tag.
				parser.nextTag();//结束
				name = parser.getName();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		return result;
	}

	/**
	 * 0 until a response-time tag has been parsed.
	 */
	public long getResponseTime() {
		return responseTime;
	}
}
