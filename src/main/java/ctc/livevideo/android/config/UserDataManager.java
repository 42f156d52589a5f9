/*
 * Stores one username and password pair as a single comma-joined text line in the app-private file
 * user.dat and reads it back into a map. writeUserData replaces the file's content on each call,
 * and clearUserData overwrites it with nothing. readUserData reports an empty or absent file as
 * hasData=false, and otherwise as true together with both fields.
 */
package ctc.livevideo.android.config;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户缓存信息管理类
*/
public class UserDataManager {
	private static final String Separater=",";
	private static final String DatFileName="user.dat";
	private static final String TAG="MobileLive";
	/**
	 * These are the map keys that readUserData returns; hasData holds the string "true" or
	 * "false", not a boolean.
	 */
	public static final String KEY_HasData="hasData";
	public static final String KEY_Username="username";
	public static final String KEY_Password="password";
	/*
	 * create userdata file and create two times will wipeout the old data
	 * */
	public static void writeUserData(Context context,String username,String password){
		FileOutputStream fos=null;
		OutputStreamWriter osw=null;
		try {
			// MODE_PRIVATE truncates any existing file, so each write replaces the stored pair
			// instead of appending to it.
			fos = context.openFileOutput(DatFileName, Context.MODE_PRIVATE);
			osw= new OutputStreamWriter(fos);
			StringBuilder sb = new StringBuilder();
			// Only the username is trimmed; for example, " bob " with "pw" is stored as bob,pw.
			sb.append(username.trim()).append(Separater).append(password);
			osw.write(sb.toString());
			osw.flush();
		} catch (FileNotFoundException e) {
			Log.e(TAG, "UserDataManager~createUserData:Create the File Fail!");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(TAG, "UserDataManager~createUserData:Exception When Write data!");
			e.printStackTrace();
		}finally{
			try {
				osw.close();
				fos.close();
			} catch (IOException e) {
				Log.e(TAG, "UserDataManager~createUserData:IO Excedption When Close Stream!");
				e.printStackTrace();
			}
		}
	}
	public static void clearUserData(Context context){
		FileOutputStream fos=null;
		OutputStreamWriter osw = null;
		try {
			// Opening in MODE_PRIVATE already truncates the file, and writing the empty string
			// leaves it at zero length, which readUserData reads as no data.
			fos = context.openFileOutput(DatFileName, Context.MODE_PRIVATE);
			osw= new OutputStreamWriter(fos);
			osw.write("");
			osw.flush();
		} catch (FileNotFoundException e) {
			Log.e(TAG, "UserDataManager~clearUserData:Create the File Fail!");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(TAG, "UserDataManager~clearUserData:Exception When Write data!");
			e.printStackTrace();
		}finally{
			try {
				osw.close();
				fos.close();
			} catch (IOException e) {
				Log.e(TAG, "UserDataManager~clearUserData:IO Excedption When Close Stream!");
				e.printStackTrace();
			}
		}
	}
	public static Map<String,String> readUserData(Context context){
		Map<String,String> userData = new HashMap<String,String>();
		File file = context.getFileStreamPath(DatFileName);
		if(file.exists()){
			// One read call fills at most 255 chars, and unused slots stay '\0'; trim then removes
			// them along with surrounding whitespace.
			char[] b = new char[255];
			String result = null;
			String[] info = null;
			FileInputStream fis=null;
			InputStreamReader isr=null;
			try {
					fis = context.openFileInput(DatFileName);
					isr= new InputStreamReader(fis);
					isr.read(b);
					result = new String(b).trim();
					if("".equals(result)){
						userData.put(KEY_HasData, "false");
					}else{
						// Index 0 is the username and index 1 is the password; for example, bob,pw
						// gives bob and pw.
						info = result.split(Separater);
						userData.put(KEY_HasData, "true");
						userData.put(KEY_Username, info[0]);
						userData.put(KEY_Password, info[1]);
					}
			}catch(FileNotFoundException e){
				Log.e(TAG, "UserDataManager~readUserId:user.dat Not Found !");
				e.printStackTrace();
			} catch (IOException e) {
				Log.e(TAG, "UserDataManager~readUserId:IO Excedption When Read The Data !");
				e.printStackTrace();
			}finally{
				try {
					isr.close();
					fis.close();
				} catch (IOException e) {
					Log.e(TAG, "UserDataManager~readUserId:IO Excedption When Close Stream!");
					e.printStackTrace();
				}
			}
		}else{
			// A missing file is reported the same way as a cleared one.
			userData.put(KEY_HasData, "false");
		}
		return userData;
	}
	
}
