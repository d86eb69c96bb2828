/*
 * Shows a panel built from xttz_view and places a new TongzhiView in its btntongzhi container. The
 * constructor stores the instance in the static xttz_View and fills the container by calling
 * show(). The back button clears that static reference and closes the window through
 * MoreFrame.closeWin.
 */
package com.valnenix.ebook;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.WindowsBase;

public class Xttz_View extends WindowsBase {
	/**
	 * Set by the constructor and reset to null when back is pressed.
	 */
	public static Xttz_View xttz_View = null;
	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx;
	

	public Xttz_View(Context context) {
		super(context);
		xttz_View =this;
		this.progressDlgEx = new ProgressDialogEx(getContext(),
				this.mHandler);

		LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.xttz_view, null);
		addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		LinearLayout layoutBtnback = (LinearLayout) this
				.findViewById(R.id.layoutBtnback);
		TextView tvSubmit = (TextView) this.findViewById(R.id.tvSubmit);
		final EditText Etyjtx = (EditText) this.findViewById(R.id.Etyjtx);
		final TextView zishu = (TextView) this.findViewById(R.id.zishu);
		this.show();
		
		layoutBtnback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				xttz_View=null;
				MoreFrame.closeWin();
			}
		});
	}
	  /**
	   * Removes any existing children first, so calling it again replaces the TongzhiView instead
	   * of stacking a second one.
	   */
	  public void show(){
	    	LinearLayout btntongzhi=(LinearLayout)this.findViewById(R.id.btntongzhi);
	    	btntongzhi.removeAllViews();
	    	TongzhiView tongzhiview=new TongzhiView(getContext());
	    	btntongzhi.addView(tongzhiview);
	    	
	    }

}
