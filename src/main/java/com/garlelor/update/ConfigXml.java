/*
 * Parses an XML stream into IDURL entries while the object is being built, so the list is
 * complete, or null, before getIDURL is called. Each info element starts a new entry, the text of
 * the id and url elements inside it fills that entry, and the info end tag appends it. Tag names
 * are matched ignoring case. The stream is closed when parsing ends, whether or not it failed.
 */
package com.garlelor.update;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConfigXml {

	//变量
	private InputStream inputStream = null;
	private XmlPullParser parser = null;
	private String pd="";
	List<IDURL> list = new ArrayList<IDURL>();
	/**
	 * This is the entry being filled; it is null outside an info element, so id or url tags
	 * outside any info element are ignored.
	 */
	IDURL idurl = null;

	public ConfigXml(InputStream xml) {
		// 保存传进来的InputStream封装到变量inputStream中
		inputStream = xml;
		// 获得一个pull 解析器
		parser = Xml.newPullParser();
		// Runs in the constructor, so building a ConfigXml reads the whole stream and blocks until
		// it ends.
		find();

	}
	
	public List<IDURL> getIDURL() {
		return list ;
	}
	
	public String getPD() {
		return pd ;
	}

	// 写一个解析的方法
	private void find() {

		try {
			// 调用pull的setInput方法，设置XML文件的数据来源，第一个参数为XML的数据来源，第二个参数为字符集编码
			parser.setInput(inputStream, "UTF-8");
			// 用一个变量保存将要读到的事件
			int eventType;
			// 调用pull的getEventType方法，获得现在读到了什么
			eventType = parser.getEventType();
			// 只要XML文件的内容没有读完就继续查找
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				// 查找到xml文件的start节点
				case XmlPullParser.START_TAG:
					String tagname = parser.getName();
					// An info element nested in another replaces the unfinished entry, which is
					// then lost.
					if (tagname.equalsIgnoreCase("info")) {
						idurl=new IDURL();
					}else{
						if(idurl!=null){
							if (tagname.equalsIgnoreCase("id")) {
								// nextText moves the parser onto the closing id tag, so the
								// following next() steps past it without the END_TAG case seeing
								// it.
								idurl.setId(parser.nextText());
								System.out.println(idurl.getId());
							} else if (tagname.equalsIgnoreCase("url")) {
								idurl.setUrl(parser.nextText());
							}
						}
						
					}
					break;
				// 查找到xml文件的end节点
				case XmlPullParser.END_TAG:
					if (parser.getName().equalsIgnoreCase("info")) {
						if(idurl!=null){
							// An entry is added even if it got no id or url, leaving those fields
							// as the new IDURL left them.
							list.add(idurl);
							System.out.println(list.size());
							idurl=null;
						}
					}
					break;
					
				default:
					break;
				}
				// 如果xml没有解析完，采取下一个tag
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// A broken file gives no list, as a failed download does.
			list = null;
		} catch (IOException e) {
			e.printStackTrace();
			// Entries parsed before the error are discarded along with the list.
			list = null;
		} finally {
			try {
				// Closed here in every case, so the caller must not read the stream again after
				// construction.
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

}
