/*
 * Serializable description of one upload: title, local path, file name, private flag, unique id,
 * progress and an optional special id. Being Serializable lets it be passed as an Intent extra.
 */
package org.ralravo.wow.Upload;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class TransferListEntry implements Serializable {
	
	private static final long serialVersionUID = -4676306696028334450L;
	
	public String title;
	/**
	 * Defaults to "4", the same value FileBlogUploadByClient starts with.
	 */
	public String SndId = "4";
	public String localPath;
	public String fileName;
	public int m_nPrivateflag = 0;
	public ArrayList<File> uploadList = new ArrayList<File>();
	/**
	 * Stored as the upload table's UNIQUE track_id key, so each entry needs its own value.
	 */
	public String unique;
	/**
	 * Starts at 0; entries rebuilt from the database get 100 when marked uploaded and 1 otherwise.
	 */
	private int m_nProgress = 0;
	public String specialId;

	public void setPrivateFlag(int nPrivateFlag)
	{
		m_nPrivateflag = nPrivateFlag;
	}
	public int getPrivateFlag()
	{
		return m_nPrivateflag;
	}
	public String getUnique() {
		return unique;
	}
	public void setUnique(String unique) {
		this.unique = unique;
	}
	
	public int getProgress() {
		return m_nProgress;
	}
	public void setProgress(int nProgress) {
		this.m_nProgress = nProgress;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getLocalPath() {
		return localPath;
	}
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public void setSpecialId(String specialId){
		this.specialId = specialId;
	}
	public String getSpecialId(){
		return specialId;
	}
	public String getSndId() {
		return SndId;
	}
	public void setSndId(String sndId) {
		SndId = sndId;
	}

}
