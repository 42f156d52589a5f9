/*
 * Reads a user-space XML response and copies its values into the shared UserInfo from GlobalData,
 * keeping several also in the bean's own fields. resolveRst runs parseResultInfo on the text first
 * and goes on only while isSuc() is true. Each text event is matched to the last start tag, the
 * value is written into the UserInfo, and save is called on it after the whole document has been
 * read. A parse error sets rstCode to -1000, mSuc to false and desc to the message, and the call
 * returns false.
 */
package org.ralravo.wow.Util.Xml;

import java.io.StringReader;

import org.ralravo.wow.Entity.UserInfo;
import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Lib.LogFile;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class UserSpaceInfoBean extends BaseBean
{

    /**
     * These fields hold the last values parsed and are not reset at the start of resolveRst, so an
     * element missing from a later response leaves the earlier value in place.
     */
    String spaceName = "";
    String headPicUrl = "";
    String uploadHeadUrl = "";
    String phoneNo = "";
    String address = "";
    String headPicResizeUrl = "";
    String userInfoEditUrl = "";

    @Override
    public boolean resolveRst(String rst)
    {
        // True only after the document has been walked and the UserInfo saved.
        boolean rlt = false;

        parseResultInfo(rst);

        if (isSuc())
        {

            try
            {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                int eventType = parser.getEventType();

                parser.setInput(new StringReader(rst));

                String tag = "";

                // Values go straight into the object GlobalData.getUserInfo() returns, with no
                // staging copy, so a failure partway leaves the fields set so far changed but
                // unsaved.
                UserInfo ui = GlobalData.getUserInfo();

                while (eventType != XmlPullParser.END_DOCUMENT)
                {

                    switch (eventType)
                    {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            tag = parser.getName();
                            break;
                        case XmlPullParser.END_TAG:
                            // Clearing the tag keeps the whitespace after an empty element from
                            // being read as its value; with one set of fields nothing else is due.
                            tag = "";
                            parser.getName();
                            break;
                        case XmlPullParser.TEXT:

                            if (tag.equals("SpaceName"))
                            {
                                // SpaceName is kept untrimmed and is the only value not written to
                                // the UserInfo.
                                spaceName = parser.getText();
                                tag = "";
                            } else if (tag.equals("HeadPicUrl"))
                            {
                                // The values from here on are trimmed before use, so "<PhoneNo>
                                // 123 </PhoneNo>" stores "123".
                                headPicUrl = parser.getText().trim();
                                ui.setHeadUrl(headPicUrl);

                                tag = "";
                            } else if (tag.equals("UploadHeadUrl"))
                            {
                                uploadHeadUrl = parser.getText().trim();
                                ui.setUploadHeadUrl(uploadHeadUrl);
                                tag = "";
                            } else if (tag.equals("UserInfoEditUrl"))
                            {
                                userInfoEditUrl = parser.getText().trim();
                                ui.setUploadUserDetailUrl(userInfoEditUrl);
                                tag = "";
                            } else if (tag.equals("HeadPicResizeUrl"))
                            {
                                headPicResizeUrl = parser.getText().trim();
                                ui.setHeadPicResizeUrl(headPicResizeUrl);
                                tag = "";
                            } else if (tag.equals("PhoneNo"))
                            {
                                phoneNo = parser.getText().trim();
                                ui.setPhone(phoneNo);

                                tag = "";
                            } else if (tag.equals("Address"))
                            {
                                address = parser.getText().trim();
                                ui.setAddress(address);

                                tag = "";
                            } else if (tag.equals("RemarkCount"))
                            {
                                // Counts stay as trimmed strings; nothing is parsed as a number
                                // here, so odd count text cannot make the parse fail.
                                ui.setRemarkCount(parser.getText().trim());

                                tag = "";
                            } else if (tag.equals("PubClipCount"))
                            {
                                ui.setPublishCount(parser.getText().trim());

                                tag = "";
                            } else if (tag.equals("FollowCount"))
                            {
                                ui.setAttentionCount(parser.getText().trim());

                                tag = "";
                            } else if (tag.equals("FansCount"))
                            {
                                ui.setFansCount(parser.getText().trim());
                                tag = "";
                            } else if (tag.equals("grade"))
                            {
                                // equals is case-sensitive, so only a lower-case grade element is
                                // read; a "Grade" element would be skipped.
                                ui.setGrade(parser.getText().trim());
                                tag = "";
                            }

                            break;
                    }

                    eventType = parser.next();// 进入下一个元素并触发相应事件。
                }
                // Reached only when no exception occurred; on failure save is skipped, yet setters
                // already called on ui stay applied.
                ui.save();
                rlt = true;
            } catch (Exception e)
            {
                LogFile.v(e);
                rstCode = -1000;
                mSuc = false;
                // desc carries the exception text after the fixed prefix, so callers can show why
                // parsing failed.
                desc = "数据解析失败：" + e.toString();
            }
        }

        return rlt;
    }
}
