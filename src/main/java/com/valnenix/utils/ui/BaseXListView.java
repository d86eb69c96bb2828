package com.valnenix.utils.ui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.config.Text;
import com.valnenix.ebook.R;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged list window. The layout given to the constructor holds a ListView with id xListView; a
 * header row refreshes the list when tapped (page 1 replaces the rows) and a footer row, tapped or
 * reached by scrolling, loads the next page. Pages come from getDataSource on a worker thread:
 * Res must be 0 and the rows are the array under "Array" (or setArrayName). A page with fewer than
 * Define.CountEveryPage rows is the last one.
 */
@SuppressWarnings("rawtypes")
public abstract class BaseXListView extends WindowsBase {

	/**
	 * Row click listener; id is the index into items (-1 for the header and footer rows).
	 */
	public interface OnItemClickListener extends AdapterView.OnItemClickListener {
	}

	protected Handler mHandler = new Handler();
	// 已加载的数据，按显示顺序
	protected List<Map> items = new ArrayList<Map>();

	private LayoutInflater inflater;
	private ListView listView;
	private BaseAdapter adapter;
	private View header, footer, footerContent, headerProgress, footerProgress;
	private TextView headerHint, headerTime, footerHint;
	private AdapterView.OnItemClickListener itemClickListener;
	private String arrayName = "Array";
	// 已加载的页数
	private int page = 0;
	private boolean hasMore = false;
	private boolean loading = false;
	// 每次刷新加一，过期的回应被丢弃
	private int generation = 0;

	public BaseXListView(Context context, int layoutResId) {
		super(context);
		inflater = LayoutInflater.from(context);
		inflater.inflate(layoutResId, this);
		listView = (ListView) findViewById(R.id.xListView);

		header = inflater.inflate(R.layout.xlistview_header, listView, false);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
		footer = inflater.inflate(R.layout.xlistview_footer, listView, false);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		listView.addHeaderView(header);
		listView.addFooterView(footer);

		adapter = new BaseAdapter() {
			public int getCount() {
				return items.size();
			}

			public Object getItem(int position) {
				return items.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				return BaseXListView.this.getView(position, convertView, parent, inflater);
			}
		};
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (view == header) {
					startRefresh();
				} else if (view == footer) {
					loadMore();
				} else if (itemClickListener != null) {
					itemClickListener.onItemClick(parent, view, position, id);
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滑到底部时加载下一页
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 1) {
					loadMore();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Key of the JSON array that holds the rows ("Array" when not set).
	 */
	public void setArrayName(String name) {
		arrayName = name;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		itemClickListener = listener;
	}

	/**
	 * Loads page 1 again and replaces the rows; an older load still running is ignored.
	 */
	public void startRefresh() {
		generation++;
		load(1);
	}

	private void loadMore() {
		if (loading || !hasMore) {
			return;
		}
		load(page + 1);
	}

	private void load(final int pageNo) {
		final int gen = generation;
		loading = true;
		showState(pageNo);
		new Thread(new Runnable() {
			public void run() {
				List<Map<String, Object>> rows = null;
				try {
					JSONObject jsobj = getDataSource(pageNo);
					if (jsobj.getInt("Res") == 0) {
						rows = JsonUtils.parseJsonArray(jsobj.getJSONArray(arrayName));
					}
				} catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, Text.ParseFault);
					e.printStackTrace();
				}
				final List<Map<String, Object>> result = rows;
				mHandler.post(new Runnable() {
					public void run() {
						onLoaded(gen, pageNo, result);
					}
				});
			}
		}).start();
	}

	private void onLoaded(int gen, int pageNo, List<Map<String, Object>> rows) {
		if (gen != generation) {
			return;
		}
		loading = false;
		if (rows != null) {
			if (pageNo == 1) {
				items.clear();
				headerTime.setText(getResources().getString(R.string.xlistview_header_last_time)
						+ new SimpleDateFormat("HH:mm").format(new Date()));
				headerTime.setVisibility(View.VISIBLE);
			}
			items.addAll(rows);
			page = pageNo;
			hasMore = rows.size() >= Define.CountEveryPage;
			adapter.notifyDataSetChanged();
		}
		showState(0);
	}

	/**
	 * Header and footer for a load of pageNo in progress, or for no load (0).
	 */
	private void showState(int pageNo) {
		headerProgress.setVisibility(pageNo == 1 ? View.VISIBLE : View.GONE);
		headerHint.setText(pageNo == 1 ? R.string.xlistview_header_hint_loading : R.string.xlistview_header_hint_normal);
		footerProgress.setVisibility(pageNo > 1 ? View.VISIBLE : View.GONE);
		footerHint.setText(pageNo > 1 ? R.string.xlistview_header_hint_loading : R.string.xlistview_footer_hint_normal);
		footerContent.setVisibility(pageNo > 1 || (pageNo == 0 && hasMore) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Answer for one page (1-based); called on a worker thread.
	 */
	public abstract JSONObject getDataSource(int page) throws NetConnectionException, JSONException;

	/**
	 * Row view for items.get(position).
	 */
	public abstract View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater);
}
