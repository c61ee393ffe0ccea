/*
 * Carries one comment's display fields from the list screen to the detail screen as a Parcelable.
 * writeToParcel and the private Parcel constructor must handle the eight fields in the same order.
 * The boolean is stored as an int, 1 for true and 0 for false, so adding a field means changing
 * both methods.
 */
package com.garravio.brinotra.comment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一条评论（评论列表传给评论详情 CommentDetailsActivity）
 */
public class CommentInfo implements Parcelable {

	private String commentId;
	private String shopId;
	private String shopName;
	private String author;
	private String time;
	private String score;
	private String commentMsg;
	private boolean haveImg;

	public CommentInfo(String commentId, String shopId, String shopName, String author, String time,
			String score, String commentMsg, boolean haveImg) {
		this.commentId = commentId;
		this.shopId = shopId;
		this.shopName = shopName;
		this.author = author;
		this.time = time;
		this.score = score;
		this.commentMsg = commentMsg;
		this.haveImg = haveImg;
	}

	/**
	 * Reads in exactly the order writeToParcel writes; any mismatch shifts every later field.
	 */
	private CommentInfo(Parcel in) {
		commentId = in.readString();
		shopId = in.readString();
		shopName = in.readString();
		author = in.readString();
		time = in.readString();
		score = in.readString();
		commentMsg = in.readString();
		// Any stored value other than 1 reads back as false.
		haveImg = in.readInt() == 1;
	}

	public String getCommentId() {
		return commentId;
	}

	public String getShopId() {
		return shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public String getAuthor() {
		return author;
	}

	public String getTime() {
		return time;
	}

	public String getScore() {
		return score;
	}

	public String getCommentMsg() {
		return commentMsg;
	}

	public boolean isHaveImg() {
		return haveImg;
	}

	@Override
	public String toString() {
		// Leaves out commentMsg.
		return "CommentInfo{commentId=" + commentId + ", shopId=" + shopId + ", shopName=" + shopName
				+ ", author=" + author + ", time=" + time + ", score=" + score + ", haveImg=" + haveImg + "}";
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(commentId);
		dest.writeString(shopId);
		dest.writeString(shopName);
		dest.writeString(author);
		dest.writeString(time);
		dest.writeString(score);
		dest.writeString(commentMsg);
		dest.writeInt(haveImg ? 1 : 0);
	}

	/**
	 * Android looks up this static field by the name CREATOR to rebuild instances from a Parcel,
	 * so it must stay public, static and named CREATOR.
	 */
	public static final Parcelable.Creator<CommentInfo> CREATOR = new Parcelable.Creator<CommentInfo>() {
		@Override
		public CommentInfo createFromParcel(Parcel in) {
			return new CommentInfo(in);
		}

		@Override
		public CommentInfo[] newArray(int size) {
			return new CommentInfo[size];
		}
	};
}
