/*
 * Shows a user's timeline entries in a list, filtered by a date window and by whether each entry
 * falls before or after now. When the view is created, a background task loads every entry for the
 * logged-in user from the server into masterList and stamps each entry with its parsed epoch time.
 * performFilter then copies the matching entries into dataList, which the adapter displays. The
 * top menu picks a year, month or week window, and the previous/next arrows shift it; both update
 * timeFrom, timeTo and the label before refiltering. The bottom menu switches between All,
 * Scheduled and Sent, while the other bottom icons and row taps hand navigation to MainActivity.
 */
package com.app.ehkko;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.ehkko.adapter.TimelineAdapter;
import com.app.ehkko.model.Timeline;
import com.app.ehkko.support.AppConfig;
import com.app.ehkko.support.JSONParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.OnMenuItemClickListener;
import com.skydoves.powermenu.PowerMenu;
import com.skydoves.powermenu.PowerMenuItem;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TimelineFragment extends Fragment {
    
	/**
	 * Entries currently shown. The adapter holds this same list, so it is cleared and refilled in
	 * place rather than replaced.
	 */
	private List<Timeline> dataList;
	/**
	 * Every entry from the last successful fetch, each with its millisecond time set; the filters
	 * read it but never change it.
	 */
	private List<Timeline> masterList;
    private FrameLayout upperLayout;
	private TextView timeLineTextView;
	private ImageView preImageView, nxtImageView;
    private RecyclerView recyclerView;

	private ImageView bottom_1ImageView, bottom_2ImageView, bottom_3ImageView, bottom_4ImageView, bottom_5ImageView;

	private TimelineAdapter mAdapter;
	private LinearLayoutManager mLayoutManager;

    private KProgressHUD kProgressHUD;

	/**
	 * Year of the active window; for the week filter it is taken from the day the week starts.
	 */
	private int currentYear; 
	/**
	 * 1 = All, 2 = Scheduled (at or after now), 3 = Sent (at or before now); each value is the
	 * bottom menu position plus one.
	 */
	private int selectedBottomFilter = 1;
	/**
	 * 1 = year, 2 = month, 3 = week; each value is the top menu position plus one.
	 */
	private int selectedTopFilter = 1; // year
	/**
	 * Month of the month filter, 1 to 12; Calendar.MONTH values are converted by adding one.
	 */
	private int currentMonth = 1;

	/**
	 * Inclusive bounds of the active window in epoch milliseconds, local time zone; zero until
	 * onCreateView sets them to the current year.
	 */
	private long timeFrom= 0;
	private long timeTo = 0;
    
    public TimelineFragment() {
        // Required empty public constructor
    }
    
    public static TimelineFragment newInstance(String param1, String param2) {
        TimelineFragment fragment = new TimelineFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lists are created here rather than in onCreateView, so the adapter built later wraps
        // these same instances.
        dataList = new ArrayList<>();
		masterList = new ArrayList<>();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_timeline, container, false);

        upperLayout = (FrameLayout) rootView.findViewById(R.id.upperLayout);
		timeLineTextView = (TextView) rootView.findViewById(R.id.timeLineTextView);
		preImageView = (ImageView) rootView.findViewById(R.id.preImageView);
		nxtImageView = (ImageView) rootView.findViewById(R.id.nxtImageView);  
		bottom_1ImageView = (ImageView) rootView.findViewById(R.id.bottom_1ImageView);
		bottom_2ImageView = (ImageView) rootView.findViewById(R.id.bottom_2ImageView);
		bottom_3ImageView = (ImageView) rootView.findViewById(R.id.bottom_3ImageView);
		bottom_4ImageView = (ImageView) rootView.findViewById(R.id.bottom_4ImageView);
		bottom_5ImageView = (ImageView) rootView.findViewById(R.id.bottom_5ImageView);

		recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
		
		// The adapter receives the dataList reference; performFilter mutates that list and then
		// calls notifyDataSetChanged.
		mAdapter = new TimelineAdapter(dataList, getActivity());
		mLayoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(mAdapter);

		Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        Log.e("year",""+currentYear);

		// The default window is the whole current year, e.g. 2024 gives 2024-01-01 00:00:00
		// through 2024-12-31 23:59:59.
		timeFrom = getFormattedDate_timeMilli(currentYear+"-01-01 00:00:00");
		timeTo = getFormattedDate_timeMilli(currentYear+"-12-31 23:59:59");
		timeLineTextView.setText(""+currentYear);

		// The fetch starts before the listeners are attached; its onPostExecute filters with
		// whatever window is set when it finishes.
		new AttemptGetTimeLine().execute();
		
		recyclerView.addOnItemTouchListener(new MainActivity.RecyclerTouchListener(getActivity(), recyclerView, new MainActivity.ClickListener() {
		    @Override
		    public void onClick(View view, final int position) {
				// The position is checked against the current size before dataList is indexed.
				if(dataList.size()>position)
		        	((MainActivity)getActivity()).loadEhkko(dataList.get(position));
		    }
		
		    @Override
		    public void onLongClick(View view, int position) {
		
		    }
		}));

		topMenuClick();
		bottomMenuClick();
		preNxtClickAction();

        return rootView;
    }

	/**
	 * The arrow handlers move the window back or forward by one unit of the selected top filter,
	 * then refilter the already fetched masterList without a new request.
	 */
	private void preNxtClickAction(){
		preImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(selectedTopFilter == 1){
					currentYear = currentYear-1;
					timeFrom = getFormattedDate_timeMilli(currentYear+"-01-01 00:00:00");
					timeTo = getFormattedDate_timeMilli(currentYear+"-12-31 23:59:59");
					timeLineTextView.setText(""+currentYear);
				}
				if(selectedTopFilter == 2){
					// Month steps wrap the year: going back from 1 gives 12 of the previous year.
					currentMonth = currentMonth - 1;
					if(currentMonth == 0){
						currentMonth = 12;
						currentYear = currentYear-1;
					}
					// e.g. 2023 and 2 give maxDay 28, so the window is 2023-2-01 00:00:00 to
					// 2023-2-28 23:59:59; a single-digit month still parses because the fields are
					// separated by dashes.
					int maxDay = maxDayOfMonth(currentYear,currentMonth);

					timeFrom = getFormattedDate_timeMilli(currentYear+"-"+currentMonth+"-01 00:00:00");
					timeTo = getFormattedDate_timeMilli(currentYear+"-"+currentMonth+"-"+maxDay+" 23:59:59");

					timeLineTextView.setText(""+ getMonthName(currentMonth)+", "+currentYear);
				}
				if(selectedTopFilter == 3){    // 1 week
					// Week steps shift both bounds by 604,800,000 ms, seven days, a product that
					// still fits in an int.
					timeFrom = timeFrom - (7 * 24 * 60 * 60 * 1000);
					timeTo = timeTo - (7 * 24 * 60 * 60 * 1000);

					timeLineTextView.setText(""+getFormatDate_1(timeFrom)+" <To> "+ getFormatDate_1(timeTo));
				}
				performFilter();
			}
		});
		
		nxtImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(selectedTopFilter == 1){
					currentYear = currentYear + 1;
					timeFrom = getFormattedDate_timeMilli(currentYear+"-01-01 00:00:00");
					timeTo = getFormattedDate_timeMilli(currentYear+"-12-31 23:59:59");
					timeLineTextView.setText(""+currentYear);
				}
				if(selectedTopFilter == 2){
					// Going forward from 12 wraps to 1 of the next year.
					currentMonth = currentMonth + 1;
					if(currentMonth==13){
						currentMonth = 1 ;
						currentYear = currentYear + 1;
					}
					int maxDay = maxDayOfMonth(currentYear,currentMonth);

					timeFrom = getFormattedDate_timeMilli(currentYear+"-"+currentMonth+"-01 00:00:00");
					timeTo = getFormattedDate_timeMilli(currentYear+"-"+currentMonth+"-"+maxDay+" 23:59:59");

					timeLineTextView.setText(""+ getMonthName(currentMonth)+", "+currentYear);
				}
				if(selectedTopFilter ==3){
					timeFrom = timeFrom + (7 * 24 * 60 * 60 * 1000);
					timeTo = timeTo + (7 * 24 * 60 * 60 * 1000);

					timeLineTextView.setText(""+getFormatDate_1(timeFrom)+" <To> "+ getFormatDate_1(timeTo));
				}
				performFilter();

			}
		});
	}

	/**
	 * Tapping the period label opens the Year/Month/Week menu.
	 */
	private void topMenuClick(){
		timeLineTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupTopFilter();
			}
		});
	}
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
	}
    
    @Override
    public void onDetach() {
        super.onDetach();
	}
    
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
	}

	public void onButtonPressed(Uri uri) {

	}

	/**
	 * Icons 1 to 4 cast the host to MainActivity to navigate, so that activity must host this
	 * fragment; icon 5 opens the status filter.
	 */
	private void bottomMenuClick(){
		bottom_1ImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((MainActivity)getActivity()).loadDashboard();
			}
		});
		
		bottom_2ImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((MainActivity)getActivity()).loadFriendFamilyDetail();
			}
		});
		
		bottom_3ImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((MainActivity)getActivity()).loadEhkko();
			}
		});

		bottom_4ImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((MainActivity)getActivity()).loadNotifications();
			}
		});

		bottom_5ImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupBottomFilter();
			}
		});
	}

	/**
	 * Background fetch: onPreExecute shows the HUD, doInBackground posts the user id and rebuilds
	 * masterList, and onPostExecute hides the HUD and either refilters or shows a toast.
	 */
	class AttemptGetTimeLine extends AsyncTask<String, String, String> {
		/**
		 * issuccess is set only for a response with status and a statusCode of 200. failure is set
		 * on any exception, but onPostExecute branches only on issuccess, so exceptions end in the
		 * generic toast.
		 */
		boolean issuccess = false;
		boolean failure = false;

		String errorMsg = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress("Please wait...");
		}
		@Override
		protected String doInBackground(String... args) {
			try {
				String url = AppConfig.BASE_URL + "/ehkko/api/user/getEhkko";

				JSONObject finalObj = new JSONObject();
				// The user id comes from the host activity's login info.
				finalObj.put("userId", ((MainActivity)getActivity()).getLoginInfo(0));

				Log.e("finalURL",""+Calendar.getInstance().getTime()+"  -->"+url);
				Log.e("request",""+finalObj);
				JSONObject json = new JSONParser().makeHttpRequest(url, "POST", finalObj);
				Log.e("response",""+json);
				// The check needs the "status" key to be present but reads the code from
				// "statusCode"; a missing statusCode throws JSONException, which is caught below.
				if (json.has("status") && json.getInt("statusCode") == 200) {
					Gson gson = new Gson();
					final Type listType = new TypeToken<List<Timeline>>() {
					}.getType();

					// Gson maps the "ehkkoData" array into Timeline objects through the captured
					// generic list type.
					List<Timeline> tempArr = gson.fromJson(json.getJSONArray("ehkkoData").toString().trim(), listType);
					
					// The list is cleared only after parsing succeeds, so a failed response leaves
					// the previous entries in place.
					if(masterList.size()>0){
						masterList.clear();
					}
					
					for(int i=0; i<tempArr.size(); i++){
						Timeline data = tempArr.get(i);
						// The date and time strings are joined with a space to match the parse
						// pattern. An unparseable value gets 0, which is 1970 and lies before any
						// window built from a recent date.
						long timeMilli = getFormattedDate_timeMilli(data.getEhkkoDate().trim()+" "+data.getEhkkotime().trim());
						data.setTimeMilliSec(timeMilli);
						masterList.add(data);
					}
					
					issuccess = true;
				}else if(json.has("message")){
					errorMsg = json.getString("message");
					issuccess = false;
				}
			} catch (JSONException e) {
				failure = true;
			}catch (Exception e) {
				failure = true;
			}

			return null;
		}
		protected void onPostExecute(String file_url) {

			hideProgress();
			// The HUD is hidden first. Returning here when the fragment is detached avoids casting
			// a null activity.
			if (getActivity() == null) return;
			if(issuccess){
				performFilter();
			}else{
				// The server's message is preferred; an empty message, or no message at all, falls
				// back to a generic prompt.
				if(errorMsg!=null && errorMsg.trim().length()>0){
					((MainActivity)getActivity()).showToast(errorMsg);
				}else{
					((MainActivity)getActivity()).showToast("Please try later.");
				}
			}
		}
	}

	/**
	 * Each call creates a new HUD and overwrites the reference, so hideProgress dismisses only the
	 * latest one; exceptions are swallowed.
	 */
	public void showProgress(String msg){
		try{
			kProgressHUD = KProgressHUD.create(getActivity()).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
					.setLabel(msg).setCancellable(false)
					.setAnimationSpeed(2)
					.setDimAmount(0.5f)
					.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary))
					.show();
		}catch (Exception e){
		}
	}

	public void hideProgress(){
		try{
			if(kProgressHUD!=null){
				kProgressHUD.dismiss();
			}
		}catch (Exception e){
		}
	}

	/**
	 * The status menu is rebuilt on every open with the item for selectedBottomFilter preselected;
	 * a pick stores position+1 and refilters with the date window unchanged.
	 */
	private void popupBottomFilter(){
		final PowerMenu powerMenu = new PowerMenu.Builder(getActivity())
				.setAnimation(MenuAnimation.SHOWUP_BOTTOM_RIGHT)
				.setMenuRadius(2f)
				.setMenuShadow(2f)
				.setHeight(430)
				.setTextColor(getActivity().getResources().getColor(R.color.black))
				.setSelectedTextColor(Color.WHITE)
				.setMenuColor(Color.WHITE)
				.setSelectedMenuColor(getActivity().getResources().getColor(R.color.colorPrimary))
				.build();

		PowerMenuItem powerMenuItem_1 =  new PowerMenuItem("All", false);
		PowerMenuItem powerMenuItem_2 =  new PowerMenuItem("Scheduled", false);
		PowerMenuItem powerMenuItem_3 =  new PowerMenuItem("Sent", false);

		if(selectedBottomFilter == 1){
			powerMenuItem_1.isSelected = true;
		}else if(selectedBottomFilter == 2){
			powerMenuItem_2.isSelected = true;
		}else if(selectedBottomFilter == 3){
			powerMenuItem_3.isSelected = true;
		}

		powerMenu.addItem(powerMenuItem_1);
		powerMenu.addItem(powerMenuItem_2);
		powerMenu.addItem(powerMenuItem_3);

		powerMenu.showAsAnchorRightBottom(bottom_5ImageView);
		powerMenu.setOnMenuItemClickListener(new OnMenuItemClickListener<PowerMenuItem>() {
			@Override
			public void onItemClick(int position, PowerMenuItem item) {
				// Positions 0, 1 and 2 map to All, Scheduled and Sent.
				selectedBottomFilter = (position+1);
				performFilter();
				powerMenu.dismiss();
			}
		});
	}

	/**
	 * Picking the item that is already selected does nothing, and the menu stays open.
	 */
	private void popupTopFilter(){
		final PowerMenu powerMenu = new PowerMenu.Builder(getActivity())
				.setAnimation(MenuAnimation.SHOWUP_TOP_LEFT)
				.setMenuRadius(5f)
				.setMenuShadow(5f)
				.setTextColor(getActivity().getResources().getColor(R.color.black))
				.setSelectedTextColor(Color.WHITE)
				.setMenuColor(Color.WHITE)
				.setSelectedMenuColor(getActivity().getResources().getColor(R.color.colorPrimary))
				.build();

		PowerMenuItem powerMenuItem_1 =  new PowerMenuItem("Year", false);
		PowerMenuItem powerMenuItem_2 =  new PowerMenuItem("Month", false);
		PowerMenuItem powerMenuItem_3 =  new PowerMenuItem("Week", false);

		if(selectedTopFilter == 1){
			powerMenuItem_1.isSelected = true;
		}else if(selectedTopFilter == 2){
			powerMenuItem_2.isSelected = true;
		}else if(selectedTopFilter == 3){
			powerMenuItem_3.isSelected = true;
		}

		powerMenu.addItem(powerMenuItem_1);
		powerMenu.addItem(powerMenuItem_2);
		powerMenu.addItem(powerMenuItem_3);

		powerMenu.showAsAnchorLeftBottom(timeLineTextView);
		powerMenu.setOnMenuItemClickListener(new OnMenuItemClickListener<PowerMenuItem>() {
			@Override
			public void onItemClick(int position, PowerMenuItem item) {

				// Changing the unit resets the window to the period that contains today, instead
				// of converting the current window.
				if(selectedTopFilter!=(position+1)) {
					if(position==0){
						// Year
						Calendar calendar = Calendar.getInstance();
						currentYear = calendar.get(Calendar.YEAR);
						timeFrom = getFormattedDate_timeMilli(currentYear+"-01-01 00:00:00");
						timeTo = getFormattedDate_timeMilli(currentYear+"-12-31 23:59:59");
						timeLineTextView.setText(""+currentYear);
					}else if(position==1){
						// Month
						Calendar calendar = Calendar.getInstance();
						currentYear = calendar.get(Calendar.YEAR);
						currentMonth = calendar.get(Calendar.MONTH)+1;

						int maxDay = maxDayOfMonth(currentYear,currentMonth);

						timeFrom = getFormattedDate_timeMilli(currentYear+"-"+ currentMonth +"-01 00:00:00");
						timeTo = getFormattedDate_timeMilli(currentYear+"-"+ currentMonth +"-"+maxDay+" 23:59:59");

						timeLineTextView.setText(""+ getMonthName(currentMonth)+", "+currentYear);
					}else if(position==2){
						// Week
						Calendar calendar = Calendar.getInstance();
						// Weeks start on Sunday: DAY_OF_WEEK is 1 for Sunday, so a Wednesday gives
						// 3 and three days are subtracted from now.
						long dayOfWeek = (calendar.get(Calendar.DAY_OF_WEEK))-1; // 0= sun, 6 = sat
						long weekStart = calendar.getTimeInMillis() - (dayOfWeek * 24 * 60 * 60 * 1000 );

						timeFrom = weekStart;    // from

						// The shifted instant still carries the current time of day, so day, month
						// and year are read back and parsed again at 00:00:00 to reach midnight.
						calendar.setTimeInMillis(timeFrom);

						int day = calendar.get(Calendar.DAY_OF_MONTH);
						currentYear =  calendar.get(Calendar.YEAR);
						currentMonth = calendar.get(Calendar.MONTH) + 1;

						timeFrom = getFormattedDate_timeMilli(currentYear+"-"+ currentMonth +"-"+day+" 00:00:00");
						// e.g. Sunday 00:00:00 plus seven days minus one second gives Saturday
						// 23:59:59.
						timeTo = timeFrom + (7 * 24 * 60 * 60 * 1000) - 1000;

						timeLineTextView.setText(""+getFormatDate_1(timeFrom)+" <To> "+ getFormatDate_1(timeTo));
					}
					selectedTopFilter = (position+1);
					performFilter();
					powerMenu.dismiss();
				}
			}
		});
	}

	/**
	 * Rebuilds dataList from masterList, keeping entries inside [timeFrom, timeTo]; Scheduled also
	 * requires at or after now, Sent at or before now, and an entry exactly at now passes both.
	 */
	private void performFilter(){
		// Now is read once, so every entry is compared against the same instant.
		long currentTime = Calendar.getInstance().getTimeInMillis();
		if(dataList.size()>0){
			dataList.clear();
		}
		for(int i =0 ; i< masterList.size(); i++){
			Timeline data = masterList.get(i);
			long timeMilli = data.getTimeMilliSec();
			if(timeMilli>=timeFrom && timeMilli<=timeTo){
				
				if(selectedBottomFilter == 2){
					if(timeMilli>= currentTime)
					{dataList.add(data);}
				}else if(selectedBottomFilter == 3){
					if(timeMilli <= currentTime)
					{dataList.add(data);}
				}else{
					dataList.add(data);
				}
			}
		}
		
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone into epoch milliseconds; a parse
	 * failure returns 0.
	 */
	private long getFormattedDate_timeMilli(String date){
		try{
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date parsedDate = input.parse(date);                 // parse input
			calendar.setTime(parsedDate);
			return calendar.getTimeInMillis();
		}catch (ParseException e){
			return 0;
		}
	}

	/**
	 * Days in a month numbered 1 to 12. February has 29 when the year divides by 4 (2024 gives 29,
	 * 2023 gives 28), and any other month number gives 30.
	 */
	private int maxDayOfMonth(int year, int month){
		int maxDay = 30;
		switch (month) { //get max Day of Month
			case 1:
				maxDay = 31;
				break;
			case 2:
				if((year%4)==0){ // leapYear
					maxDay = 29;
				}else{
					maxDay = 28;
				}
				break;
			case 3:
				maxDay = 31;
				break;
			case 4:
				maxDay = 30;
				break;
			case 5:
				maxDay = 31;
				break;
			case 6:
				maxDay = 30;
				break;
			case 7:
				maxDay = 31;
				break;
			case 8:
				maxDay = 31;
				break;
			case 9:
				maxDay = 30;
				break;
			case 10:
				maxDay = 31;
				break;
			case 11:
				maxDay = 30;
				break;
			case 12:
				maxDay = 31;
				break;
		}
		return maxDay;
	}

	/**
	 * Formats a short label such as "05 Mar,24" for week ranges.
	 */
	public String getFormatDate_1(long timeInMilli){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeInMilli);

		DateFormat formatter = new SimpleDateFormat("dd MMM,yy");
		String dateStr = formatter.format(calendar.getTime());
		return dateStr;
	}

	/**
	 * Formats with day first and a full timestamp, e.g. "05-03-2024 14:30:00".
	 */
	public String getFormatDate_2(long timeInMilli){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeInMilli);

		DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		String dateStr = formatter.format(calendar.getTime());
		return dateStr;
	}

	/**
	 * Maps a 1-based month to the label text, a mix of abbreviations and full names; any other
	 * value gives an empty string.
	 */
	private String getMonthName(int month){
		switch (month) {
			case 1:
				return "Jan";
			case 2:
				return "Feb";
			case 3:
				return "Mar";
			case 4:
				return "April";
			case 5:
				return "May";
			case 6:
				return "June";
			case 7:
				return "July";
			case 8:
				return "Aug";
			case 9:
				return "Sep";
			case 10:
				return "Oct";
			case 11:
				return "Nov";
			case 12:
				return "Dec";
		}
		return "";
		
	}
}
