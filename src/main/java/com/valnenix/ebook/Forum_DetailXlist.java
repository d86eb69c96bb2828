/*
 * Shows a forum post and its replies as a paged list, one row per entry fetched from
 * BookForumService by post key. Each row fills text, up to four image thumbnails and up to three
 * voice clips from comma-separated fields of the row map. Thumbnails open a pager over all the
 * row's images, and clips play through one MediaPlayer shared by every row. Row 0 is drawn as the
 * opening post, with the header visible and no reply button; later rows hide the header and are
 * numbered by floor. Reply taps go through a login check and are then passed to a caller-set
 * PicPopupWindowCb.
 */
package com.valnenix.ebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.ebook.data.Data;
import com.valnenix.ebook.user.LoginActivity;
import com.valnenix.ebook.user.MyDialogUser;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.forum.data.BookForumService;
import com.valnenix.utils.ui.BaseXListView;
import com.valnenix.utils.ui.DensityUtil;
import com.valnenix.utils.ui.NetPagerActivity;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.RoundAngleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Forum_DetailXlist extends BaseXListView {

	/**
	 * Single player shared by all rows, so starting a clip in one row replaces any clip playing in
	 * another; null before the first clip and after a stop.
	 */
	public MediaPlayer mediaPlayer = null;

	/**
	 * Receives reply taps with the tapped row's map and its list position.
	 */
	public interface PicPopupWindowCb
	{
		void onReplyCb(Map map, int position);
	};

	/**
	 * While null, tapping reply only runs the login check.
	 */
	private PicPopupWindowCb mPicPopupWindowCb = null;

	public void setPicPopupWindowCb(PicPopupWindowCb pp)
	{
		mPicPopupWindowCb = pp;
	};

	private SeekBar skbProgress;
	private ProgressDialogEx progressDlgEx;

	private Boolean IsStartOrPause = false;


	/**
	 * Name of the clip last started; empty after a tap stopped playback, so the next tap on any
	 * clip starts it.
	 */
	private String lastPlayFileName = "";
	/**
	 * Totals passed in at construction and shown unchanged on every row, not read from row data.
	 */
	private int ReplyNum ;
	private int LookNum ;
	private int postkey;
	private String Name;
	private  int ForumPostsKey;
	/**
	 * Overwritten by each getView call, so it holds the key of the row built most recently; the
	 * name click handler uses its own per-row copy instead.
	 */
	private int memberkey;

	/**
	 * Stores the post identity and counters, then starts the first load at once through
	 * startRefresh.
	 */
	public Forum_DetailXlist(Context context, int postkey, String Name, int ForumPostsKey, int LookNum, int ReplyNum) {
		super(context, R.layout.forumpostlist);

		this.postkey = postkey;
		this.Name = Name;
		this.ForumPostsKey = ForumPostsKey;
		this.ReplyNum = ReplyNum;
		this.LookNum = LookNum;
		// mHandler comes from the base list view.
		this.progressDlgEx = new ProgressDialogEx(getContext(), mHandler);


		this.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Ignores ids outside items, such as -1 or items.size(); a valid tap reads the row
				// map and takes no further action.
				if(arg3<0 || arg3>=items.size())
					return;
				Map map = items.get((int)arg3);

			}
		});

		this.startRefresh();
	}

	/**
	 * Restarts loading through the base class; onInit and onResume both route here.
	 */
	protected void init() {
		this.startRefresh();
	}

	@Override
	public JSONObject getDataSource(int page) throws NetConnectionException,
			JSONException {
		// Converts a 1-based page to a 0-based row offset: page 1 starts at 0, page 3 at 2 ×
		// CountEveryPage.
		int startNum = (page-1)*Define.CountEveryPage + 0;
		return BookForumService.getForumPostDetail(postkey,startNum, Define.CountEveryPage);
	}


	@Override
	public View getView(final int position, View convertView,
						ViewGroup parent, LayoutInflater inflater) {

		// Positions beyond items return convertView unchanged.
		if (position < items.size()) {

			final Map map = items.get(position);
			// Every key read below must be present in the row map, since each value is turned into
			// text with toString and no null check.
			final String content = map.get("Content")		.toString();	//内容
			final String ImgList = map.get("ImgList")		.toString();		//图片列表
			// Parses the author's key; a non-numeric value throws NumberFormatException.
			this.memberkey = new Integer(map.get("MemberKey")	.toString()).intValue();	//发表发主键
			// Per-row copy captured by the name click handler, because the field changes with each
			// row built.
			final int rowMemberKey = this.memberkey;
			final String UserIconAddr = map.get("UserIconAddr").toString();  //发表头像
			final String VoiceList = map.get("VoiceList")	.toString();		//语音列表
			final String ForumSubColumnName = map.get("ForumSubColumnName").toString();
			final String   TimeList = map.get("TimeList")	.toString();		//时间列表
			// Splitting an empty string yields one empty element, so a post with no images gives
			// length 1; the image branches below handle that case.
			final String[] ImgListArr = ImgList.split(",");
			final String[] VoiceListArr = VoiceList.split(",");	   //语音文件名称
			final String[] TimeListArr = TimeList.split(",");	   //时间列表
			final String CreateDate = map.get("CreateDate")		.toString();
			final String MemberName = map.get("MemberName")		.toString();
			final String Title = map.get("Title") .toString();      //标题



		// A new layout is inflated on every call instead of reusing convertView, so visibility and
		// listeners from an earlier row never carry over.
		convertView =inflater.inflate(R.layout.activity_forum_all,null);
		LinearLayout postTodetail = (LinearLayout) convertView.findViewById(R.id.postTodetail);
		RoundAngleImageView LzImg = (RoundAngleImageView)convertView.findViewById(R.id.LzImg);
		LinearLayout line = (LinearLayout)convertView.findViewById(R.id.line);
		TextView ivTitle = (TextView) convertView.findViewById(R.id.ivTitle);
		TextView Suoshu = (TextView) convertView.findViewById(R.id.Suoshu);
		TextView lookNum = (TextView) convertView.findViewById(R.id.LookNum);
		TextView replyNum = (TextView) convertView.findViewById(R.id.ReplyNum);
			TextView TvRecord0	= (TextView) convertView.findViewById(R.id.TvRecord0);		//时间文本
			TextView TvRecord1	= (TextView) convertView.findViewById(R.id.TvRecord1);		//时间文本
			TextView TvRecord2	= (TextView) convertView.findViewById(R.id.TvRecord2);		//时间文本
			TextView build = (TextView) convertView.findViewById(R.id.build);		//楼层
			final ImageView Imglist1 = (ImageView) convertView.findViewById(R.id.Imglist1);		//图片1
			final ImageView Imglist2 = (ImageView) convertView.findViewById(R.id.Imglist2);		//图片2
			final ImageView Imglist3 = (ImageView) convertView.findViewById(R.id.Imglist3);		//图片3
			final ImageView Imglist4 = (ImageView) convertView.findViewById(R.id.Imglist4);		//图片4
		LinearLayout layoutMCList0 = (LinearLayout) convertView.findViewById(R.id.layoutMCList0);
		LinearLayout layoutMCList1 = (LinearLayout) convertView.findViewById(R.id.layoutMCList1);
		LinearLayout layoutMCList2 = (LinearLayout) convertView.findViewById(R.id.layoutMCList2);
		LinearLayout LyMc0 = (LinearLayout) convertView.findViewById(R.id.LyMc0);
		LinearLayout LyMc1 = (LinearLayout) convertView.findViewById(R.id.LyMc1);
		LinearLayout LyMc2 = (LinearLayout) convertView.findViewById(R.id.LyMc2);
		// Avatar URL is BASEIMGADDR, then img/member/, then the stored file name.
		ImageLoader.getInstance().displayImage(Define.BASEIMGADDR + "img/member/" + UserIconAddr, LzImg, Define.getDisplayImageOptions());
		// Both values passed to setParam are 15dp converted to pixels for this screen's density,
		// and all four arc flags are set.
		int width = DensityUtil.dip2px(getContext(), 15);
		int height = DensityUtil.dip2px(getContext(), 15);
		LzImg.setParam(width, height);
		LzImg.setArc(true,true,true,true);

		// Voice slots start hidden; the loop below shows only the slots that have a clip.
		layoutMCList0.setVisibility(View.GONE);
		layoutMCList1.setVisibility(View.GONE);
		layoutMCList2.setVisibility(View.GONE);



		// Parallel slot lists: voice slot i and time text i are filled from element i of
		// VoiceListArr and TimeListArr, and list holds the four thumbnail slots.
		final List listTvRecord = new ArrayList();
		listTvRecord.add(TvRecord0);
		listTvRecord.add(TvRecord1);
		listTvRecord.add(TvRecord2);

		final List listVoiceView = new ArrayList();
		listVoiceView.add(layoutMCList0);
		listVoiceView.add(layoutMCList1);
		listVoiceView.add(layoutMCList2);

		final List list = new ArrayList();
		list.add(Imglist1);
		list.add(Imglist2);
		list.add(Imglist3);
		list.add(Imglist4);

			LinearLayout layoutHuiFu = (LinearLayout) convertView.findViewById(R.id.layoutHuiFu);
			// The opening post has no reply button.
			if(position==0){
				layoutHuiFu.setVisibility(View.GONE);
			}
		Suoshu.setText(ForumSubColumnName);
		lookNum.setText(""+LookNum);
		replyNum.setText(""+ReplyNum);
			TextView memberName = (TextView) convertView.findViewById(R.id.MemberName);
			TextView mounth = (TextView) convertView.findViewById(R.id.mounth);
			TextView Content	 = (TextView) convertView.findViewById(R.id.content);

				memberName.setText(MemberName);
			mounth.setText(CreateDate);
				Content.setText(content);


			ivTitle.setText(Title);

			// Thumbnails start hidden and are shown only by the branch matching the image count.
			Imglist1.setVisibility(View.GONE);
			Imglist2.setVisibility(View.GONE);
			Imglist3.setVisibility(View.GONE);
			Imglist4.setVisibility(View.GONE);

			// An empty or blank voice field leaves all three voice slots hidden.
			if(VoiceList.trim().length() !=0)
			{
				for(int i=0;i<VoiceListArr.length;i++)
				{
					final String str = VoiceListArr[i];
					// Each clip's duration text comes from the same index in TimeList.
					String time = TimeListArr[i];
					LinearLayout layout1 = (LinearLayout)listVoiceView.get(i);
					TextView TvTime = (TextView)listTvRecord.get(i);

					TvTime.setText(time);
					layout1.setVisibility(View.VISIBLE);

					layout1.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							// Switching to a different clip stops whatever is playing first.
							if(!str.equals(lastPlayFileName))
							{
								if(mediaPlayer != null)
								{
									mediaPlayer.stop();
									mediaPlayer = null;
								}
							}

							// Tapping the clip already playing toggles it off: A then A stops A
							// and clears the name, while A then B stops A and starts B.
							if(str.equals(lastPlayFileName))
							{
								if(mediaPlayer != null)
								{
									mediaPlayer.stop();
									mediaPlayer = null;
								}
								lastPlayFileName = "";
							}
							else
							{
								lastPlayFileName = str;

								// A fresh player is created for each start, and the audio comes
								// from BASEIMGADDR, then img/forum/, then the clip name.
								mediaPlayer = new MediaPlayer();

								try

								{
									mediaPlayer.setDataSource(Define.BASEIMGADDR + "img/forum/" + str);
									mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
										public void onPrepared(MediaPlayer mp) {
											// Starts only if this player is still the current one,
											// so a clip that finishes preparing after the user
											// tapped another stays silent.
											if (mp == mediaPlayer)
												mp.start();
										}
									});
									// Preparation runs asynchronously so the UI thread is not
									// blocked while the network source loads; playback begins in
									// onPrepared.
									mediaPlayer.prepareAsync();
								} catch (IOException e) {
									// On failure lastPlayFileName already holds this clip's name,
									// so the next tap on it takes the stop path.
									Log.v("AUDIOHTTPPLAYER", e.getMessage());
								}

							}



						}
					});

				}
			}
		int Imgint =	ImgListArr.length;
		// Each branch shows exactly as many thumbnails as there are names, up to four; a length-1
		// array from an empty ImgList keeps the first slot hidden.
		if(ImgListArr.length == 1){

			if(ImgList.equals("")){

				Imglist1.setVisibility(View.GONE);

			}else{
				Imglist1.setVisibility(View.VISIBLE);
				String Img0 = ImgListArr[0];
				ImageLoader.getInstance().displayImage(Define.BASEIMGADDR + "img/forum/" + Img0, Imglist1, Define.getDisplayImageOptions());
			}
		}
		if(ImgListArr.length == 2){

			if(ImgList.equals("")){

				Imglist1.setVisibility(View.GONE);
				Imglist2.setVisibility(View.GONE);
			}else{
				Imglist1.setVisibility(View.VISIBLE);
				Imglist2.setVisibility(View.VISIBLE);
				String Img0 = ImgListArr[0];
				String Img1 = ImgListArr[1];
				ImageLoader.getInstance().displayImage(Define.BASEIMGADDR + "img/forum/" + Img0, Imglist1, Define.getDisplayImageOptions());
				ImageLoader.getInstance().displayImage(Define.BASEIMGADDR+"img/forum/"+Img1, Imglist2,Define.getDisplayImageOptions());
			}
		}
		if(ImgListArr.length == 3){

			if(ImgList.equals("")){

				Imglist1.setVisibility(View.GONE);
				Imglist2.setVisibility(View.GONE);
				Imglist3.setVisibility(View.GONE);
			}else{
				Imglist1.setVisibility(View.VISIBLE);
				Imglist2.setVisibility(View.VISIBLE);
				Imglist3.setVisibility(View.VISIBLE);
				String Img0 = ImgListArr[0];
				String Img1 = ImgListArr[1];
				String Img2 = ImgListArr[2];
				ImageLoader.getInstance().displayImage(Define.BASEIMGADDR + "img/forum/" + Img0, Imglist1, Define.getDisplayImageOptions());
				ImageLoader.getInstance().displayImage(Define.BASEIMGADDR+"img/forum/"+Img1, Imglist2,Define.getDisplayImageOptions());
				ImageLoader.getInstance().displayImage(Define.BASEIMGADDR+"img/forum/"+Img2, Imglist3,Define.getDisplayImageOptions());
			}
		}
		if(ImgListArr.length == 4 ){

			if(ImgList.equals("")){

				Imglist1.setVisibility(View.GONE);
				Imglist2.setVisibility(View.GONE);
				Imglist3.setVisibility(View.GONE);
				Imglist4.setVisibility(View.GONE);
			}else{
				Imglist1.setVisibility(View.VISIBLE);
				Imglist2.setVisibility(View.VISIBLE);
				Imglist3.setVisibility(View.VISIBLE);
				Imglist4.setVisibility(View.VISIBLE);
				String Img0 = ImgListArr[0];
				String Img1 = ImgListArr[1];
				String Img2 = ImgListArr[2];
				String Img3 = ImgListArr[3];
				ImageLoader.getInstance().displayImage(Define.BASEIMGADDR + "img/forum/" + Img0, Imglist1, Define.getDisplayImageOptions());
				ImageLoader.getInstance().displayImage(Define.BASEIMGADDR+"img/forum/"+Img1, Imglist2,Define.getDisplayImageOptions());
				ImageLoader.getInstance().displayImage(Define.BASEIMGADDR+"img/forum/"+Img2, Imglist3,Define.getDisplayImageOptions());
				ImageLoader.getInstance().displayImage(Define.BASEIMGADDR+"img/forum/"+Img3, Imglist4,Define.getDisplayImageOptions());
			}
		}



		// Each thumbnail opens NetPagerActivity with every image URL of the row and the tapped
		// index m, so the pager starts on that image; tapping the second of three passes three
		// URLs and idx 1.
		for(int i=0;i<ImgListArr.length;i++){
			final int m = i;
			ImageView	turnImg	= (ImageView)list.get(i);				//图片预览

			turnImg.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String[] Url = new String[ImgListArr.length];
					for(int j=0;j<ImgListArr.length;j++)
					{
						String Img=ImgListArr[j];
						Url[j] = Define.BASEIMGADDR + "img/forum/" + Img;
					}
					// The list's context must be an Activity for this cast and for
					// startActivityForResult.
					Activity a = (Activity) getContext();
					Intent intent = new Intent(a,NetPagerActivity.class);
					intent.putExtra("urlarray", Url);
					intent.putExtra("idx", m);
					a.startActivityForResult(intent, 0);
				}
			});
		}

		memberName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Tapping the author's name opens their profile, unless their key equals the
				// MemberKey held in Data.
				if(rowMemberKey!=Data.getInstance().MemberKey){
					Activity a = (Activity) getContext();
					Intent intent = new Intent(a,OUserActivity.class);
					final int Mid = rowMemberKey;
					intent.putExtra("Mid", Mid);
					a.startActivityForResult(intent,0);
				}


			}
		});
		layoutHuiFu.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// A logged-out user gets a login dialog when Define.isPad is set, or the login
				// screen otherwise; the callback below still runs in both cases.
				if (!Data.getInstance().isLogin) {
					if (Define.isPad) {
						MyDialogUser dg = new MyDialogUser(
								getContext(),
								R.style.MyDialog
						);
						dg.show();
					}else{
						Activity a = (Activity)getContext();
						Intent intent = new Intent(a, LoginActivity.class);
						a.startActivityForResult(intent, 0);
					}


				}

				if (mPicPopupWindowCb != null) {
					// Looks up the row map again by position at tap time instead of using the map
					// captured when the row was built.
					Map map = items.get(position);
					mPicPopupWindowCb.onReplyCb(map, position);
				}
			}
		});

			// Row 0 is labelled as the original poster; any other row shows floor position+1, so
			// position 2 shows 3楼.
			int k= position;
				if(k ==0){build.setText("楼主");}
				else{
					int f = k+1;
					build.setText(f+"楼");
				}

			// Only the first row keeps the post header and the divider visible.
			if(position>0){
				postTodetail.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
			}



}

		return convertView;
}

	@Override
	public void onInit() {
		this.init();
	}

	@Override
	public void onResume() {
		this.init();
	}

	/**
	 * Reuses the shared player, which must already be non-null; prepare blocks until the source is
	 * ready and does not start playback, and errors are only printed.
	 */
	public void playUrl(String videoUrl) {
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(videoUrl);
			mediaPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Results from activities started by the rows (image pager, profile, login) are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int ressultCode, Intent data) {
	}

}
