/*
 * A WindowsBase panel that inflates activity_subpage and puts a PageView for the given page number
 * and book into its LinearLayout, then starts that page right away. A click on that layout is
 * passed to the SubPagecb, so setSubPagecb must be called before the first click, since the
 * callback is not checked for null.
 */
package com.valnenix.ebook.play;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.valnenix.ebook.R;
import com.valnenix.utils.ui.WindowsBase;

import java.util.Map;

public class SubPage extends WindowsBase {
	AbsoluteLayout absoluteLayout;
	private Map mapVPage = null;
	private SubPagecb mSubPagecb = null;

	/**
	 * Called when the sub page's layout is clicked; RotatPicture uses it to take the panel off its
	 * ViewFlipper.
	 */
	public interface SubPagecb {
		void OnClick();
	}

	public void setSubPagecb(SubPagecb mSubPagecb) {
		this.mSubPagecb = mSubPagecb;
	}

	public SubPage(Context context, final int pageType, final int win,
			final int BookCode) {
		super(context);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.activity_subpage, null);
		this.addView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		LinearLayout LinearLayout1 = (LinearLayout) findViewById(R.id.LinearLayout);
		final PageView page = new PageView(context, win, pageType, BookCode);
		LinearLayout1.addView(page, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		
		LinearLayout1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSubPagecb.OnClick();
			}
		});
		// Starts the page's background first, then the page itself, both during construction.
		page.onResumeBg();
		page.onResume();
	}

}
