/*
 * Shows a park-information list: it fetches official park data through TDRAlert.httpParkInfo,
 * caches it in officialParkInfo, and flattens it into header and item rows that the inner adapter
 * binds to a holder chosen by view type. refreshListView needs both recyclerView (set in
 * onCreateView) and cached data, so a list can be built only after the view exists and a fetch has
 * succeeded. The host listener captured in onAttach is called once the activity is created and
 * again from every row's click handler to open a URL.
 */
package jp.pelvovo.tdralert.tabbed;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import jp.pelvovo.tdralert.R;
import jp.pelvovo.tdralert.TDRAlert;
import jp.pelvovo.tdralert.holder.MyRecyclerViewAdapter;
import jp.pelvovo.tdralert.model.BlogInfo;
import jp.pelvovo.tdralert.model.EventInfo;
import jp.pelvovo.tdralert.model.MoreInfo;
import jp.pelvovo.tdralert.model.OfficialParkInfo;
import jp.pelvovo.tdralert.model.ParkType;
import jp.pelvovo.tdralert.model.TodayInfo;
import jp.pelvovo.tdralert.model.Weather;

public class InformationTabFragment extends Fragment implements MainTabFragmentInterface {

	// id
	public static int VIEW_TODAY = 10;
	/**
	 * Each of these ids is both the RecyclerView view type and the bind-data type read in
	 * onBindViewHolder, so each must stay distinct; any type not matched here, such as headers,
	 * falls through to MyRecyclerViewAdapter.
	 */
	public static int VIEW_BLOG = 20;
	public static int VIEW_EVENT = 30;
	public static int VIEW_MORE = 40;
	public static int VIEW_WEEK_WEATHER = 50;

	/**
	 * The host activity must implement OnTabbedInteractionListener: onActivityCreated and the
	 * holders' click handlers call this field without a null check.
	 */
	private OnTabbedInteractionListener mListener;

	private RecyclerView recyclerView;

	/**
	 * Null until the first fetch returns data; onChangedAttractionSort checks it before
	 * rebuilding.
	 */
	private OfficialParkInfo officialParkInfo;


	public static InformationTabFragment newInstance() {
		InformationTabFragment fragment = new InformationTabFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		View view = inflater.inflate(R.layout.fragment_list_layout_norefresh, container, false);

		recyclerView = view.findViewById(R.id.list);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Reports to the host that this tab is ready to receive calls.
		mListener.onInitializedFragment(this);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof OnTabbedInteractionListener) {
			mListener = (OnTabbedInteractionListener) context;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	@Override
	public void onActive () {
		// getActivity() is null once detached, so no fetch starts then; onUpdate skips this check.
		if (getActivity() != null) {
			getLatestDataAndRefresh();
		}
	}
	@Override
	public void onInactive () {
	}
	@Override
	public void onUpdate () {
		getLatestDataAndRefresh();
	}
	@Override
	public void onChangedAttractionSort () {
		// Rebuilds from the cached data only, without a network request.
		if (officialParkInfo != null) refreshListView();
	}


	// 最新データを取得して画面更新
	private void getLatestDataAndRefresh () {

		// The result string is ignored, and a null data value leaves the previous list on screen.
		TDRAlert.httpParkInfo(getActivity(), new TDRAlert.OnApiResultCallback() {
			@Override
			public void onResult(String result, Object data) {
				if (data != null) {
					officialParkInfo = (OfficialParkInfo) data;
					refreshListView();
				}
			}
		});
	}

	/**
	 * Rows are built in a fixed order, with each section ending in a "more" link: for example 2
	 * events and 3 blog posts give 3 today rows, 4 event rows, 5 blog rows and 2 weather rows, 14
	 * in all.
	 */
	private void refreshListView () {

		ParkType parkType = TDRAlert.getSelectedPark();

		List<MyRecyclerViewAdapter.IBindData> dataList = new ArrayList<>();

		// Any park type other than these two leaves the name empty in the formatted header.
		String parkName = "";
		if (parkType == ParkType.TDL) {
			parkName = TDRAlert.localizedStr("tdl_name");
		} else if (parkType == ParkType.TDS) {
			parkName = TDRAlert.localizedStr("tds_name");
		}

		// 本日
		String dayHeaderTitle = String.format(TDRAlert.localizedStr("info_header_today"), parkName);
		dataList.add(new MyRecyclerViewAdapter.BindDataHeader("1", parkType, dayHeaderTitle));
		dataList.add(new MyRecyclerViewAdapter.BindDataItem(officialParkInfo.todayInfo, VIEW_TODAY));
		dataList.add(new MyRecyclerViewAdapter.BindDataItem(new MoreInfo(TDRAlert.localizedStr("info_stop"), officialParkInfo.todayInfo.stopUrl), VIEW_MORE));

		// イベント
		dataList.add(new MyRecyclerViewAdapter.BindDataHeader("1", parkType, TDRAlert.localizedStr("info_header_event")));
		for (EventInfo eventInfo : officialParkInfo.eventInfoList) {
			dataList.add(new MyRecyclerViewAdapter.BindDataItem(eventInfo, VIEW_EVENT));
		}
		dataList.add(new MyRecyclerViewAdapter.BindDataItem(new MoreInfo(TDRAlert.localizedStr("info_more"), officialParkInfo.eventMoreUrl), VIEW_MORE));

		// ブログ
		dataList.add(new MyRecyclerViewAdapter.BindDataHeader("1", parkType, TDRAlert.localizedStr("info_header_blog")));
		for (BlogInfo blogInfo : officialParkInfo.blogInfoList) {
			dataList.add(new MyRecyclerViewAdapter.BindDataItem(blogInfo, VIEW_BLOG));
		}
		dataList.add(new MyRecyclerViewAdapter.BindDataItem(new MoreInfo(TDRAlert.localizedStr("info_more"), officialParkInfo.blogMoreUrl), VIEW_MORE));

		// 天気
		dataList.add(new MyRecyclerViewAdapter.BindDataHeader("1", parkType, TDRAlert.localizedStr("info_header_weather")));
		dataList.add(new MyRecyclerViewAdapter.BindDataItem(officialParkInfo.weatherList, VIEW_WEEK_WEATHER));

		// A new adapter is built on each refresh; swapAdapter with false leaves the existing views
		// for RecyclerView to reuse instead of recycling them all first.
		InfoItemRecyclerViewAdapter adapter = new InfoItemRecyclerViewAdapter(dataList, mListener);
		if (recyclerView.getAdapter() != null) {
			recyclerView.swapAdapter(adapter, false);
		} else {
			recyclerView.setAdapter(adapter);
		}
	}



	/**
	 * Inner class so it shares the view type ids; holders are inner classes of the fragment, so
	 * their click handlers use the fragment's mListener, not the field below.
	 */
	public class InfoItemRecyclerViewAdapter extends MyRecyclerViewAdapter {

		private final OnTabbedInteractionListener mListener;

		public InfoItemRecyclerViewAdapter(List<IBindData> items, OnTabbedInteractionListener listener) {
			super(items);
			mListener = listener;
		}

		/**
		 * Each view type gets its own layout, and event and blog rows share the headline layout.
		 */
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			// ViewTypeで返すviewHolderを変える
			if (viewType == VIEW_TODAY) {

				View view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.fragment_info_today, parent, false);
				return new InfoTodayHolder(view);

			} else if (viewType == VIEW_EVENT) {

				View view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.fragment_info_headline, parent, false);
				return new InfoEventHolder(view);

			} else if (viewType == VIEW_BLOG) {

				View view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.fragment_info_headline, parent, false);
				return new InfoBlogHolder(view);

			} else if (viewType == VIEW_MORE) {

				View view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.fragment_info_more, parent, false);
				return new InfoMoreHolder(view);

			} else if (viewType == VIEW_WEEK_WEATHER) {

				View view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.fragment_info_weekweather, parent, false);
				return new InfoWeekWeatherHolder(view);


			}


			return super.onCreateViewHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

			// The superclass binds first, then dataList (inherited from MyRecyclerViewAdapter) is
			// read at the same position; each item's data must be the class that matches its type,
			// or the casts below throw ClassCastException.
			super.onBindViewHolder(holder, position);

			IBindData data = dataList.get(position);
			int viewTypeId = data.getBindDataType();

			// テキストセット＆リスナー
			if (viewTypeId == VIEW_TODAY) {
				((InfoTodayHolder) holder).refresh((TodayInfo) ((BindDataItem) data).data);
			} else if (viewTypeId == VIEW_EVENT) {
				((InfoEventHolder) holder).refresh((EventInfo) ((BindDataItem) data).data);
			} else if (viewTypeId == VIEW_BLOG) {
				((InfoBlogHolder) holder).refresh((BlogInfo) ((BindDataItem) data).data);
			} else if (viewTypeId == VIEW_MORE) {
				((InfoMoreHolder) holder).refresh((MoreInfo) ((BindDataItem) data).data);
			} else if (viewTypeId == VIEW_WEEK_WEATHER) {
				((InfoWeekWeatherHolder) holder).refresh((List<Weather>) ((BindDataItem) data).data);
			}
		}
	}


	/**
	 * Holders are reused for different rows, so refresh replaces the URL and click listener each
	 * time it binds.
	 */
	class InfoMoreHolder extends RecyclerView.ViewHolder {
		ViewGroup viewRoot;
		TextView title;

		String moreUrl;

		public InfoMoreHolder(View view) {
			super(view);
			viewRoot = view.findViewById(R.id.view_root);
			title = view.findViewById(R.id.title);
			TDRAlert.setFontFamily(title, true);

		}

		@Override
		public String toString() {
			return super.toString() + " more ";
		}

		public void refresh (MoreInfo data) {
			moreUrl = data.moreUrl;
			title.setText(data.title);
			title.setTextColor(TDRAlert.getParkTheme().getColor4());
			viewRoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onRequestWebView(moreUrl);
				}
			});
		}

	}




	/**
	 * Event headline row: a title in theme color 4, a thumbnail loaded asynchronously, and a click
	 * that opens the event page.
	 */
	class InfoEventHolder extends RecyclerView.ViewHolder {
		ViewGroup viewRoot;
		TextView title;
		ImageView thumbnail;

		EventInfo data;

		public InfoEventHolder(View view) {
			super(view);
			viewRoot = view.findViewById(R.id.view_root);
			title = view.findViewById(R.id.title);
			TDRAlert.setFontFamily(title, true);
			thumbnail = view.findViewById(R.id.thumbnail);
		}

		@Override
		public String toString() {
			return super.toString() + " event ";
		}

		public void refresh (EventInfo data) {
			this.data = data;
			title.setTextColor(TDRAlert.getParkTheme().getColor4());
			title.setText(this.data.title);
			TDRAlert.asyncLoadImage(this.data.imgUrl, thumbnail, null);
			viewRoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the holder's data when clicked, so the URL is always that of the
					// latest bound event.
					mListener.onRequestWebView(InfoEventHolder.this.data.pageUrl);
				}
			});
		}

	}

	/**
	 * Works the same way as the event holder, but for blog posts.
	 */
	class InfoBlogHolder extends RecyclerView.ViewHolder {
		ViewGroup viewRoot;
		TextView title;
		ImageView thumbnail;

		BlogInfo data;

		public InfoBlogHolder(View view) {
			super(view);
			viewRoot = view.findViewById(R.id.view_root);
			title = view.findViewById(R.id.title);
			TDRAlert.setFontFamily(title, true);
			thumbnail = view.findViewById(R.id.thumbnail);
		}

		@Override
		public String toString() {
			return super.toString() + " blog ";
		}

		public void refresh (BlogInfo data) {
			this.data = data;
			title.setTextColor(TDRAlert.getParkTheme().getColor4());
			title.setText(this.data.title);
			TDRAlert.asyncLoadImage(this.data.imgUrl, thumbnail, null);
			viewRoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onRequestWebView(InfoBlogHolder.this.data.pageUrl);
				}
			});
		}

	}



	/**
	 * Today row: the date, the opening hours and today's weather in the weather0 slot, with a
	 * click that opens moreUrl.
	 */
	public class InfoTodayHolder extends RecyclerView.ViewHolder {
		ViewGroup viewRoot;
		ViewGroup weatherView;
		TextView day;
		TextView time;

		public TodayInfo data;

		public InfoTodayHolder(View view) {
			super(view);
			viewRoot = view.findViewById(R.id.view_root);
			day = view.findViewById(R.id.day);
			time = view.findViewById(R.id.time);

			// set label
			TextView todayDateTxt = view.findViewById(R.id.today_date_txt);
			todayDateTxt.setText(TDRAlert.localizedStr("info_today_date"));

			TextView todayTimeTxt = view.findViewById(R.id.today_time_txt);
			todayTimeTxt.setText(TDRAlert.localizedStr("info_today_time"));

			// Runs after the labels are set, so every child text view, the labels included, gets
			// the font.
			TDRAlert.setFontFamilyChildren(viewRoot,true);

			weatherView = view.findViewById(R.id.weather0);

		}

		@Override
		public String toString() {
			return super.toString();
		}

		public void refresh (TodayInfo data) {

			this.data = data;

			day.setText(this.data.day);
			// For example, startTime "9:00" and endTime "21:00" show as "9:00 - 21:00".
			time.setText(this.data.startTime + " - " + this.data.endTime);

			viewRoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onRequestWebView(InfoTodayHolder.this.data.moreUrl);
				}
			});

			setWeatherView(weatherView, this.data.weather);
		}

	}



	/**
	 * Week-ahead weather row with six fixed slots, weather1 to weather6.
	 */
	public class InfoWeekWeatherHolder extends RecyclerView.ViewHolder {
		ViewGroup viewRoot;
		ViewGroup weatherView1;
		ViewGroup weatherView2;
		ViewGroup weatherView3;
		ViewGroup weatherView4;
		ViewGroup weatherView5;
		ViewGroup weatherView6;

		public InfoWeekWeatherHolder(View view) {
			super(view);
			viewRoot = view.findViewById(R.id.view_root);
			weatherView1 = view.findViewById(R.id.weather1);
			weatherView2 = view.findViewById(R.id.weather2);
			weatherView3 = view.findViewById(R.id.weather3);
			weatherView4 = view.findViewById(R.id.weather4);
			weatherView5 = view.findViewById(R.id.weather5);
			weatherView6 = view.findViewById(R.id.weather6);

			TDRAlert.setFontFamilyChildren(viewRoot, true);
		}

		@Override
		public String toString() {
			return super.toString();
		}

		public void refresh (List<Weather> data) {

			// Entry 0 is never shown here; slots 1–6 take list entries 1–6, and a slot with no
			// entry keeps whatever it showed before, so a list of 4 fills only slots 1–3.
			if (data.size() > 1) {
				setWeatherView(weatherView1, data.get(1));
			}
			if (data.size() > 2) {
				setWeatherView(weatherView2, data.get(2));
			}
			if (data.size() > 3) {
				setWeatherView(weatherView3, data.get(3));
			}
			if (data.size() > 4) {
				setWeatherView(weatherView4, data.get(4));
			}
			if (data.size() > 5) {
				setWeatherView(weatherView5, data.get(5));
			}
			if (data.size() > 6) {
				setWeatherView(weatherView6, data.get(6));
			}
		}

	}



	/**
	 * Walks the view tree recursively and fills it by role: each ImageView gets the weather icon,
	 * and each TextView gets text chosen by its horizontal gravity. Children of any other class
	 * are left as they are.
	 */
	private void setWeatherView (ViewGroup view, Weather weatherInfo) {
		for (int i = 0; i < view.getChildCount(); i++) {
			View child = view.getChildAt(i);
			if (child instanceof ImageView) {
				TDRAlert.asyncLoadImage(TDRAlert.getWeatherImageUrl(weatherInfo.weatherId), (ImageView) child, null);

			} else if (child instanceof ViewGroup) {
				setWeatherView((ViewGroup) child, weatherInfo);

			} else if (child instanceof TextView) {
				TextView tv = (TextView) child;
				// Right-aligned text shows the high temperature, left-aligned text shows the low,
				// and any other alignment shows the date.
				int gravity = tv.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;

				if (gravity == Gravity.RIGHT) {
					tv.setText(weatherInfo.highTemp + "\u2103");
				} else if (gravity == Gravity.LEFT){
					tv.setText(weatherInfo.lowTemp + "\u2103");
				} else {
					// getShortWeekdays() returns names indexed by Calendar constants, Sunday=1
					// through Saturday=7, with an empty element 0; weatherInfo.weekday counts from
					// Sunday=0, so it is shifted by one.
					String[] shortWeeks = new DateFormatSymbols().getShortWeekdays();
					String weekday = shortWeeks[weatherInfo.weekday];
					// For example, weekday 6 reads shortWeeks[7], Saturday, when the array has 8
					// elements.
					if (shortWeeks.length > 7) {
						// 先頭が空要素の配列では1つずらす
						weekday = shortWeeks[weatherInfo.weekday + 1];
					}
					tv.setText(weatherInfo.day +"("+ weekday +")");

					// Sunday (0) or a positive holiday value is shown in red, Saturday (6) in
					// blue, and every other day in dark gray.
					if (weatherInfo.weekday == 0 || weatherInfo.holiday > 0) {
						tv.setTextColor(Color.RED);
					} else if (weatherInfo.weekday == 6) {
						tv.setTextColor(Color.BLUE);
					} else {
						tv.setTextColor(Color.DKGRAY);
					}
				}
			}
		}

	}


}
