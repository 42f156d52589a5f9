/*
 * Loads the device's contacts into a list of "name<number>" strings on a background thread and
 * searches that list by the spelling ChineseSpelling produces for each name. The constructor picks
 * one of two sets of provider URIs and column names by SDK level, then starts
 * ReadContactsInThread, which fills contactsList. getContactsList hands out that same list object,
 * so its contents keep growing until the thread ends. Both search methods return positions in
 * contactsList rather than the strings themselves.
 */
package ctc.livevideo.android.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import ctc.livevideo.android.helper.EnvCheck;

import java.util.ArrayList;

public class ContactsManager {
	private ContentResolver contentResolve;
	private ChineseSpelling pinyinConvertor;
	private Uri peopleUri;
	private Uri phoneUri;
	/**
	 * Column names the constructor chooses for the phone query: the column that joins a phone row
	 * to its contact, its phone-type column and its number column.
	 */
	private String joinPersonCloumn;
	private String phoneTypeCloumn;
	private String phoneColumn;
	/**
	 * Each entry is a display name followed by one mobile number in angle brackets, e.g. "A<123>",
	 * so a contact with two mobile numbers yields two entries. The searches cut the name at the
	 * first "<".
	 */
	private ArrayList<String> contactsList = new ArrayList<String>();
	// 联系人提供者的uri 
	private static final String CONTACTS_URI_PATH_V1 = "content://contacts/people";
    private static final String PHONE_URI_PATH_V1 = "content://contacts/phones";
	private static final String CONTACTS_URI_PATH_V2 = "content://com.android.contacts/contacts";
	private static final String PHONE_URL_PATH_V2 = "content://com.android.contacts/data/phones";
	
	private static final String PERSON_ID_COLUMN= "_id";
	private static final String DISPLAY_NAME_COLUMN = "display_name";
	private static final String JOIN_PERSON_COLUMN_V1 = "person";
	private static final String JOIN_PERSON_COLUMN_V2 = "contact_id";
	private static final String PHONE_TYPE_COLUMN_V1 = "type";
	private static final String PHONE_TYPE_COLUMN_V2 = "data2";
	private static final String PHONE_COLUMN_V1 = "number";
	private static final String PHONE_COLUMN_V2 = "data1";
	private static final int PHONE_TYPE_MOBIL = 2;
	public ContactsManager(ContentResolver contentResolve, int sdkVersion){
	    this.contentResolve = contentResolve;
	    this.pinyinConvertor = ChineseSpelling.getInstance();
	    // Levels up to V1_MAX use the old contacts provider and its column names, and levels from
	    // V2_MIN up use the com.android.contacts provider. A level matching neither branch leaves
	    // the URIs and columns null.
	    if(EnvCheck.ANDROID_SDK_LEVEL_V1_MAX >= sdkVersion){		
		    peopleUri = Uri.parse(CONTACTS_URI_PATH_V1);
		    phoneUri = Uri.parse(PHONE_URI_PATH_V1);
		    joinPersonCloumn = JOIN_PERSON_COLUMN_V1;
		    phoneTypeCloumn = PHONE_TYPE_COLUMN_V1;
		    phoneColumn = PHONE_COLUMN_V1;
	    }else if(EnvCheck.ANDROID_SDK_LEVEL_V2_MIN <= sdkVersion){
            peopleUri = Uri.parse(CONTACTS_URI_PATH_V2);
            phoneUri = Uri.parse(PHONE_URL_PATH_V2);
            joinPersonCloumn = JOIN_PERSON_COLUMN_V2;
            phoneTypeCloumn = PHONE_TYPE_COLUMN_V2;
            phoneColumn = PHONE_COLUMN_V2;
	    }
	    //启动多线程读取通讯录
	    new ReadContactsInThread().start();
	}
	
	public  ArrayList<String> getContactsList(){
		return this.contactsList;
	}

	/**
	 * Returns indexes, in list order, of entries whose name converted by getSpelling starts with
	 * searchStr converted the same way. No case folding is done here, unlike the non-Chinese
	 * branch of complexSearch.
	 */
	public ArrayList<Integer> simplifySearch(String searchStr){		
		ArrayList<Integer> searchResult = new ArrayList<Integer>();
		for(int i=0; i<this.contactsList.size(); i++){
			String person= this.contactsList.get(i);
			String chineseName = person.substring(0,person.indexOf("<"));
			String namePinyin = pinyinConvertor.getSpelling(chineseName.trim());			
			String searchPinyin = pinyinConvertor.getSpelling(searchStr.trim());
			if(namePinyin.startsWith(searchPinyin)){
				 searchResult.add(new Integer(i));
			}
		}
		return searchResult;
	}
	
	/**
	 * Returns all exact matches first, then prefix matches, each group in list order. searchStr
	 * must hold at least one character, or substring(0,1) throws. Only its first character decides
	 * the branch: when isChinese accepts it, the input's getSpelling value is compared with each
	 * name's getSpelling value as returned; otherwise the lowercased input is compared with the
	 * name's getNameCapitalLetterSpelling value, then with its full spelling lowercased and
	 * stripped of spaces.
	 */
	public ArrayList<Integer> complexSearch(String searchStr){
		ArrayList<Integer> searchResult = new ArrayList<Integer>();
		ArrayList<Integer> innerExactResult = new ArrayList<Integer>();
		ArrayList<Integer> innerFuzzyResult = new ArrayList<Integer>();
		String firstChar = searchStr.substring(0,1);
		if(isChinese(firstChar)){
			searchStr = pinyinConvertor.getSpelling(searchStr.trim());
			for(int i=0; i<this.contactsList.size(); i++){
				String person= this.contactsList.get(i);
				String chineseName = person.substring(0,person.indexOf("<"));
				String namePinyin = this.pinyinConvertor.getSpelling(chineseName.trim());
				if(namePinyin.equals(searchStr)){
					innerExactResult.add(new Integer(i));
				}else if(namePinyin.startsWith(searchStr)){
					innerFuzzyResult.add(new Integer(i));
				}
			}
		}else{
			searchStr = searchStr.trim().toLowerCase();
			for(int i=0; i<this.contactsList.size(); i++){
				String person= this.contactsList.get(i);
				String chineseName = person.substring(0,person.indexOf("<"));
				
				String namePinyin = this.pinyinConvertor.getSpelling(chineseName);
				namePinyin = namePinyin.toLowerCase().replace(" ", "");
				
				String nameJianPin = this.pinyinConvertor.getNameCapitalLetterSpelling(chineseName.trim());
				nameJianPin = nameJianPin.toLowerCase();
				Integer indexOfContactsList= new Integer(i);
				// The getNameCapitalLetterSpelling value is tried before the full spelling, and
				// the else-if chain puts each index in at most one list: if that value is "zs",
				// input "zs" is an exact hit, "z" is a prefix hit, and the full spelling is not
				// consulted.
				if(nameJianPin.equals(searchStr)){
					if(!innerExactResult.contains(person)){
						innerExactResult.add(indexOfContactsList);
					}				
				}else if(nameJianPin.startsWith(searchStr)) {				
					if(!innerFuzzyResult.contains(person)){
						innerFuzzyResult.add(indexOfContactsList);
					}					
				}else if(namePinyin.equals(searchStr)){
					if(!innerExactResult.contains(person)){
						innerExactResult.add(indexOfContactsList);
					}					
				}else if(namePinyin.startsWith(searchStr) && !innerFuzzyResult.contains(person)){
					innerFuzzyResult.add(indexOfContactsList);
				}			
			}
		}
		if(innerExactResult.size()> 0){
			searchResult.addAll(innerExactResult);
		}
		if(innerFuzzyResult.size() > 0){
			searchResult.addAll(innerFuzzyResult);
		}
		return searchResult;
	}
	
	class ReadContactsInThread extends Thread{
		public void run(){
			//记录所有的联系人
	        ContentResolver resolver = contentResolve;
	        String orderBy = DISPLAY_NAME_COLUMN;
	        //获得的以display_name排序（升序）的游标集合
	        Cursor nameCursor = resolver.query(peopleUri, null, null, null, orderBy);
	        while(nameCursor.moveToNext()){
	                 //取得联系人id
	                 String personId = nameCursor.getString(nameCursor.getColumnIndex(PERSON_ID_COLUMN)); 
	                 //取得联系人名字
	                 String contactName = nameCursor.getString(nameCursor.getColumnIndex(DISPLAY_NAME_COLUMN));
	                 //取得电话号码(可能存在多个号码)
	                 Cursor phoneCursor = resolver.query(phoneUri, null, joinPersonCloumn + " = "+ personId+" and "+phoneTypeCloumn
	                                  +" = "+PHONE_TYPE_MOBIL, null, null);
	               //遍历号码
	                 while(phoneCursor.moveToNext()){
	                           //获得号码
	                           String phone = phoneCursor.getString(phoneCursor.getColumnIndex(phoneColumn));
	                           contactsList.add(contactName+"<"+phone+">");
	                 }
	                 // Each per-contact cursor is closed before the next contact is read, so at
	                 // most two cursors are open at once.
	                 phoneCursor.close();
	        }
	        nameCursor.close();
		}
	}

	/**
	 * Returns true if any character encodes to two bytes in the double-byte Chinese range of GBK.
	 */
	private boolean isChinese(String searchStr){		
        boolean isChinese =false;   
        char[] chars = searchStr.toCharArray();    
        for(int i = 0; i < chars.length; i++){    
             // Each character is encoded on its own, and a character that GBK writes as one byte,
             // such as any ASCII character, never counts.
             String oneChar = ""+chars[i];
             byte[] bytes = oneChar.getBytes(java.nio.charset.Charset.forName("GBK"));
             if( 2 == bytes.length){    
                     int[] ints = new int[2];    
                     ints[0] = bytes[0]&0xff ;           
                     ints[1] = bytes[1]&0xff;     
                     //双字节编码的汉字范围：第一字节0x81-0xFE，第二字节0x40-0xFE
                     if( ints[0] >= 0x81 && ints[0] <= 0xFE && ints[1] >= 0x40 && ints[1] <= 0xFE){    
                            isChinese = true;
                            break;
                     }    
             }      
        }
        return isChinese;
	}
	
}
