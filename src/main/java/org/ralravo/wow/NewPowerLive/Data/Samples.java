/*
 * Holds one recorded frame's bookkeeping: sequence number, timestamp relative to recording start,
 * data size, type byte and buffer position, plus an optional production time, all reached through
 * plain getters and setters.
 */
package org.ralravo.wow.NewPowerLive.Data;

//录像中帧信息
public class Samples {
	private int frameSeq; //帧队列编号
	private int pts;  //相对于视频录像开始时间戳
	private int size;  //帧数据大小
	private byte type;  //帧数据类型
	/**
	 * Only stored here; nothing in this class checks it against size or any buffer bound.
	 */
	private int bufPos;  //数据缓冲队列的当前写入位置
	/**
	 * Stays 0 when the five-argument constructor is used, since only the six-argument one sets it.
	 */
	private long produceTime; // 数据帧产生时间

	public Samples(int frameSeq, int pts, int size, byte type, int bufPos) {
		super();
		this.frameSeq = frameSeq;
		this.pts = pts;
		this.size = size;
		this.type = type;
		this.bufPos = bufPos;
	}

	public Samples(int frameSeq, int pts, int size, byte type, int bufPos, long produceTime) {
		super();
		this.frameSeq = frameSeq;
		this.pts = pts;
		this.size = size;
		this.type = type;
		this.bufPos = bufPos;
		this.produceTime = produceTime;
	}

	public int getFrameSeq() {
		return frameSeq;
	}

	public void setFrameSeq(int frameSeq) {
		this.frameSeq = frameSeq;
	}
	
	public int getPts() {
		return pts;
	}
	public void setPts(int pts) {
		this.pts = pts;
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public byte getType() {
		return type;
	}
	public void setType(byte type) {
		this.type = type;
	}
	public int getBufPos() {
		return bufPos;
	}
	public void setBufPos(int bufPos) {
		this.bufPos = bufPos;
	}

	public long getProduceTime() {
		return produceTime;
	}

	public void setProduceTime(long produceTime) {
		this.produceTime = produceTime;
	}
}
