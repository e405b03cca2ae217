/*
 * Holds one room entry as plain fields with getters and setters, and carries it between Android
 * components either as a Parcelable or through Java serialization. writeToParcel and
 * CREATOR.createFromParcel form a pair. They must visit the same fields in the same order with
 * matching types, because a parcel stores values without names. Instances start empty and are
 * filled by setters, as RoomListParser does.
 */
package com.um.ushow.main.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Room implements Parcelable, Serializable {

	public void setClawNum(int clawNum) {
		this.clawNum = clawNum;
	}

	public boolean isLiving() {
		return isLiving;
	}

	public void setLiving(boolean isLiving) {
		this.isLiving = isLiving;
	}

	public int getUserCount() {
		return mUserCount;
	}

	public void setUserCount(int mUserCount) {
		this.mUserCount = mUserCount;
	}

	public long getRoomId() {
		return mRoomId;
	}

	public void setRoomId(long mRoomId) {
		this.mRoomId = mRoomId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public void setTag(int mTag) {
		this.mTag = mTag;
	}

	public String getPosterPicUrl() {
		return mPosterPicUrl;
	}

	public void setPosterPicUrl(String mPosterPicUrl) {
		this.mPosterPicUrl = mPosterPicUrl;
	}

	private int mUserCount;
	private long mRoomId;
	private long mHostId;
	private String mName;
	private int mTag;
	private String mIconUrl;

	public String GetIconUrl() {
		return mIconUrl;
	}

	public void SetIconUrl(String url) {
		mIconUrl = url;
	}

	private String mPosterPicUrl;
	private int mLv;

	public int getLv() {
		return mLv;
	}

	public void setLv(int mLv) {
		this.mLv = mLv;
	}

	private int mAleadyPlayTime;
	private String announcement;
	private String announcementUrl;
	private String sysNotice;
	private String sysNoticeUrl;
	private int clawNum;
	private boolean isLiving;
	private boolean isFollowed;

	/**
	 * Returns 0 because the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here is the wire format: long, long, two strings, four ints, four strings, two
		// flag ints, one string. Any change must be made identically in createFromParcel.
		dest.writeLong(mRoomId);
		dest.writeLong(mHostId);
		dest.writeString(mName);
		dest.writeString(mPosterPicUrl);
		dest.writeInt(mTag);
		dest.writeInt(mLv);
		dest.writeInt(mAleadyPlayTime);
		dest.writeInt(mUserCount);
		dest.writeString(announcement);
		dest.writeString(announcementUrl);
		dest.writeString(sysNotice);
		dest.writeString(sysNoticeUrl);
		// Booleans are written as 1 or 0, and createFromParcel turns them back by comparing with
		// 1.
		dest.writeInt(isLiving ? 1 : 0);
		dest.writeInt(isFollowed ? 1 : 0);
		dest.writeString(mIconUrl);

	}

	@Override
	public String toString() {
		return "Room [mUserCount=" + mUserCount + ", mRoomId=" + mRoomId
				+ ", mHostId=" + mHostId + ", mName=" + mName + ", mTag="
				+ mTag + ", mPosterPicUrl=" + mPosterPicUrl + ", mLv=" + mLv
				+ ", mAleadyPlayTime=" + mAleadyPlayTime + ", announcement="
				+ announcement + ", announcementUrl=" + announcementUrl
				+ ", sysNotice=" + sysNotice + ", sysNoticeUrl=" + sysNoticeUrl
				+ ", isLiving=" + isLiving + ", isFollowed=" + isFollowed
				+ ", mIconUrl=" + mIconUrl + "]";
	}

	/**
	 * Android looks up this static field by the name CREATOR to rebuild Room objects and arrays
	 * from a parcel.
	 */
	public static final Parcelable.Creator<Room> CREATOR = new Parcelable.Creator<Room>() {

		@Override
		public Room createFromParcel(Parcel source) {
			// Fields that are not in the stream keep their Java defaults in the new object.
			Room room = new Room();
			room.mRoomId = source.readLong();
			room.mHostId = source.readLong();
			room.mName = source.readString();
			room.mPosterPicUrl = source.readString();
			room.mTag = source.readInt();
			room.mLv = source.readInt();
			room.mAleadyPlayTime = source.readInt();
			room.mUserCount = source.readInt();
			room.announcement = source.readString();
			room.announcementUrl = source.readString();
			room.sysNotice = source.readString();
			room.sysNoticeUrl = source.readString();
			// Only a stored 1 reads back as true; any other int gives false.
			room.isLiving = source.readInt() == 1;
			room.isFollowed = source.readInt() == 1;
			room.mIconUrl = source.readString();

			return room;
		}

		@Override
		public Room[] newArray(int size) {
			return new Room[size];
		}
	};

}
