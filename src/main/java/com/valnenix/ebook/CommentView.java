/*
 * Lists the comments on one book as a paged list built on BaseXListView, with getDataSource
 * fetching each page of comments from BookDataService. Each row shows the commenter's name, a
 * small round avatar, the comment text and its creation date. Tapping a row starts SpxqActivity
 * for that comment, passing on the way value given to the constructor. The list loads on
 * construction and reloads on every onInit and onResume.
 */
package com.valnenix.ebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.ebook.data.BookDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.BaseXListView;
import com.valnenix.utils.ui.DensityUtil;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.RoundAngleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentView extends BaseXListView {

	/**
	 * Book whose comments are fetched; fixed at construction.
	 */
	private int bookKey;
	private ProgressDialogEx progressDlgEx;

	public CommentView(Context context, final int bookKey, final int way) {
		super(context, R.layout.collectview);
		this.bookKey = bookKey;

		progressDlgEx = new ProgressDialogEx(getContext(), mHandler);

		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Uses the row id to index items and ignores ids outside the loaded comments.
				if (id >= 0 && id < items.size()) {
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) items
							.get((int) id);
					// A CommentKey that is not an integer string throws NumberFormatException.
					int CommentKey = new Integer(map.get("CommentKey")
							.toString()).intValue();

					// The hosting context must be an Activity, or this cast throws
					// ClassCastException.
					Activity activity = (Activity) getContext();
					Intent intent = new Intent(activity, SpxqActivity.class);
					intent.putExtra("CommentKey", CommentKey);
					intent.putExtra("way", way);
					// Request code 0 is used, so any result comes back through the hosting
					// activity's onActivityResult.
					activity.startActivityForResult(intent, 0);
				}
			}
		});
		// Fetches the first page right away so the comments appear without waiting for onInit.
		startRefresh();
	}

	protected void init() {
		startRefresh();
	}

	@Override
	public JSONObject getDataSource(int page) throws NetConnectionException,
			JSONException {
		// Converts the 1-based page into an offset: with a page size of 10, page 2 gives start 10.
		int start = (page - 1) * Define.CountEveryPage;
		return BookDataService.getCommentList(bookKey, start,
				Define.CountEveryPage);
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			LayoutInflater mLayoutInflater) {
		View convertView1 = convertView;
		// Only rows backed by a loaded comment are built; other positions return convertView as
		// given.
		if (position < items.size()) {
			Map<String, Object> map = (Map<String, Object>) items
					.get(position);
			// All four keys must exist in the map, since toString on a missing value throws
			// NullPointerException.
			String content = map.get("Content").toString();
			String memberName = map.get("MemberName").toString();
			String userIconAddr = map.get("UserIconAddr").toString();
			String createDate = map.get("CreateDate").toString();

			// A new row layout is inflated on every call instead of reusing convertView.
			convertView1 = mLayoutInflater.inflate(R.layout.comment_listitem,
					null);

			TextView tvMember = (TextView) convertView1
					.findViewById(R.id.tvMember);
			TextView tvContent = (TextView) convertView1
					.findViewById(R.id.tvContent);
			TextView tvCreateDate = (TextView) convertView1
					.findViewById(R.id.tvCreateDate);
			RoundAngleImageView imgUserIconAddr = (RoundAngleImageView) convertView1
					.findViewById(R.id.imgUserIconAddr);

			// The avatar size is 21dp in each direction, converted to pixels for the current
			// screen density.
			int w = DensityUtil.dip2px(getContext(), 21.0F);
			int h = DensityUtil.dip2px(getContext(), 21.0F);
			imgUserIconAddr.setParam(w, h);
			// Enables the arc on all four corners of the avatar image.
			imgUserIconAddr.setArc(true, true, true, true);

			tvMember.setText(memberName);
			tvContent.setText(content);
			tvCreateDate.setText(createDate);

			// 图像
			ImageLoader.getInstance().displayImage(
					Define.BASEIMGADDR + "img/member/" + userIconAddr,
					imgUserIconAddr, Define.getDisplayImageOptions());
		}

		return convertView1;
	}

	@Override
	public void onInit() {
		init();
	}

	@Override
	public void onResume() {

		init();
	}

	@Override
	public void onActivityResult(int requestCode, int ressultCode, Intent data) {
		
	}

	
}
