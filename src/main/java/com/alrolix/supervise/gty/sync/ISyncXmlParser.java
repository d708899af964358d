package com.alrolix.supervise.gty.sync;

import java.io.File;

/**
 * 描述：同步数据XML解析接口。一个文件只含一个表的数据。
 */
public interface ISyncXmlParser {

	/**
	 * The DB table the last parsed file wrote into, or null before any file named one.
	 */
	String getTableName();

	/**
	 * Parses the file and stores its rows; true only when the whole document was parsed and stored.
	 */
	boolean parseXml(File file);
}
