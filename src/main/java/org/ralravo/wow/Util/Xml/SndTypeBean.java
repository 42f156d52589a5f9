/*
 * Turns an XML response into a list of SndType entries held by the bean. resolveRst first lets
 * parseResultInfo examine the same text, and goes on only if mSuc still holds afterwards. A pull
 * parser then walks the text: a Type start tag opens a new entry, its child elements fill the
 * fields, and the Type end tag appends the entry to alTypeList. Any exception records failure in
 * rstCode, mSuc and desc and makes the call return false.
 */
package org.ralravo.wow.Util.Xml;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;

import org.ralravo.wow.Entity.SndType;
import org.ralravo.wow.Lib.LogFile;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SndTypeBean extends BaseBean implements Serializable
{
    private static final long serialVersionUID = -6810786037586178483L;

    /**
     * Entries are only ever appended, never cleared, so parsing twice on one bean lists each type
     * twice; after setTypeList, later parses append to the supplied list.
     */
    ArrayList<SndType> alTypeList = new ArrayList<SndType>();

    public ArrayList<SndType> getTypeList()
    {
        return alTypeList;
    }

    public void setTypeList(ArrayList<SndType> alTypeList)
    {
        this.alTypeList = alTypeList;
    }

    @Override
    public boolean resolveRst(String rst)
    {
        // Becomes true only when the whole document is walked without an exception.
        boolean rlt = false;

        // Set before parseResultInfo so that a failure left by an earlier call does not block this
        // parse.
        this.mSuc = true;
        parseResultInfo(rst);

        if (mSuc)
        {

            try
            {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(new StringReader(rst));
                int eventType = parser.getEventType();

                // Name of the element whose text is awaited; emptied after its first text event
                // and on every end tag, so whitespace between elements is never stored.
                String tag = "";
                SndType tp = null;

                while (eventType != XmlPullParser.END_DOCUMENT)
                {
                    switch (eventType)
                    {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            tag = parser.getName();
                            // A child element met before any Type leaves tp null, so its setter
                            // throws and the call ends in the failure branch.
                            if (tag.equals("Type"))
                            {
                                tp = new SndType();
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            tag = "";
                            if (parser.getName().equals("Type"))
                            {
                                // Entries follow document order, not their Order values.
                                alTypeList.add(tp);
                            }
                            break;
                        case XmlPullParser.TEXT:
                            if (tag.equals("Name"))
                            {
                                tp.setName(parser.getText().trim());
                                tag = "";
                            } else if (tag.equals("Order"))
                            {
                                // Trimmed before parsing, so "<Order> 3 </Order>" gives 3;
                                // non-numeric text throws and fails the call, while entries added
                                // before it stay in the list.
                                tp.setOrder(Integer.parseInt(parser.getText().trim()));
                                tag = "";
                            } else if (tag.equals("SndId"))
                            {
                                // Unlike Name and Order, this value and the ones below keep any
                                // surrounding whitespace.
                                tp.setId(parser.getText());
                                tag = "";
                            } else if (tag.equals("TypeDesc"))
                            {
                                tp.setDesc(parser.getText());
                                tag = "";
                            } else if (tag.equals("TypeListInterfaceUrl"))
                            {
                                tp.setUrl(parser.getText());
                                tag = "";
                            } else if (tag.equals("Pic"))
                            {
                                tp.setPicUrl(parser.getText());
                                tag = "";
                            }
                            break;
                    }
                    eventType = parser.next();
                }

                rlt = true;

            } catch (Exception e)
            {
                LogFile.v(e);
                rstCode = -1000;
                mSuc = false;
                desc = "数据解析失败：" + e.toString();
            }
        }

        return rlt;
    }
}
