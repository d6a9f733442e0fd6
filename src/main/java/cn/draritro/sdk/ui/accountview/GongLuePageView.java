/*
 * Shows guide articles in three swipeable lists, one per guide type 1 to 3, with a tab row kept in
 * step with the pager. Pager position and tab index run 0 to 2 and map to type index + 1, while
 * the per-type maps and the list tags are keyed by type. Construction inflates the layout, builds
 * the three pages, wires the pager and requests page 1 of each type. A later page loads when a
 * list comes to rest at its last row. A type whose request returns an empty list after items were
 * shown is marked ended and loads no more.
 */
package cn.draritro.sdk.ui.accountview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.draritro.sdk.AccountActivity;
import cn.draritro.sdk.WebviewPageActivity;
import cn.draritro.sdk.adapter.GuideAdapter;
import cn.draritro.sdk.api.ApiClient2;
import cn.draritro.sdk.entry.GuideItem;
import cn.draritro.sdk.ui.BaseAccountView;
import cn.draritro.sdk.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GongLuePageView extends BaseAccountView {
	LayoutInflater inflater;

	private TextView essenceTab;
	private TextView newbieTab;
	private TextView advancedTab;

	private View essenceLine;
	private View newbieLine;
	private View advancedLine;

	AccountActivity activity;

	ViewPager viewPager = null;

	ArrayList<View> pageViews;

	/**
	 * Keyed by guide type 1 to 3 and filled by setupPage, so every key exists once createPages has
	 * run.
	 */
	private Map<Integer, GuideAdapter> adapters = new HashMap<Integer, GuideAdapter>();

	/**
	 * Each list backs the adapter for the same type; loaded pages are appended to it.
	 */
	private Map<Integer, List<GuideItem>> itemLists = new HashMap<Integer, List<GuideItem>>();

	private Map<Integer, View> emptyViews = new HashMap<Integer, View>();

	/**
	 * Last page number requested per type: it starts at 1 for the initial load and grows by one
	 * for each further load.
	 */
	private int essencePage = 1;
	private int newbiePage = 1;
	private int advancedPage = 1;

	/**
	 * Holds only the most recently started task. After init that is the type 3 request, and the
	 * scroll check waits on whichever task this is.
	 */
	private GuideLoadTask loadTask;

	/**
	 * Types whose paging has ended; the scroll listener skips them. It is never cleared, so an
	 * ended type stays ended for the life of the view.
	 */
	private List<Integer> endedTypes = new ArrayList<Integer>();
	
	View.OnClickListener clickListener;

	@Override
	public void setOnClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	public GongLuePageView(Context context) {
		super(context);
		init(context);
	}

	public GongLuePageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GongLuePageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Index is the tab position 0 to 2. The chosen tab gets the nav color for its text and
	 * underline, the others black text and a transparent line; any other index changes nothing.
	 */
	private void selectTab(int index) {
		int color = getContext()
				.getResources()
				.getColor(
						getResources().getIdentifier("kkk_gonelue_nav",
								"color", getContext().getPackageName()));
		switch (index) {
		case 0:
			essenceTab.setTextColor(color);
			essenceLine.setBackgroundColor(color);

			newbieTab.setTextColor(Color.BLACK);
			newbieLine.setBackgroundColor(Color.TRANSPARENT);

			advancedTab.setTextColor(Color.BLACK);
			advancedLine.setBackgroundColor(Color.TRANSPARENT);
			break;
		case 1:
			newbieTab.setTextColor(color);
			newbieLine.setBackgroundColor(color);

			essenceTab.setTextColor(Color.BLACK);
			essenceLine.setBackgroundColor(Color.TRANSPARENT);

			advancedTab.setTextColor(Color.BLACK);
			advancedLine.setBackgroundColor(Color.TRANSPARENT);
			break;
		case 2:
			advancedTab.setTextColor(color);
			advancedLine.setBackgroundColor(color);

			newbieTab.setTextColor(Color.BLACK);
			newbieLine.setBackgroundColor(Color.TRANSPARENT);

			essenceTab.setTextColor(Color.BLACK);
			essenceLine.setBackgroundColor(Color.TRANSPARENT);
			break;
		default:
			break;
		}
	}

	/**
	 * Views are found before any listener or page is set up, and createPages must run before
	 * setupViewPager because the adapter reads pageViews. Tab 0 is highlighted to match the
	 * pager's first position, then page 1 of types 1, 2 and 3 is requested in that order.
	 */
	private void init(Context context) {
		inflater = LayoutInflater.from(context);

		inflater.inflate(
				getResources().getIdentifier("tk_gonglue", "layout",
						context.getPackageName()), this);

		viewPager = (ViewPager) findViewById(getResources().getIdentifier(
				"kkk_viewpager", "id", context.getPackageName()));
		essenceTab = (TextView) findViewById(getResources().getIdentifier(
				"kkk_tv_jinghua", "id", context.getPackageName()));
		newbieTab = (TextView) findViewById(getResources().getIdentifier(
				"kkk_tv_xinshou", "id", context.getPackageName()));
		advancedTab = (TextView) findViewById(getResources().getIdentifier(
				"kkk_tv_jinjie", "id", context.getPackageName()));
		essenceLine = findViewById(getResources().getIdentifier(
				"kkk_line_jinghua", "id", context.getPackageName()));
		newbieLine = findViewById(getResources().getIdentifier(
				"kkk_line_xinshou", "id", context.getPackageName()));
		advancedLine = findViewById(getResources().getIdentifier(
				"kkk_line_jinjie", "id", context.getPackageName()));

		essenceTab.setOnClickListener(new TabClickListener(0));
		newbieTab.setOnClickListener(new TabClickListener(1));
		advancedTab.setOnClickListener(new TabClickListener(2));

		createPages(context);
		setupViewPager(context);

		selectTab(0);

		loadPage(context, essencePage, 1);

		loadPage(context, newbiePage, 2);

		loadPage(context, advancedPage, 3);
	}

	/**
	 * Tab index 0 to 2 equals the pager position, so a click moves the pager straight to it.
	 */
	class TabClickListener implements OnClickListener {
		int tabIndex;

		public TabClickListener(int tabIndex) {
			this.tabIndex = tabIndex;
		}

		@Override
		public void onClick(View v) {
			selectTab(tabIndex);
			viewPager.setCurrentItem(tabIndex);

			switch (tabIndex) {

			default:
				break;
			}
		}

	}

	/**
	 * 获取攻略列表
	 * 
	 */
	class GuideLoadTask extends AsyncTask<Void, Void, List<GuideItem>> {
		private Context context;
		private int page;
		private int type;

		public GuideLoadTask(Context context, int page, int type) {
			this.context = context;
			this.page = page;
			this.type = type;
		}

		/**
		 * Fetches one page of one type in the background; page and type are fixed when the task is
		 * made.
		 */
		protected List<GuideItem> doInBackground(Void... params) {
			ApiClient2 apiClient = ApiClient2.getInstance(context);
			String json = apiClient.getGuideList(page, type);

			return GuideItem.parseList(json);
		}

		protected void onPostExecute(List<GuideItem> result) {
			// With an empty result, a list that already holds items means paging has ended: the
			// type asks for no more pages. Otherwise the empty hint is shown.
			if (result == null || result.isEmpty()) {
				if (itemLists.containsKey(type)) {

					if (itemLists.get(type).size() == 0) {

						if (emptyViews.containsKey(type)
								&& emptyViews.get(type) != null) {
							emptyViews.get(type).setVisibility(View.VISIBLE);

						}
					} else {
						LogUtil.logObject("分页无数据 不用刷新");
						// Only an empty list ends paging; a null result leaves the type open, so a
						// later scroll can try again.
						if (result != null) {
							endedTypes.add(type);
						}
					}
				} else {
					if (emptyViews.containsKey(type)
							&& emptyViews.get(type) != null) {
						View emptyView = emptyViews.get(type);

						emptyView.setVisibility(View.VISIBLE);
					}
				}
				return;
			} else {
				// Appends, so pages accumulate in order of arrival; the adapter shares this list
				// and redraws on notify.
				itemLists.get(type).addAll(result);
				adapters.get(type).notifyDataSetChanged();

				if (emptyViews.containsKey(type)
						&& emptyViews.get(type) != null) {
					emptyViews.get(type).setVisibility(View.GONE);
				}
			}

		}
	}

	/**
	 * Starts an independent request; several can run at once, as in init where three run together.
	 */
	private void loadPage(final Context context, int page, int type) {
		loadTask = new GuideLoadTask(context, page, type);
		loadTask.execute();

	}

	/**
	 * Here index is the guide type 1 to 3, not the pager position. It creates the type's item
	 * list, adapter and empty hint, and tags the list view with the type so the scroll listener
	 * knows which type to page.
	 */
	private void setupPage(final Context context, View page, final int index) {

		final List<GuideItem> items = new ArrayList<GuideItem>();

		itemLists.put(index, items);
		TextView emptyView = (TextView) page.findViewById(getResources().getIdentifier("kkk_hint1", "id", getContext().getPackageName()));

		emptyViews.put(index, emptyView);

		ListView listView = (ListView) page.findViewById(getResources()
				.getIdentifier("kkk_gonelue_listview", "id",
						getContext().getPackageName()));

		GuideAdapter adapter = new GuideAdapter(context, items);

		adapters.put(index, adapter);

		listView.setTag(index);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes items directly, the same list the adapter shows; activity must
				// have been set through setActivity.
				Intent intent = new Intent(activity,
						WebviewPageActivity.class);
				intent.putExtra("webview_url", items.get(position).url);
				intent.putExtra("flag", 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Once per gesture, when the list comes to rest with the last row visible, no request
				// is running and the type still has pages. With an empty list, both sides are -1,
				// so this also fires.
				if (scrollState == SCROLL_STATE_IDLE && loadTask.getStatus() == AsyncTask.Status.FINISHED
						&& !endedTypes.contains(view.getTag()) && view.getLastVisiblePosition() == view.getCount() - 1) {
					int type = (Integer) view.getTag();

					int nextPage = 0;

					// Tags are only 1 to 3, so nextPage stays 0 only for an unknown tag.
					switch (type) {
					case 1:
						// essencePage is 1 after init; the first qualifying idle moves it to 2 and
						// requests page 2 of type 1. The counter advances before the result is
						// known, so an empty or failed page is not requested again.
						essencePage += 1;
						nextPage = essencePage;
						break;
					case 2:
						newbiePage += 1;
						nextPage = newbiePage;
						break;
					case 3:
						advancedPage += 1;
						nextPage = advancedPage;
						break;
					default:
						break;
					}

					loadPage(context, nextPage, type);

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

	}

	/**
	 * The same page layout is inflated three times to get separate view trees. They are added in
	 * type order 1, 2, 3, so pager position p shows type p + 1.
	 */
	private void createPages(final Context context) {
		View essenceView = inflater.inflate(
				getResources().getIdentifier("tk_gonglue_page", "layout",
						context.getPackageName()), null);
		View newbieView = inflater.inflate(
				getResources().getIdentifier("tk_gonglue_page", "layout",
						context.getPackageName()), null);
		View advancedView = inflater.inflate(
				getResources().getIdentifier("tk_gonglue_page", "layout",
						context.getPackageName()), null);

		setupPage(context, essenceView, 1);

		setupPage(context, newbieView, 2);

		setupPage(context, advancedView, 3);

		LogUtil.logObject("viewContainter add view");

		pageViews = new ArrayList<View>();
		pageViews.add(essenceView);
		pageViews.add(newbieView);
		pageViews.add(advancedView);
	}

	private void setupViewPager(final Context context) {
		if (pageViews != null) {
			LogUtil.logObject("viewContainter size :" + pageViews.size());
		}

		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// Removes the stored view without discarding it; instantiateItem adds the same
				// instance back, so lists keep their loaded items when swiped away.
				container.removeView(pageViews.get(position));
			}

			@Override
			public int getCount() {
				// pageViews is normally set by createPages before the adapter exists; if it is
				// null, the pages are built now and 0 is reported for this call.
				if (pageViews == null) {
					LogUtil.logObject("viewContainter is null");
					createPages(context);

					return 0;
				}

				return pageViews.size();
			}

			@Override
			public int getItemPosition(Object object) {
				return super.getItemPosition(object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pageViews.get(position));
				return pageViews.get(position);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Works because instantiateItem returns the page view itself as the key object.
				return view == object;
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int index) {
				// Keeps the tab row in step with swipes; a tab click also lands here through
				// setCurrentItem.
				selectTab(index);
			}

		});
	}

	/**
	 * Must be set before an item is tapped, since the item click builds its Intent from this
	 * activity.
	 */
	@Override
	public void setActivity(AccountActivity activity) {
		this.activity = activity;
	}

}
